/*
 * Turns the label by the negated device rotation, either at once or over a 200 ms animation.
 */
package me.velvofen.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label that turns against the device rotation so it stays upright.
 */
public class RotateTextView extends TextView {

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int degrees, boolean animate) {
        // The degrees are reduced modulo 360 and then negated, so 450 gives -90 and the text turns
        // a quarter turn back.
        float rotation = -(degrees % 360);
        if (animate) {
            animate().rotation(rotation).setDuration(200L).start();
        } else {
            setRotation(rotation);
        }
    }
}
