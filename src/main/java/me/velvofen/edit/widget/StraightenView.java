/*
 * Shows a bitmap that the user straightens by dragging a round handle along one edge of the
 * displayed image rectangle. The drag position maps linearly to an angle of about -30 to 30
 * degrees. setBitmap and onLayout both call computeLayout, which scales the source to fit once
 * both the view size and the bitmap size are known, then fixes cropRect and the handle. Touch
 * moves go through grabHandle and snapAngle into setAngle, which derives a cover zoom. onDraw
 * rebuilds drawMatrix from the angle and that zoom on every frame and fades a grid in while
 * dragging. applyOperation folds rotate and mirror steps through RotateHistory and moves the
 * handle to the matching edge.
 */
package me.velvofen.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsator.sdk.util.ImageHelper;

import me.velvofen.edit.editor.RotateHistory;
import me.velvofen.util.BitmapUtils;

public class StraightenView extends View {

    /**
     * Runs from 0 to 1 and is driven by fadeInGrid and fadeOutGrid; onDraw multiplies it by 60 to
     * get the line alpha.
     */
    private float gridAlpha = 0.0F; // grid fade in animation

    private Paint paint;
    /**
     * MOVE holds from an accepted ACTION_DOWN on the handle until ACTION_UP or ACTION_CANCEL.
     */
    private Mode mode = Mode.NONE;

    /**
     * One animator is shared by both fades; starting either fade cancels a running one, so the two
     * never write gridAlpha at the same time.
     */
    private ValueAnimator animator;

    public enum Mode {
        NONE, MOVE // MOVE: pan on one axis
    }

    /**
     * onAngleChangeStart gets the angle at grab time, onAngleSnapped gets each accepted move, and
     * onAngleChangeEnd fires on release.
     */
    public interface OnAngleChangeListener {
        void onAngleChangeStart(float angle);
        void onAngleSnapped(float angle);
        void onAngleChangeEnd();
    }
    
    /**
     * A scaled copy built by computeLayout from sourceBitmap; it is the only bitmap onDraw paints.
     */
    private Bitmap scaledBitmap;
    private Bitmap sourceBitmap;

    /**
     * Used to move the bitmap centre to the origin before it is scaled and rotated in onDraw.
     */
    private float bitmapHalfWidth = 0f; // scaled image halfWidth
    private float bitmapHalfHeight = 0f; // scaled image halfHeight
    private float angle = 0f; // rotation angle
    /**
     * Set by setAngle so that the rotated image still covers its unrotated rectangle; it is 1 at
     * angle 0.
     */
    private float scale = 1f; // scale to remove corners
    private Matrix drawMatrix;
    private OnAngleChangeListener angleListener;

    /**
     * Centred in the view with the scaled bitmap's size; it bounds the handle track and clips the
     * grid.
     */
    private android.graphics.Rect cropRect = new Rect(); // displayed bitmap rectangle
    /**
     * -1 means no bitmap is set, and computeLayout waits on it; after layout these hold the scaled
     * size.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;
    private int viewHeight = -1;
    private int viewWidth = -1; // bounds
    private boolean ready = false;

    /**
     * Handle centre: x follows the drag at 0 or 180 degrees, y follows it at 90 or 270.
     */
    private float handleX = 0F;
    private float handleY = 0F;
    /**
     * Handle radius, 10 dp converted to pixels; it also serves as the inset of the track and the
     * margin of the fit.
     */
    private int handleRadius = 0;

    private RotateHistory angleHelper;

    /**
     * Net rotation from RotateHistory; it picks whether the drag runs horizontally or vertically.
     */
    private int rotationDegree = 0; // 0,90,180,270
    private boolean mirrored = false;

    /**
     * Ends of the thick line drawn along the edge the handle rides on.
     */
    private Point startPoint;
    private Point endPoint;

    public StraightenView(Context context) {
        super(context);
        this.initView();
    }

