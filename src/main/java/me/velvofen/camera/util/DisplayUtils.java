/*
 * A static helper that cannot be instantiated and turns the default display's Surface rotation
 * constant into degrees.
 */
package me.velvofen.camera.util;

import android.app.Activity;
import android.view.Surface;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * The display's rotation from its natural orientation, in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // ROTATION_0 and any unrecognised value both map to 0.
            default:
                return 0;
        }
    }
}
