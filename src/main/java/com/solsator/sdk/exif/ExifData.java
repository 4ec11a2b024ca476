/*
 * Parses and rewrites the Exif block of a JPEG around one sorted tag map that every read and write
 * shares. readExif clears the map, findExifSegment pulls the TIFF block from the first Exif APP1
 * segment, readTiff checks its header, and readIfd walks IFD 0, recursing through the Exif, GPS
 * and interoperability pointer entries and storing every other entry. Writing waits until the
 * stream from getExifWriterStream is closed: writeJpeg then places an APP1 segment built by
 * buildTiff after the start marker and copies the remaining segments without the old Exif ones.
 */
package com.solsator.sdk.exif;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * The Exif tags of a JPEG: read from the file's APP1 segment, changed with buildTag and setTag,
 * and written back in front of a new JPEG through getExifWriterStream. A tag id holds its IFD in
 * the upper 16 bits and its Exif tag number in the lower 16. The thumbnail IFD is not kept.
 */
public class ExifData {

    /**
     * IFD codes that go in the upper half of a tag id; code 1 is never used, so no tag is read or
     * written for that IFD.
     */
    public static final int IFD_0 = 0;
    public static final int IFD_EXIF = 2;
    public static final int IFD_GPS = 3;
    public static final int IFD_INTEROPERABILITY = 4;

    /**
     * Each id is define(ifd, number); for example TAG_GPS_LATITUDE is (3 << 16) | 0x0002 =
     * 0x30002, so it sorts after every IFD 0 and Exif IFD tag.
     */
    public static final int TAG_IMAGE_WIDTH = define(IFD_0, 0x0100);
    public static final int TAG_IMAGE_HEIGHT = define(IFD_0, 0x0101);
    public static final int TAG_MODEL = define(IFD_0, 0x0110);
    public static final int TAG_ORIENTATION = define(IFD_0, 0x0112);
    public static final int TAG_EXPOSURE_TIME = define(IFD_EXIF, 0x829A);
    public static final int TAG_F_NUMBER = define(IFD_EXIF, 0x829D);
    public static final int TAG_ISO_SPEED_RATINGS = define(IFD_EXIF, 0x8827);
    public static final int TAG_APERTURE_VALUE = define(IFD_EXIF, 0x9202);
    public static final int TAG_FLASH = define(IFD_EXIF, 0x9209);
    public static final int TAG_FOCAL_LENGTH = define(IFD_EXIF, 0x920A);
    public static final int TAG_PIXEL_WIDTH = define(IFD_EXIF, 0xA002);
    public static final int TAG_PIXEL_HEIGHT = define(IFD_EXIF, 0xA003);
    public static final int TAG_GPS_LATITUDE_REF = define(IFD_GPS, 0x0001);
    public static final int TAG_GPS_LATITUDE = define(IFD_GPS, 0x0002);
    public static final int TAG_GPS_LONGITUDE_REF = define(IFD_GPS, 0x0003);
    public static final int TAG_GPS_LONGITUDE = define(IFD_GPS, 0x0004);
    public static final int TAG_GPS_IMG_DIRECTION_REF = define(IFD_GPS, 0x0010);
    public static final int TAG_GPS_IMG_DIRECTION = define(IFD_GPS, 0x0011);

    /**
     * Tag numbers of the entries that hold another IFD's offset; readIfd follows them instead of
     * storing them, and buildTiff adds them back only for IFDs that have tags.
     */
    private static final int POINTER_EXIF = 0x8769;
    private static final int POINTER_GPS = 0x8825;
    private static final int POINTER_INTEROPERABILITY = 0xA005;
    /**
     * Ids that buildTag writes as a 16-bit SHORT when given a Number; any other numeric id becomes
     * a 32-bit LONG.
     */
    private static final List<Integer> SHORT_TAGS = Arrays.asList(TAG_ORIENTATION, TAG_ISO_SPEED_RATINGS, TAG_FLASH);
    /**
     * The six bytes that open an Exif APP1 payload, ahead of the TIFF block.
     */
    private static final byte[] EXIF_HEADER = {'E', 'x', 'i', 'f', 0, 0};

