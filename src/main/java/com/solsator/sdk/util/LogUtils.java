package com.solsator.sdk.util;

import android.util.Log;

/**
 * Tagged debug lines, written only while Logger is enabled.
 */
public class LogUtils {
    public static void debug(String tag, String msg) {
        if (Logger.enabled) {
            Log.d(tag, msg);
        }
    }
}
