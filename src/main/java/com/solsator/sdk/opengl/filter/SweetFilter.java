package com.solsator.sdk.opengl.filter;

import android.content.Context;

/**
 * Sweet look: a soft pink veil, a little brighter.
 */
public class SweetFilter extends ToneFilter {
    public SweetFilter(Context context, float intensity) {
        super("return mix(c, vec3(1.0, 0.85, 0.9), 0.15) + 0.02;", intensity);
    }
}
