/*
 * Turns image files into smaller, upright bitmaps and encodes bitmaps as JPEG, either to a file or
 * to a byte array. compressFile chains the steps. decodeSampled reads the pixel size and decodes
 * at a reduced sample rate chosen from a SizePreset. rotateByExif then turns the result by the
 * EXIF angle from getExifRotation, and compressToFile writes it as JPEG. compressToBytes lowers
 * JPEG quality in steps until the output fits a size limit, and SizePreset maps a level from -1 to
 * 3 to the target width and height used for sampling.
 */
package com.solsator.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * jpeg图在jpeg文件头中标识的方向
     *
     * @return 返回正确的文件顺时针所需旋转角度
     */
    public static int getExifRotation(String filePath) {

        // Stays 0 when the file can't be opened for EXIF, has no orientation tag (read as -1), or
        // holds a value other than the three pure rotations, such as a mirrored orientation.
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException ignored) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }
        return rotation;
    }

    /**
     * 将bitmap旋转jpeg图在jpeg文件头中标识的方向的反方向
     * 请谨慎使用，如果已经基于头文件的方向对图片进行过旋转，则再次调用该方法会对图片再次旋转一次。
     */
    public static Bitmap rotateByExif(Bitmap originBitmap, String filePath) {
        // Returns the same bitmap object when no rotation is needed; otherwise returns whatever
        // BitmapUtil.rotate gives for the EXIF angle.
        Bitmap b = originBitmap;
        int rotation = getExifRotation(filePath);
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            b = BitmapUtil.rotate(originBitmap, rotation);
        }
        return b;
    }

    /**
     * 压缩图片分辨率，降低解码后占用的内存。
     */
    public static Bitmap decodeSampled(String filePath, SizePreset size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; the flag
        // must be cleared before the second decode or that one would return no bitmap either.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        int width = options.outWidth;
        int height = options.outHeight;
        float reqHeight = size.getHeight();
        float reqWidth = size.getWidth();
        int inSampleSize = 1;

        // The longer side is compared to its matching preset limit. Example: a 3000x4000 file at
        // level 1 (600x800) takes the second branch, giving 4000/800 = 5. Ratios are truncated, so
        // 1100 wide against 600 gives 1.
        if (width > height && width > reqWidth) {
            inSampleSize = (int) (width / reqWidth);
        } else if (width < height && height > reqHeight) {
            inSampleSize = (int) (height / reqHeight);
        } else if (width == height) {
            int widthRatio = (int) (width / reqWidth);
            int heightRatio = (int) (height / reqHeight);
            inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        }

        // Catches ratios below 1, including the negative ones produced by the unlimited preset's
        // -1 limits, so such images are decoded at full size.
        if (inSampleSize <= 1) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 将bitmap 压缩到指定的路径上面
     *
     * @param quality 压缩比例，0-100，超出范围的设为90
     */
    public static void compressToFile(Bitmap bm, String path, int quality) {
        if (null == bm)
            return;
        try {
            // Values outside 1..100, such as 0 or 150, become 90.
            quality = quality <= 0 || quality > 100 ? 90 : quality;
            FileOutputStream fos = new FileOutputStream(path);
            // The inner finally closes the stream even if compress or flush throws; the
            // IOException is then only logged, so the caller can't tell whether the file was
            // written.
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            Log.d("compressImage", "success,");
        } catch (IOException e) {
            Log.d("compressImage", "failure");
        }
    }

    /**
     * 将当前的图片以某个减小的尺寸和压缩比例存储到新的路径
     */
    public static void compressFile(String filePath, String destPath, int quality, SizePreset size) {
        // Sampling runs before rotation so the rotation works on the smaller bitmap.
        Bitmap b = decodeSampled(filePath, size);
        b = rotateByExif(b, filePath);
        compressToFile(b, destPath, quality);
    }

    /**
     * 将图片压缩到指定大小
     *
     * @param maxKB 将图片压缩到制定的大小 (KB)
     */
    public static byte[] compressToBytes(Bitmap image, int maxKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // Size is compared in whole kilobytes by integer division, so 2047 bytes counts as 1 KB.
        // Quality goes 100, 90, ... 0 and the loop ends once it drops below 0, so the returned
        // bytes can still exceed maxKB.
        while (baos.toByteArray().length / 1024 > maxKB && quality >= 0) { // 循环判断如果压缩后图片是否大于 kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里按quality%压缩，把压缩后的数据存放到baos中
            quality -= 10;// 每次都减少10
        }
        return baos.toByteArray();
    }

    /**
     * 用于设置图片解码时的尺寸预设
     */
    public static class SizePreset {
        int level;
        int width;
        int height;

        /**
         * @param level -1~3
         */
        public SizePreset(int level) {
            super();
            this.level = level;
            // Levels outside -1..3 match no case and leave width and height at 0.
            switch (level) {
                case -1:
                    useLevelNeg1Preset();
                    break;
                case 0:
                    useLevel0Preset();
                    break;
                case 1:
                    useLevel1Preset();
                    break;
                case 2:
                    useLevel2Preset();
                    break;
                case 3:
                    useUnlimitedPreset();
                    break;
            }
        }

        private void useLevel2Preset() {
            this.level = 2;
            this.width = 900;
            this.height = 1200;
        }

        private void useLevel1Preset() {
            this.level = 1;
            this.width = 600;
            this.height = 800;
        }

        private void useLevel0Preset() {
            this.level = 0;
            this.width = 150;
            this.height = 200;
        }

        /**
         * Keeps the level 3 set by the constructor; the -1 limits make every ratio in
         * decodeSampled zero or negative, so it decodes at full size.
         */
        private void useUnlimitedPreset() {
            this.width = -1;
            this.height = -1;
        }

        private void useLevelNeg1Preset() {
            this.level = -1;
            this.width = 80;
            this.height = 100;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

}
