// Stand-in for the Tuya hybrid container's whitelist store, which is not served: only the members this tree
// calls. The whitelist is domain to whether the domain is trusted with the native bridge; it is
// fetched from the Tuya cloud, which cannot be reached from here, so it stays empty.
package com.tuya.smart.jsbridge.utils;

import java.util.Collections;
import java.util.Map;

public class WhiteListDataManageUtils {

    public static Map<String, Boolean> getCurrentWhiteListData() {
        return Collections.emptyMap();
    }
}
