/*
 * Base for buttons drawn through a StateListDrawable, which subclasses create; each method does
 * nothing while it is null.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;

public abstract class StatefulButton extends AbstractDrawState {
    public static final int[] NORMAL_STATE = new int[] {0};
    public StateListDrawable stateDrawable;

    public StatefulButton(int id) {
        super(id);
    }

    @Override
    public void updateBounds() {
        if (stateDrawable != null) {
            stateDrawable.setBounds(bounds);
        }
    }

    @Override
    public void drawTo(Canvas canvas) {
        if (isVisible() && stateDrawable != null) {
            // Draws with the bounds last pushed by updateBounds, so that call must follow any
            // change to bounds.
            stateDrawable.draw(canvas);
        }
    }

    public void resetState() {
        if (stateDrawable != null) {
            stateDrawable.setState(NORMAL_STATE);
        }
    }
}
