/*
 * Logs wall-clock milliseconds since start(); without start(), startMillis stays 0, so the value
 * logged is epoch time.
 */
package me.velvofen.util;

import android.util.Log;

public class StopWatch {
    long startMillis = 0L;

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void logElapsed(String content) {
        Log.d("hehe", content + " cost " + (System.currentTimeMillis() - startMillis));
    }
}
