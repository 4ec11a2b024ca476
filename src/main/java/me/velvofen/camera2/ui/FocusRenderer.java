/*
 * Draws a tap-to-focus overlay: an outer focus ring, an inner exposure ring, a pin and two text
 * labels, and lets the user drag either ring. The focus-state callbacks drive the state field and
 * a radius animation on the outer ring. When an autofocus run ends, resetTask is posted; it hides
 * the overlay and moves both points back to the center. Touches choose a drag target on
 * ACTION_DOWN, move that point on ACTION_MOVE and report both points to the FocusMoveListener on
 * ACTION_UP. Every change of a point is followed by updateBounds and layoutLabels, so the hit
 * rectangles and label positions stay in step with the points.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;

import me.velvofen.R;

public class FocusRenderer extends OverlayElement implements FocusStateListener {

    public interface FocusCallback {
        public void onFocusBegin(int x, int y);

        public void onFocusEnd();
    }

    public interface FocusMoveListener {
        public void onFocusMoved(int focusX, int focusY, int exposeX, int exposeY);
    }

    public interface FocusTouchListener {
        public void onTouchStart();

        public void onTouchMove(int x, int y);
    }

    /**
     * Animation whose only effect is writing currentRadius. AnticipateOvershootInterpolator first
     * dips below the start radius and then overshoots the end radius before settling. setFillAfter
     * keeps the final radius once the run is over.
     */
    private class RadiusAnimation extends Animation {
        private float startRadius = 1.0f;
        private float endRadius = 1.0f;

        public RadiusAnimation() {
            super();
            setFillAfter(true);
            setInterpolator(new AnticipateOvershootInterpolator());
        }

        public void setRange(final float startRadius, final float endRadius) {
            this.startRadius = startRadius;
            this.endRadius = endRadius;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            // With start 20 and end 40, an interpolated time of 0.5 gives 30 and an overshoot of
            // 1.1 gives 42; the cast truncates toward zero.
            currentRadius = (int) (startRadius + (endRadius - startRadius) * interpolatedTime);
        }
    }

    /**
     * Hides the overlay, returns both points to the center saved by layout, then rebuilds bounds
     * and labels. Setting or dragging a point removes any pending run of this task, so an old
     * reset cannot undo the new position.
     */
    private class ResetFocusTask implements Runnable {
        @Override
        public void run() {
            setVisible(false);
            focusX = centerX;
            focusY = centerY;
            exposeX = centerX;
            exposeY = centerY;
            state = STATE_INACTIVE;
            updateBounds();
            layoutLabels();
        }
    }

    /**
     * Attached only for autofocus runs. It schedules resetTask 200 ms after the ring animation
     * ends. When the end comes from Animation.cancel inside cancelFocus, cancelling is true and no
     * reset is queued.
     */
    private class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(final Animation animation) {
            if (!cancelling) {
                overlay.postDelayed(resetTask, 200);
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationStart(final Animation animation) {
        }

    }

    public FocusRenderer(final Context context) {
        super();
        init(context);
    }

    private Point exposePoint;
    private int innerOffset;

    /**
     * Only its active flag and its listener are used here; while it is active, isVisible stays
     * true.
     */
    private PieProgress pieProgress;
    /**
     * Starts from the current radius, so a success or fail that arrives mid-animation continues
     * from where the ring is instead of jumping back.
     */
    private void animateFocusCircle(long duration, boolean autoFocus, float endRadius) {
        startScaleAnimation(duration, autoFocus, currentRadius, endRadius);
    }

    /**
     * True only inside cancelFocus, around the animation cancel; AnimationEndListener reads it.
     */
    private volatile boolean cancelling;

    private Animation.AnimationListener animationEndListener = new AnimationEndListener();

    private RadiusAnimation scaleAnimation = new RadiusAnimation();

    /**
     * Reuses the single scaleAnimation, and reset clears its previous run first. Non-autofocus
     * runs set the listener to null, which also drops a listener left over from an earlier
     * autofocus run.
     */
    private void startScaleAnimation(long duration, boolean autoFocus, float startRadius, float endRadius){
        setVisible(true);
        scaleAnimation.reset();
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRange(startRadius, endRadius);
        scaleAnimation.setAnimationListener(autoFocus ? animationEndListener : null);
        overlay.startAnimation(scaleAnimation);
    }

    private Runnable resetTask = new ResetFocusTask();
    private int startRadius;
    private int currentRadius;
    private int centerX;
    private int centerY;
    /**
     * outerSize, innerSize and pinSize are half-widths around a point. The overlay starts hidden,
     * and the ring starts at its small starting radius.
     */
    private void init(final Context context) {
        setVisible(false);
        final Resources resources = context.getResources();
        focusOutDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.camera_focus_out);
        focusInDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.camera_focus_in);
        pinDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.camera_pin);
        startRadius = resources.getDimensionPixelSize(R.dimen.focus_circle_out_size_start_amin);
        currentRadius = resources.getDimensionPixelSize(R.dimen.focus_circle_out_size_start_amin);
        outerSize = resources.getDimensionPixelSize(R.dimen.focus_circle_out_size);
        innerSize = resources.getDimensionPixelSize(R.dimen.focus_circle_in_size);
        pinSize = resources.getDimensionPixelSize(R.dimen.focus_circle_pin_size);

        labelOffset = resources.getDimensionPixelSize(R.dimen.focus_label_offset);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        outerBounds = new RectF();
        innerBounds = new RectF();

        focusPoint = new Point();
        exposePoint = new Point();
        innerOffset = resources.getDimensionPixelSize(R.dimen.focus_inner_offset);

        state = STATE_INACTIVE;
        suppressed = false;

        touchSlopSq = ViewConfiguration.get(context).getScaledTouchSlop();
        touchSlopSq = touchSlopSq * touchSlopSq;
        touchDownPoint = new Point();

        focusLabel = new TextDrawable(resources);
        focusLabel.setBold(false);
        focusLabel.setColor(Color.YELLOW);
        focusLabel.setTextSize(10);
        focusLabel.setText(resources.getString(R.string.camera_focusrenderer_focus_label));

        exposeLabel = new TextDrawable(resources);
        exposeLabel.setBold(false);
        exposeLabel.setColor(Color.YELLOW);
        exposeLabel.setTextSize(10);
        exposeLabel.setText(resources.getString(R.string.camera_focusrenderer_expose_label));

        pieProgress = new PieProgress(context);

        dragTarget = 0;
    }

    private boolean isInside(final RectF bounds, final float x, final float y) {
        return bounds.contains(x, y);
    }

    private boolean suppressed;

    /**
     * Sets visibility to fadeout and posts a message to handler. With false the overlay is hidden
     * and FocusCallback.onFocusEnd follows; with true it stays shown and onFocusBegin follows with
     * the current focus point. The callback runs on a later pass of the handler's looper, not
     * inside the caller.
     */
    private void endFocus(final boolean fadeout) {
        state = STATE_INACTIVE;
        setVisible(fadeout);
        handler.sendEmptyMessage(fadeout == false ? 1 : 0);
    }

    /**
     * Centers each label under its ring, labelOffset below the ring's edge. Example: focus at
     * (500, 300), outerSize 60, labelOffset 8 and a label 40 wide give a top of 368 and sides at
     * 480 and 520.
     */
    private void layoutLabels() {
        int tx = focusX;
        int ty = focusY + outerSize + labelOffset;
        int iw = focusLabel.getIntrinsicWidth();
        int ih = focusLabel.getIntrinsicHeight();

        focusLabel.setBounds(tx - iw / 2, ty, tx + iw / 2, ty + ih);

        tx = exposeX;
        ty = exposeY + innerSize + labelOffset;
        iw = exposeLabel.getIntrinsicWidth();
        ih = exposeLabel.getIntrinsicHeight();

        exposeLabel.setBounds(tx - iw / 2, ty, tx + iw / 2, ty + ih);
    }

    /**
     * Each hit area is a square of side 2*size around its point. onTouchEvent tests innerBounds
     * first, so where the two overlap, a touch grabs the exposure ring.
     */
    private void updateBounds() {
        outerBounds.set(focusX - outerSize, focusY - outerSize, focusX + outerSize, focusY + outerSize);
        innerBounds.set(exposeX - innerSize, exposeY - innerSize, exposeX + innerSize, exposeY + innerSize);
    }

    /**
     * Drops any pending reset and stops a running ring animation, leaving currentRadius wherever
     * the animation left it.
     */
    private void cancelFocus() {
        Log.i("FocusRenderer", "FocusRenderer cancelFocus");
        cancelling = true;
        overlay.removeCallbacks(resetTask);
        if (scaleAnimation != null && !scaleAnimation.hasEnded()) {
            scaleAnimation.cancel();
        }
        cancelling = false;
        state = STATE_INACTIVE;
    }

    @Override
    public void onFocusStart() {
        Log.i("FocusRenderer", "FocusRenderer showStart");
        cancelFocus();
        // The start animation plays only while focus and exposure share a point; once a drag has
        // split them the ring is not re-animated, though state still becomes focusing.
        if (focusX == exposeX && focusY == exposeY) {
            // Grows from the resource start radius to outerSize with no end listener, so this run
            // never schedules a reset.
            startScaleAnimation(400, false, startRadius, outerSize);
        }
        state = STATE_FOCUSING;
    }

    /**
     * The exposure point is moved along with the focus point. Removing resetTask keeps an earlier
     * autofocus end from undoing the new position.
     */
    public void setFocus(final int x, final int y) {
        Log.i("FocusRenderer", "FocusRenderer setFocus");
        overlay.removeCallbacks(resetTask);
        focusX = x;
        focusY = y;
        setExposePoint(x, y);
        updateBounds();
        layoutLabels();
    }

    /**
     * The inner ring has a fixed size around the exposure point; the outer ring uses the animated
     * currentRadius around the focus point. Nothing is drawn while suppressed.
     */
    public void drawFocus(Canvas canvas) {
        if (suppressed) {
            return;
        }

        focusInDrawable.setBounds(exposeX - innerSize, exposeY - innerSize, exposeX + innerSize, exposeY + innerSize);
        focusInDrawable.draw(canvas);

        focusOutDrawable.setBounds(focusX - currentRadius, focusY - currentRadius, focusX + currentRadius, focusY + currentRadius);
        focusOutDrawable.draw(canvas);

        // The pin and labels only show while dragging or when the two points are apart.
        if (state == STATE_MOVING || focusX != exposeX || focusY != exposeY) {
            pinDrawable.setBounds(focusX - pinSize, focusY - pinSize, focusX + pinSize, focusY + pinSize);
            pinDrawable.draw(canvas);

            focusLabel.draw(canvas);
            exposeLabel.draw(canvas);
        }
    }

    // Computed layout parameters
    private RectF outerBounds;
    private RectF innerBounds;

    @Override
    public void layout(final int l, final int t, final int r, final int b) {
        super.layout(l, t, r, b);

        final int width = r - l;
        final int height = b - t;

        centerX = width / 2;
        centerY = height / 2;

        focusX = centerX;
        focusY = centerY;
        exposeX = centerX;
        exposeY = centerY;

        updateBounds();
        layoutLabels();
    }

    private BitmapDrawable pinDrawable;

    private TextDrawable focusLabel;
    private TextDrawable exposeLabel;

    /**
     * When non-null, onTouchEvent ignores any touch outside it.
     */
    private Rect previewRect;
    /**
     * The first preview rect seen with a 4:3 ratio; it is kept and reused as the touch area when
     * the ratio is 16:9.
     */
    private Rect fullRect;

    // Styles
    private Paint paint;

    // Size data
    private int outerSize;
    private int innerSize;
    private int labelOffset;
    private int pinSize;

    private BitmapDrawable focusOutDrawable;
    private BitmapDrawable focusInDrawable;

    // Position data
    private int focusX;
    private int focusY;
    private Point focusPoint;

    private int exposeX;
    private int exposeY;

    private int touchSlopSq;
    private Point touchDownPoint;

    // Listeners
    private FocusCallback focusCallback;

    private FocusMoveListener moveListener;

    private FocusTouchListener touchListener;

    /**
     * Message 0 reports focus begin with the current focus point and message 1 reports focus end;
     * endFocus is the only sender.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    if (focusCallback != null) {
                        focusCallback.onFocusBegin(focusX, focusY);
                    }
                    break;
                case 1:
                    if (focusCallback != null) {
                        focusCallback.onFocusEnd();
                    }
                    break;
            }
        }

    };

    // States
    private volatile int state;
    /**
     * Values of state. MOVING is set by dragging; it keeps the pin and labels drawn and makes
     * onFocusCancel do nothing.
     */
    private static final int STATE_INACTIVE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_MOVING = 3;
    /**
     * Chosen on each ACTION_DOWN and kept for the rest of the gesture; with DRAG_NONE every event
     * is declined until the next down.
     */
    private int dragTarget;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_FOCUS = 2;
    private static final int DRAG_EXPOSE = 1;
    /**
     * Set by the first ACTION_MOVE. An ACTION_UP without any move returns false, so a plain tap is
     * not consumed here.
     */
    private boolean dragged;

    public void setExposePoint(final int x, final int y) {
        overlay.removeCallbacks(resetTask);
        exposeX = x;
        exposeY = y;
        updateBounds();
        layoutLabels();
    }

    /**
     * Ratios are matched exactly against 4f/3f and 16f/9f. A 16:9 call uses the saved 4:3 rect, or
     * removes the touch limit if no 4:3 rect has been seen. Any other ratio, 4:3 included, copies
     * the given rect.
     */
    public void setPreviewRect(final Rect previewRect, final float previewRatio) {
        if (this.previewRect == null) {
            this.previewRect = new Rect();
        }

        // fullRect is filled only once; later 4:3 rects do not replace it.
        if (Float.compare(previewRatio, (4f / 3f)) == 0 && fullRect == null) {
            fullRect = new Rect();
            fullRect.set(previewRect);
        }

        if (Float.compare(previewRatio, (16f / 9f)) == 0) {
            if (fullRect != null) {
                this.previewRect.set(fullRect);
            } else {
                this.previewRect = null;
            }
        } else {
            this.previewRect.set(previewRect);
        }
    }

    public void setFocusCallback(final FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    public void setFocusMoveListener(final FocusMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setTouchListener(final FocusTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onFocusSuccess(final boolean timeOut) {
        Log.i("FocusRenderer", "FocusRenderer showSuccess");
        if (state == STATE_FOCUSING) {
            animateFocusCircle(100, timeOut, outerSize);
            state = STATE_SUCCESS;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!isVisible())
            return false;

        if (!touchEnabled)
            return false;

        final float x = ev.getX();
        final float y = ev.getY();

        // Determine which, if any, touch target was hit.
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (isInside(innerBounds, x, y)) {
                dragTarget = DRAG_EXPOSE;
            } else if (isInside(outerBounds, x, y)) {
                dragTarget = DRAG_FOCUS;
            } else {
                dragTarget = DRAG_NONE;
            }
        }
        if (dragTarget == DRAG_NONE)
            return false;

        // This check runs on every event, so while the finger is outside the preview area mid-drag
        // the point stops following it.
        if (previewRect != null && previewRect.contains((int) x, (int) y) == false) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                Log.i("FocusRenderer", "FocusRenderer ACTION_DOWN");
                if (touchListener != null) {
                    touchListener.onTouchStart();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                Log.i("FocusRenderer", "FocusRenderer ACTION_MOVE");
                dragged = true;
                state = STATE_MOVING;
                if (dragTarget == DRAG_FOCUS) {
                    focusX = (int) x;
                    focusY = (int) y;
                } else {
                    exposeX = (int) x;
                    exposeY = (int) y;
                }
                updateBounds();
                layoutLabels();
                // A drag removes any pending reset, so the overlay stays where the user put it.
                overlay.removeCallbacks(resetTask);
                if (touchListener != null) {
                    touchListener.onTouchMove((int) x, (int) y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                Log.i("FocusRenderer", "FocusRenderer ACTION_CANCEL");
                dragged = false;
                if (isVisible()) {
                    // Hides the overlay and leads to FocusCallback.onFocusEnd.
                    endFocus(false);
                }
                return false;
            case MotionEvent.ACTION_UP:
                Log.i("FocusRenderer", "FocusRenderer ACTION_UP");
                if (!dragged)
                    return false;
                // The lift position is written once more, so the reported points match where the
                // finger lifted; both go to the move listener in view coordinates.
                if (dragTarget == DRAG_FOCUS) {
                    focusX = (int) x;
                    focusY = (int) y;
                } else if (dragTarget == DRAG_EXPOSE) {
                    exposeX = (int) x;
                    exposeY = (int) y;
                }
                if (moveListener != null) {
                    moveListener.onFocusMoved(focusX, focusY, exposeX, exposeY);
                }
                updateBounds();
                layoutLabels();
                dragTarget = DRAG_NONE;
                return true;
        }
        return false;
    }

    /**
     * False by default; touches are ignored until setTouchEnabled(true).
     */
    private boolean touchEnabled;

    @Override
    public void onFocusCancel() {
        if (state == STATE_MOVING)
            return;
        restartFocus(false);
    }

    public void resetFocus() {
        endFocus(false);
    }

    public void setTouchEnabled(final boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Suppressing both stops drawing and cancels focus; unsuppressing only lets drawing resume.
     */
    public void setSuppressed(final boolean suppressed) {
        this.suppressed = suppressed;
        if (suppressed) {
            onFocusCancel();
        }
    }

    @Override
    public void drawContent(final Canvas canvas) {
        final int sc = canvas.save();
        drawFocus(canvas);
        canvas.restoreToCount(sc);
    }

    @Override
    public boolean isVisible() {
        // The overlay also counts as visible while pieProgress is active, which keeps touches
        // handled and isFocusActive true.
        return super.isVisible() || pieProgress.isActive();
    }

    @Override
    public void onFocusFail(boolean timeout) {
        Log.i("FocusRenderer", "FocusRenderer showFail");
        if (state == STATE_FOCUSING) {
            animateFocusCircle(100, timeout, outerSize);
            state = STATE_SUCCESS;
        }
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * True while a focus cycle or a drag is under way and either the overlay or the pie progress
     * is showing.
     */
    public boolean isFocusActive() {
        return state != STATE_INACTIVE && isVisible();
    }

    /**
     * Always cancels the animation and any pending reset first. Without fade, the reset is posted
     * and the pie progress listener is cleared. With fade, pieProgress only gets a new listener
     * and the overlay is not reset here.
     */
    public void restartFocus(boolean fadeOut) {
        cancelFocus();
        if (fadeOut) {
            pieProgress.setListener(new PieProgress.ProgressListener() {
            });
        } else {
            overlay.post(resetTask);
            pieProgress.setListener((PieProgress.ProgressListener) null);
        }
    }

}
