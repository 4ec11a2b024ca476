package com.solsator.sdk.exif;

import java.nio.charset.StandardCharsets;

/**
 * One Exif entry: its id (IFD in the upper 16 bits, tag number in the lower), its Exif data type
 * and its values: long[] for integer types, ExifRational[] for rationals, byte[] otherwise.
 */
public class ExifTag {

    static final short TYPE_BYTE = 1;
    static final short TYPE_ASCII = 2;
    static final short TYPE_SHORT = 3;
    static final short TYPE_LONG = 4;
    static final short TYPE_RATIONAL = 5;
    static final short TYPE_UNDEFINED = 7;
    static final short TYPE_SLONG = 9;
    static final short TYPE_SRATIONAL = 10;

    final int tagId;
    final short type;
    final Object values;

    ExifTag(int tagId, short type, Object values) {
        this.tagId = tagId;
        this.type = type;
        this.values = values;
    }

    int getIfd() {
        return tagId >>> 16;
    }

    short getTagNumber() {
        return (short) tagId;
    }

    int getComponentCount() {
        if (values instanceof long[]) return ((long[]) values).length;
        if (values instanceof ExifRational[]) return ((ExifRational[]) values).length;
        return ((byte[]) values).length;
    }

    static int sizeOf(short type) {
        switch (type) {
            case TYPE_SHORT:
                return 2;
            case TYPE_LONG:
            case TYPE_SLONG:
                return 4;
            case TYPE_RATIONAL:
            case TYPE_SRATIONAL:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * The first integer value, or defaultValue when the tag holds none.
     */
    public long getValueAsLong(long defaultValue) {
        if (values instanceof long[] && ((long[]) values).length > 0) return ((long[]) values)[0];
        return defaultValue;
    }

    /**
     * The first value as a rational (an integer n becomes n/1), or defaultValue/1 when the tag
     * holds no number.
     */
    public ExifRational getValueAsRational(long defaultValue) {
        if (values instanceof ExifRational[] && ((ExifRational[]) values).length > 0) {
            return ((ExifRational[]) values)[0];
        }
        return new ExifRational(getValueAsLong(defaultValue), 1L);
    }

    /**
     * The text of an ASCII tag without its trailing NULs; null for other types.
     */
    String getValueAsString() {
        if (type != TYPE_ASCII) return null;
        byte[] bytes = (byte[]) values;
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) end--;
        return new String(bytes, 0, end, StandardCharsets.US_ASCII);
    }
}
