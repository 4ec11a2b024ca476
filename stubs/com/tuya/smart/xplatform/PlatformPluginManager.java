// Stand-in for the Tuya cross-platform plug-in manager, which is not served: only the members this
// tree calls. No hybrid plug-ins ship with this app, so the set it lists is empty.
package com.tuya.smart.xplatform;

import android.app.Application;

import java.util.Collections;
import java.util.Set;

public class PlatformPluginManager {

    private static PlatformPluginManager sInstance;

    private PlatformPluginManager() {
    }

    public static synchronized PlatformPluginManager instance(Application application) {
        if (sInstance == null) {
            sInstance = new PlatformPluginManager();
        }
        return sInstance;
    }

    public Set<Class> getHybridPlugins() {
        return Collections.emptySet();
    }
}
