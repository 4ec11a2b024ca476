/*
 * Keeps one web token in the h5_container secure preferences. saveToken stores the token under a
 * fixed key and the save time under the token string itself, and checkTokenValidated reads both
 * back to judge the elapsed time.
 */
package com.tuya.smart.jsbridge.jscomponent.util;

import android.text.TextUtils;

import com.tuya.smart.jsbridge.utils.SecuritySharePreferencesUtil;
import com.tuya.smart.jsbridge.utils.WebContainerHelper;
import com.solsator.sdk.SolsatorSdk;

public class TokenUtil {
    public final static String H5_CONTAINER = "h5_container";

    public final static String WEB_TOKEN_KEY = "web_token_key";

    public static boolean checkTokenValidated() {
        SecuritySharePreferencesUtil completePreference = new SecuritySharePreferencesUtil(SolsatorSdk.getAppContext(), H5_CONTAINER);
        String token = completePreference.getStringValue(WEB_TOKEN_KEY, "");
        // The token string is the key for its save time. A missing entry gives 0, so the elapsed
        // time becomes the whole current epoch time in milliseconds.
        long tokenTime = completePreference.getLongValue(token, 0L);
        long elapseTime = System.currentTimeMillis() - tokenTime;
        // An empty token returns false without consulting WebContainerHelper.
        if (!TextUtils.isEmpty(token)) {
            return WebContainerHelper.isTokenExpireTime(elapseTime);
        }
        return false;
    }


    public static void saveToken(String token) {
        // An empty token is ignored, leaving any earlier token in place.
        if (!TextUtils.isEmpty(token)) {
            SecuritySharePreferencesUtil completePreference = new SecuritySharePreferencesUtil(SolsatorSdk.getAppContext(), H5_CONTAINER);
            completePreference.putStringValue(WEB_TOKEN_KEY, token);
            completePreference.putLongValue(token, System.currentTimeMillis());
        }
    }

    public static void clean() {
        SecuritySharePreferencesUtil completePreference = new SecuritySharePreferencesUtil(SolsatorSdk.getAppContext(), H5_CONTAINER);
        // Clears the h5_container preferences, which hold the token and its time entry.
        completePreference.clear();
    }
}
