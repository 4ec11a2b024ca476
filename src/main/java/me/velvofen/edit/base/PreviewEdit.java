/*
 * Applies a stored blur region, recorded at one sample size, to a bitmap at another sample size.
 */
package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solsator.sdk.filter.FilterNative;

public class PreviewEdit implements EditFilter {

    private BitmapChooseRegion blurInfo;
    private int sampleSize;

    public PreviewEdit(BitmapChooseRegion blurInfo, int sampleSize) {
        this.blurInfo = blurInfo;
        this.sampleSize = sampleSize;
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative) {
        Log.d("hehe", "getEditView calc 模糊虚化 ");
        // A region recorded at sample size 4 and applied at 2 gives scale 2. Mode 0 makes
        // applyBlur multiply the coordinates by it.
        float scale = (float)this.sampleSize / sampleSize;
        return blurInfo.applyBlur(
                bitmapSrc, filterNative, scale, true,
                0);
    }

}
