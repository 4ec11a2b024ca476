// Stand-in for the Tuya hybrid container's native component, which is not served: only the members this tree
// calls.
package com.tuya.smart.jsbridge.base.component;

import com.tuya.smart.jsbridge.runtime.HybridContext;

public interface INativeComponent {
    Object doAction(HybridContext context, int action, Object params);

    int getId();
}
