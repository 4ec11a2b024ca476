package com.solsator.sdk;

/**
 * The one SdkManager of the upload service, made at the first get and dropped by release.
 */
public class SdkManagerHolder {

    private static SdkManager manager;

    public static synchronized SdkManager get() {
        if (manager == null) {
            manager = new SdkManager();
        }
        return manager;
    }

    public static synchronized void release() {
        if (manager != null) {
            manager.stop();
            manager = null;
        }
    }
}
