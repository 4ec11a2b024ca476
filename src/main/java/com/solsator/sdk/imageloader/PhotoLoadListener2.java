/*
 * Does the same work as the other photo load listener but reposts through PhotoLoadRunnable2. A
 * cached result with animation wanted is replayed later with isInCache false. Otherwise the bitmap
 * is shown and the loaded listener is told, or the default resource is used.
 */
package com.solsator.sdk.imageloader;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.solsator.sdk.image.ImageLoadListener;
import com.solsator.sdk.widget.PhotoImageView;

class PhotoLoadListener2 implements ImageLoadListener {
    final boolean animate;
    final PhotoImageView view;

    PhotoLoadListener2(PhotoImageView view, boolean animate) {
        this.view = view;
        this.animate = animate;
    }

    @Override public void onResult(final ImageContainer result, boolean isInCache) {
        if (isInCache && animate) {
            // deliver the result again later through the view's message queue
            view.post(new PhotoLoadRunnable2(this,result));
        } else {
            // With no bitmap, defaultImageResId is set only when it is non-zero.
            if (result.getBitmap() != null) {
                view.displayImage(result.getBitmap(), view.animateOnLoad);
                if (view.imageLoadedListener != null) {
                    view.imageLoadedListener.onImageLoaded(result.getBitmap());
                }
            } else if (view.defaultImageResId != 0) {
                view.setImageResource(view.defaultImageResId);
            }
        }
    }

    @Override public void onError(VolleyError error) {
        // An error resource id of 0 means nothing changes on failure.
        if (view.errorImageResId != 0) view.setImageResource(view.errorImageResId);
    }
}
