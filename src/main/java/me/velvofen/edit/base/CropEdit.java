/*
 * Crops a bitmap to a rectangle recorded at one sample size, rescaling it to the sample size of
 * the bitmap it is applied to. The source is recycled when a new bitmap results.
 */
package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.solsator.sdk.filter.FilterNative;

import me.velvofen.edit.geometry.RectUtil;

public class CropEdit implements EditFilter {

    private Rect cropRect;
    private int sampleSize;

     public CropEdit(Rect cropRange, int sampleSize) {
        cropRect = cropRange;
         this.sampleSize = sampleSize;
    }

    /**
     * Moves edges that fall outside the bitmap back to 0 or to the bitmap size. A null rect is
     * ignored.
     */
    private void clampRect(Rect rect, int width, int height) {
        if (rect == null) return;

        if (rect.left < 0 ) rect.left = 0;

        if (rect.top < 0) rect.top = 0;

        if (rect.right > width) rect.right = width;

        if (rect.bottom > height) rect.bottom = height;

    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative) {
        Log.d("hehe", "getEditView before calc 剪切 " + cropRect + " cur bitmap w "
                + bitmapSrc.getWidth() + "h " + bitmapSrc.getHeight());

        // A rect recorded at sample size 4 and applied at 2 gives ratio 2, which doubles every
        // edge.
        float ratio = (float)this.sampleSize / sampleSize;

        // The scaled rect is a copy, so the stored one stays as created for every call.
        Rect rect = RectUtil.scale(new Rect(cropRect), ratio);
        Log.d("hehe", "crop after calc" + rect
                + " sampleSize " + sampleSize
                + " mSampleSize " + this.sampleSize);

        clampRect(rect, bitmapSrc.getWidth(), bitmapSrc.getHeight());
        Log.d("hehe", "crop after regulateCropRect " + rect);

        Bitmap dst = Bitmap.createBitmap(
                bitmapSrc, rect.left, rect.top,
                rect.width(), rect.height());

        // createBitmap can return the source itself when the rect covers all of it, so only a
        // distinct result frees the source. Callers must not use bitmapSrc afterwards.
        if (dst != null && dst != bitmapSrc && !bitmapSrc.isRecycled()) {
            bitmapSrc.recycle();
        }

        return dst;
    }

}
