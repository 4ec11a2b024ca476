package com.solsator.sdk.opengl.filter;

import android.content.Context;

/**
 * Rosy skin: red and a little blue raised against green.
 */
public class RosyFilter extends ToneFilter {
    public RosyFilter(Context context, float intensity) {
        super("return c * vec3(1.1, 0.95, 1.0) + vec3(0.03, 0.0, 0.02);", intensity);
    }
}
