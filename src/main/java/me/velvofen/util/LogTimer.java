/*
 * Logs timing checkpoints: each log call prints the milliseconds since the previous call and since
 * the last reset or class load. The first call after a reset reports an interval of 0.
 */
package me.velvofen.util;

import android.util.Log;

public class LogTimer {
    private static long startTime = System.currentTimeMillis();
    private static long lastLogTime = 0;

    public static void reset() {
        startTime = System.currentTimeMillis();
        lastLogTime = 0;
    }

    public static void log(String tag) {
        long currentTime = System.currentTimeMillis();
        if (lastLogTime == 0) {
            lastLogTime = currentTime;
        }
        Log.e("JaneDoeTest", tag + ", 间隔=" + (currentTime - lastLogTime) + ", 总耗时=" + (currentTime - startTime));
        lastLogTime = currentTime;
    }
}
