/*
 * One edit step, which takes a source bitmap and returns the edited result.
 */
package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.solsator.sdk.filter.FilterNative;

public interface EditFilter {
    Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative);
}
