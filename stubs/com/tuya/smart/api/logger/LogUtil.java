// Stand-in for the Tuya framework's logger, which is not served: only the members this tree calls.
package com.tuya.smart.api.logger;

import android.util.Log;

public class LogUtil {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
