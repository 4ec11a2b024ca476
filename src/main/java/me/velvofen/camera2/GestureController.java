package me.velvofen.camera2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import me.velvofen.camera2.ui.FocusRenderer;
import me.velvofen.camera2.ui.RenderOverlay;
import me.velvofen.camera2.ui.ZoomRing;

/**
 * Sorts touches on the preview: drags of the focus marks go to the focus renderer, pinches to the
 * zoom ring, and taps, swipes and scrolls to the callback.
 */
public class GestureController {

    public interface GestureCallback {
        boolean onSingleTapUp(float x, float y);

        /**
         * direction: 0 up, 1 down, 2 left, 3 right.
         */
        boolean onSwipe(int direction);

        boolean onScroll(float dx, float dy);
    }

    private static final int SWIPE_MIN_DISTANCE = 80;

    private final GestureCallback callback;
    private final FocusRenderer focus;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private RenderOverlay overlay;
    private boolean enabled = true;
    private boolean zoomEnabled;
    private boolean zooming;

    public GestureController(Context context, GestureCallback callback, ZoomRing zoom, FocusRenderer focus) {
        this.callback = callback;
        this.focus = focus;
        scaleDetector = new ScaleGestureDetector(context, zoom);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return GestureController.this.callback.onSingleTapUp(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return GestureController.this.callback.onScroll(distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int direction = resolveSwipe(e1, e2);
                return direction >= 0 && GestureController.this.callback.onSwipe(direction);
            }
        });
    }

    /**
     * Start minus end; an axis counts only when it moved more than 80 px and more than twice the
     * other axis. -1 when the move is no swipe.
     */
    static int resolveSwipe(MotionEvent down, MotionEvent up) {
        if (down == null || up == null) {
            return -1;
        }
        float dx = down.getX() - up.getX();
        float dy = down.getY() - up.getY();
        if (Math.abs(dy) > SWIPE_MIN_DISTANCE && Math.abs(dy) > Math.abs(dx) * 2) {
            return dy > 0 ? 0 : 1;
        }
        if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(dx) > Math.abs(dy) * 2) {
            return dx > 0 ? 2 : 3;
        }
        return -1;
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /**
     * While disabled every touch is dropped.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean dispatchTouch(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        // The overlay's elements come first, so a drag of the focus marks is no swipe.
        boolean taken = overlay != null ? overlay.directDispatchTouch(event)
                : focus != null && focus.onTouchEvent(event);
        if (taken) {
            return true;
        }
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
                zooming = true;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            zooming = false;
        }
        if (zooming) {
            // A pinch is no tap or swipe; the gesture detector is told it ended.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // The down is always taken so the rest of the gesture arrives.
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
