/*
 * Base for elements drawn by a RenderOverlay: it stores the rectangle passed to layout, draws
 * through the subclass's drawContent only while visible, and asks the attached overlay to update
 * when visibility changes. Elements start hidden, consume no touches and report themselves as not
 * opaque.
 */
package me.velvofen.camera2.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class OverlayElement implements RenderOverlay.Overlay {
    protected RenderOverlay overlay;
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
    /**
     * Defaults to false, so a new element draws nothing until setVisible(true) is called.
     */
    protected boolean visible;

    public OverlayElement() {
    }

    public abstract void drawContent(Canvas canvas);

    @Override
    public void setOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        return false;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        this.left = l;
        this.right = r;
        this.top = t;
        this.bottom = b;
    }

    @Override
    public void draw(Canvas canvas) {
        if(this.visible) {
            this.drawContent(canvas);
        }

    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        this.invalidateOverlay();
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    public int getWidth() {
        return this.right - this.left;
    }

    public int getHeight() {
        return this.bottom - this.top;
    }

    /**
     * Does nothing before setOverlay has attached an overlay, so visibility changes made earlier,
     * such as in a constructor, trigger no redraw.
     */
    protected void invalidateOverlay() {
        if(this.overlay != null) {
            this.overlay.update();
        }

    }
}
