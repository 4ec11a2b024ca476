package com.solsator.sdk.imageloader;

import com.solsator.volley.b.g;

/**
 * Shows a loaded image, or a fallback resource, on a PhotoImageView.
 */
class PhotoLoadListener implements ImageLoadCallback {
    final boolean animate;
    final PhotoImageView view;

    PhotoLoadListener(PhotoImageView view, boolean animate) {
        this.view = view;
        this.animate = animate;
    }

    /**
     * A cached hit with animate set is posted once and shown when it comes back with isInCache
     * false.
     */
    @Override public void onLoaded(final ImageLoadResult result, boolean isInCache) {
        if (isInCache && animate) {
            // deliver the result again later through the view's message queue
            view.post(new PhotoLoadRunnable(this,result));
        } else {
            if (result.getImage() != null) {
                view.displayImage(result.getImage(), view.fadeIn);
                if (view.imageLoadedListener != null) {
                    view.imageLoadedListener.onImageLoaded(result.getImage());
                }
            } else if (view.defaultImageResId != 0) {
                view.setImageResource(view.defaultImageResId);
            }
        }
    }

    @Override public void onError(g error) {
        if (view.errorImageResId != 0) view.setImageResource(view.errorImageResId);
    }
}
