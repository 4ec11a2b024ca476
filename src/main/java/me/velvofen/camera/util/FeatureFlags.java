/*
 * Holds capability checks, each computed once from the running device's API level when the class
 * loads.
 */
package me.velvofen.camera.util;

import android.os.Build;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * DisplayManager.DisplayListener exists from API 17.
     */
    public static final boolean HAS_DISPLAY_LISTENER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
}
