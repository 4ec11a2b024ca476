/*
 * Every call returns a new ArrayList holding seven newly built native components, so no component
 * instance is shared between callers. Callers that iterate the list see the components in the
 * order they are added below, starting with the web view component. The caller owns the list and
 * may add to it or remove from it.
 */
package com.tuya.smart.jsbridge.runtime.register;

import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.core.FossilFireEventComponent;
import com.tuya.smart.jsbridge.core.FossilPluginDispatchComponent;
import com.tuya.smart.jsbridge.core.NavigatorBarNativeComponent;
import com.tuya.smart.jsbridge.core.PageLoadingNativeComponent;
import com.tuya.smart.jsbridge.core.UrlComponent;
import com.tuya.smart.jsbridge.core.WebViewNativeComponent;
import com.tuya.smart.jsbridge.core.WhiteListComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The container's own native components, built new for each HybridContext.
 */
public class NativeComponentRegister {

    public List<INativeComponent> getNativeComponent() {
        List<INativeComponent> components = new ArrayList<>();
        components.add(new WebViewNativeComponent());
        components.add(new UrlComponent());
        components.add(new NavigatorBarNativeComponent());
        components.add(new PageLoadingNativeComponent());
        components.add(new WhiteListComponent());
        components.add(new FossilFireEventComponent());
        components.add(new FossilPluginDispatchComponent());
        return components;
    }
}
