/*
 * Plays a looping first-use hint over a full-screen overlay: a finger image slides left across a
 * guide line, both images fade back in, and the slide repeats. Two ValueAnimators hand control to
 * each other from their end callbacks: a 1500 ms slide, then a 500 ms fade. Each one restarts the
 * other only while isShowing() is true, so hide() breaks the loop by making the container GONE and
 * cancelling whichever animator is running. show() has to run after layout, because it reads the
 * line width and finger position that the slide uses.
 */
package me.velvofen.quatrain.caption;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.velvofen.R;

public class CaptionFirstGuide {

    private ImageView guideLine;

    private ImageView finger;

    private TextView tipText;

    private ValueAnimator slideAnimator;

    private ValueAnimator fadeAnimator;

    private ViewGroup container;

    /**
     * Measured in show(). The slide moves the finger left by this many pixels, and zero means the
     * views had not been laid out yet.
     */
    private int lineWidth = 0;

    private float startX = 0.f;

    /**
     * View alpha (0 to 1) of the guide line, captured in show() and used as the line's starting
     * opacity during the slide.
     */
    private float lineAlpha = 0.f;

    /**
     * Counts fade-to-slide handoffs; only the first slide pass makes the tip text opaque.
     */
    private int loopCount = 0;

    public CaptionFirstGuide(Activity activity) {
        container = (ViewGroup) activity.findViewById(R.id.rl_caption_first_guide);
        guideLine = (ImageView) container.findViewById(R.id.v_caption_first_guide_line);
        finger = (ImageView) container.findViewById(R.id.v_caption_first_guide_finger);
        tipText = (TextView) container.findViewById(R.id.tv_caption_first_guide);

        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(1500);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // The finger travels from startX to startX - lineWidth; for example, startX 600,
                // width 400 and f 0.25 give x = 500.
                float x = startX - lineWidth * f;
                finger.setX(x);

                // The int overload of ImageView.setAlpha takes 0 to 255, so the view alpha is
                // scaled; with lineAlpha 1 and f 0.5 the line is drawn at 127.
                guideLine.setAlpha((int) (lineAlpha * (1f - f) * 255));

                if (loopCount == 0) {
                    tipText.setAlpha(1f);
                }

                container.invalidate();
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Hides both images and puts the finger back at its start, so the fade-in begins
                // from the original spot.
                finger.setAlpha(0);
                guideLine.setAlpha(0);
                finger.setX(startX);

                if (isShowing()) {
                    fadeAnimator.start();
                }
            }
        });

        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(500);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                finger.setAlpha((int) (255 * f));
                guideLine.setAlpha((int) (255 * f));
                container.invalidate();
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                finger.setAlpha(255);
                guideLine.setAlpha(255);

                if (isShowing()) {
                    slideAnimator.start();
                    loopCount++;
                }
            }
        });

        // Any touch-down dismisses the guide; returning false lets the event continue to other
        // handlers.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hide();
                }

                return false;
            }
        });
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);

        lineWidth = guideLine.getWidth();
        startX = finger.getX();
        lineAlpha = guideLine.getAlpha();


        // Without a measured width the slide would not move, so the loop is not started, though
        // the container still becomes visible.
        if (lineWidth != 0) {
            fadeAnimator.start();
        }
    }

    public void hide() {
        container.setVisibility(View.GONE);

        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        if (fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
    }
}
