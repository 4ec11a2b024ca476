package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solsator.sdk.filter.FilterNative;

import me.velvofen.util.BitmapUtils;

public class AdjustEdit implements EditFilter {

    public float angle;
    public float scale;
    public int degrees;
    public boolean mirror;

    public AdjustEdit(float angle, float scale, boolean mirror, int degrees) {
        this.angle = angle;
        this.scale = scale;
        this.mirror = mirror;
        this.degrees = degrees;
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative) {
        Log.d("hehe", "getEditView calc旋转 ");

        // Rotation, mirror, the stored angle and scale are applied in one call. sampleSize and
        // filterNative are not used.
        return BitmapUtils.rotateMirrorAndApply(
                bitmapSrc, degrees, mirror, angle, scale);
    }

}
