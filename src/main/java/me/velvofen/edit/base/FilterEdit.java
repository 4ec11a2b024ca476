/*
 * Applies one stored filter to a bitmap through the filter item's own method, not the FilterNative
 * argument.
 */
package me.velvofen.edit.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solsator.sdk.filter.FilterNative;
import com.solsator.sdk.filter.FilterType;

import me.velvofen.widget.filter.FilterItem;

public class FilterEdit implements EditFilter {
    private FilterItem filter;

    public FilterEdit(FilterItem info) {
        filter = info;
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmapSrc, int sampleSize, FilterNative filterNative) {
        Log.d("hehe", "getEditView calc 滤镜 " + filter.toString());
        // The ORIGINAL type means no filter, so the source bitmap is returned as is.
        if (!FilterType.ORIGINAL.equals(filter.filterType)) {
            return filter.applyWithOptions(context, bitmapSrc, true);
        }
        return bitmapSrc;
    }

}
