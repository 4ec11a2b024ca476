/*
 * Resolves string targets to module instances created from class names, and looks up which modules
 * are configured for an event. A lazily created singleton reads the module and event maps once
 * from the config loader at construction. Target lookups go through a target-to-class map, then
 * getModuleAppByClass loads the class, instantiates it through its no-arg constructor and caches
 * the instance.
 */
package com.tuya.smart.framework.app;

import android.text.TextUtils;
import android.util.LruCache;

import com.tuya.smart.api.logger.LogUtil;
import com.tuya.smart.api.module.ModuleApp;
import com.tuya.smart.framework.config.EventModule;
import com.tuya.smart.framework.config.ModuleConfigLoader;
import com.tuya.smart.framework.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ModuleAppManager {

    private static final String TAG = "ModuleAppManager";
    private static volatile ModuleAppManager sAppManager;
    /**
     * Keyed by class name and bounded to 20 entries, so adding a 21st evicts the least recently
     * used module, which is rebuilt on its next request.
     */
    private LruCache<String, ModuleApp> moduleApps;
    /**
     * Target to declaring class name; if two classes list the same target, the one iterated later
     * overwrites the earlier entry.
     */
    private Map<String, String> moduleMap;

    private Map<String, List<EventModule>> eventMap;

    private ModuleAppManager() {
        moduleApps = new LruCache<>(20);
        moduleMap = new HashMap<>();
        Map<String, List<String>> appMaps = ModuleConfigLoader.getInstance().getModuleApps();
        if (appMaps != null) {
            // Map each target to the module class that declares it
            Iterator<Entry<String, List<String>>> it = appMaps.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> entry = it.next();
                List<String> apps = entry.getValue();
                String className = entry.getKey();
                if (apps != null) {
                    for (String name : apps) {
                        moduleMap.put(name, className);
                    }
                }
            }
        }

        eventMap = ModuleConfigLoader.getInstance().getEventMap();
    }

    public static ModuleAppManager getInstance() {
        if (sAppManager == null) {
            // The volatile field plus the second null check under the lock ensure only one
            // instance is built and other threads see it fully constructed.
            synchronized (ModuleAppManager.class) {
                if (sAppManager == null) {
                    sAppManager = new ModuleAppManager();
                }
            }
        }
        return sAppManager;
    }

    public List<EventModule> getEventApps(String eventName) {
        // Yields null for a null name, an absent event map or an unknown event.
        if (eventName != null && eventMap != null) {
            return eventMap.get(eventName);
        }
        return null;
    }

    public ModuleApp getModuleAppByClass(String className) {
        ModuleApp module = moduleApps.get(className);
        if (module != null) {
            return module;
        }
        // Any failure, such as a missing class, no accessible no-arg constructor or a class that
        // is not a ModuleApp, is logged and returns null without caching, so later calls retry.
        try {
            Class cls = AppUtils.getClassLoader().loadClass(className);
            ModuleApp moduleApp = (ModuleApp) cls.newInstance();
            if (moduleApp != null) {
                moduleApps.put(className, moduleApp);
            }
            return moduleApp;
        } catch (Exception e) {
            LogUtil.w(TAG, "get module failed: " + className, e);
        }
        return null;
    }

    public ModuleApp getModuleAppByTarget(String target) {
        if (moduleMap != null) {
            String className = moduleMap.get(target);
            // An empty class name is treated the same as a missing target.
            if (TextUtils.isEmpty(className)) {
                LogUtil.w(TAG, "module not existed: " + target);
                return null;
            } else {
                return getModuleAppByClass(className);
            }
        }
        return null;
    }

    public String getModuleClassByTarget(String target) {
        if (moduleMap != null) {
            // Only reads the map, without logging or loading the class.
            return moduleMap.get(target);
        }
        return null;
    }
}
