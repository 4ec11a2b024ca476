/*
 * A FrameLayout that adds no behavior: both constructors and onDraw only pass through to the
 * superclass, so it lays out and draws its children like a plain FrameLayout.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewOverlay
        extends FrameLayout
{
    public PreviewOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PreviewOverlay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
}
