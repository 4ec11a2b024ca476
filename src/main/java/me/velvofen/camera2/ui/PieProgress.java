/*
 * Prepares the paints and geometry for a pie-style progress indicator: a faint and a solid white
 * stroke of the same width, and a radius, all read from dimension resources. It also holds bounds,
 * a start angle, an active flag, a start time and a listener, of which only the flag and the
 * listener have accessors.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import me.velvofen.R;

@SuppressWarnings("unused")
public class PieProgress {

    private final Paint backgroundPaint;
    private final Paint progressPaint;
    private final int radius;
    private RectF bounds = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    private int startAngle = 270;
    private boolean active = false;
    private long startTime = 0L;
    private ProgressListener listener;

    public PieProgress(Context context) {
        this.radius = context.getResources().getDimensionPixelSize(R.dimen.pie_progress_radius);
        int width = context.getResources().getDimensionPixelSize(R.dimen.pie_progress_width);
        this.backgroundPaint = createPaint(width, 0.2F);
        this.progressPaint = createPaint(width, 1.0F);
    }

    /**
     * Alpha is a fraction scaled to 0–255 and truncated, so 0.2 gives 51 and 1.0 gives 255.
     */
    private static Paint createPaint(int width, float alpha) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb((int)(alpha * 255.0F), 255, 255, 255));
        paint.setStrokeWidth((float)width);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return this.active;
    }

    public interface ProgressListener {
    }
}
