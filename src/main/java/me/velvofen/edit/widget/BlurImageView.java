/*
 * Draws a translucent white mask over the displayed image that leaves a focus area open, either a
 * circle or a band between parallel lines, with gradient-filled edges, and lets the user drag,
 * pinch-resize and two-finger rotate that area. Nothing is drawn until setImageSize has given the
 * bitmap size; the next onDraw then maps that size through the image matrix into imageBounds and
 * builds one BitmapChooseRegion per mode. Touch handlers edit cropRect in view coordinates and
 * copy it back into the active region as offsets from the image's top-left corner. The mask's
 * opacity is animated between 0 and 175, and the listener is told when a gesture starts, finishes
 * or is cancelled.
 */
package me.velvofen.edit.widget;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import me.velvofen.edit.base.BitmapChooseRegion;
import me.velvofen.edit.gradient.GradientCache;

public class BlurImageView extends ImageView {

    private final String tag = "BlurImageView";

    public interface OnImageTouchListener {
        public void onTouchStart();
        public void onAdjustFinished();
        public void onAdjustCancelled();
    }

    /**
     * Mode values are both the keys of chooseRegionMap and the values accepted by setShapeMode.
     */
    private final int modeCircle = 0;
    private final int modeHorizontal = 1;
    private final int modeVertical = 2;
    private OnImageTouchListener imageListener;
    private boolean highlighted = false;
    private boolean moved = false;

    // default: circle
    private int shapeMode = modeCircle;

    // mask
    private Paint strokePaint;
    private Paint maskPaint = null;

