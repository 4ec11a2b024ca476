/*
 * Routes actions to native components by integer id: each component is stored under its own getId
 * value, and doAction forwards the action together with the HybridContext given at construction,
 * returning null for an unknown id.
 */
package com.tuya.smart.jsbridge.runtime.manager;

import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;

import java.util.HashMap;

public class NativeComponentManager {

    private HybridContext mContext;

    /**
     * Keyed by component id; registering another component with the same id replaces the earlier
     * one.
     */
    private HashMap<Integer, INativeComponent> mComponents = new HashMap<>();

    public NativeComponentManager(HybridContext context) {
        mContext = context;
    }

    public Object doAction(int id, int action, Object params) {
        INativeComponent component = getComponent(id);
        if(component != null) {
            return component.doAction(mContext, action, params);
        }
        return null;
    }

    public INativeComponent getComponent(int id) {
        return mComponents.get(id);
    }

    public void registryComponent(INativeComponent component) {
        mComponents.put(component.getId(), component);
    }
}
