// Stand-in for the Tuya hybrid container's red-dot span, which is not served: only the members this tree
// calls. It takes a dot of the given radius after the text, set off by the left margin and
// raised to the given top margin.
package com.tuya.smart.jsbridge.uikit.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class NotificationSpan extends ReplacementSpan {

    private final int mRadius;
    private final int mMarginLeft;
    private final int mMarginTop;

    public NotificationSpan(int radius, int marginLeft, int marginTop) {
        mRadius = radius;
        mMarginLeft = marginLeft;
        mMarginTop = marginTop;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return mMarginLeft + mRadius * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(Color.RED);
        canvas.drawCircle(x + mMarginLeft + mRadius, top + mMarginTop + mRadius, mRadius, paint);
        paint.setColor(color);
    }
}
