package com.solsator.sdk.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.exif.ExifReader;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PhotoUtil;

import java.io.File;

/**
 * Applies the filters recorded on a photo (its filter string, as FilterType.joinFilters makes it)
 * to the photo's local JPEG, in place.
 */
public class PhotoFilter {

    /**
     * Returns true once the filtered JPEG is written, with its Exif kept; false when there is no
     * local file or it cannot be decoded or written.
     */
    public static boolean accept(Photo photo, int jpegQuality) {
        String path = PhotoUtil.getLocalPath(photo);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        ExifData exif = ExifReader.readFromPath(path);
        FilterType.ParsedFilters filters = FilterType.parseFilters(photo.getFilter() == null ? "" : photo.getFilter());
        FilterNative filterNative = new FilterNative();

        // ORIENTATION turns the pixels upright, SQUARE crops them: both done by the native sampler
        boolean square = filters.items.contains(FilterType.SQUARE);
        int rotation = filters.items.contains(FilterType.ORIENTATION) ? ExifReader.getOrientation(exif) : 0;
        if (square || rotation != 0) {
            bitmap = filterNative.filterBitmap(SolsatorSdk.appContext, bitmap, FilterType.ORIGINAL, 1.0f,
                    false, square, rotation, true);
        }
        if (bitmap != null && filters.items.contains(FilterType.MIRROR)) {
            Matrix mirror = new Matrix();
            mirror.setScale(-1, 1);
            Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, true);
            bitmap.recycle();
            bitmap = mirrored;
        }
        for (FilterType type : filters.items) {
            if (bitmap == null) {
                return false;
            }
            if (type == FilterType.CUSTOM) {
                FilterAdjustment adjustment = FilterStore.findFilterByName(filters.customName);
                if (adjustment != null) {
                    bitmap = filterNative.filterBitmapCustom(SolsatorSdk.appContext, bitmap, type, adjustment,
                            false, false, 0, true);
                }
            } else if (type.getValue() >= 0) {
                bitmap = filterNative.filterBitmap(SolsatorSdk.appContext, bitmap, type, 1.0f, false, false, 0, true);
            }
        }
        if (bitmap == null) {
            return false;
        }
        if (rotation != 0) {
            exif.setTag(exif.buildTag(ExifData.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        }
        boolean saved = ExifReader.saveJpeg(new File(path), exif, bitmap, jpegQuality);
        bitmap.recycle();
        return saved;
    }
}
