/*
 * Builds and starts Android view animations: one method returns a configured rotation for the
 * caller to start, and the other builds a translation and starts it on the given view at once.
 */
package me.velvofen.jigsaw.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    /**
     * Pivot factors are fractions of the animated view's own size, so 0.5f and 0.5f rotate about
     * its centre; repeatCount is handed to the animation unchanged.
     */
    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, float pivotXFactor, float pivotYFactor,
                                                  int duration, int repeatCount, Interpolator interpolator, boolean fillAfter) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,
                pivotXFactor, Animation.RELATIVE_TO_SELF, pivotYFactor);
        rotate.setRepeatCount(repeatCount);
        rotate.setDuration(duration);
        // A null interpolator falls back to linear, so the rotation then runs at constant speed.
        rotate.setInterpolator(interpolator == null ? new LinearInterpolator() : interpolator);
        rotate.setFillAfter(fillAfter);
        return rotate;
    }

    public static void startTranslateAnimation(
            View target,
            int fromXType,
            float fromXValue,
            int toXType,
            float toXValue,
            int fromYType,
            float fromYValue,
            int toYType,
            float toYValue,
            long duration,
            boolean fillAfter,
            Animation.AnimationListener listener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                fromXType, fromXValue, toXType, toXValue,
                fromYType, fromYValue, toYType, toYValue);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(fillAfter);
        translateAnimation.setAnimationListener(listener);
        // The animation starts at once on target and is not returned, so any later reaction has to
        // go through listener.
        target.startAnimation(translateAnimation);
    }

}
