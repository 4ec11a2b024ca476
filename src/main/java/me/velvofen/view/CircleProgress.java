/*
 * Draws a round progress indicator from XML attributes. A filled circle in circleColor sits under
 * an inner disc in innerColor inset by the stroke width. A pie wedge in arcColor, starting at the
 * top and sweeping clockwise by percent, is drawn last over both. The oval bounds run from 0 to
 * radius, so the attribute sets the circle's diameter.
 */
package me.velvofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import me.velvofen.R;

public class CircleProgress extends View {

    private float strokeWidth;
    private float radius = 0;
    private int percent = 0;

    private Paint paint;
    private RectF bounds;

    private int circleColor;
    private int arcColor;
    private int innerColor;

    public CircleProgress(Context context) {
        this(context, null);
    }

    /**
     * A positive cp_radius is required. With null attributes, as from the one-argument
     * constructor, the radius stays 0 and the exception is thrown.
     */
    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                    R.styleable.CircleProgress);
        radius = typedArray.getDimensionPixelSize(R.styleable.CircleProgress_cp_radius, 0);
        circleColor = typedArray.getColor(R.styleable.CircleProgress_cp_circleColor, Color.GREEN);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircleProgress_cp_circleWidth, 0);
        arcColor = typedArray.getColor(R.styleable.CircleProgress_cp_arcColor, Color.GREEN);
        innerColor = typedArray.getColor(R.styleable.CircleProgress_cp_innerColor, Color.WHITE);
        typedArray.recycle();

        if (radius <= 0) {
            throw new IllegalArgumentException("can't draw circle radius = " + radius);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        // With no stroke attribute, the paint's own width is kept and recorded, so the inner
        // disc's inset still uses a defined value.
        if (strokeWidth > 0) {
            paint.setStrokeWidth(strokeWidth);
        } else {
            strokeWidth = paint.getStrokeWidth();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }
        bounds = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(circleColor);
        bounds.set(0, 0, radius, radius);
        canvas.drawOval(bounds, paint);

        paint.setColor(innerColor);
        // Insetting by strokeWidth on every side leaves a ring of circleColor around the inner
        // disc.
        bounds.set(strokeWidth, strokeWidth - 0, radius - strokeWidth, radius - strokeWidth);
        canvas.drawArc(bounds, 0, 360, true, paint);

        paint.setColor(arcColor);
        bounds.set(0, 0, radius, radius);
        // Integer arithmetic: percent 25 gives 9000 / 100 = 90 degrees from -90, which is a
        // quarter wedge from the top. useCenter true makes it a filled sector.
        canvas.drawArc(bounds, -90, (percent * 360) / 100, true, paint);
    }

    /**
     * Stores any int without clamping and schedules a redraw.
     */
    public void setPercent(int p) {
        this.percent = p;
        invalidate();
    }
}
