/*
 * Holds an Exif rational in two longs, wide enough for unsigned 32-bit parts.
 */
package com.solsator.sdk.exif;

/**
 * An Exif RATIONAL: a numerator over a denominator.
 */
public class ExifRational {

    private final long numerator;
    private final long denominator;

    public ExifRational(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public long getNumerator() {
        return numerator;
    }

    public long getDenominator() {
        return denominator;
    }

    /**
     * Double division, so a zero denominator yields infinity or NaN instead of throwing.
     */
    public double toDouble() {
        return numerator / (double) denominator;
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
