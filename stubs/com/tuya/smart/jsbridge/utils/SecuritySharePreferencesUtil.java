// Stand-in for the Tuya hybrid container's preferences store, which is not served: only the members this tree
// calls. Plain SharedPreferences under the given name; the stand-in does not encrypt.
package com.tuya.smart.jsbridge.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SecuritySharePreferencesUtil {

    private final SharedPreferences mPreferences;

    public SecuritySharePreferencesUtil(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public long getLongValue(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putStringValue(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putLongValue(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
