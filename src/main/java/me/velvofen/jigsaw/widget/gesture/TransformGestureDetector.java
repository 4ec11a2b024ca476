/*
 * Sends each touch event first to a scale detector and, only while no pinch is in progress, to a
 * tap, scroll and fling detector that also reports double taps. Both detectors report to the same
 * PolygonGestureListener. Quick scale is turned off, so double-tap-and-drag does not start a
 * scale.
 */
package me.velvofen.jigsaw.widget.gesture;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 缩放和手势检测器
 */
public class TransformGestureDetector {

    private final GestureDetectorCompat gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public TransformGestureDetector(Context context, PolygonGestureListener listener) {
        gestureDetector = new GestureDetectorCompat(context, listener);
        gestureDetector.setOnDoubleTapListener(listener);

        scaleDetector = new ScaleGestureDetector(context, listener);
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
    }

    public boolean onTouchEvent(MotionEvent event) {
        //交给缩放检测器
        boolean handled = scaleDetector.onTouchEvent(event);
        //未在缩放时再交给手势检测器
        if (!scaleDetector.isInProgress()) {
            // True when either detector consumed the event.
            handled = gestureDetector.onTouchEvent(event) | handled;
        }
        return handled;
    }
}
