/*
 * Button with a normal and a focused look, both held in one StateListDrawable keyed by
 * NORMAL_STATE and focusedState.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class FocusButton extends StatefulButton {
    public final int[] focusedState = new int[]{1};

    private boolean focusable = true;

    public FocusButton(int id) {
        super(id);
    }

    /**
     * At least two drawables must be passed, though the second may be null; bounds take the first
     * one's intrinsic size.
     */
    public void setDrawables(Drawable... drawables) {
        stateDrawable = new StateListDrawable();
        if (drawables[1] != null) {
            stateDrawable.addState(focusedState, drawables[1]);
        }
        stateDrawable.addState(StatefulButton.NORMAL_STATE, drawables[0]);
        Drawable d = drawables[0];
        bounds = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setFocused() {
        stateDrawable.setState(focusedState);
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void toggleFocus() {
        // Arrays compare by reference, so this branch runs only while the drawable holds the
        // NORMAL_STATE array itself; any other state resets.
        if(NORMAL_STATE.equals(stateDrawable.getState())) {
            setFocused();
        }
        else {
            resetState();
        }
    }

}
