// Stand-in for the Tuya framework's module config loader, which is not served: only the members this
// tree calls. This app declares no Tuya modules or events, so both maps are empty.
package com.tuya.smart.framework.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleConfigLoader {

    private static final ModuleConfigLoader INSTANCE = new ModuleConfigLoader();

    private final Map<String, List<String>> moduleApps = new HashMap<>();
    private final Map<String, List<EventModule>> eventMap = new HashMap<>();

    public static ModuleConfigLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Module class name to the targets it serves.
     */
    public Map<String, List<String>> getModuleApps() {
        return moduleApps;
    }

    /**
     * Event name to the modules that listen to it.
     */
    public Map<String, List<EventModule>> getEventMap() {
        return eventMap;
    }
}
