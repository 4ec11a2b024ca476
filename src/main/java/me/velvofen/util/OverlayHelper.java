package me.velvofen.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class OverlayHelper {
    /**
     * Adds a layout over the first child of the activity's content frame and fades it in over 1000
     * ms. Tapping the background or the close button fades it out the same way, then removes it,
     * and notifies the listener.
     */
    public static View showOverlay(final Activity activity, int overlayView,
                                     final int closeBtnId,
                                     final OverlayListener listener) {
        // Requires setContentView to have run, since it takes child 0 of the content frame.
        final ViewGroup rootView = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        final View overlayLayout = View.inflate(activity, overlayView, null);

        ObjectAnimator anim = ObjectAnimator.ofFloat(overlayLayout, "alpha", 0f, 1f);
        anim.setDuration(1000);
        anim.start();
        rootView.addView(overlayLayout);

        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlay(overlayLayout, rootView);
                listener.onBackgroundClick();
            }
        });

        // closeBtnId must exist inside the overlay layout.
        overlayLayout.findViewById(closeBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlay(overlayLayout, rootView);
                listener.onActionClick();
            }
        });

        return overlayLayout;
    }

    public static void hideOverlay(final View overlayView, final ViewGroup rootView) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "alpha", 1f, 0f);
        anim.setDuration(1000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.removeView(overlayView);
            }
        });
        anim.start();
    }


    /**
     * Called as the overlay starts to fade out; it is removed when the fade ends. The listener
     * must not be null.
     */
    public interface OverlayListener {
        public void onActionClick();
        public void onBackgroundClick();
    }
}
