/*
 * Frame-based variant of FocusButton that draws one drawable from an array chosen by index,
 * mapping the normal state to frame 0 and the focused state to frame 1.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class FrameDrawable extends FocusButton {
    private int frameCount = 0;
    private int frameIndex = 0;
    private Drawable[] frames;

    public FrameDrawable(int id) {
        super(id);
    }

    public void setFrame(int frame) {
        // Indexes at or past the frame count are ignored, keeping the current frame.
        if (frame < frameCount) {
            frameIndex = frame;
        }
    }

    @Override
    public void drawTo(Canvas canvas) {
        frames[frameIndex].setBounds(bounds);
        frames[frameIndex].draw(canvas);
    }

    @Override
    public void setDrawables(Drawable... drawables) {
        super.setDrawables(drawables);
        frames = drawables;
        frameCount = drawables.length;
    }

    @Override
    public void resetState() {
        setFrame(0);
    }

    @Override
    public void setFocused() {
        setFrame(1);
    }
}
