/*
 * Button with a normal and a selected drawable, whose bounds come from the first drawable or,
 * without drawables, from a fixed width and height.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectableButton extends StatefulButton {
    public final int[] selectedState = new int[]{2};

    private int width = 0;
    private int height = 0;

    public SelectableButton(int id) {
        super(id);
    }

    public SelectableButton(int id, int w, int h) {
        super(id);
        this.width = w;
        this.height = h;
        bounds = new Rect(0, 0, this.width, this.height);
    }

    public void setDrawables(Drawable... drawables) {
        // Null or empty input keeps the constructor's size, which after the one-argument
        // constructor is a 0 by 0 rectangle, and leaves the existing state drawable in place.
        if (drawables == null || drawables.length == 0) {
            bounds = new Rect(0, 0, this.width, this.height);
            return;
        }
        stateDrawable = new StateListDrawable();
        if(drawables.length > 1) {
            stateDrawable.addState(selectedState, drawables[1]);
        }
        stateDrawable.addState(NORMAL_STATE, drawables[0]);
        Drawable d = drawables[0];
        bounds = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }
}
