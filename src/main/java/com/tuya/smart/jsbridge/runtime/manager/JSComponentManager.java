package com.tuya.smart.jsbridge.runtime.manager;

import com.tuya.smart.jsbridge.base.component.JSComponent;
import com.tuya.smart.jsbridge.runtime.ContainerInstance;
import com.tuya.smart.jsbridge.runtime.HybridContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps component names to the JSComponents of one HybridContext. Plain components are added to
 * the web view on each page load; wrapped ones are added as JavaScript objects when registered.
 */
public class JSComponentManager {

    private HybridContext mContext;

    private final Map<String, JSComponent> mComponents = new LinkedHashMap<>();

    public JSComponentManager(HybridContext context) {
        mContext = context;
    }

    public Map<String, JSComponent> getAllComponent() {
        return mComponents;
    }

    /**
     * A second component with the same name replaces the first.
     */
    public void registerJSComponent(JSComponent component) {
        mComponents.put(component.getName(), component);
        ContainerInstance containerInstance = mContext.getContainerInstance();
        if (containerInstance != null) {
            containerInstance.addJavaScriptObject(component);
        }
    }
}
