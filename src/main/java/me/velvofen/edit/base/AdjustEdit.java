package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solsator.sdk.filter.FilterNative;

import me.velvofen.util.BitmapUtils;

public class AdjustEdit implements EditFilter {

    public float scaleX;
    public float scaleY;
    public int degrees;
    public boolean mirror;

    public AdjustEdit(float sX, float sY, boolean mirror, int degrees) {
        scaleX = sX;
        scaleY = sY;
        this.mirror = mirror;
        this.degrees = degrees;
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative) {
        Log.d("hehe", "getEditView calc旋转 ");

        // Rotation, mirror and the stored scale are applied in one call. sampleSize and
        // filterNative are not used.
        return BitmapUtils.rotateMirrorAndApply(
                bitmapSrc, degrees, mirror, scaleX, scaleY);
    }

}
