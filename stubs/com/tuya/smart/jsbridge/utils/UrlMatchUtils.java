// Stand-in for the Tuya hybrid container's whitelist matcher, which is not served: only the members this tree
// calls.
package com.tuya.smart.jsbridge.utils;

import android.util.Pair;

import java.util.Map;

public class UrlMatchUtils {

    /**
     * first: the host is the domain of a whitelist entry or one of its subdomains; second: that
     * entry is trusted with the native bridge.
     */
    public static Pair<Boolean, Boolean> match(Map<String, Boolean> whiteList, String host) {
        if (whiteList != null && host != null) {
            String lowerHost = host.toLowerCase();
            for (Map.Entry<String, Boolean> entry : whiteList.entrySet()) {
                String domain = entry.getKey().toLowerCase();
                if (lowerHost.equals(domain) || lowerHost.endsWith("." + domain)) {
                    return new Pair<>(true, Boolean.TRUE.equals(entry.getValue()));
                }
            }
        }
        return new Pair<>(false, false);
    }
}
