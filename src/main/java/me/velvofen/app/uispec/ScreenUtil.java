/*
 * Reads the display size in pixels and converts dp to pixels, all from the display metrics of the
 * context's resources.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion for sizing the dialogs.
 */
class ScreenUtil {
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    static int dip2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, giving 5.
        return (int) (dp * metrics.density + 0.5f);
    }
}
