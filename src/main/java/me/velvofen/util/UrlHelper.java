/*
 * Returns the host part of a URL string, or an empty string when java.net.URL rejects it.
 */
package me.velvofen.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlHelper {

    public static String extractHost(String url) {
        String host = "";
        try {
            URL parser = new URL(url);
            host = parser.getHost();
        } catch (MalformedURLException e) {
            /* do nothing here */
        }
        return host;
    }

}
