/*
 * Focus button that also draws a text label at a fixed baseline point, amber when focused and
 * white otherwise.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

public class TextButton extends FocusButton {
    public String text;
    public float textX;
    public float textY;
    public Paint textPaint;

    public TextButton(int id) {
        super(id);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
    }

    @Override
    public void drawTo(Canvas canvas) {
        super.drawTo(canvas);
        // Needs stateDrawable and textPaint to be set before any visible, non-empty text is drawn,
        // since both are dereferenced here.
        if (!TextUtils.isEmpty(text) && isVisible()) {
            if (focusedState == stateDrawable.getState()) {
                textPaint.setColor(0xffffd000);
            } else {
                textPaint.setColor(0xffffffff);
            }
            canvas.drawText(text, textX, textY, textPaint);
        }
    }
}
