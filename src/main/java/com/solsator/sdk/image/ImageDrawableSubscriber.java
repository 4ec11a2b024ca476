/*
 * Fresco subscriber that waits for a data source to finish, turns a bitmap result into a Drawable,
 * and hands it to the subclass through onDrawable. Static bitmaps are wrapped in an
 * OrientedDrawable with their rotation angle; a null or non-bitmap result gives a null drawable.
 * The result reference is closed after onDrawable returns, even if it throws.
 */
package com.solsator.sdk.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.drawable.OrientedDrawable;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

public abstract class ImageDrawableSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

    @Override
    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // Intermediate results are ignored; only the final one is handled.
        if (!dataSource.isFinished()) {
            return;
        }

        CloseableReference<CloseableImage> result = dataSource.getResult();
        Drawable drawable = null;
        if (result != null && (result.get() instanceof CloseableBitmap)) {
            // The cloned reference keeps the bitmap alive after the result is closed below
            Bitmap bitmap = ((CloseableBitmap) result.clone().get()).getUnderlyingBitmap();
            drawable = new BitmapDrawable(null, bitmap);
            if (result.get() instanceof CloseableStaticBitmap) {
                drawable = new OrientedDrawable(drawable, ((CloseableStaticBitmap) result.get()).getRotationAngle());
            }
        }
        try {
            onDrawable(drawable);
        } finally {
            // getResult returns a reference this subscriber owns, so it must be closed here;
            // closeSafely accepts null.
            CloseableReference.closeSafely(result);
        }
    }

    /**
     * Receives null when the result was missing or was not a bitmap.
     */
    protected abstract void onDrawable(Drawable drawable);
}
