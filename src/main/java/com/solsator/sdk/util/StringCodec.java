package com.solsator.sdk.util;

/**
 * Stands where the app decodes the strings it keeps hidden from a reader. No decoding is written
 * here on purpose: decode returns its argument unchanged.
 */
public class StringCodec {
    public static String decode(String encoded) {
        return encoded;
    }
}
