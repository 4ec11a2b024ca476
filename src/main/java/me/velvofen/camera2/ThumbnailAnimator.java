/*
 * Runs short view animations for a camera thumbnail: a brief dim before hiding, a fade-in, and a
 * corner-radius pulse on a Fresco SimpleDraweeView. Each animation is kept in a field so a new
 * call can cancel the running one first. cancelAll stops any started one except the fade-in.
 * Listeners clear the fields when animations end, so later calls build fresh animators.
 */
package me.velvofen.camera2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class ThumbnailAnimator {

    // cancel the running thumbnail animations, except the fade-in
    public void cancelAll() {
        if (this.alphaAnimator != null && this.alphaAnimator.isRunning()) {
            this.alphaAnimator.cancel();
        }
        if (pressSet != null && this.pressSet.isStarted()) {
            this.pressSet.cancel();
        }
        if (dimSet != null && this.dimSet.isStarted()) {
            this.dimSet.cancel();
        }
        if (cornerAnimatorSet != null && this.cornerAnimatorSet.isStarted()) {
            this.cornerAnimatorSet.cancel();
        }

    }

    private ObjectAnimator alphaAnimator;

    /**
     * Shows the view briefly at 30% alpha, then hides it.
     *
     * @param view the view to show and hide
     */
    public void dimAndHide(final View view) {
        // Cancelling first fires the old listener, which hides the view and clears the field
        // before the new animator is stored.
        if (this.alphaAnimator != null && this.alphaAnimator.isRunning()) {
            this.alphaAnimator.cancel();
        }
        // Start and end are both 0.3, so alpha holds at 0.3 for 80 ms; the view is shown at start
        // and set to GONE at end or cancel.
        this.alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 0.3f);
        this.alphaAnimator.setDuration(80);
        this.alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                ThumbnailAnimator.this.alphaAnimator.removeAllListeners();
                ThumbnailAnimator.this.alphaAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.GONE);
                ThumbnailAnimator.this.alphaAnimator.removeAllListeners();
                ThumbnailAnimator.this.alphaAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        this.alphaAnimator.start();
    }

    private AnimatorSet fadeSet;

    /**
     * Fade in thumbnail
     *
     * @param view the thumbnail view
     */
    public void fadeIn(final View view) {
        // Cancelling a running fade first keeps two fades from fighting over the same alpha.
        if (this.fadeSet != null && this.fadeSet.isStarted()) {
            this.fadeSet.cancel();
        }
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha",
                0f, 1f);
        fadeAnimator.setDuration(300L);
        this.fadeSet = new AnimatorSet();
        this.fadeSet.playSequentially(fadeAnimator);
        this.fadeSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Made clickable and visible as soon as the fade starts, so the thumbnail can be
                // tapped while still fading in.
                view.setClickable(true);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces full opacity at the end; cancel also sets alpha to 1, so an interrupted
                // fade does not leave the view partly transparent.
                view.setAlpha(1f);
                ThumbnailAnimator.this.fadeSet.removeAllListeners();
                ThumbnailAnimator.this.fadeSet = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setAlpha(1f);
            }
        });
        this.fadeSet.start();
    }

    private AnimatorSet dimSet, cornerAnimatorSet;

    public void animateCornerRadius(final SimpleDraweeView view, final float normalCornerRadius, float selectedCornerRadius) {
        final RoundingParams roundingParams = view.getHierarchy().getRoundingParams();
        ValueAnimator enlargeAnimator;
        // A restart while the last pulse is running cancels it and holds at the selected radius
        // for the default duration, instead of growing again from normal.
        if (this.cornerAnimatorSet != null && this.cornerAnimatorSet.isStarted()) {
            this.cornerAnimatorSet.cancel();
            enlargeAnimator = ValueAnimator.ofFloat(selectedCornerRadius, selectedCornerRadius);
        } else {
            enlargeAnimator = ValueAnimator.ofFloat(normalCornerRadius, selectedCornerRadius);
            enlargeAnimator.setDuration(300);
        }
        // Each frame writes the radius into the shared RoundingParams and passes it back through
        // setRoundingParams so the hierarchy applies it.
        enlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                float cornerRadius = (float) value.getAnimatedValue();
                roundingParams.setCornersRadius(cornerRadius);
                view.getHierarchy().setRoundingParams(roundingParams);
            }
        });
        // Waits 5000 ms at the selected radius, then shrinks back over 300 ms. Example: normal 4
        // and selected 12 grow from 4 to 12, hold about five seconds, then return to 4.
        ValueAnimator reduceAnimator = ValueAnimator.ofFloat(selectedCornerRadius, normalCornerRadius);
        reduceAnimator.setDuration(300);
        reduceAnimator.setStartDelay(5000);
        reduceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                float cornerRadius = (float) value.getAnimatedValue();
                roundingParams.setCornersRadius(cornerRadius);
                view.getHierarchy().setRoundingParams(roundingParams);
            }
        });
        cornerAnimatorSet = new AnimatorSet();
        cornerAnimatorSet.playSequentially(enlargeAnimator, reduceAnimator);
        cornerAnimatorSet.start();
    }

    private AnimatorSet pressSet;

}
