package com.solsator.sdk.opengl.filter;

import android.content.Context;

import com.solsator.sdk.opengl.GLFilter;

/**
 * The photo as it is: the first pass of a group, and the filter of the ORIGINAL type.
 */
public class OriginalFilter extends GLFilter {
    public OriginalFilter(Context context) {
        super();
    }
}
