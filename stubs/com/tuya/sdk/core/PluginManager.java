// Stand-in for the Tuya SDK core's plug-in manager, which is not served: only the members this
// tree calls. A plain registry of services that plug-ins register in configure().
package com.tuya.sdk.core;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {

    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    /**
     * The service registered under this interface, or null when no plug-in registered one.
     */
    public static <T> T service(Class<T> clazz) {
        return clazz.cast(sServices.get(clazz));
    }

    public abstract static class HolderPlugin {

        public abstract void initApplication(Application application);

        protected abstract void configure();

        protected abstract void dependency();

        protected abstract void execute();

        protected <T> void registerService(Class<T> clazz, T service) {
            sServices.put(clazz, service);
        }
    }
}
