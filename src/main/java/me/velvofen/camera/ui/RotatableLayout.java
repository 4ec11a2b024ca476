package me.velvofen.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.velvofen.camera.util.DisplayUtils;

/**
 * A FrameLayout that knows which edge of the screen is the device's bottom.
 */
public class RotatableLayout extends FrameLayout {

    public RotatableLayout(Context context) {
        super(context);
    }

    public RotatableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The display rotation in degrees: 0 puts the natural bottom at the bottom edge, 90 at the
     * right, 180 at the top and 270 at the left.
     */
    public int getUnifiedRotation() {
        return DisplayUtils.getDisplayRotation((Activity) getContext());
    }
}