    private Paint bitmapPaint = null;
    //graying
    private android.graphics.Path circlePath, leftPath,rightPath;
    private Paint xorPaint;
    private Paint leftPaint,rightPaint;
    /**
     * A width of -1 means setImageSize has not been called, and onDraw will not build bounds or
     * regions until it has.
     */
    private int imageWidth=-1;
    private int imageHeight = -1;
    // message
    private final int hideMessageId = 101;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the view.
     * hideAfterDelay is the only code that posts hideMessageId.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == hideMessageId) {
                fadeOverlay(false);
                if (imageListener != null){
                    imageListener.onAdjustFinished();
                }
            }
        }
    };

    /**
     * On-screen rectangle of the displayed image. It is null until the first draw after
     * setImageSize and again after release, and while it is null touches go to the default
     * ImageView handling.
     */
    private RectF imageBounds;
    private RectF canvasRect = new RectF();
    /**
     * Order is top-left, top-right, bottom-left, bottom-right. The index of each corner is its bit
     * in the bitmask built by isInsideCorners.
     */
    private PointF[] corners = null;
    private Map<Integer, BitmapChooseRegion> chooseRegionMap;
    private BitmapChooseRegion bitmapChooseRegion;
    // alpha
    private int overlayAlpha = 0;
    private ValueAnimator fadeAnimator;

    // touch action
    private int touchMode;
    /**
     * In circle mode left/top hold the circle centre. In band modes (left,top) and (right,bottom)
     * are the ends of the centre line clipped to imageBounds, and right = bottom = -1 marks a line
     * reduced to a single corner point.
     */
    private RectF cropRect = new RectF();
    /**
     * Last handled pointer positions. They are updated only after a change is applied, so each
     * move works from the previous accepted position.
     */
    private PointF[] touchPoints = new PointF[] { new PointF(), new PointF() };
    private PointF cropCenter = new PointF();
    /**
     * Angle of the band's centre line in degrees, kept in (-90, 90]. 90 means a vertical line and
     * 0 a horizontal one.
     */
    private double rotationAngle;

    // gradient
    private GradientCache gradientFactory = new GradientCache();

    public BlurImageView(Context context) {
        this(context, null);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // mask layer only exists in highlight state
        if (overlayAlpha != 0 && imageBounds != null) {

            // layer starts from here
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvasRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
                final int alpha = overlayAlpha;
                // Everything drawn until restore goes into one layer that is composited at
                // overlayAlpha, so the mask, the strokes and the gradients fade together.
                canvas.saveLayerAlpha(canvasRect, alpha);
            } else {
                canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),overlayAlpha, 4);
            }
            // constrict to imageView bounds
            canvas.clipRect(imageBounds);

            // In the circle mode the crop left/top is the circle center. Other modes draw a band
            // around a line.
            if (shapeMode == modeCircle){
                // Inner and outer radius come from the active region. Its strength and widget
                // scale are set through setRegionSize and updateCropFromRegion.
                drawCircleMask(canvas, bitmapChooseRegion.getInnerRadius(), bitmapChooseRegion.getOuterRadius());
            }
            else{
                drawBandMask(canvas, bitmapChooseRegion.getInnerRadius(), bitmapChooseRegion.getOuterRadius());
            }
            // Popping the layer here composites it over the image drawn by super.onDraw.
            canvas.restore();
        } else if(imageBounds == null){
            // Lazy setup. With a 1000x800 bitmap, a matrix scale of 0.5 and an offset of (40,100),
            // mapRect gives imageBounds (40,100,540,500), and the regions are created for 500x400
            // on-screen pixels.
            if(imageWidth !=-1){
                RectF src = new RectF(0,0,imageWidth,imageHeight);
                imageBounds = new RectF();
                Matrix matrix = getImageMatrix();
                matrix.mapRect(imageBounds, src);
                corners = new PointF[] { new PointF(imageBounds.left, imageBounds.top),new PointF(imageBounds.right, imageBounds.top),new PointF(imageBounds.left, imageBounds.bottom),new PointF(imageBounds.right, imageBounds.bottom) };

                chooseRegionMap = new HashMap<>();
                chooseRegionMap.put(modeCircle, createChooseRegion(modeCircle, (int) imageBounds.width(), (int) imageBounds.height()));
                chooseRegionMap.put(modeHorizontal, createChooseRegion(modeHorizontal, (int) imageBounds.width(), (int) imageBounds.height()));
                chooseRegionMap.put(modeVertical, createChooseRegion(modeVertical, (int) imageBounds.width(), (int) imageBounds.height()));
                // Picks the region for the current mode, so a setShapeMode call made before this
                // point takes effect here.
                bitmapChooseRegion = chooseRegionMap.get(shapeMode);
                updateCropFromRegion();
                // This pass drew no mask, so a redraw is requested to use the new bounds.
                invalidate();
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageBounds == null || cropRect == null) {
            return super.onTouchEvent(event);
        }
        // Masking the action reports a second finger as ACTION_POINTER_DOWN/UP rather than as
        // encoded pointer-index actions.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //進來
                if (imageListener != null) {
                    imageListener.onTouchStart();
                }
                fadeOverlay(true);
                touchMode = 1;
                touchPoints[0].set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fadeOverlay(true);
                if (imageListener != null) {
                    imageListener.onTouchStart();
                }
                // Exactly two pointers switch to resize/rotate. A third pointer sets mode 0, which
                // ignores moves until a new gesture starts.
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    touchPoints[0].set(event.getX(0), event.getY(0));
                    touchPoints[1].set(event.getX(1), event.getY(1));
                } else {
                    touchMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handleTouch(event)) {
                    invalidate();
                }
                // Move events return early so a redraw happens only when handleTouch changed
                // something.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any pointer ends the whole gesture. After a two-finger gesture the
                // remaining finger does not drag until it is pressed again.
                finishTouch();
                return true;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    /**
     * Returns true only when the crop geometry changed and a redraw is needed.
     */
    private boolean handleTouch(MotionEvent event) {
        switch (touchMode) {
            case 1:
                return handleDrag(event);
            case 2:
                return handleZoomRotate(event);
            default:
                return false;
        }
    }

    private void finishTouch() {
        fadeOverlay(false);
        touchMode = 0;
        if (imageListener != null) {
            // finished only if something moved while the overlay is fully shown
            if(true == moved && overlayAlpha == 175){
                imageListener.onAdjustFinished();
            } else {
                imageListener.onAdjustCancelled();
            }
            moved = false;
        }
    }

    private boolean handleDrag(MotionEvent event) {
        // touch event not changed
        if (Float.compare(touchPoints[0].x, event.getX()) == 0 && Float.compare(touchPoints[0].y, event.getY()) == 0) {
            return false;
        }
        moved = true;
        // The circle centre is clamped to the image bounds point by point. A band line is shifted
        // and re-clipped, and its midpoint is then recomputed as the rotation pivot.
        if(shapeMode == modeCircle){
            moveCropBy(event.getX() - touchPoints[0].x, event.getY() - touchPoints[0].y);
        }else{
            moveCrop(event.getX() - touchPoints[0].x, event.getY() - touchPoints[0].y, cropRect);
            updateCenter();
        }

        // Keeps the region in step with every drag so getBitmapChooseRegion always reflects what
        // is shown.
        syncRegionFromCrop();

        touchPoints[0].set(event.getX(), event.getY());
        return true;
    }

    private boolean handleZoomRotate(MotionEvent event) {
        // touch event not changed
        if (Float.compare(touchPoints[0].x, event.getX(0)) == 0
                && Float.compare(touchPoints[0].y, event.getY(0)) == 0
                && Float.compare(touchPoints[1].x, event.getX(1)) == 0
                && Float.compare(touchPoints[1].y, event.getY(1)) == 0) {
            return false;
        }
        float currentSize = 0;
        moved = true;
        // scale
        final double newDistance = distance(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        final double oldDistance = distance(touchPoints[0].x - touchPoints[1].x, touchPoints[0].y - touchPoints[1].y);
        // A change in finger spread of more than 5 px counts as a resize that scales the inner
        // radius by the spread ratio. Fingers going from 100 px apart to 150 px turn an inner
        // radius of 40 into 60.
        if (Double.compare(Math.abs(newDistance - oldDistance), 5) > 0) {
            currentSize = bitmapChooseRegion.getInnerRadius() * (float) (newDistance / oldDistance);
            bitmapChooseRegion.setInnerRadius(currentSize);
        } else if (shapeMode != modeCircle) {
            // rotate: band modes only
            if (!rotateByGesture(event)) {
                // When no change is applied the stored points are left as they were, so small
                // movements add up until one passes the 5 px or 1 degree threshold.
                return false;
            }
        } else {
            return false;
        }

        touchPoints[0].set(event.getX(0), event.getY(0));
        touchPoints[1].set(event.getX(1), event.getY(1));
        return true;
    }

    private void updateCropFromRegion(){
        // Widget scale is on-screen width divided by bitmap width, for example 500 / 1000 = 0.5.
        bitmapChooseRegion.setWidgetScale(imageBounds.width() / imageWidth);
        // Region coordinates are offsets from the image's top-left corner, so adding
        // imageBounds.left/top turns them into view coordinates.
        cropRect.left = bitmapChooseRegion.centerX + imageBounds.left;
        cropRect.top = bitmapChooseRegion.centerY + imageBounds.top;
        if(shapeMode != modeCircle) {
            cropRect.right = bitmapChooseRegion.endX + imageBounds.left;
            cropRect.bottom = bitmapChooseRegion.endY + imageBounds.top;
            // The band angle is always derived again from the stored endpoints rather than kept
            // per region.
            rotationAngle = angleBetween(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            updateCenter();
        }
    }
    private void syncRegionFromCrop(){
        // Truncating to int drops sub-pixel positions in the region, while cropRect keeps them for
        // the next move.
        bitmapChooseRegion.centerX = ((int)(cropRect.left - imageBounds.left));
        bitmapChooseRegion.centerY = ((int)(cropRect.top - imageBounds.top));
        if(shapeMode != modeCircle){
            bitmapChooseRegion.endX = ((int)(cropRect.right - imageBounds.left));
            bitmapChooseRegion.endY = ((int)(cropRect.bottom - imageBounds.top));
        }
    }
    private boolean rotateByGesture(MotionEvent event) {
        double diff = pointerAngle(event);
        // Twists of 1 degree or less are ignored, which keeps pinches from rotating the band.
        if (Double.compare(Math.abs(diff), 1) <= 0) {
            return false;
        }
        // Damping makes a 20 degree finger twist turn the line by 1 degree. normalizeAngle wraps
        // the result, so 89.9 + 0.2 becomes -89.9.
        rotationAngle = normalizeAngle(rotationAngle + diff * 0.05f);
        // Restarting from the pivot makes the rotated line pass through the band's centre before
        // it is clipped to the image again.
        cropRect.left = cropCenter.x;
        cropRect.top = cropCenter.y;
        if (Double.compare(rotationAngle, 90) == 0) {
            clampHorizontal(cropRect);
        } else if (Double.compare(rotationAngle, 0) == 0) {
            clampVertical(cropRect);
        } else {
            clipDiagonal(cropRect);
        }
        syncRegionFromCrop();
        return true;
    }

    private void moveCrop(float dx, float dy, RectF crop){
        // A vertical line can only move sideways and a horizontal one only up or down. A diagonal
        // line moves its start point by both deltas and is then clipped again.
        if (Double.compare(rotationAngle, 90) == 0) {
            crop.left += dx;
            clampHorizontal(crop);
        }
        else if (Double.compare(rotationAngle, 0) == 0) {
            crop.top += dy;
            clampVertical(crop);
        }
        else {
            crop.left += dx;
            crop.top += dy;
            clipDiagonal(crop);
        }
    }

    private void moveCropBy(float dx, float dy){
        // Each axis is clamped on its own. With left = 500, dx = 60 and bounds.right = 540, the
        // new x of 560 is too far right, so left becomes 540.
        if(Float.compare(imageBounds.left,cropRect.left+dx)>0){
            cropRect.left= imageBounds.left;
        }
        else if(Float.compare(imageBounds.right,cropRect.left+dx)>=0){
            cropRect.left+=dx;
        }
        else{
            cropRect.left=imageBounds.right;
        }

        if(Float.compare(imageBounds.top,cropRect.top+dy)>0){
            cropRect.top= imageBounds.top;
        }
        else if(Float.compare(imageBounds.bottom,cropRect.top+dy)>=0){
            cropRect.top+=dy;
        }
        else{
            cropRect.top=imageBounds.bottom;
        }
    }

    // distance of point from the line y = fx * x + fy
    private float distanceToLine(float fx, float fy, PointF point) {
        // Perpendicular distance from a point to the line y = fx * x + fy, found by dividing the
        // vertical gap by sqrt(fx² + 1).
        return Math.abs(point.x * fx + fy - point.y) / (float) Math.sqrt(fx * fx + 1.0f);
    }

    /**
     * Returns the corner closest to the line. On a tie the earlier corner in the corners array
     * wins.
     */
    private PointF nearestCorner(float fx, float fy) {
        PointF closest = corners[0];
        float minDistance = Float.MAX_VALUE;
        for (final PointF corner : corners) {
            final float distance = distanceToLine(fx, fy, corner);
            if (distance < minDistance) {
                minDistance = distance;
                closest = corner;
            }
        }
        return closest;
    }

    private double distance(float x, float y) {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * The cross product divided by the product of both finger-vector lengths gives the sine of the
     * twist. The result is therefore signed and limited to ±90 degrees.
     */
    private double pointerAngle(MotionEvent event) {
        double oldDx = touchPoints[1].x - touchPoints[0].x;
        double oldDy = touchPoints[1].y - touchPoints[0].y;
        double newDx = event.getX(1) - event.getX(0);
        double newDy = event.getY(1) - event.getY(0);
        double radian = Math.asin((oldDx * newDy - newDx * oldDy)
                / (Math.sqrt(oldDx * oldDx + oldDy * oldDy) * Math.sqrt(newDx * newDx + newDy * newDy)));

        return Math.toDegrees(radian);
    }

    public void setShapeMode(int shapeMode) {
        // Before the regions exist, loadChooseRegion keeps the current region and onDraw picks the
        // mode's region later. Afterwards cropRect is rebuilt from the chosen region.
        this.shapeMode = shapeMode;
        loadChooseRegion(shapeMode);
        if(imageBounds != null){
            updateCropFromRegion();
        }
    }
    /**
     * The next draw with a known image size rebuilds the bounds and creates fresh regions for all
     * three modes, so earlier positions are not kept.
     */
    public void release(){
        bitmapChooseRegion=null;
        imageBounds=null;
    }
    /**
     * Only stores the size. It does not redraw or clear existing bounds, so a new size is used
     * only once imageBounds is null.
     */
    public void setImageSize(int imageWidth,int imageHeight){
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
    }
    /**
     * Makes a copy of the centre line shifted sideways by offset, clips it to the image, strokes
     * it and returns it. The caller uses the result as a band edge.
     */
    private RectF drawEdgeLine(float offset, Canvas canvas) {
        RectF line = new RectF(cropRect);
        if (Double.compare(rotationAngle, 90) == 0) {
            line.left += offset;
            clampHorizontal(line);
        } else if (Double.compare(rotationAngle, 0) == 0) {
            line.top += offset;
            clampVertical(line);
        } else {
            // Moving a line with angle θ vertically by offset / cos θ shifts it perpendicularly by
            // offset. At 60 degrees an offset of 30 becomes a vertical shift of 60.
            line.top += (float) (offset / Math.cos(Math.toRadians(rotationAngle)));
            clipDiagonal(line);
        }
        // A corner-only line has right = -1, so it is not stroked whenever imageBounds.left is
        // greater than -1.
        if (Float.compare(imageBounds.left, line.right) <= 0) {
            canvas.drawLine(line.left, line.top, line.right, line.bottom, strokePaint);
        }
        return line;
    }
    private RectF drawCropCircle(float size, Canvas canvas) {
        final RectF region = new RectF(cropRect.left - size, cropRect.top - size, cropRect.left + size, cropRect.top + size);
        canvas.drawOval(region, strokePaint);
        return region;
    }

    /**
     * Needs an active region, which exists only after the first draw that follows setImageSize.
     */
    public void setRegionSize(int size){
        bitmapChooseRegion.setStrength(size);
        invalidate();
    }

    public void fadeOverlay(boolean fadeIn) {
        highlighted = fadeIn;
        if (fadeIn) {
            // Both directions take 350 ms with no delay. They differ only in the target alpha, 175
            // for fading in and 0 for fading out.
            animateAlpha(0, 350, false);
        } else {
            animateAlpha(0, 350, true);
        }
    }

    private void animateAlpha(int startDelay, int duration, boolean asIs) {
        // Listeners are removed before cancel so the old animator cannot overwrite overlayAlpha
        // after the new one starts.
        if(fadeAnimator!=null) {
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.cancel();
        }
        // Starting from the current alpha lets a reversal continue from where the mask is. Fading
        // in from 100 runs 100 to 175 over the full 350 ms.
        fadeAnimator = asIs ? ValueAnimator.ofInt(overlayAlpha, 0) : ValueAnimator.ofInt(overlayAlpha, 175);
        fadeAnimator.setStartDelay(startDelay);
        fadeAnimator.setDuration(duration);
        fadeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                overlayAlpha = (Integer) animation.getAnimatedValue();
                BlurImageView.this.invalidate();
            }
        });
        fadeAnimator.start();
    }

    public void hideAfterDelay() {
        fadeOverlay(true);
        // The fade-out starts after 200 ms, before the 350 ms fade-in ends, so the mask shows only
        // briefly and never reaches full opacity.
        handler.sendEmptyMessageDelayed(hideMessageId, 200);
    }

    /**
     * select the stored choose region of the given mode
     */
    private void loadChooseRegion(int mode) {
        BitmapChooseRegion chooseRegion = null;
        if(this.chooseRegionMap != null)
            chooseRegion = chooseRegionMap.get(mode);
        // An unknown mode, or a call made before the map exists, leaves the current region in
        // place.
        if(chooseRegion!=null){
            bitmapChooseRegion=chooseRegion;
        }
    }

    /**
     * initialize the paints
     */
    private void initPaints() {
        // 2 px white outline used for the circle rims and the band edge lines.
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setAntiAlias(true);

        xorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xorPaint.setColor(Color.WHITE);
        xorPaint.setAntiAlias(true);
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        // White fill at alpha 175, painted over everything outside the focus area.
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(175);
        maskPaint.setStyle(Style.FILL);
        bitmapPaint = new Paint();

        // These receive their shaders anew on each draw, radial for the circle and linear for the
        // band.
        leftPaint = new Paint();
        rightPaint = new Paint();
        // software layer on older platforms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Older platforms render this view in a software layer, so the clipPath calls in the
            // mask drawing run in software.
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    private boolean isInsideCorners(float fx, float fy) {
        int predicate = 0;
        for (int i = 0; i < corners.length; i++) {
            if (isBelowLine(fx, fy, corners[i].x, corners[i].y)) {
                // Bit i is set when corner i lies at a smaller y than the line at that corner's x.
                predicate |= 1 << i;
            }
        }
        // 0 or 15 means all four corners lie on the same side, so the line does not cross the
        // image interior.
        return (predicate == 0) ? true : predicate == 15;
    }

    private LinearGradient createGradient(RectF src, RectF crop, boolean isLeft) {
        PointF start = new PointF();
        PointF end = new PointF();
        // A corner-only edge gives its single point, and the other end is the projection onto the
        // opposite edge. If neither or both are marked, the midpoint of src is projected onto
        // crop. The gradient thus runs perpendicular from the outer edge to the inner one.
        if (isMarked(src) && !isMarked(crop)) {
            start.set(src.left, src.top);
            end = mirrorPoint(start, crop);
        } else if (!isMarked(src) && isMarked(crop)) {
            end.set(crop.left, crop.top);
            start = mirrorPoint(end, src);
        } else {
            start.set((src.left + src.right) / 2, (src.top + src.bottom) / 2);
            end = mirrorPoint(start, crop);
        }
        return isLeft ? gradientFactory.linearGradient(start.x, start.y, end.x, end.y) : gradientFactory.linearGradientAlt(start.x, start.y,
                end.x, end.y);
    }

    // projects src onto the line through the edge
    private PointF mirrorPoint(PointF src, RectF edge) {
        float left = edge.left;
        float top = edge.top;
        float right = edge.right;
        float bottom = edge.bottom;
        PointF mirror = new PointF();
        // A vertical edge has no finite slope, so the projection keeps src.y and takes the edge's
        // x.
        if (Float.compare(edge.left, edge.right) == 0) {
            mirror.x = edge.left;
            mirror.y = src.y;
        } else {
            float a1 = 0;
            if (Float.compare(left, right) != 0) {
                a1 = (top - bottom) / (left - right);
            }
            // b1 is found from the average of both endpoints. a2 is the perpendicular slope, and
            // the projection is where the two lines meet. For the edge (0,0)-(10,10) and src
            // (10,0): a1 = 1, b1 = 0, a2 = -1, b2 = 10, giving the point (5,5).
            float b1 = (top + bottom - (left + right) * a1) / 2;
            double a2 = Math.tan(Math.atan(a1) + Math.PI / 2);
            float b2 = (float) (src.y - src.x * a2);
            mirror.x = (float) ((b2 - b1) / (a1 - a2));
            mirror.y = a1 * mirror.x + b1;
        }
        return mirror;
    }

    /**
     * Strokes both rims, masks everything outside the outer circle, then fills the outer disc with
     * a radial gradient. With inner radius 40 and outer radius 100 the gradient receives the ratio
     * 0.4.
     */
    private void drawCircleMask(Canvas canvas, float innerSize, float outerSize){
        drawCropCircle(innerSize, canvas);
        RectF canvasCrOut = drawCropCircle(outerSize, canvas);
        ensurePaths();
        canvas.save();
        circlePath.reset();
        circlePath.addOval(canvasCrOut, Path.Direction.CW);
        canvas.clipPath(circlePath,Region.Op.DIFFERENCE);
        canvas.drawRect(imageBounds,maskPaint);
        canvas.restore();
        // The reset clears any linear shader left on this paint by band mode before the radial one
        // is set.
        leftPaint.reset();
        leftPaint.setStyle(Paint.Style.FILL);
        leftPaint.setShader(gradientFactory.radialGradient(canvasCrOut.centerX(),canvasCrOut.centerY(),this.bitmapChooseRegion.getOuterRadius(),this.bitmapChooseRegion.getInnerRadius()/this.bitmapChooseRegion.getOuterRadius()));
        canvas.drawOval(canvasCrOut,leftPaint);
    }
    private void ensurePaths()
    {
        // All three paths are created together on first use and reused every frame.
        if(circlePath==null)
        {
            circlePath = new android.graphics.Path();
            leftPath = new android.graphics.Path();
            rightPath = new android.graphics.Path();
        }
    }
    /**
     * Builds the closed polygon between two edge lines clipped to the image. Where the edges end
     * on different image sides, it adds an image corner so the outline follows the image border.
     * Corner-only (marked) edges contribute just their start point.
     */
    private void buildBandPath(RectF edgeA,RectF edgeB,android.graphics.Path outPath)
    {
        float gradientBound;
        outPath.reset();
        outPath.moveTo(edgeA.left, edgeA.top);
        //第一個不是點 則連接到 edgeA.right.bottom
        if (!isMarked(edgeA))
        {
            outPath.lineTo(edgeA.right, edgeA.bottom);
        }
        //如果沒有轉動
        if(Double.compare(this.rotationAngle,90)==0||Double.compare(this.rotationAngle,0)==0)
        {
            outPath.lineTo(edgeB.right, edgeB.bottom);
            outPath.lineTo(edgeB.left, edgeB.top);
        }
        else if (Double.compare(Math.tan(Math.toRadians(this.rotationAngle)),0)<0)
        {
            if ((Float.compare(edgeA.right,this.imageBounds.right)<0&&(Float.compare(edgeB.right,this.imageBounds.right)==0||isMarked(edgeB)))||(Float.compare(edgeB.right,this.imageBounds.right)<0&&Float.compare(edgeA.right,this.imageBounds.right)==0)||isMarked(edgeA))
            {
                outPath.lineTo(this.imageBounds.right, this.imageBounds.top);
            }
            if (!isMarked(edgeB))
            {
                outPath.lineTo(edgeB.right, edgeB.bottom);
            }
            outPath.lineTo(edgeB.left, edgeB.top);
            gradientBound = this.imageBounds.left;
            if ((Float.compare(edgeB.left,gradientBound)>0&&Float.compare(edgeA.left,gradientBound)==0)||isMarked(edgeA)||(Float.compare(edgeA.left,gradientBound)>0&&Float.compare(edgeB.left,gradientBound)==0)||isMarked(edgeB))
            {
                outPath.lineTo(this.imageBounds.left, this.imageBounds.bottom);
            }
            else
            {
                outPath.close();
            }
        }
        else
        {
            if ((Float.compare(edgeA.right, this.imageBounds.left)>0&&Float.compare(edgeB.right, this.imageBounds.left)==0)||isMarked(edgeB)||(Float.compare(edgeB.right, this.imageBounds.left)>0&&Float.compare(edgeA.right, this.imageBounds.left)==0)||isMarked(edgeA))
            {
                outPath.lineTo(this.imageBounds.left, this.imageBounds.top);
            }
            if (!isMarked(edgeB))
            {
                outPath.lineTo(edgeB.right, edgeB.bottom);
            }
            outPath.lineTo(edgeB.left, edgeB.top);
            gradientBound = this.imageBounds.right;
            if ((Float.compare(edgeB.left,gradientBound)<0&&Float.compare(edgeA.left, gradientBound)==0)||(Float.compare(edgeA.left,gradientBound)<0&&Float.compare(edgeB.left, gradientBound)==0))
            {
                outPath.lineTo(this.imageBounds.right, this.imageBounds.bottom);
            }
            else
            {
                outPath.close();
            }
        }
        outPath.close();
    }
    /**
     * Strokes four lines parallel to the centre line at ±cShort and ±cLong. The space between the
     * outer lines is left unmasked, and only the two strips between an inner and an outer line get
     * gradients, so the middle strip stays open.
     */
    private void drawBandMask(Canvas canvas,float cShort,float cLong){
        ensurePaths();
        RectF outBoundrect = drawEdgeLine(-cLong, canvas);
        RectF innerUpperRect = drawEdgeLine(-cShort, canvas);
        RectF innerLowerRect = drawEdgeLine(cShort, canvas);
        RectF outBoundlowerrect = drawEdgeLine(cLong, canvas);

        buildBandPath(outBoundrect, outBoundlowerrect, circlePath);

        buildBandPath(outBoundrect, innerUpperRect, leftPath);

        buildBandPath(innerLowerRect, outBoundlowerrect, rightPath);
        canvas.save();
        canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
        canvas.drawRect(imageBounds, maskPaint);
        canvas.restore();
        leftPaint.setShader(createGradient(outBoundrect, innerUpperRect, true));
        rightPaint.setShader(createGradient(outBoundlowerrect, innerLowerRect, false));
        canvas.drawPath(leftPath, leftPaint);
        canvas.drawPath(rightPath, rightPaint);
    }

    /**
     * Vertical lines map to 90. Otherwise atan of the slope gives (-90, 90), so (0,0) to (100,100)
     * gives 45.
     */
    private double angleBetween(final float x1, final float y1, final float x2, final float y2) {
        if (Float.compare(x1, x2) == 0) {
            return 90;
        }
        return Math.toDegrees(Math.atan((double) (y2 - y1) / (x2 - x1)));
    }


    private boolean isMarked(RectF rect)
    {
        // Right and bottom both -1 is the sentinel that intersectEdge writes for an edge reduced
        // to a corner point.
        return Float.compare(rect.right,-1)==0&& Float.compare(rect.bottom,-1)==0;
    }
    private double normalizeAngle(Double angle) {
        // Wraps into (-90, 90]: -95 becomes 85, 100 becomes -80, and -90 becomes 90.
        if (Double.compare(angle, -90) <= 0) {
            return 180 + angle;
        } else if (Double.compare(angle, 90) > 0) {
            return angle - 180;
        }
        return angle;
    }
    /**
     * fix the diagonal line edge
     */
    private void clipDiagonal(RectF crop) {
        // The line is y = ax·x + ay through the current start point. Border hits are written as
        // the start (edgeCount 2) and then the end (edgeCount 1), and flag turns false once the
        // end is written. With bounds (0,0,100,100), a 45 degree angle and the point (50,30): ay =
        // -20, the right border gives the start (100,80), the bottom gives x = 120 which misses,
        // the left gives y = -20 which misses, and the top gives the end (20,0).
        final float ax = (float) Math.tan(Math.toRadians(rotationAngle));
        final float ay = crop.top - crop.left * ax;
        boolean flag = true;
        int edgeCount = 1;
        if (Double.compare(ax, 0) > 0) {
            float cy = ax * imageBounds.right + ay;
            if (Float.compare(cy, imageBounds.top) >= 0 && Float.compare(cy, imageBounds.bottom) <= 0) {
                flag = setEdgePoint(crop, imageBounds.right, cy, 2);
            } else {
                flag = true;
                edgeCount = 2;
            }
        } else {
            float cy = ax * imageBounds.left + ay;
            if (Float.compare(cy, imageBounds.top) >= 0 && Float.compare(cy, imageBounds.bottom) <= 0) {
                flag = setEdgePoint(crop, imageBounds.left, cy, 2);
            } else {
                flag = true;
                edgeCount = 2;
            }
        }
        float cx1 = (imageBounds.bottom - ay) / ax;
        if (flag)
            if (Float.compare(imageBounds.left, cx1) <= 0 && Float.compare(imageBounds.right, cx1) >= 0) {
                flag = setEdgePoint(crop, cx1, imageBounds.bottom, edgeCount);
                edgeCount--;
            }
        if (Double.compare(ax, 0) < 0) {
            float cy2 = ax * imageBounds.right + ay;
            if (flag && Float.compare(cy2, imageBounds.top) >= 0 && Float.compare(cy2, imageBounds.bottom) <= 0) {
                flag = setEdgePoint(crop, imageBounds.right, cy2, edgeCount);
                edgeCount--;
            }
        } else {
            float cy2 = ax * imageBounds.left + ay;
            if (flag && Float.compare(cy2, imageBounds.top) >= 0 && Float.compare(cy2, imageBounds.bottom) <= 0) {
                flag = setEdgePoint(crop, imageBounds.left, cy2, edgeCount);
                edgeCount--;
            }
        }
        float cx2 = (imageBounds.top - ay) / ax;
        if (flag) {
            if (Float.compare(imageBounds.left, cx2) <= 0 && Float.compare(imageBounds.right, cx2) >= 0) {
                flag = setEdgePoint(crop, cx2, imageBounds.top, edgeCount);
                edgeCount--;
            }
        }
        if (flag) {
            // If fewer than two border points were found and the line misses the image interior,
            // it is snapped to the nearest corner. Otherwise any missing start is placed on the
            // line at y = -1 and the end at x = -1.
            if (!intersectEdge(ax, ay, crop)) {
                if (edgeCount == 2) {
                    crop.top = -1;
                    crop.left = (crop.top - ay) / ax;
                }
                crop.right = -1;
                crop.bottom = crop.right * ax + ay;
            } else {
                return;
            }
        }
    }
    private boolean isBelowLine(float fx, float fy, float x, float y) {
        // A strict comparison, so a corner lying exactly on the line counts as not below it.
        return y < fx * x + fy;
    }

    /**
     * Snaps the line to its nearest corner and marks it only when the line misses the image
     * interior. It returns whether that happened.
     */
    private boolean intersectEdge(float fx, float fy, RectF crop) {
        if (isInsideCorners(fx, fy)) {
            PointF cornerPoint = nearestCorner(fx, fy);
            crop.left = cornerPoint.x;
            crop.top = cornerPoint.y;
            crop.right = -1;
            crop.bottom = -1;
            return true;
        }
        return false;
    }

    private boolean setEdgePoint(RectF crop, float x, float y, int edgeCount) {
        // edgeCount 2 writes the start and returns true so the search goes on. 1 writes the end
        // and returns false to stop. Any other value writes nothing.
        if (edgeCount < 1) {
            return false;
        }
        switch (edgeCount) {
            case 1:
                crop.right = x;
                crop.bottom = y;
                return false;
            case 2:
                crop.left = x;
                crop.top = y;
                return true;
            default:
                return false;
        }
    }
    /**
     * clamp the x of a vertical line into the image bounds
     */
    private void clampHorizontal(RectF crop) {
        if (Float.compare(crop.left, imageBounds.left) < 0) {
            crop.left = imageBounds.left;
        } else if (Float.compare(crop.left, imageBounds.right) > 0) {
            crop.left = imageBounds.right;
        }
        // Used when the angle is exactly 90. The line becomes a segment spanning the full image
        // height at the clamped x.
        crop.right = crop.left;
        crop.top = imageBounds.top;
        crop.bottom = imageBounds.bottom;
    }
    /**
     * clamp the y of a horizontal line into the image bounds
     */
    private void clampVertical(RectF crop) {
        if (Float.compare(crop.top, imageBounds.top) < 0) {
            crop.top = imageBounds.top;
        } else if (Float.compare(crop.top, imageBounds.bottom) > 0) {
            crop.top = imageBounds.bottom;
        }
        // Used when the angle is exactly 0. The line becomes a segment spanning the full image
        // width at the clamped y.
        crop.bottom = crop.top;
        crop.left = imageBounds.left;
        crop.right = imageBounds.right;
    }
    private BitmapChooseRegion createChooseRegion(int mode,int imageWidth,int imageHeight){
        BitmapChooseRegion bitmapChooseRegion = null;
        // Any mode other than the three constants yields null.
        switch (mode){
            case modeCircle:
                bitmapChooseRegion = BitmapChooseRegion.createCentered(imageWidth,imageHeight);
                break;
            case modeHorizontal:
                bitmapChooseRegion = BitmapChooseRegion.createHorizontal(imageWidth,imageHeight);
                break;
            case modeVertical:
                bitmapChooseRegion = BitmapChooseRegion.createVertical(imageWidth,imageHeight);
                break;
        }
        return bitmapChooseRegion;
    }

    /**
     * The midpoint of the clipped centre line is the pivot that rotateByGesture turns around.
     */
    private void updateCenter() {
        cropCenter.x = (cropRect.left + cropRect.right) / 2;
        cropCenter.y = (cropRect.top + cropRect.bottom) / 2;
    }
    /**
     * Null before the first draw after setImageSize, and again after release.
     */
    public BitmapChooseRegion getBitmapChooseRegion(){
        return this.bitmapChooseRegion;
    }
    public void setTouchState(boolean state){
        // Fades the mask in for true and out for false without calling the listener.
        fadeOverlay(state);
    }
    public void setUpageImageListner(OnImageTouchListener onImageTouchListener){
        // Replaces any earlier listener. Passing null turns off all callbacks.
        imageListener = onImageTouchListener;
    }
}
