/*
 * Parses a latitude and longitude string pair into an android Location and, for points inside a
 * fixed latitude/longitude box, shifts them by a computed offset. transformCoordinate is the entry
 * point: it asks isOutOfChina whether to shift at all, takes raw offsets from transformLatitude
 * and transformLongitude, and scales those into degree shifts using the sine and cosine of the
 * input latitude before adding them to the parsed values.
 */
package com.solsator.sdk.util;

import android.location.Location;

public class CoordinateConverter {
    public static Location transformCoordinate(String rawLat, String rawLng) {
        Location location = new Location("");
        // Double.valueOf throws NumberFormatException for a non-numeric string and
        // NullPointerException for null; nothing here catches either.
        double wgLat = Double.valueOf(rawLat).doubleValue();
        double wgLng = Double.valueOf(rawLng).doubleValue();
        location.setLatitude(wgLat);
        location.setLongitude(wgLng);
        // Points outside the box are returned exactly as parsed, with no shift.
        if (isOutOfChina(wgLat, wgLng)) {
            return location;
        }
        // Both offset functions take the point relative to longitude 105 and latitude 35, so
        // (116.4, 39.9) is passed as x=11.4, y=4.9.
        double dLat = transformLatitude(wgLng - 105.0d, wgLat - 35.0d);
        double dLng = transformLongitude(wgLng - 105.0d, wgLat - 35.0d);
        double radLat = (wgLat / 180.0d) * 3.141592653589793d;
        double magic = Math.sin(radLat);
        // magic2 is 1 minus a constant times the squared sine of the latitude; it and its square
        // root turn the raw offsets into degrees, so the same raw offset gives a different shift
        // at different latitudes.
        double magic2 = 1.0d - ((0.006693421622965943d * magic) * magic);
        double sqrtMagic = Math.sqrt(magic2);
        location.setLatitude(wgLat + ((180.0d * dLat) / ((6335552.717000426d / (magic2 * sqrtMagic)) * 3.141592653589793d)));
        // The cos(radLat) factor in the divisor makes a given raw longitude offset produce a
        // larger degree shift at higher latitudes.
        location.setLongitude(wgLng + ((180.0d * dLng) / ((6378245.0d / sqrtMagic) * Math.cos(radLat) * 3.141592653589793d)));
        return location;
    }

    static boolean isOutOfChina(double wgLat, double wgLng) {
        // The comparisons are strict, so a point lying exactly on a limit counts as inside and is
        // shifted.
        return (wgLng < 72.004d || wgLng > 137.8347d) || (wgLat < 0.8293d || wgLat > 55.8271d);
    }

    /**
     * Returns the raw latitude offset: a quadratic in x and y, plus the square root of |x|, plus
     * three weighted sine series. The last series runs over y.
     */
    static double transformLatitude(double x, double y) {
        return ((((((2.0d * x) + (3.0d * y)) - 100.0d) + ((0.2d * y) * y)) + ((0.1d * x) * y)) + (0.2d * Math.sqrt(Math.abs(x)))) + (((((Math.sin((6.0d * x) * 3.141592653589793d) * 20.0d) + (Math.sin((2.0d * x) * 3.141592653589793d) * 20.0d)) * 2.0d) / 3.0d) + (((((Math.sin(3.141592653589793d * y) * 20.0d) + (Math.sin((y / 3.0d) * 3.141592653589793d) * 40.0d)) * 2.0d) / 3.0d) + ((((Math.sin((y / 12.0d) * 3.141592653589793d) * 160.0d) + (Math.sin((y * 3.141592653589793d) / 30.0d) * 320.0d)) * 2.0d) / 3.0d)));
    }

    /**
     * Same structure as transformLatitude, but with different coefficients, and every sine term,
     * the last series included, runs over x only.
     */
    static double transformLongitude(double x, double y) {
        return (((((x + 300.0d) + (2.0d * y)) + ((0.1d * x) * x)) + ((0.1d * x) * y)) + (0.1d * Math.sqrt(Math.abs(x)))) + (((((Math.sin((6.0d * x) * 3.141592653589793d) * 20.0d) + (Math.sin((2.0d * x) * 3.141592653589793d) * 20.0d)) * 2.0d) / 3.0d) + (((((Math.sin(3.141592653589793d * x) * 20.0d) + (Math.sin((x / 3.0d) * 3.141592653589793d) * 40.0d)) * 2.0d) / 3.0d) + ((((Math.sin((x / 12.0d) * 3.141592653589793d) * 150.0d) + (Math.sin((x / 30.0d) * 3.141592653589793d) * 300.0d)) * 2.0d) / 3.0d)));
    }
}
