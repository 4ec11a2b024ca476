package com.solsator.sdk.opengl.filter;

import android.content.Context;

/**
 * Natural colour: saturation raised by a fifth.
 */
public class NatureFilter extends ToneFilter {
    public NatureFilter(Context context, float intensity) {
        super("float l = dot(c, " + LUMA + "); return mix(vec3(l), c, 1.2);", intensity);
    }
}
