/*
 * Listens for the end of an animation, then puts the given bitmap drawable into the photo view and
 * animates the view back to full alpha and scale.
 */
package com.solsator.sdk.imageloader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.BitmapDrawable;

import com.solsator.sdk.widget.PhotoImageView;

class PhotoFadeInListener extends AnimatorListenerAdapter {

    final PhotoImageView view;
    final BitmapDrawable drawable;

    PhotoFadeInListener(PhotoImageView view, BitmapDrawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    @Override public void onAnimationEnd(Animator animation) {
        // The drawable is swapped in before the restore animation starts; clearing the listener on
        // that new animation keeps this listener from firing again when the 100 ms restore ends.
        view.setImageDrawable(drawable);
        // reset alpha and scale of the view
        view.animate().alpha(1f).scaleY(1f).scaleX(1f)
                .setDuration(100).setListener(null);
    }
}
