package com.solsator.sdk.opengl.filter;

import android.content.Context;

/**
 * Fresh look: cooler and a little brighter.
 */
public class FreshFilter extends ToneFilter {
    public FreshFilter(Context context, float intensity) {
        super("return c * vec3(0.95, 1.03, 1.08) + 0.03;", intensity);
    }
}
