package com.solsator.sdk.filter;

/**
 * Makes the parameters of the basic, food and black-and-white filters for the native blend.
 */
public class FilterFactory {

    /**
     * The tree holds no overlay or layer art for these filters, so each type gets the default
     * parameters: an overlay blend with no overlay or layer image.
     */
    public static FilterParams createParams(FilterType type) {
        return new FilterParams();
    }
}
