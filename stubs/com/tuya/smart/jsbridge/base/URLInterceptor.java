// Stand-in for the Tuya hybrid container's URL interceptor, which is not served: only the members this tree
// calls.
package com.tuya.smart.jsbridge.base;

public interface URLInterceptor {
    /**
     * True when the host handled the URL itself.
     */
    boolean routeExecute(String url);
}
