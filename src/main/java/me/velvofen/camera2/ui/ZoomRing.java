/*
 * Pinch-zoom overlay element: a ScaleGestureDetector feeds it gestures, and it grows or shrinks a
 * ring between an inner and an outer radius, maps that radius linearly onto a zoom value for a
 * ZoomListener, and draws the guide circles, the ring and a label such as 2.5x. It shows itself
 * while a pinch lasts; setMaxZoom and layout must run before scaling, since they fix both ends of
 * the mapping.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.ScaleGestureDetector;

import me.velvofen.R;

public class ZoomRing extends OverlayElement implements ScaleGestureDetector.OnScaleGestureListener {

    private ZoomListener listener;
    private Rect textBounds;
    private Paint ringPaint;
    private Paint textPaint;
    private int centerX;
    private int centerY;
    private int zoomWhole;
    private int zoomFraction;
    private int focusRadius;
    private int zoomBase;
    private int maxZoom;
    private float minRadius;
    private float maxRadius;
    private int innerStroke;
    private int outerStroke;
    private ScaleGestureDetector scaleDetector;
    private boolean scaling;
    private final Handler handler = new Handler();
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            scaling = false;
            setVisible(false);
            if(listener != null) {
                listener.onZoomEnd();
            }
        }
    };

    public ZoomRing(Context context) {
        Resources resources = context.getResources();
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xffffffff);
        ringPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(ringPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.zoom_font_size));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAlpha(192);

        innerStroke = resources.getDimensionPixelSize(R.dimen.focus_inner_stroke);
        outerStroke = resources.getDimensionPixelSize(R.dimen.focus_outer_stroke);
        scaleDetector = new ScaleGestureDetector(context, this);
        minRadius = resources.getDimensionPixelSize(R.dimen.zoom_ring_min);

        textBounds = new Rect();

        setVisible(false);
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
        zoomBase = 0;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        centerX = (r - l) / 2;
        centerY = (b - t) / 2;
        maxRadius = Math.min(getWidth(), getHeight());
        // The outer radius is half of the shorter side minus the inner radius; e.g. 1080 by 1920
        // with minRadius 100 gives (1080 - 100) / 2 = 490.
        maxRadius = (maxRadius - minRadius) / 2.0F;
    }

    @Override
    public void drawContent(Canvas canvas) {
        ringPaint.setStrokeWidth(innerStroke);
        canvas.drawCircle((float)centerX, (float)centerY, minRadius, ringPaint);
        canvas.drawCircle((float)centerX, (float)centerY, maxRadius, ringPaint);
        // Spoke from the inner circle leftwards to 4 pixels past the outer one.
        canvas.drawLine(centerX - minRadius, centerY, centerX - maxRadius - 4.0F, centerY, ringPaint);
        ringPaint.setStrokeWidth(outerStroke);
        canvas.drawCircle((float)centerX, (float)centerY, (float)focusRadius, ringPaint);
        String title = zoomWhole + "." + zoomFraction + "x";
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        // Offsetting by the text bounds' center centers the label both ways around the ring
        // center.
        canvas.drawText(title, centerX - textBounds.centerX(), centerY - textBounds.centerY(), textPaint);
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    public void updateRadius(int zoomValue) {
        // Linear map from zoom to radius: with minRadius 50, maxRadius 250, maxZoom 100 and
        // zoomBase 0, zoom 50 gives 50 + 50 * 200 / 100 = 150.
        focusRadius = (int) (minRadius + zoomValue * (maxRadius - minRadius) / (maxZoom - zoomBase));
    }

    public void setZoomValue(int zoomValue) {
        // TODO asumes single-decimal zoom values
        int whole = zoomValue / 10;
        zoomWhole = whole / 10;
        zoomFraction = whole % 10;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        // Squaring the factor speeds up the ring: factor 1.1 on radius 100 gives 121, which is
        // then truncated and clamped between the two radii.
        float radius = (int) (focusRadius * scaleFactor * scaleFactor);
        radius = Math.max(minRadius, radius);
        radius = Math.min(maxRadius, radius);
        // Nothing changes without a listener or when the whole-pixel radius is unchanged.
        if(listener != null && (int)radius != focusRadius) {
            focusRadius = (int)radius;
            // Inverse of updateRadius: with the same figures, a radius of 150 maps back to 0 + 100
            // * 100 / 200 = 50.
            int scaleVal = zoomBase + (int) ((focusRadius - minRadius) * (maxZoom - zoomBase) / (maxRadius - minRadius));
            listener.onZoomChanged(scaleVal);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        setVisible(true);
        if(listener != null) {
            listener.onZoomBegin();
        }
        invalidateOverlay();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        setVisible(false);
        if(listener != null) {
            listener.onZoomEnd();
        }
    }

    public interface ZoomListener {
        void onZoomBegin();
        void onZoomEnd();
        void onZoomChanged(int zoom);
    }
}
