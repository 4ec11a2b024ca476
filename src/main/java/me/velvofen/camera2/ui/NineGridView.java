/*
 * Draws a three-by-three grid inside the view's padding, with color and stroke width taken from
 * the NineGridView styleable attributes or from the field defaults. setLineColor and setLineDimen
 * each reapply both values to the current paint. setPaint swaps that paint, and onDraw uses
 * whatever getPaint returns.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.velvofen.R;

public class NineGridView extends View {

    private int lineColor = Color.parseColor("#40FFFFFF");
    private float lineDimen = 2F;
    private Paint paint;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    private void applyPaintStyle() {
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineDimen);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray customAttributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.NineGridView, defStyle, 0);
        // The current field values are the fallbacks when an attribute is absent.
        lineColor = customAttributes.getColor(R.styleable.NineGridView_ng_lineColor, lineColor);
        lineDimen = customAttributes.getDimension(R.styleable.NineGridView_ng_lineDimen, lineDimen);
        // After recycle the TypedArray must not be read again, so both values are copied out
        // first.
        customAttributes.recycle();

        // The paint is created here, so it exists before any onDraw or setter call.
        paint = new Paint();
        applyPaintStyle();
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineDimen() {
        return lineDimen;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        // Example: a measured width of 300 with 10 of padding on each side gives 280, so the
        // vertical lines fall at x = 103 and x = 196.
        final int width = getMeasuredWidth() - paddingLeft - paddingRight;
        final int height = getMeasuredHeight() - paddingTop - paddingBottom;

        // drawLines reads each segment as x0, y0, x1, y1: first two horizontal segments, then two
        // vertical ones.
        float[] lines = new float[16];
        lines[0] = paddingLeft;
        lines[1] = paddingTop + (height / 3);
        lines[2] = width + paddingLeft;
        lines[3] = paddingTop + (height / 3);
        lines[4] = paddingLeft;
        lines[5] = paddingTop + 2 * (height / 3);
        lines[6] = width + paddingLeft;
        lines[7] = paddingTop + 2 * (height / 3);

        lines[8] = paddingLeft + width / 3;
        lines[9] = paddingTop;
        lines[10] = paddingLeft + width / 3;
        lines[11] = height + paddingTop;
        lines[12] = paddingLeft + 2 * (width / 3);
        lines[13] = paddingTop;
        lines[14] = paddingLeft + 2 * (width / 3);
        lines[15] = height + paddingTop;

        canvas.drawLines(lines, getPaint());
    }

    /**
     * Reapplies both color and width to the paint; the change shows on the next redraw.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        applyPaintStyle();
    }

    public void setLineDimen(float lineDimen) {
        this.lineDimen = lineDimen;
        applyPaintStyle();
    }

    /**
     * The new paint is taken as given; later setLineColor or setLineDimen calls style it.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
