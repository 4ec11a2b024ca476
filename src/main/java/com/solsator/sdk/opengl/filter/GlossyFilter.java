package com.solsator.sdk.opengl.filter;

import android.content.Context;

/**
 * Glossy skin: each colour screened with a third of itself, which lifts the highlights most.
 */
public class GlossyFilter extends ToneFilter {
    public GlossyFilter(Context context, float intensity) {
        super("return 1.0 - (1.0 - c) * (1.0 - c * 0.35);", intensity);
    }
}
