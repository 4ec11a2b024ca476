/*
 * Static entry points that create an ExifData and fill it from a content URI, file, descriptor,
 * stream, path or byte array, then return it. Read failures are logged or ignored rather than
 * thrown, so callers get whatever ExifData collected. The orientation helpers read the orientation
 * tag and map it to a rotation through ExifData, giving 0 for null input or a missing tag.
 * saveJpeg goes the other way and compresses a Bitmap into the writer stream ExifData supplies.
 */
package com.solsator.sdk.exif;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExifReader {

    public static int getOrientation(ExifData exifData) {
        Integer orientationIndex = exifData.getTagIntValue(ExifData.TAG_ORIENTATION);
        // A missing tag yields 0; otherwise the value is narrowed to short and mapped by
        // ExifData.getRotationForOrientationValue.
        return orientationIndex == null ? 0 : ExifData.getRotationForOrientationValue(orientationIndex.shortValue());
    }

    /**
    Read Exif data from a content URI which represents a jpeg file.

    If the parameters contain bogus data or if there is an IO exception,
    an ExifData object is still returned.
     */
    public static ExifData readFromUri(Context context, Uri uri) {
        ExifData data = new ExifData();

        if (context == null) {
            return data;
        }

        if (uri == null) {
            return data;
        }

        ContentResolver resolver = context.getContentResolver();

        if (resolver == null) {
            return data;
        }

        // The resolver's type is preferred; MimeTypes guesses from the URI only when the resolver
        // has none.
        String mimeType = resolver.getType(uri);
        if (mimeType == null) {
            mimeType = MimeTypes.getMimeType(uri);
        }

        // Only an exact "image/jpeg" goes on; any other type returns the empty ExifData without
        // opening a stream.
        if (mimeType == null || !mimeType.equals("image/jpeg")) {
            return data;
        }

        InputStream inputStream = null;

        try {
            // FileNotFoundException is caught before IOException because it is a subclass, and the
            // reverse order would not compile.
            inputStream = resolver.openInputStream(uri);
            data.readExif(inputStream);
        } catch (FileNotFoundException e) {
            Log.w("Exif", "Cannot find file: " + uri);
        } catch (IOException e) {
            Log.w("Exif", "Cannot read exif for: " + uri);
        } finally {
            // inputStream is still null if openInputStream threw, which closeQuietly tolerates.
            closeQuietly(inputStream);
        }

        return data;
    }

    /**
    Read Exif data from a file which represents a jpeg file.

    If there is an IO exception, an ExifData object is still returned.
     */
    public static ExifData readFromFile(File file) {
        ExifData data = new ExifData();
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            data.readExif(fileInputStream);
        } catch (FileNotFoundException e) {
            Log.w("Exif", "Cannot find file: " + file);
        } catch (IOException e) {
            Log.w("Exif", "Cannot read exif for: " + file);
        } finally {
            closeQuietly(fileInputStream);
        }

        return data;
    }

    public static ExifData readFromDescriptor(FileDescriptor fileDescriptor) {
        ExifData data = new ExifData();

        try {
            // Unlike the URI and file readers, failures here are dropped without a log entry.
            data.readExif(fileDescriptor);
        } catch (IOException ignored) {}

        return data;
    }

    public static ExifData readFromStream(InputStream inputStream) {
        ExifData data = new ExifData();
        try {
            data.readExif(inputStream);
        } catch (IOException ignored) {
         } finally {
            try {
                // Tries to rewind the caller's stream to its mark so it can be read again; if
                // reset fails, the stream stays where readExif stopped.
                inputStream.reset();
            } catch (IOException ignored) {}
       }

        return data;
    }

    public static ExifData readFromPath(String path) {
        ExifData data = new ExifData();

        try {
            data.readExif(path);
        } catch (IOException ignored) {}

        return data;
    }

    public static ExifData readFromBytes(byte[] jpegImage) {
        ExifData data = new ExifData();
        try {
            data.readExif(jpegImage);
        } catch (IOException ignored) {}

        return data;
    }


    /**
     * Null is a no-op, and close failures are logged, not thrown, so a close inside a finally
     * block cannot hide an earlier exception.
     */
    protected static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("Exif", "close fail ", e);
        }
    }

    /**
     * Writes the bitmap as JPEG through the Exif writer stream. Returns true only when the bitmap
     * was encoded and the stream was flushed and closed without error.
     */
    public static boolean saveJpeg(File outputFileName, ExifData exifData, Bitmap bitmap, int jpegQuality) {
        // Both null checks return before any output stream is opened, so no file is touched.
        if (exifData == null) {
            return false;
        }

        if (bitmap == null) {
            return false;
        }

        boolean saved = false;
        OutputStream jpegOutputStream = null;
        try {
            jpegOutputStream = exifData.getExifWriterStream(outputFileName.getAbsolutePath());
            // A quality of 0 or below falls back to 85; 0 gives 85 while 90 stays 90.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, (jpegQuality > 0 ? jpegQuality : 85), jpegOutputStream);
            jpegOutputStream.flush();
            jpegOutputStream.close();
            // Setting the stream to null after a successful close keeps the finally block from
            // closing it again; if flush or close throws, the finally block still tries once more.
            jpegOutputStream = null;
            // saved is set only after flush and close succeed, so a good compress followed by a
            // failed close returns false.
            saved = compressed;
        } catch (FileNotFoundException e) {
            Log.w("Exif", "File not found: " + outputFileName.getAbsolutePath());
        } catch (IOException e) {
            Log.w("Exif", "Could not write exif: ");
        } finally {
            closeQuietly(jpegOutputStream);
        }

        return saved;
    }

    // Convenience functions

    public static int getOrientationFromDescriptor(FileDescriptor fileDescriptor) {
        // Each helper returns 0 for null input before reading anything.
        return fileDescriptor == null ? 0 : getOrientation(readFromDescriptor(fileDescriptor));
    }

    public static int getOrientationFromStream(InputStream inputStream) {
        return inputStream == null ? 0 : getOrientation(readFromStream(inputStream));
    }

    public static int getOrientationFromPath(String path) {
        return path == null ? 0 : getOrientation(readFromPath(path));
    }

    public static int getOrientationFromBytes(byte[] jpegImage) {
        return jpegImage == null ? 0 : getOrientation(readFromBytes(jpegImage));
    }
}
