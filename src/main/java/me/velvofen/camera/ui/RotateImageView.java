/*
 * Adds nothing to ImageView: both constructors only pass their arguments on, and the one with
 * attributes serves inflation from layout XML.
 */
package me.velvofen.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon button of the camera controls.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
