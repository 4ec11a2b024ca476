/*
 * Turns a byte array into a hex string twice its length; an empty array gives an empty string.
 */
package com.solsator.sdk.util;

/**
 * Writes bytes as lower-case hex, two characters a byte.
 */
public class ByteStringEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xF drops the sign bits that >> 4 carries in, so byte -1 gives "ff".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
