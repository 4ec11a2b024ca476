/*
 * A QuatrainView whose param must be a MonkeyFrame. On each layout it records its own size and
 * stores in the frame how far the view's top and bottom lie from the frame rectangle's edges.
 * updateRects then clips to the view size and moves the text and sign rectangles down by the
 * stored bottom offset, which is 0 until a layout has stored one.
 */
package me.velvofen.monkey;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import me.velvofen.quatrain.widget.QuatrainView;

/**
 * param must be a MonkeyFrame, or the casts in updateRects and onLayout throw ClassCastException.
 */
public class MonkeyPreview extends QuatrainView {

    private int viewWidth;
    private int viewHeight;

    public MonkeyPreview(Context context) {
        super(context);
    }

    public MonkeyPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateRects() {
        super.updateRects();
        clipRect.set(0, 0, viewWidth, viewHeight);
        // For example, a view bottom of 736 and a frame bottom of 700 give a bottom offset of 36,
        // so both rectangles move down 36 px.
        textRect.offset(0, ((MonkeyFrame) param).getBottomOffset());
        signRect.offset(0, ((MonkeyFrame) param).getBottomOffset());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Saved for updateRects, which sizes clipRect from these values.
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (param != null) {
            // store how far the view's edges lie from the frame's edges
            RectF frameRect = param.getFrameRect();
            ((MonkeyFrame) param).setTopOffset(top - (int) frameRect.top);
            ((MonkeyFrame) param).setBottomOffset(bottom - (int) frameRect.bottom);
        }else {
            Log.d("jdoe", "param is null");
        }
    }
}