    /**
     * Sorted by IFD, then by tag number: the order they are written in.
     */
    private final TreeMap<Integer, ExifTag> tags = new TreeMap<>();

    /**
     * The number must fit in 16 bits, since a larger one would spill into the IFD bits.
     */
    private static int define(int ifd, int tagNumber) {
        return (ifd << 16) | tagNumber;
    }

    /**
     * Clears the map first, so a JPEG without an Exif segment leaves no tags, while one that fails
     * partway keeps the tags read before the failure.
     */
    public void readExif(InputStream inputStream) throws IOException {
        tags.clear();
        byte[] tiff = findExifSegment(new DataInputStream(inputStream));
        if (tiff != null) {
            readTiff(tiff);
        }
    }

    /**
     * Reads from the descriptor's current position, so that position must be the JPEG's first
     * byte.
     */
    public void readExif(FileDescriptor fileDescriptor) throws IOException {
        readExif(new FileInputStream(fileDescriptor));
    }

    /**
     * try-with-resources closes the file even when parsing throws.
     */
    public void readExif(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            readExif(in);
        }
    }

    public void readExif(byte[] jpeg) throws IOException {
        readExif(new ByteArrayInputStream(jpeg));
    }

    public void load(String path) throws IOException {
        readExif(path);
    }

    public ExifTag getTag(int tagId) {
        return tags.get(tagId);
    }

    /**
     * Keeps only the low 16 bits of tagId and pairs them with the given IFD, so
     * getTagInIfd(TAG_FLASH, IFD_0) looks up 0x09209 rather than 0x29209.
     */
    public ExifTag getTagInIfd(int tagId, int ifd) {
        return tags.get(define(ifd, tagId & 0xffff));
    }

    /**
     * Null for a missing tag, an empty one or one holding rationals or bytes; otherwise the first
     * value cast to int, which turns an unsigned LONG above Integer.MAX_VALUE negative.
     */
    public Integer getTagIntValue(int tagId) {
        ExifTag tag = getTag(tagId);
        if (tag == null || !(tag.values instanceof long[]) || ((long[]) tag.values).length == 0) {
            return null;
        }
        return (int) ((long[]) tag.values)[0];
    }

    /**
     * Null for a missing tag and, through getValueAsString, for any non-ASCII tag.
     */
    public String getTagStringValue(int tagId) {
        ExifTag tag = getTag(tagId);
        return tag == null ? null : tag.getValueAsString();
    }

    /**
     * Takes a String, a Number, an ExifRational or an ExifRational[]; null for anything else.
     */
    public ExifTag buildTag(int tagId, Object value) {
        // Exif ASCII values end in a NUL, so "Pixel" becomes 6 bytes with a count of 6.
        if (value instanceof String) {
            return new ExifTag(tagId, ExifTag.TYPE_ASCII, (value + "\0").getBytes(StandardCharsets.US_ASCII));
        } else if (value instanceof ExifRational) {
            return new ExifTag(tagId, ExifTag.TYPE_RATIONAL, new ExifRational[]{(ExifRational) value});
        } else if (value instanceof ExifRational[]) {
            return new ExifTag(tagId, ExifTag.TYPE_RATIONAL, value);
        } else if (value instanceof Number) {
            // For example buildTag(TAG_ORIENTATION, 6) gives a SHORT holding {6}, while
            // buildTag(TAG_IMAGE_WIDTH, 4000) gives a LONG; longValue truncates a fractional
            // Number.
            short type = SHORT_TAGS.contains(tagId) ? ExifTag.TYPE_SHORT : ExifTag.TYPE_LONG;
            return new ExifTag(tagId, type, new long[]{((Number) value).longValue()});
        }
        return null;
    }

    /**
     * Returns the tag that this one replaces, or null.
     */
    public ExifTag setTag(ExifTag tag) {
        // Keyed by the tag's own id, so it replaces any tag with the same IFD and number; a null
        // tag changes nothing.
        return tag == null ? null : tags.put(tag.tagId, tag);
    }

    /**
     * Latitude and longitude in degrees, south and west negative; null without a full GPS position.
     */
    public double[] getLatLong() {
        // Each coordinate needs both its rational triple and its reference text; if either
        // coordinate lacks one, the whole position is null.
        Double latitude = toDegrees(getTag(TAG_GPS_LATITUDE), getTagStringValue(TAG_GPS_LATITUDE_REF), "S");
        Double longitude = toDegrees(getTag(TAG_GPS_LONGITUDE), getTagStringValue(TAG_GPS_LONGITUDE_REF), "W");
        if (latitude == null || longitude == null) {
            return null;
        }
        return new double[]{latitude, longitude};
    }

    public double[] getCoordinates() {
        return getLatLong();
    }

    /**
     * Reads the first three rationals as degrees, minutes and seconds: 40/1, 26/1, 468/10 with ref
     * "N" gives 40 + 26/60 + 46.8/3600 ≈ 40.4463, and with "S" its negation.
     */
    private static Double toDegrees(ExifTag tag, String ref, String negativeRef) {
        if (tag == null || ref == null || !(tag.values instanceof ExifRational[])) {
            return null;
        }
        ExifRational[] dms = (ExifRational[]) tag.values;
        if (dms.length < 3) {
            return null;
        }
        double degrees = dms[0].toDouble() + dms[1].toDouble() / 60 + dms[2].toDouble() / 3600;
        return ref.startsWith(negativeRef) ? -degrees : degrees;
    }

    /**
     * Only the three pure rotation values map to degrees; every other value, mirrored ones
     * included, gives 0.
     */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The JPEG written to the returned stream goes to path, when the stream is closed, with these
     * tags in place of any Exif segment it had.
     */
    public OutputStream getExifWriterStream(String path) throws FileNotFoundException {
        // Opening the file here creates or truncates it at once, before any JPEG bytes arrive.
        final FileOutputStream out = new FileOutputStream(path);
        // Everything is buffered in memory until close, because writeJpeg needs the whole JPEG to
        // find and drop its old Exif segments.
        return new ByteArrayOutputStream() {
            private boolean closed;

            @Override
            public void close() throws IOException {
                // A second close returns at once, so the JPEG is not written again to the already
                // closed file.
                if (closed) return;
                closed = true;
                try {
                    writeJpeg(toByteArray(), out);
                } finally {
                    out.close();
                }
            }
        };
    }

    /**
     * Returns the TIFF block of the first Exif APP1 segment, or null when there is none before the
     * image data.
     */
    private static byte[] findExifSegment(DataInputStream in) throws IOException {
        // The stream must start with the JPEG start-of-image marker.
        if (in.readUnsignedShort() != 0xFFD8) {
            throw new IOException(new ExifException("Not a JPEG"));
        }
        while (true) {
            if (in.readUnsignedByte() != 0xFF) {
                throw new IOException(new ExifException("Invalid JPEG marker"));
            }
            int marker = in.readUnsignedByte();
            // Extra 0xFF fill bytes before a marker are skipped.
            while (marker == 0xFF) {
                marker = in.readUnsignedByte();
            }
            // The search stops at start of scan or end of image, so an Exif segment placed after
            // them is not found.
            if (marker == 0xDA || marker == 0xD9) {
                return null;
            }
            // The length field counts its own two bytes, so a value below 2 is malformed.
            int length = in.readUnsignedShort() - 2;
            if (length < 0) {
                throw new IOException(new ExifException("Invalid segment length"));
            }
            byte[] segment = new byte[length];
            in.readFully(segment);
            // APP1 segments that are not Exif are skipped like any other; the copy drops the six
            // header bytes, so TIFF offsets count from its index 0.
            if (marker == 0xE1 && isExifSegment(segment, 0, length)) {
                return Arrays.copyOfRange(segment, EXIF_HEADER.length, length);
            }
        }
    }

    private static boolean isExifSegment(byte[] data, int start, int length) {
        if (length < EXIF_HEADER.length) return false;
        for (int i = 0; i < EXIF_HEADER.length; i++) {
            if (data[start + i] != EXIF_HEADER[i]) return false;
        }
        return true;
    }

    /**
     * Each read opens a fresh stream at an absolute offset, so nested IFDs and out-of-line values
     * never move the caller's position.
     */
    private static ByteOrderedInputStream openAt(byte[] tiff, ByteOrder order, long offset) throws IOException {
        ByteOrderedInputStream in = new ByteOrderedInputStream(new ByteArrayInputStream(tiff));
        in.setByteOrder(order);
        in.seekTo(offset);
        return in;
    }

    private void readTiff(byte[] tiff) throws IOException {
        // The byte-order mark reads the same either way round, so big-endian suffices to check it:
        // 0x4949 means little-endian and 0x4D4D big-endian.
        ByteOrderedInputStream in = openAt(tiff, ByteOrder.BIG_ENDIAN, 0);
        short byteOrder = in.readShort();
        ByteOrder order;
        if (byteOrder == 0x4949) {
            order = ByteOrder.LITTLE_ENDIAN;
        } else if (byteOrder == 0x4D4D) {
            order = ByteOrder.BIG_ENDIAN;
        } else {
            throw new IOException(new ExifException("Invalid TIFF byte order"));
        }
        in.setByteOrder(order);
        // 42 is the fixed TIFF magic number; the four bytes after it give IFD 0's offset from the
        // start of the block.
        if (in.readUnsignedShort() != 42) {
            throw new IOException(new ExifException("Invalid TIFF header"));
        }
        readIfd(tiff, order, IFD_0, in.readUnsignedInt());
    }

    /**
     * Each entry is 12 bytes: tag number, type, component count and a 4-byte field holding the
     * value itself when it fits, or else its offset.
     */
    private void readIfd(byte[] tiff, ByteOrder order, int ifd, long offset) throws IOException {
        ByteOrderedInputStream in = openAt(tiff, order, offset);
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            int number = in.readUnsignedShort();
            short type = in.readShort();
            long components = in.readUnsignedInt();
            // For example 3 RATIONAL components take 24 bytes and live at an offset, while one
            // SHORT takes 2 and sits inline.
            long size = components * ExifTag.sizeOf(type);
            long valueOffset = size > 4 ? in.readUnsignedInt() : in.getPosition();
            // The inline field is skipped so the stream reaches the next entry whatever the value
            // size.
            if (size <= 4) {
                in.skipFully(4);
            }
            // Unknown types and sizes larger than the block are dropped only after the entry's
            // bytes are consumed, so later entries stay aligned.
            if (!isKnownType(type) || size > tiff.length) {
                continue;
            }
            Object values = readValues(openAt(tiff, order, valueOffset), type, (int) components);
            // Pointer entries are not stored; their first value is the offset of the IFD read
            // next, and buildTiff recreates them on writing.
            if (isPointer(ifd, number)) {
                if (!(values instanceof long[]) || components == 0) continue;
                readIfd(tiff, order, pointedIfd(number), ((long[]) values)[0]);
            } else {
                // A repeated entry replaces the earlier one with the same id.
                tags.put(define(ifd, number), new ExifTag(define(ifd, number), type, values));
            }
        }
    }

    /**
     * BYTE through RATIONAL (so ASCII and SHORT too), UNDEFINED, SLONG and SRATIONAL; entries of
     * any other type are skipped when reading.
     */
    private static boolean isKnownType(short type) {
        return (type >= ExifTag.TYPE_BYTE && type <= ExifTag.TYPE_RATIONAL) || type == ExifTag.TYPE_UNDEFINED
                || type == ExifTag.TYPE_SLONG || type == ExifTag.TYPE_SRATIONAL;
    }

    /**
     * The same tag numbers in any other IFD are kept as plain tags rather than followed.
     */
    private static boolean isPointer(int ifd, int number) {
        return (ifd == IFD_0 && (number == POINTER_EXIF || number == POINTER_GPS))
                || (ifd == IFD_EXIF && number == POINTER_INTEROPERABILITY);
    }

    /**
     * Any pointer other than Exif or GPS maps to the interoperability IFD, the only other case
     * isPointer lets through.
     */
    private static int pointedIfd(int pointer) {
        return pointer == POINTER_EXIF ? IFD_EXIF : pointer == POINTER_GPS ? IFD_GPS : IFD_INTEROPERABILITY;
    }

    /**
     * SHORT, LONG and SLONG become long[], signed or unsigned as read; RATIONAL and SRATIONAL
     * become ExifRational[]; every other type, ASCII included, stays raw bytes.
     */
    private static Object readValues(ByteOrderedInputStream in, short type, int count) throws IOException {
        switch (type) {
            case ExifTag.TYPE_SHORT:
            case ExifTag.TYPE_LONG:
            case ExifTag.TYPE_SLONG: {
                long[] values = new long[count];
                for (int i = 0; i < count; i++) {
                    values[i] = type == ExifTag.TYPE_SHORT ? in.readUnsignedShort()
                            : type == ExifTag.TYPE_LONG ? in.readUnsignedInt() : in.readInt();
                }
                return values;
            }
            case ExifTag.TYPE_RATIONAL:
            case ExifTag.TYPE_SRATIONAL: {
                ExifRational[] values = new ExifRational[count];
                for (int i = 0; i < count; i++) {
                    values[i] = type == ExifTag.TYPE_RATIONAL
                            ? new ExifRational(in.readUnsignedInt(), in.readUnsignedInt())
                            : new ExifRational(in.readInt(), in.readInt());
                }
                return values;
            }
            default: {
                byte[] values = new byte[count];
                in.readFully(values);
                return values;
            }
        }
    }

    /**
     * The new segment is written straight after the start-of-image marker.
     */
    private void writeJpeg(byte[] jpeg, OutputStream out) throws IOException {
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            throw new IOException(new ExifException("Not a JPEG"));
        }
        out.write(jpeg, 0, 2);
        // An empty map writes no APP1 at all, so the result simply loses its old Exif segments.
        if (!tags.isEmpty()) {
            byte[] tiff = buildTiff();
            // The length counts its own 2 bytes, the six header bytes and the TIFF block: a
            // 100-byte block gives 108, written high byte first.
            int length = 2 + EXIF_HEADER.length + tiff.length;
            if (length > 0xFFFF) {
                throw new IOException(new ExifException("Exif data too large"));
            }
            out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
            out.write(EXIF_HEADER);
            out.write(tiff);
        }
        // copy the segments up to the image data, leaving out the old Exif ones
        int pos = 2;
        // Copying segment by segment stops at a byte that is not a marker, at start of scan or end
        // of image, or at a length that runs past the buffer; everything from there is copied
        // unchanged.
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xff;
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            // end is the index just past the segment: the 2 marker bytes plus the length field,
            // which includes itself.
            int end = pos + 2 + (((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff));
            if (end > jpeg.length) {
                break;
            }
            if (!(marker == 0xE1 && isExifSegment(jpeg, pos + 4, end - pos - 4))) {
                out.write(jpeg, pos, end - pos);
            }
            pos = end;
        }
        out.write(jpeg, pos, jpeg.length - pos);
    }

    /**
     * A big-endian TIFF block: IFD 0, then the Exif, GPS and interoperability IFDs that have tags,
     * each followed by the values that do not fit in its entries.
     */
    private byte[] buildTiff() throws IOException {
        int[] order = {IFD_0, IFD_EXIF, IFD_GPS, IFD_INTEROPERABILITY};
        List<List<ExifTag>> ifds = new ArrayList<>();
        for (int ifd : order) {
            // Each IFD's tags are the map range from define(ifd, 0) up to the next code, already
            // sorted by tag number.
            ifds.add(new ArrayList<>(tags.subMap(define(ifd, 0), define(ifd + 1, 0)).values()));
        }
        // The interoperability pointer goes in first, so an Exif IFD holding only that pointer is
        // no longer empty and then gets its own pointer in IFD 0.
        long[] interopPointer = addPointer(ifds.get(1), ifds.get(3), IFD_EXIF, POINTER_INTEROPERABILITY);
        long[] exifPointer = addPointer(ifds.get(0), ifds.get(1), IFD_0, POINTER_EXIF);
        long[] gpsPointer = addPointer(ifds.get(0), ifds.get(2), IFD_0, POINTER_GPS);

        // IFD 0 is always written while empty IFDs take no space; IFD 0 with 3 inline entries
        // takes 2 + 36 + 4 = 42 bytes, so the next IFD begins at 50.
        int[] offsets = new int[order.length];
        int offset = 8;
        for (int i = 0; i < order.length; i++) {
            offsets[i] = offset;
            if (!ifds.get(i).isEmpty() || i == 0) {
                offset += 2 + 12 * ifds.get(i).size() + 4 + dataSize(ifds.get(i));
            }
        }
        // Filling these arrays updates the pointer tags in place; arrays of pointers that were
        // never added go unused.
        exifPointer[0] = offsets[1];
        gpsPointer[0] = offsets[2];
        interopPointer[0] = offsets[3];

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // DataOutputStream always writes big-endian, matching the MM mark.
        out.writeShort(0x4D4D);
        out.writeShort(42);
        out.writeInt(8);
        for (int i = 0; i < order.length; i++) {
            List<ExifTag> entries = ifds.get(i);
            if (entries.isEmpty() && i != 0) continue;
            // This IFD's out-of-line values follow its entries and its 4-byte next-IFD link.
            int dataOffset = offsets[i] + 2 + 12 * entries.size() + 4;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            out.writeShort(entries.size());
            for (ExifTag tag : entries) {
                int size = tag.getComponentCount() * ExifTag.sizeOf(tag.type);
                out.writeShort(tag.getTagNumber());
                out.writeShort(tag.type);
                out.writeInt(tag.getComponentCount());
                // Values of up to 4 bytes go in the entry, zero padded to 4; larger ones go to the
                // data area at the offset written here.
                if (size <= 4) {
                    writeValues(out, tag);
                    out.write(new byte[4 - size]);
                } else {
                    out.writeInt(dataOffset + data.size());
                    writeValues(new DataOutputStream(data), tag);
                    // Odd sizes are padded to even, as dataSize also counts, so the precomputed
                    // offsets stay right.
                    if (size % 2 != 0) data.write(0);
                }
            }
            // A zero next-IFD link, so no IFD is chained after any of them.
            out.writeInt(0);
            data.writeTo(out);
        }
        return bytes.toByteArray();
    }

    /**
     * Adds to parent the entry that points to child when child has tags; returns the pointer's
     * value array, filled in once the offsets are known.
     */
    private static long[] addPointer(List<ExifTag> parent, List<ExifTag> child, int parentIfd, int pointer) {
        // The tag and the caller share this one-element array, so filling its slot later changes
        // the tag's value.
        long[] value = new long[1];
        if (!child.isEmpty()) {
            ExifTag tag = new ExifTag(define(parentIfd, pointer), ExifTag.TYPE_LONG, value);
            int index = 0;
            while (index < parent.size() && (parent.get(index).getTagNumber() & 0xffff) < pointer) index++;
            parent.add(index, tag);
        }
        return value;
    }

    /**
     * Counts each out-of-line value rounded up to an even length, exactly as buildTiff writes
     * them.
     */
    private static int dataSize(List<ExifTag> entries) {
        int size = 0;
        for (ExifTag tag : entries) {
            int valueSize = tag.getComponentCount() * ExifTag.sizeOf(tag.type);
            if (valueSize > 4) size += valueSize + valueSize % 2;
        }
        return size;
    }

    /**
     * SHORTs take 2 bytes and other longs 4; the int cast keeps the low 32 bits, so an unsigned
     * LONG up to 0xFFFFFFFF is written with its original bytes.
     */
    private static void writeValues(DataOutputStream out, ExifTag tag) throws IOException {
        if (tag.values instanceof long[]) {
            for (long value : (long[]) tag.values) {
                if (tag.type == ExifTag.TYPE_SHORT) out.writeShort((int) value);
                else out.writeInt((int) value);
            }
        } else if (tag.values instanceof ExifRational[]) {
            for (ExifRational value : (ExifRational[]) tag.values) {
                // Numerator and denominator take 4 bytes each, the 8 that sizeOf gives a rational.
                out.writeInt((int) value.getNumerator());
                out.writeInt((int) value.getDenominator());
            }
        } else {
            out.write((byte[]) tag.values);
        }
    }
}
