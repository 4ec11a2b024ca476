/*
 * Wraps a private SharedPreferences file named camera_settings. It reads strings with a default
 * and hands out editors, whose changes take effect only once committed or applied.
 */
package me.velvofen.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera's stored settings, in their own preferences file.
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
