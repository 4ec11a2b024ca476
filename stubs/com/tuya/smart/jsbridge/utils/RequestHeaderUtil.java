// Stand-in for the Tuya hybrid container's request header helper, which is not served: only the members this
// tree calls. Callers add their own headers to the map it returns.
package com.tuya.smart.jsbridge.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RequestHeaderUtil {

    public static Map<String, String> generateHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return header;
    }
}
