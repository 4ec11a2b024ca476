/*
 * Wraps one Drawable, sized to its intrinsic dimensions, and draws it within bounds when visible.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SingleDrawable extends AbstractDrawState {
    public Drawable drawable;

    public SingleDrawable(int id) {
        super(id);
    }

    @Override
    public void updateBounds() {
        drawable.setBounds(bounds);
    }

    @Override
    public void drawTo(Canvas canvas) {
        if (isVisible()) {
            // Bounds are reapplied on every draw, so later changes to bounds show up without
            // calling updateBounds.
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    public void setDrawables(Drawable... drawables) {
        // Only the first argument is used; any others are ignored.
        drawable = drawables[0];
        bounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
