/*
 * Collects S-shaped cubic Bézier curves between pairs of points and redraws all of them in gray on
 * each draw. Curves are only ever added, never removed.
 */
package me.velvofen.widget.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws S-shaped curves between points given in this view's coordinates.
 */
public class DrawingWithBezier extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Path> curves = new ArrayList<>();

    public DrawingWithBezier(Context context) {
        this(context, null);
    }

    public DrawingWithBezier(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // Stroke is 2 dp, e.g. 6 px at a density of 3.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a curve that leaves start level and arrives at end level, bending halfway between.
     */
    public void drawLine(Point start, Point end) {
        Path path = new Path();
        float middleX = (start.x + end.x) / 2f;
        path.moveTo(start.x, start.y);
        // Both control points sit at the midpoint x, one at the start's height and one at the
        // end's. For start (0,0) and end (100,50) they are (50,0) and (50,50), so the curve leaves
        // and arrives horizontally.
        path.cubicTo(middleX, start.y, middleX, end.y, end.x, end.y);
        curves.add(path);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : curves) {
            canvas.drawPath(path, paint);
        }
    }
}
