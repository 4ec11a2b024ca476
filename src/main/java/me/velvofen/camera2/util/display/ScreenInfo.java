package me.velvofen.camera2.util.display;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The full size of the default display, system bars included.
 */
public class ScreenInfo {
    private static ScreenInfo instance;
    private final WindowManager windowManager;

    private ScreenInfo(Context context) {
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized ScreenInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenInfo(context);
        }
        return instance;
    }

    /**
     * Read afresh on each call, so it follows rotation.
     */
    public Point getScreenSize() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
