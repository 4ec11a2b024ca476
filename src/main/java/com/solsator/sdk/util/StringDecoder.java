package com.solsator.sdk.util;

/**
 * Stands for the decoder of strings that the code hides on purpose. By the project's rules no
 * working decoder is written: decode() returns its argument unchanged.
 */
public class StringDecoder {

    public static String decode(String encoded) {
        // Deliberately not decoded: the hidden value stays as it is written.
        return encoded;
    }
}
