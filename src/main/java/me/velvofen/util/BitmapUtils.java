/*
 * Loads, samples, rotates, mirrors, scales, pixelates and Base64-encodes Android bitmaps through
 * static helpers. The loaders read a content URI, a file, an asset or a file region, and pick a
 * power-of-two inSampleSize through calculateInSampleSize. After an OutOfMemoryError they double
 * inSampleSize and try again, giving up after ten failures. The transform helpers build a Matrix
 * and create a new bitmap, and several of them recycle the input once a different bitmap comes
 * back. The mosaic helpers average block colors and paint filled rectangles, and compressToBase64
 * lowers JPEG quality step by step to fit a kilobyte budget.
 */
package me.velvofen.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.solsator.sdk.exif.ExifReader;

import me.velvofen.edit.base.EditAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {

    private static int[] sizeBuffer = new int[2];
    private static float defaultScale = 1.0f;


    /**
     * get image rotation from the exif data at the given uri
     */
    public static int getRotationFromUri(Context context, Uri uri) {
        return ExifReader.getOrientation(ExifReader.readFromUri(context, uri));
    }

    /**
     * Scales by the larger of the two fit ratios, so one side ends up matching its limit. For
     * example, 2000x1000 into 500x500 gives scaleY 0.5 and scaleX 0.25, so it scales by 0.5 to
     * 1000x500. If that ratio exceeds 1, the input itself is returned unscaled and is not
     * recycled. A null or recycled input returns null. The method is static synchronized, so calls
     * hold the class lock one at a time.
     */
    public static synchronized Bitmap fitBitmap(Bitmap in, float maxWidth, float maxHeight, boolean inRecycleInput) {
        if (in == null || in.isRecycled()) {
            return null;
        }
        final int w = in.getWidth();
        final int h = in.getHeight();
        float scaleY = maxHeight / (float) h;
        float scaleX = maxWidth / (float) w;
        float scale = Math.max(scaleY, scaleX);
        if (scale > 1.0f) return in;

        Matrix m = new Matrix();
        m.postScale(scale, scale, w / 2, h / 2);
        Bitmap out = Bitmap.createBitmap(in, 0, 0, w, h, m, true);
        // createBitmap can return the input instance itself, so the input is recycled only when a
        // distinct bitmap came back and the caller asked for it.
        if (inRecycleInput && in != out) {
            in.recycle();
        }
        return out;
    }

    /**
     * Returns a power-of-two sample size, doubled once more when reqArea is not -1 and the area
     * test below is met. Short and long sides are paired on both the image and the request, so a
     * portrait request matches a landscape image the same way. Example: a 4000x3000 image with a
     * 1000x800 request gives w=3000, h=4000, rw=800, rh=1000. The halves are 2000 and 1500, which
     * pass at sample 1, so it doubles to 2. At sample 2, 1000 > 1000 fails, so 2 is kept.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight, long reqArea) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        int w = width;
        int h = height;
        if (w > h) {
            w = height;
            h = width;
        }
        int rw = reqWidth;
        int rh = reqHeight;
        if (rw > rh) {
            rw = reqHeight;
            rh = reqWidth;
        }

        // Sampling is only considered when the image exceeds the request on at least one side;
        // otherwise the result stays 1.
        if (h > rh || w > rw) {
            final int halfHeight = h / 2;
            final int halfWidth = w / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > rh && (halfWidth / inSampleSize) > rw) {
                inSampleSize *= 2;
            }
        }
        // A reqArea of -1 turns the area test off.
        if (reqArea != -1) {
            // resize to request area
            float w1 = options.outHeight;
            // Only the product w1 * h1 is used, so which bound goes into which variable does not
            // change the test.
            float h1 = options.outWidth;

            // The area is measured at the sample size already stored in options when that is
            // nonzero and differs from the one just computed. Otherwise it is measured at full
            // bounds, not at the new value.
            if (inSampleSize != options.inSampleSize && options.inSampleSize != 0) {
                w1 = options.outHeight / options.inSampleSize;
                h1 = options.outWidth / options.inSampleSize;
            }
            // ensure now resize is less than required
            float ss = w1 * h1;
            // Doubles only once. With full bounds of 4000x3000 (12,000,000) and reqArea 2,000,000,
            // a sample of 2 becomes 4.
            if (ss >= reqArea) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees 90, 180 or 270. An unreadable file is
     * logged and gives 0, as does a missing tag or any other orientation value, including the
     * mirrored ones.
     */
    public static int getExifRotation(final String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            Log.d("BitmapUtils", "cannot read exif" + e);
        }
        if (exif != null) {
            final int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            }
        }

        return 0;
    }

    /**
     * Loads the full image through MediaStore and re-encodes it in memory as JPEG at quality 80.
     * It reads the bounds from those bytes, then decodes them again with the computed sample size.
     * If opt is non-null, it receives only the chosen inSampleSize. An IOException from the load
     * leaves the result null.
     */
    public static final Bitmap loadSampledBitmapFromUri(Context ctx, Uri uri, int reqWidth, int reqHeight,
                                                        long reqArea, BitmapFactory.Options opt) {
        Bitmap loadedBitmap = null;
        try {
            loadedBitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), uri);

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Both decode passes read this one byte array, so the bounds used for sampling are
            // exactly those of the data decoded afterwards. JPEG keeps no alpha.
            loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size(), options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, reqArea);

            options.inJustDecodeBounds = false;
            loadedBitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size(), options);

            if (opt != null) {
                opt.inSampleSize = options.inSampleSize;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return loadedBitmap;
    }

    /**
     * Mutates the caller's opt: its config, flags and any doubled inSampleSize stay set after
     * return. retryCount is a starting count, not a limit. With 0, up to ten OutOfMemoryErrors are
     * absorbed; with 7, the third one returns null. Each attempt loads the full image, re-encodes
     * it as JPEG at quality 95, and decodes that with opt.
     */
    public static final Bitmap loadBitmapWithRetry(Context ctx, Uri uri, BitmapFactory.Options opt,
                                                   Bitmap.Config config, int retryCount) {
        // set default options
        opt.inPreferredConfig = (config == null) ? Bitmap.Config.ARGB_8888 : config;  // default to ARGB8888
        opt.inMutable = true;
        opt.inPurgeable = true;           // default to purgeable
        opt.inInputShareable = true;

        boolean isOk = false;
        Bitmap obtainedBitmap = null;

        do {
            try {
                obtainedBitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), uri);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                obtainedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                opt.inJustDecodeBounds = false;
                obtainedBitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size(), opt);

                isOk = true;
            } catch (IOException e) {
                // An IOException ends the loop and returns the variable as it stands, which is
                // null when the very first load fails.
                break;
            } catch (OutOfMemoryError e) {
                // OOM retries count up from retryCount, giving up at 10
                if (++retryCount >= 10) {
                    return null;
                }
                opt.inSampleSize <<= 1;   // try decode the sampled version
            }
        } while (!isOk);
        // Hints the runtime to reclaim the now unreachable intermediate bitmap and byte buffer.
        System.gc();

        return obtainedBitmap;

    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static Bitmap loadAssetBitmap(Context context,String filePath){
        AssetManager am = context.getResources().getAssets();

        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = am.open(filePath);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Applies one factor to both axes and leaves the input untouched. For example, 0.5 on 800x600
     * gives 400x300.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float rateX) {
        Matrix m = new Matrix();
        m.postScale(rateX, rateX);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Draws the input onto a canvas of the same size, so rotated corners are clipped and uncovered
     * areas stay transparent. Whenever degrees is not 0, the result is always a new bitmap and the
     * input is recycled. With degrees 0, the input comes back as is, and scaleRate is not applied.
     */
    private static Bitmap rotateAndScale(Bitmap in, float degrees, float scaleRate) {
        if (degrees == 0) {
            return in;
        }
        Bitmap target = in;
        if (target == null) {
            return target;
        }
        // width / 2 is integer division before the float conversion, so a width of 101 gives a
        // center of 50.0.
        final float cx = target.getWidth() / 2;
        final float cy = target.getHeight() / 2;
        Bitmap ret = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(ret);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);

        Matrix matrix = new Matrix();

        // Order matters: it moves the center to the origin, scales, rotates by the negated angle,
        // then moves back, so both scaling and rotation pivot on the bitmap center.
        matrix.setTranslate(-1.0f * cx, -1.0f * cy);
        matrix.postScale(scaleRate, scaleRate);
        matrix.postRotate(degrees * -1.0f);
        matrix.postTranslate(cx, cy);
        cv.drawBitmap(target, matrix, p);

        if (!in.equals(ret) && !in.isRecycled()) {
            in.recycle();
        }

        return ret;
    }

    /**
     * draw the second bitmap centered over the first one
     */
    public static Bitmap overlayBitmap(Bitmap fg, Bitmap bg) {
        // The result has the size of the first argument, which is drawn as the background. The
        // second argument is centered on top of it. For example, a 100x100 base with a 60x40
        // overlay gives an offset of (20,30). A larger overlay gets negative offsets and is
        // cropped. Neither input is recycled, and either argument being null gives null.
        if (fg != null && bg != null) {
            int backW = fg.getWidth();
            int backH = fg.getHeight();

            int overW = bg.getWidth();
            int overH = bg.getHeight();

            Bitmap dst = Bitmap.createBitmap(backW, backH, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(dst);

            // draw back bitmap as back ground of result
            cv.drawBitmap(fg, 0, 0, null);

            // draw over bitmap in back middle
            int ofx = (backW - overW) / 2;
            int ofy = (backH - overH) / 2;
            cv.drawBitmap(bg, ofx, ofy, null);

            // save bitmap
            cv.save();
            cv.restore();

            return dst;
        }
        return null;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return rotateOrMirror(bitmap, degrees, false);
    }

    /**
     * Mirrors horizontally first, then rotates about the center, building both steps into one
     * matrix for a single createBitmap. With degrees 0 and no mirror, the input is returned
     * untouched. Otherwise the input is recycled whenever a new bitmap is produced. On
     * OutOfMemoryError the input is recycled too and null is returned, so callers must not touch
     * the input after this call.
     */
    public static Bitmap rotateOrMirror(Bitmap bitmap, int degrees, boolean needMirror) {
        if (degrees != 0 || needMirror) {
            if (bitmap == null) return bitmap;

            Matrix m = new Matrix();
            if (needMirror) {
                m.postScale(-1, 1);
                // Normalizes only when mirroring and only for values of -360 or more: -90 becomes
                // 270.
                degrees = (degrees + 360) % 360;
                if (degrees == 0 || degrees == 180) {
                    m.postTranslate(bitmap.getWidth(), 0);
                } else if (degrees == 90 || degrees == 270) {
                    // For quarter turns the mirrored image is shifted by its height, because after
                    // the rotation the height lies along the x axis.
                    m.postTranslate(bitmap.getHeight(), 0);
                }
            }

            if (degrees != 0) {
                m.postRotate(degrees, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);
            }

            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ime) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Unlike rotateOrMirror, this rotates first and then flips the rotated result. It then passes
     * the result to rotateAndScale for a free angle and scale, which recycles its own input. A
     * null from the OutOfMemoryError path comes out as null.
     */
    public static Bitmap rotateMirrorAndApply(Bitmap bitmap, int degrees, boolean needMirror, float degree, float scaleRate) {
        if (degrees != 0 || needMirror) {
            if (bitmap == null) return bitmap;

            Matrix m = new Matrix();
            if (degrees != 0) {
                m.postRotate(degrees, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);
            }

            if (needMirror) {
                m.postScale(-1, 1);
                // A local copy keeps the rotation above using the caller's value while the
                // translation step uses the normalized one.
                int _degrees = (degrees + 360) % 360;
                if (_degrees == 0 || _degrees == 180) {
                    m.postTranslate(bitmap.getWidth(), 0);
                } else if (_degrees == 90 || _degrees == 270) {
                    m.postTranslate(bitmap.getHeight(), 0);
                }
            }



            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ime) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return rotateAndScale(bitmap, degree, scaleRate);
    }

    /**
     * Returns null unless opt is non-null and the file exists. The first decodeFile call only
     * fills opt.outWidth and opt.outHeight. The result comes from the decode loop below, with opt
     * left holding the final sample size.
     */
    public static Bitmap decodeFileSampled(String filePath, int reqWidth, int reqHeight, BitmapFactory.Options opt, long reqArea) {
        Bitmap ret = null;
        File ff = new File(filePath);
        if (opt != null && ff.exists()) {
            opt.inJustDecodeBounds = true;
            ret = BitmapFactory.decodeFile(filePath, opt);

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;      // default to purgeable
            opt.inInputShareable = true;
            opt.inMutable = true;

            // if the image area is smaller than the requested area,
            // reset sample size to 1 and scale the reported size back up
            if (opt.inSampleSize > 1) {
                if (opt.outWidth * opt.outHeight < reqWidth*reqHeight) {
                    int scale = opt.inSampleSize;
                    opt.inSampleSize = 1;
                    opt.outHeight *= scale;
                    opt.outWidth *= scale;
                }
            }

            final int prevSample = opt.inSampleSize;
            // The preset and computed factors multiply. The area test below repeats the one inside
            // calculateInSampleSize but divides by the combined sample, so each can double it
            // once.
            opt.inSampleSize *= calculateInSampleSize(opt, reqWidth, reqHeight, reqArea);
            if (reqArea != -1) {
                // resize to request area
                float w1 = opt.outHeight;
                float h1 = opt.outWidth;

                if (prevSample != opt.inSampleSize) {
                    w1 = opt.outHeight / opt.inSampleSize;
                    h1 = opt.outWidth / opt.inSampleSize;
                }
                // ensure now resize is less than required
                float ss = w1 * h1;
                if (ss >= reqArea) {
                    opt.inSampleSize *= 2;
                }

            }

            boolean decodeSuccess = false;
            int retry = 0;

            // Each OutOfMemoryError doubles the sample size and tries again. The tenth one returns
            // null.
            do {
                try {
                    ret = BitmapFactory.decodeFile(filePath, opt);
                    decodeSuccess = true;
                } catch (OutOfMemoryError oom) {
                    retry++;
                    if (retry >= 10) {
                        return null;
                    }
                    System.gc();
                    opt.inSampleSize <<= 1;
                    ret = null;
                }
            } while (!decodeSuccess);

        }
        return ret;
    }

    /**
     * @return may be null
     */
    public static Bitmap decodeFileWithRetry(String filePath, BitmapFactory.Options inOpt, Bitmap.Config pixelFormat, int retryCount) {
        // set default options
        inOpt.inPreferredConfig = (pixelFormat == null) ? Bitmap.Config.ARGB_8888 : pixelFormat;  // default to ARGB8888
        // These settings are written into the caller's inOpt and stay there. Any inSampleSize
        // doubled by the retries below also stays, so the caller can read the final value.
        inOpt.inMutable = true;
        inOpt.inPurgeable = true;           // default to purgeable
        inOpt.inInputShareable = true;


        // Same retry scheme as loadBitmapWithRetry, but decodes straight from the file with
        // whatever bounds and sample settings inOpt already carries. retryCount counts up from the
        // caller's value to 10.
        boolean isOk = false;
        Bitmap obtainedBitmap = null;
        do {
            try {
                obtainedBitmap = BitmapFactory.decodeFile(filePath, inOpt);
                isOk = true;
            } catch (OutOfMemoryError e) {
                // OOM retries count up from retryCount, giving up at 10
                if (++retryCount >= 10) {
                    return null;
                }
                inOpt.inSampleSize <<= 1;   // try decode the sampled version
            }

        } while (!isOk);

        System.gc();

        return obtainedBitmap;
    }

    /**
     * Pixelates the part of the window that falls inside src, reading from src and painting onto
     * target. target must be mutable to back a Canvas, and cellSize must be positive. The window
     * is widened to the cell grid: left and top are floored, and right and bottom go to the next
     * multiple, even when already aligned. For example, cellSize 10 and window (13,27,45,60)
     * become (10,20,50,70).
     */
    public static void applyMosaicRegion(Bitmap src, Bitmap target, int cellSize, Rect window){
        if(src == null){
            return;
        }
        if(src.isRecycled()){
            return;
        }
        Rect rect = new Rect();
        Rect srcSize = new Rect(0, 0, src.getWidth(), src.getHeight());
        rect.set((window.left / cellSize) * cellSize
                , (window.top / cellSize) * cellSize
                , (window.right / cellSize + 1) * cellSize
                , (window.bottom / cellSize + 1) * cellSize);
        // When the widened window misses the bitmap entirely, intersect leaves rect unchanged, and
        // the contains test then rejects it.
        rect.intersect(srcSize);
        if (!srcSize.contains(rect)) {
            return;
        }
        // Indexed [x][y] relative to rect, which is the layout buildMosaicCells reads.
        int[][] pixels = new int[rect.width()][rect.height()];
        for (int i = 0; i < rect.width(); i++) {
            for (int j = 0; j < rect.height(); j++) {
                pixels[i][j] = src.getPixel(rect.left + i, rect.top + j);
            }
        }

        List<MosaicCell> cells = buildMosaicCells(pixels, rect, cellSize);
        if (cells == null || cells.isEmpty()) {
            return;
        }
        // create canvas for target bitmap
        Canvas canvas = new Canvas(target);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        for (MosaicCell cell : cells) {
            p.setColor(cell.color);
            canvas.drawRect(cell.bounds, p);
        }

    }

    // split the region into cells of cellSize and average the colors of each cell
    private static List<MosaicCell> buildMosaicCells(int[][] pixels, Rect rect, int cellSize) {
        List<MosaicCell> cells = new ArrayList<>();
        int hOff = 0;
        int cellHeight = cellSize;
        while (hOff < rect.height()) {
            while (hOff + cellHeight > rect.height()) {
                cellHeight--;
            }

            int wOff = 0;
            int cellWidth = cellSize;
            while (wOff < rect.width()) {
                while (wOff + cellWidth > rect.width()) {
                    cellWidth--;
                }
                // get average
                int cr = 0, cg = 0, cb = 0;
                for (int i = 0; i < cellWidth; i++) {
                    for (int j = 0; j < cellHeight; j++) {
                        cr += Color.red(pixels[wOff + i][hOff + j]);
                        cg += Color.green(pixels[wOff + i][hOff + j]);
                        cb += Color.blue(pixels[wOff + i][hOff + j]);
                    }
                }

                cr /= (cellWidth * cellHeight);
                cg /= (cellWidth * cellHeight);
                cb /= (cellWidth * cellHeight);

                final int avgColor = Color.rgb(cr, cg, cb);
                Rect subWindow = new Rect(rect.left + wOff, rect.top + hOff, rect.left + wOff + cellWidth, rect.top + hOff + cellHeight);

                MosaicCell cell = new MosaicCell();
                cell.bounds = subWindow;
                cell.color = avgColor;

                cells.add(cell);
                wOff += cellWidth;
            }
            hOff += cellHeight;
        }
        return cells;
    }

    /**
     * Averages block (blockX, blockY) of a cellSize grid, sampling every ceil(scale)-th pixel on
     * both axes; a scale of 2.3 reads every third. Each end bound is exclusive; for the last block
     * it is width - 1 or height - 1. When no pixel is sampled, the block's top-left pixel is used.
     * For example, width 41, cellSize 20, block 2 starts at 40 with an end of 40.
     */
    private static int averageColor (Bitmap bmp, int blockX, int blockY, int cellSize, float scale) {
        int blockR = ((blockX + 1) * cellSize < bmp.getWidth()) ? ((blockX + 1) * cellSize) : (bmp.getWidth() - 1);
        int blockB = ((blockY + 1) * cellSize < bmp.getHeight()) ? ((blockY + 1) * cellSize) : (bmp.getHeight() - 1);
        int skipCount = (int)(Math.ceil(scale));
        // get average
        int count = 0;
        int cr = 0;
        int cg = 0;
        int cb = 0;
        for(int i = blockX * cellSize; i < blockR; i += skipCount){
            for(int j = blockY * cellSize; j < blockB; j += skipCount){
                int pixel = bmp.getPixel(i, j);
                cr += Color.red(pixel);
                cg += Color.green(pixel);
                cb += Color.blue(pixel);
                count++;
            }
        }
        if (count == 0) {
            int px = bmp.getPixel(blockX * cellSize, blockY * cellSize);
            return Color.rgb(Color.red(px), Color.green(px), Color.blue(px));
        }
        cr /= count;
        cg /= count;
        cb /= count;
        return Color.rgb(cr, cg, cb);
    }

    /**
     * apply mosaic to image, each cell takes the average color of a block of 20 * scale pixels
     */
    public static Bitmap applyMosaic(Bitmap origin, EditAction action) {
        // the edit action's size may differ from the image now,
        // so check the scale is the same on both axes
        float scaleX = (1.0f * origin.getWidth()) / action.width;
        // The scale maps action coordinates to bitmap pixels. A mismatch between the axes is only
        // logged, and the larger ratio is used. For example, a 2000x1500 bitmap with a 1000x750
        // action gives scale 2 and 40-pixel blocks.
        float scaleY = (1.0f * origin.getHeight()) / action.height;
        if (Float.compare(scaleX, scaleY) != 0) {
            Log.e("hehe", "originalBeatenMosaicEx not equals scale...");
        }

        final float scale = Math.max(scaleX, scaleY);
        Log.e("hehe", "originalBeatenMosaicEx scale " + scale);
        // Scale must be at least 0.05 so this block size is nonzero for the divisions below.
        int mosialSize = (int) (20 * scale);


        // Ceiling division, so a partial block at the edge still gets a color: 2000 / 40 gives 50,
        // and 2010 gives 51. The first index runs along the width.
        int rowAmount = origin.getWidth() / mosialSize;
        if (origin.getWidth() % mosialSize != 0) {
            rowAmount++;
        }
        int colAmount = origin.getHeight() / mosialSize;
        if (origin.getHeight() % mosialSize != 0) {
            colAmount++;
        }
        StopWatch watch = new StopWatch();
        watch.start();

        // compute average color
        int[][] mosaicColors = new int[rowAmount][colAmount];
        for(int i = 0; i < rowAmount; i++){
            for(int j = 0; j < colAmount; j++){
                // compute average color for each cell
                mosaicColors[i][j] = averageColor(origin, i, j, mosialSize, scale);
            }
        }

        watch.logElapsed("mosaicColors get ");

        // create canvas for target bitmap
        Canvas canvas = new Canvas(origin);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);

        // use original scale to draw mosaic
        for(int i = 0; i < action.width; i++){
            for(int j = 0; j < action.height; j++){
                if (!action.nextPointTransparent()) {
                    fillMosaicCell(canvas, p, i, j, mosaicColors, scale, 20);
                }
            }
        }

        return origin;
    }

    /**
     * Paints a scale-sized square centered on action point (i, j) in bitmap pixels, clamped to the
     * canvas. It uses the color of the mosaic block that holds the square's center. Example: scale
     * 2 and point (30,10) give the rect (59,19)-(61,21), centered at (60,20). Dividing by 40 picks
     * block (1,0).
     */
    private static void fillMosaicCell(Canvas canvas, Paint paint, int i, int j, int[][] mosaicColors, float scale, int mosialSize) {
        Rect subBounds = new Rect();
        float left = i * scale - 0.5f * scale;
        if (left < 0) {
            left = 0;
        }
        float right = i * scale + 0.5f * scale;
        if (right > canvas.getWidth() - 1) {
            right = canvas.getWidth() - 1;
        }

        float top = j * scale - 0.5f * scale;
        if (top < 0) {
            top = 0;
        }
        float bottom = j * scale + 0.5f * scale;
        if (bottom > canvas.getHeight() - 1) {
            bottom = canvas.getHeight() - 1;
        }

        subBounds.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
        float centerX = subBounds.centerX();
        float centerY = subBounds.centerY();


        // center x and y relate to [canvas width and mosaicColors width] not the scaled canvas width (scale is not 1)
        int centerXShrink = (int)(centerX / (scale * mosialSize));
        int centerYShrink = (int)(centerY / (scale * mosialSize));

        int centerColor = mosaicColors[centerXShrink][centerYShrink];
        paint.setColor(centerColor);
        canvas.drawRect(subBounds, paint);
    }

    /**
     * Compresses at quality 80. While the whole-kilobyte size exceeds the budget, it retries at
     * 50, then at 20, then stops, so the result can still exceed the budget. With kiloBytes 30,
     * anything of 31,744 bytes or more counts as over. NO_WRAP yields a single line with no line
     * breaks.
     */
    public static String compressToBase64(Bitmap bitmap, int kiloBytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        int quality = 50;
        while (baos.toByteArray().length / 1024 > kiloBytes) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 30;
            if (quality < 20) break;
        }

        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A failure to create or open the file is rethrown as RuntimeException, while flush and close
     * failures are ignored. An existing file is overwritten by the stream. PNG is lossless, so the
     * quality argument does not change the output.
     */
    public static void saveAsPng(Bitmap bitmap, String pathName) {
        File file = new File(pathName);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
        try {
            fos.flush();
        } catch (IOException e) {

        }
        try {
            fos.close();
        } catch (IOException e) {

        }
    }

    /**
     * Opens the file and a fresh region decoder on every attempt. The finally block releases both
     * each time, including on the early return. An IllegalArgumentException, for example a rect
     * outside the image, returns null at once. An IOException or any other Exception ends the loop
     * with bitmap still null.
     */
    public static final Bitmap decodeRegion(String path, Rect rect, BitmapFactory.Options options) {
        boolean decodeSuccess = false;
        int decodeFailedTime = 0;
        Bitmap bitmap = null;
        options.inMutable = true;
        do {
            InputStream is = null;
            BitmapRegionDecoder regionDecoder = null;
            try {
                is = new FileInputStream(path);
                regionDecoder = BitmapRegionDecoder.newInstance(is, false);
                try {
                    bitmap = regionDecoder.decodeRegion(rect, options);
                } catch (IllegalArgumentException e) {
                    return null;  // iae here is fatal
                }
                decodeSuccess = true;
            } catch (IOException e) {
                // give up on read errors
                decodeSuccess = true;
            } catch (OutOfMemoryError e) {
                decodeFailedTime++;
                if (decodeFailedTime >= 10){
                    return null;
                }
                System.gc();
                // A sample size of 0 counts as 1, so it goes 0 to 2, then 2 to 4. The tenth
                // OutOfMemoryError gives up.
                options.inSampleSize = Math.max(1, options.inSampleSize) << 1;
                bitmap = null;
            } catch (Exception nfe) {
                decodeSuccess = true;
            } finally {
                if (regionDecoder != null) {
                    regionDecoder.recycle();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    } catch (Exception e) {

                    }
                }
            }
        } while(!decodeSuccess);

        return bitmap;
    }


    ////////////////////////////
    // assist class

    static class MosaicCell {
        /**
         * bound of this mosaic cell
         */
        public Rect bounds;
        /**
         * average color of this mosaic cell
         */
        public int color;
    }



    /**
     * "small" selects a 30 KB budget and any other value 200 KB. A null size throws
     * NullPointerException.
     */
    public static String encodeBase64ForSize(Bitmap bitmap, String size) {
        return compressToBase64(bitmap, size.equals("small") ? 30 : 200);
    }


}
