// Stand-in for the Tuya SDK's user plug-in service, which is not served: only the members this tree
// calls.
package com.tuya.smart.interior.api;

public interface ITuyaUserPlugin {

    User getUserInstance();

    interface User {
        boolean isLogin();
    }
}
