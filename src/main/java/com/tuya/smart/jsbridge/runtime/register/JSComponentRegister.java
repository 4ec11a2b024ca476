/*
 * Builds fresh JSComponent instances for a hybrid page from the hybrid plugin classes that
 * PlatformPluginManager reports. Each class's constructor taking one HybridContext is looked up by
 * reflection and kept in a static set shared by every register. Each call then invokes all the
 * cached constructors with the given context.
 */
package com.tuya.smart.jsbridge.runtime.register;

import com.tuya.smart.jsbridge.base.component.JSComponent;
import com.tuya.smart.jsbridge.runtime.HybridContext;
import com.tuya.smart.xplatform.PlatformPluginManager;
import com.solsator.sdk.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Component处理器
 */

public class JSComponentRegister {

    /**
     * Static, so the reflection lookup happens once per process; a HashSet has no defined order,
     * so the components come back in no fixed order.
     */
    private static Set<Constructor<JSComponent>> sConstructorSet = new HashSet<>();

    /**
     * 首次调用时缓存插件的构造函数，再用context创建各个JSComponent
     */
    public List<JSComponent> getJSComponents(HybridContext context) {
        // The cache is filled only while it is empty; if no plugin offers a usable constructor, it
        // stays empty and the lookup runs again on the next call. The context must have a current
        // activity, whose application is used to reach the plugin manager.
        if (sConstructorSet.size() == 0) {
            PlatformPluginManager manager = PlatformPluginManager.instance(context.getCurrentActivity().getApplication());
            Set<Class> sets = manager.getHybridPlugins();
            if (sets != null && sets.size() > 0) {
                for (Class hybridClass : sets) {
                    try {
                        // A class without a public (HybridContext) constructor is logged and
                        // skipped.
                        Constructor constructor = hybridClass.getConstructor(new Class[]{HybridContext.class});
                        sConstructorSet.add(constructor);
                    } catch (NoSuchMethodException e) {
                        Logger.error("JSComponentRegister", e.getMessage());
                    }
                }
            }
        }
        if (sConstructorSet.size() > 0) {
            List<JSComponent> componentList = new ArrayList<>();
            for (Constructor<JSComponent> constructor : sConstructorSet) {
                // A component whose construction throws is logged and left out, so the list can be
                // shorter than the cached set.
                try {
                    JSComponent component = constructor.newInstance(context);
                    componentList.add(component);
                } catch (InstantiationException e) {
                    Logger.error("JSComponentRegister", e.getMessage());
                } catch (IllegalAccessException e) {
                    Logger.error("JSComponentRegister", e.getMessage());
                } catch (InvocationTargetException e) {
                    Logger.error("JSComponentRegister", e.getMessage());
                }
            }
            return componentList;
        }
        return Collections.emptyList();
    }
}
