// Stand-in for the Tuya hybrid container's web container helper, which is not served: only the members this
// tree calls.
package com.tuya.smart.jsbridge.utils;

public class WebContainerHelper {

    /**
     * How long a saved web token stays usable.
     */
    public static final long TOKEN_VALID_MILLIS = 10 * 60 * 1000L;

    /**
     * True while a token saved elapsedMillis ago is still within its valid time.
     */
    public static boolean isTokenExpireTime(long elapsedMillis) {
        return elapsedMillis >= 0 && elapsedMillis < TOKEN_VALID_MILLIS;
    }
}
