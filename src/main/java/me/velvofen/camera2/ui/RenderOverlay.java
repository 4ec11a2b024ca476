package me.velvofen.camera2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.camera2.GestureController;

/**
 * One view over the camera preview that lays out, draws and feeds touches to its overlay
 * elements, in the order they were added.
 */
public class RenderOverlay extends View {

    /**
     * Something drawn by the overlay in its own coordinates.
     */
    public interface Overlay {
        void setOverlay(RenderOverlay overlay);

        boolean onTouchEvent(MotionEvent event);

        void layout(int left, int top, int right, int bottom);

        void draw(Canvas canvas);

        boolean isOpaque();
    }

    private final List<Overlay> overlays = new ArrayList<>();
    private GestureController gestures;

    public RenderOverlay(Context context) {
        super(context);
    }

    public void addRenderer(Overlay overlay) {
        overlays.add(overlay);
        overlay.setOverlay(this);
        if (getWidth() > 0) {
            overlay.layout(0, 0, getWidth(), getHeight());
        }
        update();
    }

    /**
     * While set, every touch goes to the gestures instead of straight to the elements.
     */
    public void setGestures(GestureController gestures) {
        this.gestures = gestures;
    }

    public void update() {
        invalidate();
    }

    /**
     * Gives each element a chance at the touch, last added first; the first taker ends it.
     */
    public boolean directDispatchTouch(MotionEvent event) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestures != null) {
            return gestures.dispatchTouch(event);
        }
        return directDispatchTouch(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Overlay overlay : overlays) {
            overlay.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas);
        }
    }
}
