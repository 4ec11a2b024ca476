package com.solsator.sdk.util;

/**
 * Tagged debug lines, written only while Logger is enabled.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }
}
