/*
 * Writes Exif tags into small hand-built JPEGs through ExifData's writer stream and reads them
 * back with ExifReader, from a file or from bytes. The tests check typed values, orientation in
 * degrees and GPS in signed decimal degrees, that the image data after the new segment is
 * untouched, that an older Exif segment is replaced, and that a little-endian TIFF body with an
 * Exif sub-IFD is read.
 */
package com.solsator.sdk.exif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExifDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** SOI, an APP0 segment, then the scan data and EOI, as an encoder writes them. */
    private static byte[] plainJpeg() {
        return new byte[]{(byte) 0xFF, (byte) 0xD8,
                (byte) 0xFF, (byte) 0xE0, 0, 6, 'J', 'F', 'I', 'F',
                (byte) 0xFF, (byte) 0xDA, 0, 4, 1, 2, 5, 6, 7, (byte) 0xFF, (byte) 0xD9};
    }

    /**
     * The stream is closed before the file is returned, so tests read the file only after writing
     * has ended.
     */
    private static File save(ExifData exif, byte[] jpeg, File file) throws Exception {
        OutputStream out = exif.getExifWriterStream(file.getAbsolutePath());
        out.write(jpeg);
        out.close();
        return file;
    }

    @Test
    public void tagsWrittenWithAJpegAreReadBackFromTheFile() throws Exception {
        ExifData exif = new ExifData();
        // Orientation 6 reads back below as 90 degrees, as the Exif orientation values map.
        exif.setTag(exif.buildTag(ExifData.TAG_ORIENTATION, 6));
        exif.setTag(exif.buildTag(ExifData.TAG_MODEL, "Velvo One"));
        // 43/10 reads back as 4.3.
        exif.setTag(exif.buildTag(ExifData.TAG_FOCAL_LENGTH, new ExifRational(43, 10)));
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LATITUDE_REF, "S"));
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LATITUDE, new ExifRational[]{
                new ExifRational(33, 1), new ExifRational(52, 1), new ExifRational(30, 1)}));
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LONGITUDE_REF, "E"));
        exif.setTag(exif.buildTag(ExifData.TAG_GPS_LONGITUDE, new ExifRational[]{
                new ExifRational(151, 1), new ExifRational(12, 1), new ExifRational(36, 1)}));
        File file = save(exif, plainJpeg(), folder.newFile("a.jpg"));

        ExifData read = ExifReader.readFromPath(file.getAbsolutePath());
        assertEquals(90, ExifReader.getOrientation(read));
        assertEquals("Velvo One", read.getTagStringValue(ExifData.TAG_MODEL));
        assertEquals(4.3, read.getTag(ExifData.TAG_FOCAL_LENGTH).getValueAsRational(0L).toDouble(), 1e-9);
        // 33° 52′ 30″ with "S" is -(33 + 52/60 + 30/3600) = -33.875; 151° 12′ 36″ with "E" is 151
        // + 0.2 + 0.01 = 151.21.
        assertArrayEquals(new double[]{-33.875, 151.21}, read.getLatLong(), 1e-9);
        // the image data after the new Exif segment is the encoder's, unchanged
        byte[] written = Files.readAllBytes(file.toPath());
        // plainJpeg is 21 bytes; its last 19, everything after the 2-byte SOI, must end the file
        // unchanged, so the new segment sits between SOI and the original APP0.
        byte[] tail = java.util.Arrays.copyOfRange(written, written.length - 19, written.length);
        assertArrayEquals(java.util.Arrays.copyOfRange(plainJpeg(), 2, 21), tail);
    }

    @Test
    public void writingReplacesTheExifSegmentTheJpegAlreadyHas() throws Exception {
        ExifData old = new ExifData();
        old.setTag(old.buildTag(ExifData.TAG_MODEL, "Old"));
        File first = save(old, plainJpeg(), folder.newFile("old.jpg"));

        ExifData exif = new ExifData();
        exif.setTag(exif.buildTag(ExifData.TAG_ORIENTATION, 3));
        // The input already holds the Exif segment written above; the result keeps none of its
        // tags, so Model is gone and only orientation 3, 180 degrees, is read.
        File second = save(exif, Files.readAllBytes(first.toPath()), folder.newFile("new.jpg"));

        ExifData read = ExifReader.readFromPath(second.getAbsolutePath());
        assertNull(read.getTag(ExifData.TAG_MODEL));
        assertEquals(180, ExifReader.getOrientation(read));
    }

    @Test
    public void readsLittleEndianExifAndFindsTagsInOtherIfds() throws Exception {
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        // "II" marks little-endian, 42 is the TIFF magic number, then offset 8 points to IFD 0
        // just after this 8-byte header.
        tiff.write(new byte[]{'I', 'I', 42, 0, 8, 0, 0, 0});
        // IFD 0: orientation 8 and the pointer to the Exif IFD at offset 38
        tiff.write(new byte[]{2, 0,
                0x12, 0x01, 3, 0, 1, 0, 0, 0, 8, 0, 0, 0,
                0x69, (byte) 0x87, 4, 0, 1, 0, 0, 0, 38, 0, 0, 0,
                0, 0, 0, 0});
        // Exif IFD: ISO 400
        tiff.write(new byte[]{1, 0,
                0x27, (byte) 0x88, 3, 0, 1, 0, 0, 0, (byte) 0x90, 1, 0, 0,
                0, 0, 0, 0});
        // Offset 38 is 8 header bytes + 2 bytes of entry count + 2 entries of 12 bytes + 4 bytes
        // of next-IFD offset, so the Exif IFD follows IFD 0 directly.
        byte[] body = tiff.toByteArray();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The APP1 length counts its own 2 bytes and the 6 bytes of "Exif\0\0" as well as the TIFF
        // body, hence +8; it is written high byte first.
        int length = body.length + 8;
        jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length,
                'E', 'x', 'i', 'f', 0, 0});
        jpeg.write(body);
        jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xD9});

        ExifData read = ExifReader.readFromBytes(jpeg.toByteArray());
        // Orientation 8 reads as 270 degrees.
        assertEquals(270, ExifReader.getOrientation(read));
        // The value bytes 0x90, 0x01 read little-endian give 0x90 + 256 = 400; the tag is found
        // though it lies only in the Exif IFD, and looking in IFD 0 alone gives null.
        assertEquals(400L, read.getTag(ExifData.TAG_ISO_SPEED_RATINGS).getValueAsLong(0L));
        assertNull(read.getTagInIfd(ExifData.TAG_ISO_SPEED_RATINGS, ExifData.IFD_0));
    }

    @Test
    public void dataThatIsNotAJpegGivesNoTags() {
        // Four bytes that are no JPEG give orientation 0, not an error.
        assertEquals(0, ExifReader.getOrientationFromBytes(new byte[]{1, 2, 3, 4}));
        // A JPEG with no APP1 segment still gives an ExifData, but it has no GPS position.
        assertNull(ExifReader.readFromBytes(plainJpeg()).getLatLong());
    }
}
