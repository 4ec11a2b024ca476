/*
 * Writes formatted messages to the Android log at debug, info, warn or error priority. All of them
 * go through println, which a shared volatile flag can switch off across threads. The format
 * string decides both the tag and the message.
 */
package com.solsator.sdk.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Android logger
 */
public final class Logger {

    /* 启用或禁用日志 */
    public static volatile boolean enabled = true;

    static private void println(int priority, Throwable ex, String format, Object... args) {
        if (!enabled)
            return;
        String tag = "TAG_Solsator";
        String msg = format;
        String newFormat;
        // When formatting leaves the string unchanged, the format had no placeholders and becomes
        // the tag: debug("upload", 3) logs tag upload with message [3], while debug("id=%d", 3)
        // logs id=3 under TAG_Solsator.
        if (args.length > 0) {
            newFormat = String.format(format, args);
            if (format.contentEquals(newFormat)) {
                // 格式串中没有占位符时，格式串作为tag，参数作为消息
                tag = format;
                msg = Arrays.toString(args);
            } else
                msg = newFormat;
        }

        String errorString;
        // Every public method here passes null for ex. When one is given, its stack trace is
        // appended on a new line, and its message is used as the text if there is none.
        if (ex != null) {
            if (msg == null)
                msg = ex.getMessage();
            errorString = Log.getStackTraceString(ex);
            msg = String.format("%1$s\n%2$s", msg, errorString);
        }

        Log.println(priority, tag, msg);
    }

    public static void logObject(final String title, final Object obj) {
        if (!enabled)
            return;
        // The title acts as the format, so a title without placeholders becomes the log tag.
        println(Log.INFO, null, title, DebugText.describe(obj));
    }

    /**
     * @param format
     * @param args
     *            {@link String#format(String, Object...)}
     */
    public static void debug(String format, Object... args) {
        println(Log.DEBUG, null, format, args);
    }

    /**
     * @param format
     * @param args
     *            {@link String#format(String, Object...)}
     */
    public static void info(String format, Object... args) {
        println(Log.INFO, null, format, args);
    }

    /**
     * @param format
     * @param args
     *            {@link String#format(String, Object...)}
     */
    public static void warn(String format, Object... args) {
        println(Log.WARN, null, format, args);
    }

    /**
     * @param format
     * @param args
     *            {@link String#format(String, Object...)}
     */
    public static void error(String format, Object... args) {
        println(Log.ERROR, null, format, args);
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
}
