// Stand-in for the Tuya SDK's logger, which is not served: only the members this tree calls.
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
