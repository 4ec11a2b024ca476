// Stand-in for the Tuya hybrid container's URL helper, which is not served: only the members this tree calls.
package com.tuya.smart.jsbridge.utils;

public class UrlUtil {

    /**
     * The URL with the app's primary colour for the page to use. This app sets no such colour
     * for hosted pages, so the URL is returned as it is.
     */
    public static String appendPrimeColor(String url) {
        return url;
    }
}
