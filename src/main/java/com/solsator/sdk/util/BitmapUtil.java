package com.solsator.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.solsator.sdk.exif.ExifReader;

import java.util.regex.Pattern;

public final class BitmapUtil {

    private static final Pattern BASE64_PATTERN = Pattern.compile("^(?:.*;)?base64,.*");
    /**
     * Rotates a {@link Bitmap}. The original {@link Bitmap} is recycled if
     * a new {@link Bitmap} is returned.
     *
     * @param bitmap
     * @param degrees
     * @return
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        return rotateOrMirror(bitmap, degrees, false);
    }

    /**
     * Rotates and/or mirrors a {@link Bitmap}. The original {@link Bitmap} is
     * recycled if a new {@link Bitmap} is returned.
     *
     * @param bitmap
     * @param degrees
     * @param mirror
     * @return
     */
    public static Bitmap rotateOrMirror(Bitmap bitmap, int degrees, boolean mirror) {
        // Returns the input unchanged when there is neither rotation nor mirroring, or when the
        // bitmap is null.
        if ((degrees != 0 || mirror) && (bitmap != null)) {
            Matrix m = new Matrix();

            if (mirror) {
                m.postScale(-1, 1);

                // Degrees are normalized only when mirroring: -90 becomes 270 and 450 becomes 90.
                // Any value that is not a multiple of 90 then throws.
                degrees = (degrees + 360) % 360;

                int w;
                if ((degrees == 0) || (degrees == 180)) {
                    w = bitmap.getWidth();
                } else if ((degrees == 90) || (degrees == 270)) {
                    w  = bitmap.getHeight();
                } else {
                    throw new IllegalArgumentException("Invalid degrees=" + degrees);
                }

                // Shifts the flipped image by its width after rotation. At 90 or 270 degrees that
                // width is the source height.
                m.postTranslate(w, 0);
            }

            if (degrees != 0) {
                // The and the image center as rotation center is to rotate first
                // and then shift the new coordinate origin to the left-upper
                // corner of already-rotated image to display all of the image.
                m.postRotate(degrees, (bitmap.getWidth() / 2f), (bitmap.getHeight() / 2f));
            }

            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap may return the same object. The input is recycled only when a new
                // bitmap was made, so callers must always use the return value.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // Not enough memory to rotate: the original bitmap is recycled and null is returned.
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static Bitmap transform(Bitmap source, int degrees, boolean square,
            boolean mirror, boolean recycle) {
        if (source == null || source.isRecycled()) {
            return null;
        }

        // When there is nothing to do and recycle is false, the caller still gets a copy rather
        // than the source itself.
        if (degrees == 0 && square == false && mirror == false) {
            if (recycle) {
                return source;
            } else {
                return source.copy(source.getConfig(), source.isMutable());
            }
        }

        Bitmap operated = source;

        if (degrees != 0 || mirror) {
            Matrix matrix = new Matrix();
            if (degrees != 0) {
                matrix.postRotate(degrees);
            }

            // postScale comes after postRotate, so the already rotated image is mirrored.
            if (mirror) {
                matrix.postScale(-1, 1);
            }
            operated = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        }

        // Crops the centre of the longer side: 400x300 gives a 300x300 bitmap starting at x=50.
        if (square && operated.getWidth() != operated.getHeight()) {
            if (operated.getWidth() > operated.getHeight()) {
                operated = Bitmap.createBitmap(operated,
                        (operated.getWidth() - operated.getHeight()) / 2, 0,
                        operated.getHeight(), operated.getHeight());
            } else {
                if (operated.getWidth() < operated.getHeight()) {
                    operated = Bitmap.createBitmap(operated, 0,
                            (operated.getHeight() - operated.getWidth()) / 2,
                            operated.getWidth(), operated.getWidth());
                }
            }
        }

        if (operated != null) {
            // The source is recycled only when a different bitmap is returned.
            if (recycle && !operated.equals(source)) {
                source.recycle();
            }
            return operated;
        }

        if (recycle) {
            return source;
        } else {
            return source.copy(source.getConfig(), source.isMutable());
        }
    }

    public static Bitmap decodeFile(String pathName) {
        // Starts at full size and doubles the sample size after each OutOfMemoryError: 1, 2, 4, 8
        // and so on.
        return decodeFileWithRetry(pathName, 1, 0, 2, false, false);
    }

    /**
     * Decodes the specified file, applying the orientation read from it, and
     * retries with a larger sample size on {@link OutOfMemoryError}. If the
     * return value is not null, the caller is responsible to recycle the bitmap.
     */
    public static Bitmap decodeFileWithRetry(String pathName, int sample,
            int retryAdjustment, int retryMultiplier, boolean square, boolean mirror) {
        Bitmap bitmap;
        int degrees;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The orientation is read once and reused by every retry.
        degrees = ExifReader.getOrientationFromPath(pathName);
        while (true) {
            options.inSampleSize = sample;
            options.inDither = true;
            try {
                bitmap = BitmapFactory.decodeFile(pathName, options);
                // A file that cannot be decoded ends the loop, and null is returned.
                if (bitmap == null) {
                    break;
                }
                // With recycle true the decoded bitmap passes to transform, so only the result is
                // left for the caller to recycle.
                return transform(bitmap, degrees, square, mirror, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // With sample 2, adjustment 1 and multiplier 2, the next sample is 6.
                sample = (sample + retryAdjustment) * retryMultiplier;
            }
        }
        return bitmap;
    }


}
