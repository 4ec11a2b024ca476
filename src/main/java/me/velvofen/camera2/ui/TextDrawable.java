/*
 * Drawable that draws one line of text centered in its bounds and reports the measured text as its
 * intrinsic size. The color, boldness and size setters rebuild the paint through updatePaint, but
 * the intrinsic width and height are measured only in the constructor and in setText.
 */
package me.velvofen.camera2.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

@SuppressWarnings("unused")
public class TextDrawable extends Drawable {

    private Resources resources;
    private CharSequence text;
    private int color = 0xffffffff;
    private Paint paint;
    private int width, height;
    private boolean bold;
    /**
     * Text size in scaled pixels; updatePaint converts it with the display metrics, so 15 becomes
     * 30 pixels at a scaled density of 2.
     */
    private int textSize = 15;


    public TextDrawable(Resources resources) {
        this(resources, "");
    }

    public TextDrawable(Resources resources, CharSequence text) {
        this.resources = resources;
        this.text = text;
        updatePaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, resources.getDisplayMetrics()));
        // Adding 0.5 before the int cast rounds the measured width to the nearest pixel, e.g. 41.6
        // becomes 42.
        width = (int) (paint.measureText(this.text, 0, this.text.length()) + 0.5);
        // Passing null returns the font's recommended line spacing, which serves as the intrinsic
        // height.
        height = paint.getFontMetricsInt(null);
    }

    private void updatePaint() {
        if(paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setColor(color);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, resources.getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Bold text also gets a 10-pixel black shadow centered under the glyphs; the else
            // branch clears it with a zero radius.
            paint.setShadowLayer(10, 0, 0, 0xff000000);
        }
        else {
            paint.setTypeface(Typeface.DEFAULT);
            paint.setShadowLayer(0, 0, 0, 0);
        }
    }

    public void setColor(int color) {
        this.color = color;
        updatePaint();
    }

    public void setText(CharSequence text) {
        this.text = text;
        // A null text gives zero intrinsic size and makes draw a no-op.
        if (this.text == null) {
            width = 0;
            height = 0;
        }
        else {
            width = (int) (paint.measureText(this.text, 0, this.text.length()) + 0.5);
            height = paint.getFontMetricsInt(null);
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        updatePaint();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updatePaint();
    }

    @Override
    public void draw(Canvas canvas) {
        if (text != null) {
            Rect bounds = getBounds();
            // Center alignment handles x, but y is the baseline, so the glyphs sit above the
            // vertical center.
            canvas.drawText(this.text, 0, this.text.length(), bounds.centerX(), bounds.centerY(), this.paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
