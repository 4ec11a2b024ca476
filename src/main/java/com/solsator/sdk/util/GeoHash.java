/*
 * Encodes a latitude/longitude pair as a base-32 geohash string. Each axis is narrowed by repeated
 * halving into 30 bits, and encode interleaves the bits, longitude first, into a 60-bit binary
 * string. That string is parsed into a long, and encodeLong writes it in base 32 using
 * BASE32_CHARS.
 */
package com.solsator.sdk.util;

import java.util.BitSet;
import java.util.HashMap;

public class GeoHash {
    /**
     * 30 bits per axis gives 60 interleaved bits, which still fit in a positive long for
     * Long.parseLong.
     */
    private static int precision = 30;
    static final char[] BASE32_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
                                                  '8', '9', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
                                                  'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't',
                                                  'u', 'v', 'w', 'x', 'y', 'z'};
    static final HashMap<Character, Integer> CHAR_TO_VALUE = new HashMap<Character,Integer>();

    static {
        int i = 0;
        for(char c : BASE32_CHARS){
            CHAR_TO_VALUE.put(c, i++);
        }
    }
    /**
     * encode the latitude and longtude to geohash
     * @param lat
     * @param lon
     * @return
     */
    public static String encode(double lat, double lon) {
        BitSet latbits = encodeDimension(lat, -90, 90);
        BitSet lonbits = encodeDimension(lon, -180, 180);

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < precision; i++) {
            buffer.append(lonbits.get(i)?'1':'0');
            buffer.append(latbits.get(i)?'1':'0');
        }
        // parseLong drops leading zero bits, so leading zero digits vanish and the result can be
        // shorter than 12 characters; if every bit is zero, the result is "0".
        return encodeLong(Long.parseLong(buffer.toString(),2));
    }
    
    /**
     * 64-bit integer
     * @param l
     * @return
     */
    public static String encodeLong(long l) {
        char[] buf = new char[65];
        int i = buf.length;
        boolean negative = (l < 0);
        if (!negative) {
            // The value is worked as a negative, so Long.MIN_VALUE can be handled too. Remainders
            // are then zero or negative and are negated to index the alphabet: 33 becomes -33,
            // giving digit 1, then -1, giving "11".
            l = -l;
        }
        while (l <= -32) {
            buf[--i] = BASE32_CHARS[(int) (-(l % 32))];
            l /= 32;
        }
        buf[--i] = BASE32_CHARS[(int) (-l)];
        if (negative) {
            buf[--i] = '-';
        }
        return new String(buf, i, (buf.length - i));
    }

    private static BitSet encodeDimension(double value,double range_min, double range_max) {
        BitSet bit_set = new BitSet(precision);
        double range_mid;
        for (int i = 0; i < precision; ++i) {
            range_mid = (range_min + range_max) / 2D;
            // A value exactly at the midpoint goes to the upper half, so latitude 0 starts with
            // bit 1.
            if (value >= range_mid) {
                bit_set.set(i);
                range_min = range_mid;
            } else {
                range_max = range_mid;
            }
        }
        return bit_set;
    }


}
