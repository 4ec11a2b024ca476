/*
 * Stand-in for com.tuya.libraw.RawUtils, the native LibRaw binding that writes the preview of a
 * camera RAW file as a JPEG. It is not served; this stand-in decodes what Android's own decoder
 * can read and writes it scaled down, and answers false for anything else.
 */
package com.tuya.libraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class RawUtils {

    private static final int MAX_SIDE = 1024;

    /**
     * Writes a JPEG of srcPath, its longer side at most 1024 pixels, to dstPath. False when the
     * file cannot be decoded or written.
     */
    public static boolean saveThumbnailToFile(String srcPath, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