    public StraightenView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.initView();
    }

    /**
     * Accepts a touch only if its coordinate on the active axis lies inside cropRect, inset by
     * handleRadius at both ends. When it does, the handle moves to that coordinate. The other
     * coordinate is ignored, so the handle stays on its edge. The inset keeps the whole circle
     * inside the rectangle and bounds the angle that snapAngle can produce.
     */
    private boolean grabHandle(float x, float y) {
        if (this.rotationDegree % 180 == 0) {
            if (x > (float) this.cropRect.left + this.handleRadius && x < (float) this.cropRect.right - this.handleRadius) {
                this.handleX = x;

                return true;
            }
        } else if (y > (float) this.cropRect.top + this.handleRadius && y < (float) this.cropRect.bottom - this.handleRadius) {
            this.handleY = y;

            return true;
        }

        return false;
    }

    /**
     * Maps the handle's offset from the centre of cropRect to degrees, at 60 degrees per usable
     * track length (the side minus two radii). Example: with width 620 and radius 10 the rate is
     * 0.1 degree per pixel, so a handle 150 px right of centre gives 15 degrees.
     */
    private void snapAngle() {
        float cropCenter;
        float angleRatio;
        if (this.rotationDegree % 180 == 0) {
            cropCenter = (float) (this.cropRect.left + this.cropRect.width() / 2);
            angleRatio = 60.0F / (float) (this.cropRect.width() - this.handleRadius * 2);
            cropCenter = (this.handleX - cropCenter) * angleRatio;
        } else {
            cropCenter = (float) (this.cropRect.top + this.cropRect.height() / 2);
            angleRatio = 60.0F / (float) (this.cropRect.height() - this.handleRadius * 2);
            cropCenter = (this.handleY - cropCenter) * angleRatio;
        }

        // Values within half a degree of either end are pinned to exactly 30 or -30, so the
        // extremes can be reached despite the inset.
        if (Math.abs(30.0D - (double) cropCenter) < 0.5D) {
            cropCenter = 30.0F;
        } else if (Math.abs(-30.0D - (double) cropCenter) < 0.5D) {
            cropCenter = -30.0F;
        }

        // setAngle also recomputes scale and redraws; the listener then receives the stored angle.
        this.setAngle((double)cropCenter);
        if (this.angleListener != null) {
            this.angleListener.onAngleSnapped(this.angle);
        }
    }

    /**
     * Shared by both constructors, so views built from code or from XML get the same paint, handle
     * size and touch handling.
     */
    private void initView() {
        this.paint = new Paint();
        this.handleRadius = ImageHelper.dpToPx(this.getContext(), 10.0F);
        this.angleHelper = new RotateHistory();
        this.cropRect = new Rect();
        this.setOnTouchListener(touchListener);
        this.startPoint = new Point();
        this.endPoint = new Point();
    }

    /**
     * Always returns true, so the view keeps receiving the MOVE and UP events of a gesture after
     * its DOWN.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The hit box reaches two radii from the handle centre on each side, twice the
                    // drawn radius, which makes the small circle easier to grab.
                    RectF handleRectF = new RectF(
                            handleX - handleRadius * 2,
                            handleY - handleRadius * 2,
                            handleX + handleRadius * 2,
                            handleY + handleRadius * 2);
                    // check if user clicks on handle
                    if (Mode.NONE.equals(getMode()) && handleRectF.contains(x, event.getY())) {
                        // grabHandle also refuses touches within one radius of either track end,
                        // so a touch there starts no drag.
                        if (grabHandle(x, y)) {
                            fadeInGrid();
                            setModes(Mode.MOVE);
                            if (angleListener != null) {
                                angleListener.onAngleChangeStart(angle);
                            }
                            invalidate();
                        }
                    }
                    break;
                // Cancel is handled like up, so the grid fades out and listeners hear the end even
                // when a parent takes over the gesture.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Mode.MOVE.equals(getMode())) {
                        fadeOutGrid();
                        setModes(Mode.NONE);
                        if (angleListener != null) {
                            angleListener.onAngleChangeEnd();
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves outside the inset track are ignored, and the handle and angle keep
                    // their last accepted values.
                    if (Mode.MOVE.equals(getMode())) {
                        if (grabHandle(x, y)) {
                            snapAngle();
                        }
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Runs once, and only after both a layout pass and setBitmap have happened; ready blocks
     * reruns until reset().
     */
    private void computeLayout() {
        if(!ready && hasLayout && bitmapWidth != -1) {
            // The fit leaves one handle radius of margin on each side. Example: a 1080x1920 view
            // with radius 30 and a 4000x3000 bitmap gives scaleW 0.255 and scaleH 0.62, so 0.255
            // is used.
            float scaleW = ((float) viewWidth - (float) handleRadius * 2) * 1.0f / (float)bitmapWidth;
            float scaleH = ((float) viewHeight - (float) handleRadius * 2) * 1.0f / (float)bitmapHeight;
            float scale = Math.min(scaleW, scaleH);
            scaledBitmap = BitmapUtils.scaleBitmap(sourceBitmap, scale);
            // From here on, bitmapWidth and bitmapHeight hold the scaled size, which setAngle and
            // computeFitScale read.
            bitmapWidth = scaledBitmap.getWidth();
            bitmapHeight = scaledBitmap.getHeight();
            this.cropRect.set((this.viewWidth - this.bitmapWidth) / 2, (this.viewHeight - this.bitmapHeight) / 2, (this.viewWidth - this.bitmapWidth) / 2 + this.bitmapWidth, (this.viewHeight - this.bitmapHeight) / 2 + this.bitmapHeight);
            this.bitmapHalfWidth = (float) (this.bitmapWidth / 2);
            this.bitmapHalfHeight = (float) (this.bitmapHeight / 2);
            // The handle starts centred on the bottom edge, which matches angle 0 and rotation 0.
            this.handleX = (float) (this.cropRect.left + this.cropRect.width() / 2);
            this.handleY = this.cropRect.bottom;
            this.startPoint.set(this.cropRect.left, this.cropRect.bottom);
            this.endPoint.set(this.cropRect.right, this.cropRect.bottom);
            this.ready = true;
            this.invalidate();
        }
    }

    /**
     * Fits the bitmap's aspect into the box first, then tries a 90-degree swapped fit. It returns
     * the larger of fitWidth/virtualHeight and fitHeight/virtualWidth if the swapped box stays
     * within bounds, and the smaller otherwise. Example: a 400x300 bitmap in an 800x600 box gives
     * ratios 1.333 and 0.75; 800 times 1.333 exceeds 600, so the result is 0.75.
     */
    public float computeFitScale(int fitWidth, int fitHeight) {
        int virtualWidth = Math.round(this.bitmapWidth * fitHeight / this.bitmapHeight);
        int virtualHeight = Math.round(this.bitmapHeight * fitWidth / this.bitmapWidth);
        if (this.bitmapHeight >= this.bitmapWidth ? virtualWidth <= fitWidth : virtualHeight > fitHeight) {
            virtualHeight = fitHeight;
        } else {
            virtualWidth = fitWidth;
        }

        float virtualWidth1 = (float) fitWidth;
        float virtualHeight1 = (float) fitHeight;
        float ratioA = (float) fitWidth * 1.0F / (float) virtualHeight;
        float ratioB = (float) fitHeight * 1.0F / (float) virtualWidth;
        float scale = Math.max(ratioA, ratioB);
        return (float) virtualHeight * scale <= virtualWidth1 && (float) virtualWidth * scale <= virtualHeight1 ? scale : Math.min(ratioA, ratioB);
    }

    /**
     * l0 is the bitmap diagonal and arc1 is the angle whose tangent is the short side over the
     * long side. sin(|angle| + arc1) * l0 is the rotated extent across the short axis, and
     * dividing it by the short side gives scale. Example: for 400x300, l0 is 500 and arc1 is 36.87
     * degrees; angle 0 gives 300/300 = 1, and angle 10 gives about 365/300 = 1.22.
     */
    public void setAngle(double angle) {
        double l0 = Math.sqrt(Math.pow((double) this.bitmapHeight, 2.0D) + Math.pow((double) this.bitmapWidth, 2.0D));
        double s;
        if (this.bitmapHeight > this.bitmapWidth) {
            s = (double) this.bitmapWidth * 1.0D / (double) this.bitmapHeight;
        } else {
            s = (double) this.bitmapHeight * 1.0D / (double) this.bitmapWidth;
        }

        double arc1 = Math.atan(s);
        double arc2 = Math.toRadians(Math.abs(angle));
        double l1;
        if (this.bitmapHeight > this.bitmapWidth) {
            l1 = Math.sin(arc2 + arc1) * l0;
            this.scale = (float) l1 / this.bitmapWidth;
            this.angle = (float) angle;
        } else {
            l1 = Math.sin(arc2 + arc1) * l0;
            this.scale = (float) l1 / this.bitmapHeight;
            this.angle = (float) angle * -1.0F;
        }

        // The stored angle keeps the caller's sign; onDraw negates it when it rotates, and
        // getCurAngle reports it unchanged.
        this.angle = (float) angle;
        this.invalidate();
    }

    /**
     * Clears straightening to zero, records the operation in RotateHistory and reduces the history
     * to a net degree and mirror flag. The handle, centred on its edge, and the track line then
     * move to the bottom edge for 0, right for 90, top for 180 and left for 270.
     */
    public void applyOperation(int resourceId) {
        this.setAngle(0.0D);
        this.angleHelper.addOperation(resourceId);
        this.angleHelper.simplify();
        RotateHistory.RotateData rotateData = this.angleHelper.mergeOperations();
        this.rotationDegree = rotateData.degrees;
        this.mirrored = rotateData.mirror;
        // Any other degree value leaves the handle and the line where they were.
        switch (this.rotationDegree) {
            case 0:
                this.handleX = (float) (this.cropRect.left + this.cropRect.width() / 2);
                this.handleY = this.cropRect.bottom;
                this.startPoint.set(this.cropRect.left, this.cropRect.bottom);
                this.endPoint.set(this.cropRect.right, this.cropRect.bottom);
                break;
            case 90:
                this.handleY = (float) (this.cropRect.top + this.cropRect.height() / 2);
                this.handleX = this.cropRect.right;
                this.startPoint.set(this.cropRect.right, this.cropRect.top);
                this.endPoint.set(this.cropRect.right, this.cropRect.bottom);
                break;
            case 180:
                this.handleX = (float) (this.cropRect.left + this.cropRect.width() / 2);
                this.handleY = this.cropRect.top;
                this.startPoint.set(this.cropRect.left, this.cropRect.top);
                this.endPoint.set(this.cropRect.right, this.cropRect.top);
                break;
            case 270:
                this.handleY = (float) (this.cropRect.top + this.cropRect.height() / 2);
                this.handleX = this.cropRect.left;
                this.startPoint.set(this.cropRect.left, this.cropRect.top);
                this.endPoint.set(this.cropRect.left, this.cropRect.bottom);
        }

        this.invalidate();
    }

    public boolean isMirrored() {
        return this.mirrored;
    }

    /**
     * Animates from the current gridAlpha rather than from 1, so a release during a fade-in fades
     * out smoothly. Each frame invalidates so that onDraw picks up the new alpha.
     */
    public void fadeOutGrid() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }

        this.animator = ValueAnimator.ofFloat(new float[]{this.gridAlpha, 0.0F});
        this.animator.setStartDelay(0L);
        this.animator.setDuration(500L);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                StraightenView.this.gridAlpha = (Float) animation.getAnimatedValue();
                StraightenView.this.invalidate();
            }
        });
        this.animator.start();
    }

    /**
     * Mirrors fadeOutGrid, heading to 1 from whatever alpha is current.
     */
    public void fadeInGrid() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }

        this.animator = ValueAnimator.ofFloat(new float[]{this.gridAlpha, 1.0F});
        this.animator.setStartDelay(0L);
        this.animator.setDuration(500L);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                StraightenView.this.gridAlpha = (Float) animation.getAnimatedValue();
                StraightenView.this.invalidate();
            }
        });
        this.animator.start();
    }

    /**
     * cropRect, the handle position and hasLayout stay as they are, so a later setBitmap can
     * rebuild the layout straight away from the previous view size.
     */
    public void reset() {
        // The scaled copy is recycled only when it is a distinct object from sourceBitmap, which
        // this view leaves unrecycled.
        if (scaledBitmap != null && !scaledBitmap.equals(sourceBitmap)) {
            scaledBitmap.recycle();
        }
        scaledBitmap = null;
        sourceBitmap = null;
        this.drawMatrix = null;
        this.angle = 0.0F;
        this.scale = 1.0F;
        this.ready = false;
        this.bitmapWidth = -1;
        this.bitmapHeight = -1;
        this.angleHelper.clear();
        this.rotationDegree = 0;
        this.mirrored = false;
    }

    public float getCurAngle() {
        return this.angle;
    }

    public int getCurDegree() {
        return this.rotationDegree;
    }

    public float getCurScale() {
        return this.scale;
    }

    public Mode getMode() {
        return this.mode;
    }

    protected void onDraw(Canvas canvas) {
        // ready can only be true after setBitmap has created drawMatrix, and reset() clears both
        // together.
        if (scaledBitmap == null || !ready) {
            return;
        }

        // Matrix steps apply in this order: move the bitmap centre to the origin, scale by the
        // cover zoom, rotate by minus angle, then move to the view centre, where cropRect is also
        // centred.
        this.drawMatrix.setTranslate(this.bitmapHalfWidth * -1.0F, this.bitmapHalfHeight * -1.0F);
        this.drawMatrix.postScale(this.scale, this.scale);
        this.drawMatrix.postRotate(this.angle * -1.0F);
        this.drawMatrix.postTranslate((float) (this.viewWidth / 2), (float) (this.viewHeight / 2));
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        canvas.drawBitmap(scaledBitmap, this.drawMatrix, this.paint);
        this.paint.setFilterBitmap(false);
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(3.0F);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The grid shows during a drag and also while a fade-out still has alpha above zero.
        if (this.mode == Mode.MOVE || this.gridAlpha > 0.0F) {
            canvas.save();
            canvas.clipRect(this.cropRect);
            // The longer view side is split into twelve steps, and the leftover is split into
            // margins. Example: 1080x1920 gives spacing 160 and extraWidth -420, so lines start
            // off screen and clipRect keeps only those inside cropRect.
            int spacing = Math.max(this.viewHeight, this.viewWidth) / 12;
            float extraWidth = ((float) this.viewWidth - (float) spacing * 12) / 2f;
            float extraHeight = ((float) this.viewHeight - (float) spacing * 12) / 2f;

            for (int i = 1; i < 13; ++i) {
                int alpha = (int) (this.gridAlpha * 60f);
                // On the first frames of a fade-in the alpha is still 0, so a drag shows the grid
                // at 60 right away.
                if (alpha == 0 && this.mode == Mode.MOVE) {
                    alpha = 60;
                }
                this.paint.setAlpha(alpha);
                float distance = (float) (i * spacing);
                canvas.drawLine(distance + extraWidth, extraHeight, distance + extraWidth, (float) this.viewHeight - extraHeight, this.paint);
                canvas.drawLine(extraWidth, distance + extraHeight, (float) this.viewWidth - extraWidth, distance + extraHeight, this.paint);
            }

            canvas.restore();
        }

        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0F);
        canvas.drawRect(this.cropRect, this.paint);
        this.paint.setStrokeWidth(5.0F);
        // The thicker line marks the track the handle slides along.
        canvas.drawLine((float) this.startPoint.x, (float) this.startPoint.y, (float) this.endPoint.x, (float) this.endPoint.y, this.paint);
        this.paint.reset();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setColor(-1);
        // The handle is drawn as a filled outer circle, a smaller inner disc in a second colour
        // and a stroke ring around that disc.
        canvas.drawCircle(this.handleX, this.handleY, (float) this.handleRadius, this.paint);
        this.paint.setColor(-12288);
        canvas.drawCircle(this.handleX, this.handleY, (float) this.handleRadius * 0.8F, this.paint);
        this.paint.reset();
        this.paint.setColor(-16777216);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0F);
        this.paint.setAntiAlias(true);
        canvas.drawCircle(this.handleX, this.handleY, (float) this.handleRadius * 0.8F, this.paint);
    }

    private boolean hasLayout = false;

    /**
     * Records the size on every pass, but because ready blocks reruns, later size changes do not
     * rescale the bitmap.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewHeight = bottom - top;
        viewWidth = right - left;
        hasLayout = true;
        computeLayout();
    }

    public void setModes(Mode mode) {
        this.mode = mode;
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        this.angleListener = listener;
    }

    /**
     * The source size is kept here first for computeLayout's fit, which replaces it with the
     * scaled size. If no layout has happened yet, computeLayout waits for onLayout. drawMatrix is
     * created once and reused on later calls.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        if (this.drawMatrix == null) {
            this.drawMatrix = new Matrix();
        }
        computeLayout();
        invalidate();
    }
}
