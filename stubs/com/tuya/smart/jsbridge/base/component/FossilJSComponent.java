// Stand-in for the Tuya hybrid container's hybrid:// URL component, which is not served: only the members
// this tree calls.
package com.tuya.smart.jsbridge.base.component;

public interface FossilJSComponent extends JSComponent {
    void execute(String funcName, String params);
}
