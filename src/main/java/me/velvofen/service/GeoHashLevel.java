/*
 * Describes one clustering granularity: how many geohash characters to keep, how the last one is
 * bucketed, and the zoom level it came from. fromZoom derives it from a map zoom, and matches
 * compares two levels by granularity only.
 */
package me.velvofen.service;

public class GeoHashLevel {
    /**
     * These fields are package-private and read directly by ClusterBuilder.
     */
    int hashLength;
    int blockNums;
    int level;

    public GeoHashLevel() {
    }

    /**
     * Leaves level at 0; used when only the granularity is known, as when it is rebuilt from
     * intent extras.
     */
    public GeoHashLevel(int hashLength, int blockNums) {
        this.hashLength = hashLength;
        this.blockNums = blockNums;
    }


    public GeoHashLevel(int level, int hashLength, int blockNums) {
        this.level = level;
        this.hashLength = hashLength;
        this.blockNums = blockNums;
    }

    /**
     * From zoom 4 on, each hash length covers three zooms with blockNums 8, 4, then 1, getting
     * finer. Example: zoom 8 gives length 3 with blockNums 4. Zoom 3 or below gives length 1, zoom
     * 19 gives length 7 with blockNums 4, and zoom 20 or above gives length 7 with blockNums 1.
     */
    public static GeoHashLevel fromZoom(int level) {
        if (level <= 3) {
            return new GeoHashLevel(level, 1, 1);
        } else if (level <= 4) {
            return new GeoHashLevel(level, 2, 8);
        } else if (level <= 5) {
            return new GeoHashLevel(level, 2, 4);
        } else if (level <= 6) {
            return new GeoHashLevel(level, 2, 1);
        } else if (level <= 7) {
            return new GeoHashLevel(level, 3, 8);
        } else if (level <= 8) {
            return new GeoHashLevel(level, 3, 4);
        } else if (level <= 9) {
            return new GeoHashLevel(level, 3, 1);
        } else if (level <= 10) {
            return new GeoHashLevel(level, 4, 8);
        } else if (level <= 11) {
            return new GeoHashLevel(level, 4, 4);
        } else if (level <= 12) {
            return new GeoHashLevel(level, 4, 1);
        } else if (level <= 13) {
            return new GeoHashLevel(level, 5, 8);
        } else if (level <= 14) {
            return new GeoHashLevel(level, 5, 4);
        } else if (level <= 15) {
            return new GeoHashLevel(level, 5, 1);
        } else if (level <= 16) {
            return new GeoHashLevel(level, 6, 8);
        } else if (level <= 17) {
            return new GeoHashLevel(level, 6, 4);
        } else if (level <= 18) {
            return new GeoHashLevel(level, 6, 1);
        } else if (level <= 19) {
            return new GeoHashLevel(level, 7, 4);
        } else {
            return new GeoHashLevel(level, 7, 1);
        }
    }

    public int getLevel() {
        return level;
    }

    /**
     * The zoom number is ignored, so zoom levels 0 to 3 all match one another.
     */
    public boolean matches(GeoHashLevel level) {
        return this.hashLength == level.hashLength && this.blockNums == level.blockNums;
    }

    public int getHashLength() {
        return hashLength;
    }

    public int getBlockNums() {
        return blockNums;
    }
}
