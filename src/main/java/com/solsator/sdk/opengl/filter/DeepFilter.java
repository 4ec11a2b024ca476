package com.solsator.sdk.opengl.filter;

import android.content.Context;

/**
 * Deeper skin tones: more contrast around a slightly lower middle grey.
 */
public class DeepFilter extends ToneFilter {
    public DeepFilter(Context context, float intensity) {
        super("return (c - 0.5) * 1.25 + 0.45;", intensity);
    }
}
