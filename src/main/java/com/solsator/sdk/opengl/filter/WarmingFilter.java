package com.solsator.sdk.opengl.filter;

import android.content.Context;

/**
 * Warmer light: red raised and blue lowered.
 */
public class WarmingFilter extends ToneFilter {
    public WarmingFilter(Context context, float intensity) {
        super("return c * vec3(1.08, 1.0, 0.88);", intensity);
    }
}
