// Stand-in for the Tuya hybrid container's app info helper, which is not served: only the members this tree
// calls. The extra info sent with each page load describes the device.
package com.tuya.smart.jsbridge.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class AppInfoUtil {

    public static Map<String, String> getExtraInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("platform", "Android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("deviceModel", Build.MODEL);
        return info;
    }
}
