/*
 * Applies adjustment items in order, with each filterBitmap result feeding the next call. An empty
 * list returns the source unchanged.
 */
package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solsator.sdk.filter.FilterNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次应用各项调整
 */
public class EditList implements EditFilter {

    private List<AdjustItem> saturationInfos = new ArrayList<AdjustItem>();

    public EditList(List<AdjustItem> list) {
        // Copies the list, so later additions or removals by the caller do not change this step.
        // The items themselves are shared.
        saturationInfos.addAll(list);
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative) {
        Log.d("hehe", "getEditView calc 饱和度调整 ");
        Bitmap dst = bitmapSrc;
        for (AdjustItem info : saturationInfos) {
            Log.d("hehe", "cur calc " + info.toString());
            dst = filterNative.filterBitmap(context, dst,
                    info.getFilterType(), info.getIntensity(),
                    false, false, 0, true);
        }
        return dst;
    }

}
