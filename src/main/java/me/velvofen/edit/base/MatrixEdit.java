/*
 * Runs the native beautify pass with the stored blur radius, smoothness and strength, and logs how
 * long it took.
 */
package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solsator.sdk.filter.FilterNative;

public class MatrixEdit implements EditFilter {

    public float blurRadius;
    public float strength;
    public float smoothness;

    /**
     * Note the argument order, where smoothness comes before strength.
     */
    public MatrixEdit(float blurRadius, float smoothness, float strength) {
        this.blurRadius = blurRadius;
        this.strength = strength;
        this.smoothness  = smoothness;
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative) {
        Log.d("hehe", "getEditView calc BeautyState ");

        long start = System.currentTimeMillis();

        // Strength is divided by 100 before the call, so 50 becomes 0.5.
        Bitmap res = filterNative.beautifyBitmap(
                bitmapSrc, blurRadius, smoothness, strength / 100.0f, true
        );

        Log.d("hehe", "getEditView calc skin for cpu " + strength / 100.0f);
        Log.d("hehe", "BeautyState calc time " + (System.currentTimeMillis() - start));
        return res;
    }

}
