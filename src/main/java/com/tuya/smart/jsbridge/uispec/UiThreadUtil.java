/*
 * True only on the main thread; threads without a looper give false.
 */
package com.tuya.smart.jsbridge.uispec;

import android.os.Looper;

public class UiThreadUtil {

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
