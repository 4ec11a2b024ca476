// Stand-in for the Tuya SDK's entry point, which is not served: only the members this tree calls.
// The host application hands itself in with init().
package com.tuya.smart.sdk;

import android.app.Application;

public class TuyaSdk {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
