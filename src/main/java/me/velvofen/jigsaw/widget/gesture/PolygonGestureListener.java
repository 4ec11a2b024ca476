package me.velvofen.jigsaw.widget.gesture;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

/**
 * Taps, flings, scrolls and pinches of one picture, in one listener; every callback does nothing
 * until overridden.
 */
public class PolygonGestureListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
