package me.velvofen.edit.base;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class DisplayMetricsUtil {
    private DisplayMetricsUtil() {
    }

    /**
     * The metrics of the activity's display, status and navigation bars left out.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
