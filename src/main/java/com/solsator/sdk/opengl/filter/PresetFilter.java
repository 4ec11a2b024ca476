package com.solsator.sdk.opengl.filter;

import android.content.Context;

import com.solsator.sdk.filter.FilterType;

/**
 * The preset looks, one per group of FilterType: black and white for the black-and-white types,
 * warm and rich for the food types, and more contrast and colour for the basic types.
 */
public class PresetFilter extends ToneFilter {
    public PresetFilter(Context context, FilterType type) {
        super(toneOf(type), 1.0f);
    }

    private static String toneOf(FilterType type) {
        if (type.isBlackWhite()) {
            return "float l = dot(c, " + LUMA + "); return vec3((l - 0.5) * 1.1 + 0.5);";
        }
        if (type.isFood()) {
            return "vec3 w = c * vec3(1.06, 1.0, 0.9); float l = dot(w, " + LUMA + ");"
                    + " return mix(vec3(l), w, 1.15);";
        }
        return "vec3 s = (c - 0.5) * 1.1 + 0.5; float l = dot(s, " + LUMA + "); return mix(vec3(l), s, 1.1);";
    }
}
