package com.solsator.sdk.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes for drawing, in pixels.
 */
public class ImageHelper {
    public static int dpToPx(Context context, float dp) {
        return CoordinateValidator.dpToPx(context, dp);
    }

    /**
     * A text size in sp as pixels.
     */
    public static int getPixelSize(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * A size already in pixels, rounded to whole pixels.
     */
    public static int toPixelSize(Context context, float px) {
        return Math.round(px);
    }

    /**
     * How far the caption moves up for a keyboard of the given height in pixels.
     */
    public static float measure(Context context, int keyboardHeight) {
        return keyboardHeight;
    }
}
