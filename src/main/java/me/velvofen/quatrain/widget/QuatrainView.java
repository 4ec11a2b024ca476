/*
 * Draws a photo from a FrameLayout2 layout through a Matrix, clipped to the frame rect, and adds
 * decorations, a highlight, a sign and caption text. In mode 0, touches go to a TileView gesture
 * handler that pans, pinch-zooms, flings and taps by editing the matrix directly. syncMatrixState
 * reads the scale and the photo-relative translation back out of the matrix, and commitState,
 * which getParam also runs, stores them in the layout. Edit calls and onLayout shift the drawn
 * rects and report the edit layout to an EditListener, and a double tap animates the layout back
 * to full size in mode 4. A handler drives timed petal loading and the delayed edit commit.
 */
package me.velvofen.quatrain.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.widget.TileView;
import me.velvofen.monkey.MonkeyFrame;
import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.quatrain.caption.PetalAnimator;
import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.frame.FrameManager;

public class QuatrainView extends View {

    private final String logTag = "hehe";
    protected FrameLayout2 param;
    protected RectF clipRect = new RectF();
    protected RectF imageRect = new RectF();
    protected RectF textRect = new RectF();
    protected RectF signRect = new RectF();
    private Paint paint;
    private Paint clearPaint;
    /**
     * Fill alpha for the words and sign highlight, driven from 0 to 51 and back by flashAnimator;
     * while it is non-zero the dashed outline is orange instead of grey.
     */
    private int highlightAlpha = 0;
    private ValueAnimator flashAnimator;
    private int layoutHeight = 0;
    private int layoutWidth = 0;
    /**
     * Drawing and input state. Gestures run only in 0, 4 is the double-tap return animation, and
     * the edit calls move between 3 and 2; drawText, drawSignFrame, drawHighlight and
     * drawBackground draw only in 0 or 4.
     */
    private int mode = 0;
    /**
     * Display height in pixels; onLayout ignores any layout taller than this.
     */
    private int screenHeight = 0;
    private EditListener editListener;
    private QuatrainListener clickListener;
    private PetalAnimator petalAnimator;


    /**
     * Registered on the layout passed to the two-argument constructor; it forwards each change to
     * the click listener when one is set.
     */
    private FrameLayout2.Listener paramListener = new FrameLayout2.Listener() {
        @Override
        public void onChanged() {
            if (clickListener != null) {
                clickListener.onParamChanged();
            }
        }
    };
    private Handler handler = null;
    /**
     * Handler message codes for a petal loading step, the end of loading, and the edit commit that
     * scheduleEditMode posts after a delay.
     */
    private static final int LOAD_UPDATE = 0x100;
    private static final int LOAD_COMMIT = 0x101;
    private static final int RESET_MODE = 0x10A;
    /**
     * Set by setEditMode. The first layout outside mode 0 then reacts only to edit state 3, and
     * every later one uses the full edit-state switch.
     */
    private boolean firstLayout = true;
    /**
     * -1 means unset. When a consumed layout is laid out at exactly this height, relayout skips
     * reinitializing it once and clears the value.
     */
    private int noStatusBarHeight = -1;

    private Matrix matrix;
    /**
     * -1 is a sentinel. onDraw rebuilds the matrix from the layout while it holds, and getParam
     * does not commit until a real scale has been read.
     */
    private float scale = -1;
    /**
     * Translation of the photo relative to the photo rect origin, refreshed from the matrix by
     * syncMatrixState; it is stale until that runs.
     */
    private float translateX;
    private float translateY;
    /**
     * Focus of the previous onScale call. onScaleBegin sets it to null, so the first scale step of
     * a gesture only records the focus and does not pan.
     */
    private Float lastFocusX;
    private Float lastFocusY;
    /**
     * Reused buffer for Matrix.getValues and setValues, so matrix reads allocate nothing.
     */
    private final float[] matrixValues = new float[9];
    /**
     * While true, scroll and fling are ignored. onScaleEnd sets it after starting the snap-back,
     * and only clearAnimation sets it back to false.
     */
    private boolean animating;

    /**
     * Configured by onFling, then read frame by frame by FlingAnimation to place the matrix.
     */
    private final TileView.FlingState flinger = new TileView.FlingState();

    /**
     * Only a changed layout does anything. Example: after setViewHeightWithNoneStatusBar(1800) on
     * a consumed layout, a layout at height 1800 skips initWithSize and resets the height to -1,
     * so the next changed layout reinitializes.
     */
    protected void relayout(boolean changed, int width, int height) {
        if (changed) {
            if (!param.isConsumed() || noStatusBarHeight == -1 || noStatusBarHeight != height) {
                param.initWithSize(width, height);
            } else {
                noStatusBarHeight = -1;
            }
        }
    }

    /**
     * Refreshes the four draw rects from the layout, shifted by scrollOffset. onDraw and
     * applyEditOffset both read these copies, so this must run first.
     */
    protected void updateRects() {
        copyOffsetRect(clipRect, param.getFrameRect());
        copyOffsetRect(imageRect, param.getPhotoRect());
        copyOffsetRect(textRect, param.getWordsRect());
        copyOffsetRect(signRect, param.getSignRect());
    }

    /**
     * True only for a point inside the photo rect but outside the sign and words rects, and only
     * when the photo can still move in that horizontal direction.
     */
    public boolean canScrollAt(int x, int y, int direction) {
        boolean ret = param.getPhotoRect().contains(x, y) && !param.getSignRect().contains(x, y) &&
                !param.getWordsRect().contains(x, y);
        ret = ret && canScrollHorizontally(direction);
        return ret;
    }

    /**
     * Switches to mode 2 and reports the frame rect, raised by the given amount, together with the
     * shifted draw rects. onLayout passes a layout height as the amount. editListener must be set,
     * because it is called without a null check.
     */
    public void applyEditOffset(float percent) {
        mode = 2;
        // Ratio of widget width to frame width. Only an exact 1 reuses the frame rect; any other
        // ratio asks for a centered rect at the base scale times that ratio. Example: widget 1080,
        // frame 900 gives 1.2.
        float percentWidth = param.getWidgetWidth() * 1f / param.getFrameRect().width();
        RectF result = null;
        if (Float.compare(percentWidth, 1f) == 0) {
            result = param.getFrameRect();
        } else {
            result = param.getCenteredRect(param.getBaseScale() * percentWidth);
        }

        result.offset(0, -percent);
        updateRects();
        editListener.onEditLayout(result, imageRect, textRect, signRect);

    }

    public void flushParam() {
        param.consume();
    }

    /**
     * Acts only in mode 3. applyEditOffset then switches to mode 2, so later calls do nothing
     * until scheduleEditMode returns the view to 3.
     */
    public void updateEditOffset(float percent) {
        if (mode == 3) {
            applyEditOffset(percent);
        }
    }

    /**
     * Runs only from mode 2: it goes back to mode 3 and asks for onEditCommit 500 ms later through
     * the RESET_MODE message.
     */
    public void scheduleEditMode() {
        if (mode == 2) {
            mode = 3;
            handler.sendEmptyMessageDelayed(RESET_MODE, 500);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!param.isReady()) return false;
        syncMatrixState();
        return canScrollAxis(param.getPhotoRect().width(), param.getImageWidth() * scale,
                translateX, direction);
    }

    /**
     * Values are rounded before comparing. Example: container 1000, content 1500, offset -200: a
     * positive direction is true because -200 < 0, and a negative one is true because -200 > -500.
     * At offset -500 a negative direction is false, and direction 0 is always false.
     */
    private static boolean canScrollAxis(float container, float content, float offset, int direction) {
        if (direction > 0) {
            return Math.round(offset) < 0;
        } else if (direction < 0) {
            final int range = Math.round(container) - Math.round(content);
            return Math.round(offset) > range;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean canScrollVertically(int direction) {
        syncMatrixState();
        return canScrollAxis(param.getPhotoRect().height(), param.getImageHeight() * scale,
                translateY, direction);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        animating = false;
    }

    public void startFlashAnimation() {
        flashAnimator.start();
    }

    /**
     * Draws the filter bitmap into the layout's corner rect, only in mode 0 or 4 and never for a
     * MonkeyFrame. onDraw calls it after the frame clip is restored.
     */
    protected void drawBackground(Canvas canvs) {
        if (mode == 0 || mode == 4) {
            if (!(param instanceof MonkeyFrame)) {
                canvs.drawBitmap(CaptionRenderer.getInstance().loadFilterBitmap(getContext()), CaptionRenderer.getInstance().getBounds(getContext()), param.getCornerRect(getContext()), null);
            }
        }
    }

    private void drawFrameLayer(Canvas canvas) {
        CaptionRenderer.getInstance().drawBackground(getContext(), canvas, param, paint, clipRect);
    }


    private float scrollOffset = 0;
    private float editOffset = 0;
    private float contentScale = 1;

    /**
     * In mode 0 the gesture-edited matrix is used as is. Mode 4 rebuilds it from the layout's
     * animated scale and absolute offsets. Other modes rebuild it from the stored scale and
     * offsets, placed at the photo rect origin and raised by scrollOffset.
     */
    private void drawQuatrain(Canvas canvas) {
        switch (mode) {
            case 0:
                break;
            case 4:
                matrix.reset();
                matrix.postScale(param.getLastScale(), param.getLastScale());
                matrix.postTranslate(param.getOffsetX(), param.getOffsetY());
                break;
            default:
                matrix.reset();
                float offsetXWithScale = param.getOffsetX() * contentScale + param.getPhotoRect().left;
                float offsetYWithScale = param.getOffsetY() * contentScale + param.getPhotoRect().top;
                matrix.postScale(param.getLastScale() * contentScale, param.getLastScale() * contentScale);
                matrix.postTranslate(offsetXWithScale, offsetYWithScale - scrollOffset);
                break;
        }
        //clip
        CaptionRenderer.getInstance().drawClippedPhoto(canvas, matrix, imageRect, param, paint);
    }

    /**
     * The petal animator is created on the first draw where param has a decorate rect. Without one
     * it stays null, and the loading calls do nothing.
     */
    private void drawOverlay(Canvas canvas) {
        if (petalAnimator == null) {
            RectF decorateRect = param.findDecorateRect();
            if (decorateRect != null) {
                petalAnimator = new PetalAnimator(new PetalAnimator.FrameListener() {
                    @Override
                    public void onFrame() {
                        invalidate();
                    }
                }, decorateRect);
            }
        }
        CaptionRenderer.getInstance().drawAllDecorations(getContext(), param, canvas, petalAnimator, true, paint);
    }

    private RectF editRect = null;

    /**
     * Draws only in mode 0 or 4. The fill appears only while the flash runs; the dashed outline is
     * always drawn. Both skip the sign rect when the describe has no sign frame.
     */
    private void drawHighlight(Canvas canvas, RectF signRect, RectF wordRect) {
        if (mode == 0 || mode == 4) {
            if (highlightAlpha != 0) {
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                // The colour carries zero alpha, so the visible alpha comes entirely from the
                // setAlpha call that follows.
                paint.setColor(0x00ff8800);
                paint.setAlpha(highlightAlpha);
                if (param.getDescribe().getSignFrame() != null) {
                    canvas.drawRect(signRect, paint);
                }
                canvas.drawRect(wordRect, paint);
            }

            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(highlightAlpha != 0 ? 0xffff8800 : 0xffdbdbdb);
            paint.setAlpha(204);
            paint.setStrokeWidth(2);
            // Dash pattern of 8 px drawn and 4 px skipped, starting 1 px into the pattern.
            DashPathEffect e = new DashPathEffect(new float[]{8, 4, 8, 4}, 1);
            paint.setPathEffect(e);
            if (param.getDescribe().getSignFrame() != null) {
                canvas.drawRect(signRect, paint);
            }
            canvas.drawRect(wordRect, paint);
            // The paint is shared by all draw steps, so the dash is removed before any other step
            // uses it.
            paint.setPathEffect(null);
        }

    }

    /**
     * Shifts vertically by scrollOffset. Example: setEditMode(120) gives a scrollOffset of -120,
     * so a source top of 100 becomes 220.
     */
    private void copyOffsetRect(RectF dest, RectF source) {
        dest.set(source.left, source.top - scrollOffset, source.right, source.bottom - scrollOffset);
    }

    private Rect boundsRect;
    private Path path = new Path();

    private void drawText(Canvas canvas) {
        if (mode == 0 || mode == 4) {
            if (boundsRect == null) {
                boundsRect = new Rect(0, 0,
                        (int) param.getWordsFrameRect().width(),
                        (int) param.getWordsFrameRect().height());
            }
            // getParam() here also commits the current matrix state to the layout on every draw.
            CaptionRenderer.getInstance().drawCaptionLayer(canvas, getParam(), textRect, param.getDescribe().getMaxLineCount());
        }
    }

    private void drawSignFrame(Canvas canvas) {
        if ((mode == 0 || mode == 4) && param.getDescribe().getSignFrame() != null) {
            CaptionRenderer.getInstance().drawSign(getParam(), canvas, signRect);
        }

    }

    /**
     * Invalidates only when the layout is ready; otherwise it logs an error and draws nothing.
     */
    public void refreshQuatrain() {
        if (param.isReady()) {
            invalidate();
        } else {
            Log.e(logTag, "updateQuatrain fail,beacuse have not mLayout already.");
        }
    }

    /**
     * Falls back to the first current item when no layout is set, and takes the image size from
     * the base bitmap when one exists.
     */
    public void initParamFromBitmap() {
        if (param == null) {
            param = FrameManager.getInstance().getCurrentItems().get(0);
        }

        Bitmap mBaseBitmap = CaptionRenderer.getInstance().getBaseBitmap();
        if (mBaseBitmap != null) {
            param.setImageSize(mBaseBitmap.getWidth(), mBaseBitmap.getHeight());
        }
        invalidate();
    }

    public boolean isPetalAnimating() {
        if(petalAnimator != null){
            return petalAnimator.isRunning();
        }
        return false;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Attaches paramListener so that changes to this layout reach the click listener.
     */
    public QuatrainView(Context context, FrameLayout2 l) {
        this(context);
        param = l;
        param.setListener(paramListener);
    }

    /**
     * Returns the delta to apply, not a new offset. If the image is smaller than the layout, it
     * returns the delta that centers it, whatever was requested: layout 1000, scaled 800, current
     * 40 gives 60. Otherwise the result is clamped to the range from overSize to 0: scaled 1500,
     * current -100, request -600 gives -400.
     */
    private static float clampOffset(final float layoutSize, final float scaled, final float currentOffset, final float requestedDelta) {
        final float overSize = layoutSize - scaled;
        final float boundary = overSize / 2;

        if (boundary > 0) {
            return boundary - currentOffset;
        }

        final float idealOffset = currentOffset + requestedDelta;
        if (idealOffset > 0) {
            return 0.0f - currentOffset;
        } else if (idealOffset < overSize) {
            return overSize - currentOffset;
        }
        return requestedDelta;
    }

    /**
     * Pins the focus to the image edge when it falls outside an image that does not fill the
     * layout. Example: layout 1000, scaled 600, offset 200: focus 100 becomes 200 and focus 900
     * becomes 800.
     */
    private static float clampFocus(final float layoutSize, final float scaled, final float currentOffset, final float requestedFocus) {
        if (currentOffset > 0 && requestedFocus < currentOffset) {
            return currentOffset;
        }
        if (currentOffset < layoutSize - scaled) {
            if (requestedFocus > currentOffset + scaled) {
                return currentOffset + scaled;
            }
        }
        return requestedFocus;
    }

    /**
     * Returns the factor to apply so that current times factor stays within min and max. Example:
     * min 1, max 4, current 3, request 1.5 gives 4/3. At current 4 any growing request gives
     * exactly 1.
     */
    private static float clampScale(final float min, final float max, final float current, final float requested) {
        final float idealScale = current * requested;
        if (idealScale < min) {
            return min / current;
        }
        if (idealScale > max) {
            return max / current;
        }
        return requested;
    }

    /**
     * The allowed range is from 0 to view minus scaled, or the reverse when the image is larger.
     * Example: view 1000, scaled 1500 gives a range of -500 to 0, and offset -100 with a delta of
     * 200 returns 100. An offset outside the range may only move back toward it.
     */
    private static float computeDragDelta(float contentViewSize, float scaled,
                                          float currentOffset, float dragDelta) {
        float lowerBound = contentViewSize > scaled ? 0 : contentViewSize - scaled;
        float upperBound = contentViewSize > scaled ? contentViewSize - scaled : 0;
        if (currentOffset < lowerBound && dragDelta > 0) {
            if (currentOffset + dragDelta > upperBound) {
                return upperBound - currentOffset;
            }
            return dragDelta;
        }
        if (currentOffset > upperBound && dragDelta < 0) {
            if (currentOffset + dragDelta < lowerBound) {
                return lowerBound - currentOffset;
            }
            return dragDelta;
        }
        if (currentOffset >= lowerBound && currentOffset <= upperBound) {
            float result = currentOffset + dragDelta;
            if (result < lowerBound) {
                return lowerBound - currentOffset;
            }
            if (result > upperBound) {
                return upperBound - currentOffset;
            }
            return dragDelta;
        }
        // Reached when the offset is outside the range and the delta is zero or points further
        // away, so no movement is allowed.
        return 0;
    }

    /**
     * Has a side effect: once the layout is ready and the scale is known, it first writes the
     * matrix scale and translation into the layout.
     */
    public FrameLayout2 getParam() {
        if (param != null) {
            if (param.isReady() && Float.compare(scale, -1) != 0) {
                commitState();
            }
        }
        return param;
    }

    /**
     * Stops further petal additions and clears the petals. A LOAD_COMMIT that is already queued
     * still arrives later.
     */
    public void stopLoadingOnCancel() {
        if (petalAnimator != null) {
            handler.removeMessages(LOAD_UPDATE);
            finishLoading();
        }
    }

    /**
     * Does nothing until drawOverlay has created the animator or while it is already running. It
     * seeds 10 petals and starts the 2000 ms LOAD_UPDATE cycle.
     */
    public void startLoading() {
        if (petalAnimator != null && !petalAnimator.isRunning()) {
            petalAnimator.addPetals(10, getContext(), param.getDescribe().getID());
            handler.sendEmptyMessageDelayed(LOAD_UPDATE, 2000);
            petalAnimator.start();
        }
    }

    /**
     * Resets only when petals exist, so repeated or late calls are harmless.
     */
    public void finishLoading() {
        if (petalAnimator != null && petalAnimator.getPetalCount() != 0) {
            petalAnimator.reset();
            invalidate();
        }
    }

    public Bitmap captureBitmap() {
        return CaptionRenderer.getInstance().render(getContext(), param, petalAnimator);
    }

    /**
     * The order matters. Drawing stops without a ready layout or base bitmap. The matrix is
     * rebuilt while the scale is -1, and the rects are refreshed before use. Frame, photo,
     * overlay, highlight and sign are clipped to the frame rect; the corner bitmap and text come
     * after the restore and are not clipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (param == null || !param.isReady() || !CaptionRenderer.getInstance().hasBaseBitmap()) {
            Log.e(logTag, param != null ? "quatrain view draw false mParam.isLoadingOver() " + param.isReady() + " src set over  + " + CaptionRenderer.getInstance().hasBaseBitmap() : "quatrain view draw false mParam. is null() ");
            return;
        }

        if (Float.compare(scale, -1) == 0) {
            resetMatrix();
        }
        updateRects();

        canvas.save();
        canvas.clipRect(clipRect, Region.Op.INTERSECT);
        drawFrameLayer(canvas);

        drawQuatrain(canvas);
        drawOverlay(canvas);

        if (!(param instanceof MonkeyFrame)) {
            drawHighlight(canvas, signRect, textRect);
        }
        drawSignFrame(canvas);

        canvas.restore();

        drawBackground(canvas);
        drawText(canvas);
    }

    /**
     * Taps count only in mode 0. Checks run in order, so a point inside both the corner rect and
     * the words rect goes to onTapFilter. The edit area is built on the first tap and kept. Example
     * for the non-horizontal layout: words bottom 400, sign top 500 gives a top of 450, with 10 px
     * padding on the other sides.
     */
    private void dispatchTap(float x, float y) {
        if (clickListener == null || mode != 0) return;

        if (editRect == null) {
            editRect = new RectF();
            float top = param.isClassicHorizontal() ? param.getSignRect().top - 10 : param.getWordsRect().bottom + (param.getSignRect().top - param.getWordsRect().bottom) / 2;
            editRect.set(param.getSignRect().left - 10, top,
                    param.getSignRect().right + 10, param.getSignRect().bottom + 10);
        }

        if (param.getCornerRect(getContext()).contains(x, y)) {
            clickListener.onTapFilter();
        } else if (param.getWordsRect().contains(x, y)){
            clickListener.onTapQuatrain();
        } else if(editRect.contains(x, y)) {
            clickListener.onTapSign();
        } else {
            clickListener.onTapEmpty();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutWidth = right - left;
        layoutHeight = bottom - top;
        if (layoutHeight > screenHeight) return;
        if (param == null) {
            param = FrameManager.getInstance().getCurrentItems().get(0);
        }
        if (mode == 0) {
            relayout(changed, layoutWidth, layoutHeight);
        } else {
            if (changed) {
                if (!firstLayout) {
                    if (!editListener.isLayoutReady()) {
                        switch (editListener.getEditState()) {
                            case 1:
                            case 3:
                                updateEditOffset(bottom - top);
                                break;
                            case 6:
                                updateEditOffset(bottom - top);
                                break;
                            case 7:
                            case 8:
                                scheduleEditMode();
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    if (editListener.getEditState() == 3) {
                        updateEditOffset(bottom - top);
                    }
                }

            }
            firstLayout = false;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    final TileView.TileGestureHandler.TileGestureListener gestureListener
            = new TileView.TileGestureHandler.TileGestureListener() {

        // Returns the cached translation, which is current only after syncMatrixState.
        private float getOffsetX() {
            return translateX;
        }

        private float getOffsetY() {
            return translateY;
        }

        private boolean isInPhotoArea(MotionEvent e) {
            return param.getPhotoRect().contains(e.getX(), e.getY());
        }

        // The words or sign area. A gesture that starts here, or ends here, is not treated as a
        // pan or fling.
        private boolean isInTextArea(MotionEvent e) {
            return param.getWordsRect().contains(e.getX(), e.getY()) || param.getSignRect().contains(e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mode == 0) {
                animateToFullSize();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (animating) {
                return false;
            }
            //invalid fling area -> ignore
            if (!(isInPhotoArea(e1) || isInPhotoArea(e2)) || isInTextArea(e1)) {
                return false;
            }

            //touchup button -> ignore
            if (isInTextArea(e2)) {
                return false;
            }
            syncMatrixState();
            final float maxRangeX = getFitWidth(param.getImageWidth(), scale) - param.getImageWidth() * scale;
            // Example: photo width 1000 and scaled width 1500 give a range of -500 to 0. A scaled
            // width of 800 gives 200, so the minimum and maximum are both 100 and the fling stays
            // centered.
            float minX = maxRangeX / 2 > 0 ? maxRangeX / 2 : getFitWidth(param.getImageWidth(), scale) - param.getImageWidth() * scale;
            float maxX = maxRangeX / 2 > 0 ? maxRangeX / 2 : 0;
            final float maxRangeY = getFitHeight(param.getImageHeight(), scale) - param.getImageHeight() * scale;
            float minY = maxRangeY / 2 > 0 ? maxRangeY / 2 : getFitHeight(param.getImageHeight(), scale) - param.getImageHeight() * scale;
            float maxY = maxRangeY / 2 > 0 ? maxRangeY / 2 : 0;
            flinger.fling(Math.round(getOffsetX()), Math.round(getOffsetY()),
                    Math.round(velocityX), Math.round(velocityY),
                    Math.round(minX), Math.round(maxX),
                    Math.round(minY), Math.round(maxY));
            // Any running animation is stopped first so that its updates do not fight the fling.
            clearAnimation();
            FlingAnimation anima = new FlingAnimation();
            anima.setDuration(flinger.getDuration());
            // Linear, so the elapsed fraction reaches flinger.setProgress unchanged.
            anima.setInterpolator(new LinearInterpolator());
            startAnimation(anima);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            syncMatrixState();
            final float currentImageWidth = param.getImageWidth() * scale;
            final float currentImageHeight = param.getImageHeight() * scale;
            float focusX = clampFocus(param.getPhotoRect().width(), currentImageWidth, translateX, detector.getFocusX());
            float focusY = clampFocus(param.getPhotoRect().height(), currentImageHeight, translateY, detector.getFocusY());
            if (lastFocusX != null && lastFocusY != null) {
                float focusShiftX = computeDragDelta(getFitWidth(param.getImageWidth(), scale), currentImageWidth, getOffsetX(), focusX - lastFocusX);
                float focusShiftY = computeDragDelta(getFitHeight(param.getImageHeight(), scale), currentImageHeight, getOffsetY(), focusY - lastFocusY);
                if (focusShiftX != 0 || focusShiftY != 0) {
                    matrix.postTranslate(focusShiftX, focusShiftY);
                }
            }
            float requestedScale = detector.getScaleFactor();
            float min = param.getDisplayScale();
            float max = param.getMaxScale();
            float newScale = clampScale(min, max, scale, requestedScale);
            lastFocusX = focusX;
            lastFocusY = focusY;
            // A factor of exactly 1 means the scale is pinned at a bound.
            if (Float.compare(newScale, 1f) == 0) {
                return false;
            }
            matrix.postScale(newScale, newScale, focusX, focusY);
            clearAnimation();
            ViewCompat.postInvalidateOnAnimation(QuatrainView.this);
            return true;
        }

        // Both branches yield the photo rect width, so the result depends on neither argument.
        private float getFitWidth(float width, float realScale) {
            int offsetX = (int) (param.getPhotoRect().width() - width * realScale);
            float maxX;
            if (offsetX >= 0) {
                maxX = param.getPhotoRect().width() + 0.0f;
            } else {
                maxX = param.getPhotoRect().width();
            }
            return maxX;
        }

        private float getFitHeight(float height, float realScale) {
            int offsetY = (int) (param.getPhotoRect().height() - height * realScale);
            float maxY;
            if (offsetY >= 0) {
                maxY = param.getPhotoRect().height() + 0.0f;
            } else {
                maxY = param.getPhotoRect().height();
            }
            return maxY;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastFocusX = null;
            lastFocusY = null;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            syncMatrixState();
            final float currentImageWidth = param.getImageWidth() * scale;
            final float currentImageHeight = param.getImageHeight() * scale;
            float px = clampOffset(getFitWidth(param.getImageWidth(), scale), currentImageWidth, getOffsetX(), 0);
            float py = clampOffset(getFitHeight(param.getImageHeight(), scale), currentImageHeight, getOffsetY(), 0);
            if (Math.abs(px) < 1 && Math.abs(py) < 1) {
                return;
            }
            float nx = translateX + px;
            float ny = translateY + py;
            // animating is set after clearAnimation and startAnimation, since clearAnimation would
            // otherwise reset it at once.
            clearAnimation();
            ZoomAnimation anim = new ZoomAnimation(scale, nx, ny);
            anim.setDuration(150);
            startAnimation(anim);
            animating = true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (animating) {
                return false;
            }

            if (!(isInPhotoArea(e1) || isInPhotoArea(e2)) || isInTextArea(e1)) {
                return false;
            }

            //touchup button -> ignore
            if (isInTextArea(e2)) {
                return false;
            }
            syncMatrixState();
            final float currentImageWidth = param.getImageWidth() * scale;
            final float currentImageHeight = param.getImageHeight() * scale;
            // The scroll distances are the negated finger movement, so the sign is flipped before
            // clamping.
            float scrollX = clampOffset(getFitWidth(param.getImageWidth(), scale), currentImageWidth, getOffsetX(), -dx);
            float scrollY = clampOffset(getFitHeight(param.getImageHeight(), scale), currentImageHeight, getOffsetY(), -dy);
            if (Float.compare(scrollX, 0) == 0 && Float.compare(scrollY, 0) == 0) {
                return false;
            }
            matrix.postTranslate(scrollX, scrollY);
            clearAnimation();
            ViewCompat.postInvalidateOnAnimation(QuatrainView.this);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Commits first so that the tap listener sees the current scale and translation in the
            // layout.
            commitState();
            dispatchTap(e.getX(), e.getY());
            return true;
        }
    };

    private TileView.TileGestureHandler gestureHandler;

    private void initView(Context context) {
        paint = new Paint();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // LOAD_UPDATE adds 10 petals every 2000 ms until the animator is full, then schedules
        // LOAD_COMMIT 2000 ms later to finish loading. stopLoadingOnCancel removes only
        // LOAD_UPDATE, so an already queued LOAD_COMMIT still arrives; finishLoading ignores it
        // once the petals are gone.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case LOAD_UPDATE:
                        if (petalAnimator != null) {
                            if (!petalAnimator.isFull()) {
                                petalAnimator.addPetals(10, getContext(), param.getDescribe().getID());
                                handler.sendEmptyMessageDelayed(LOAD_UPDATE, 2000);
                            } else {
                                handler.sendEmptyMessageDelayed(LOAD_COMMIT, 2000);
                            }
                        }
                        break;

                    case LOAD_COMMIT:
                        finishLoading();
                        break;

                    case RESET_MODE:
                        if (editListener != null) {
                            editListener.onEditCommit();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        gestureHandler = new TileView.TileGestureHandler(context,
                gestureListener);
        matrix = new Matrix();
        // Used by onLayout to ignore layouts taller than the display.
        screenHeight = CoordinateValidator.getDisplayMetrics(context).heightPixels;
        // Flash alpha goes from 0 up to 51 and back over 2000 ms, redrawing on each step.
        flashAnimator = ValueAnimator.ofInt(0, 51, 0);

        flashAnimator.setDuration(2000);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                highlightAlpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
    }


    public QuatrainView(Context context) {
        super(context);
        initView(context);
    }

    public QuatrainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Stored for relayout, which then skips reinitializing a consumed layout at exactly this
     * height.
     */
    public void setViewHeightWithNoneStatusBar(int h) {
        noStatusBarHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (param == null || !param.isReady() || mode != 0 ||
                (clickListener != null && !clickListener.isTouchAllowed())) {
            return super.onTouchEvent(ev);
        }
        return gestureHandler.handleTouch(ev);
    }

    /**
     * Enters mode 3 and shifts drawing down by the offset: 120 gives a scrollOffset of -120. The
     * next layout counts as the first again.
     */
    public void setEditMode(int offset) {
        mode = 3;
        firstLayout = true;
        scrollOffset = editOffset = -offset;
    }

    /**
     * Rebuilds the matrix from the new layout at once instead of waiting for the scale sentinel.
     */
    public void setEditParam(FrameLayout2 param) {
        this.param = param;
        matrix.reset();
        resetMatrix();
    }

    public void setOnEditListener(EditListener listener) {
        editListener = listener;
    }

    public void setOnQuatrainViewClickListener(QuatrainListener listener) {
        clickListener = listener;
    }

    /**
     * Clears the matrix and sets the scale back to -1 so the next onDraw rebuilds it. It resizes
     * the layout with the last known size and takes the image size from the bitmap.
     */
    public void setParam(FrameLayout2 param) {
        this.param = param;
        matrix.reset();
        scale = -1;
        relayout(true, layoutWidth, layoutHeight);
        initParamFromBitmap();
    }

    /**
     * Posts onto whatever the matrix holds, so callers start from a reset or new matrix. The
     * layout offsets are applied without the photo rect origin.
     */
    private void resetMatrix() {
        scale = param.getScale();
        translateX = param.getOffsetX();
        translateY = param.getOffsetY();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
    }

    /**
     * Reads the matrix and stores the scale and photo-relative translation in the layout, the form
     * that drawQuatrain's non-zero modes and animateToFullSize read back.
     */
    private void commitState() {
        syncMatrixState();
        param.setLastScale(scale);
        param.setTranslate(translateX, translateY);
    }

    /**
     * Skipped while the layout is not ready, leaving the cached values unchanged. The translation
     * is stored relative to the photo rect's left and top.
     */
    private void syncMatrixState() {
        if (param.isReady()) {
            matrix.getValues(matrixValues);
            scale = matrixValues[Matrix.MSCALE_X];
            translateX = matrixValues[Matrix.MTRANS_X] - param.getPhotoRect().left;
            translateY = matrixValues[Matrix.MTRANS_Y] - param.getPhotoRect().top;
        }
    }

    private RectF tempRect = new RectF();

    /**
     * Commits the state, then plays three animators at once that move the layout's last scale to
     * its base scale and its offsets to its left and top. Mode 4 makes drawQuatrain rebuild the
     * matrix from these values each frame, and the end of the set returns to mode 0.
     */
    private void animateToFullSize() {
        mode = 4;
        commitState();
        ValueAnimator anima1 = ValueAnimator.ofFloat(param.getLastScale(), param.getScale());
        anima1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                param.setLastScale((float) animation.getAnimatedValue());
                invalidate();
            }
        });
        // Starts from the absolute X (offset plus photo rect left), so that in mode 4 the offsets
        // act as absolute translations.
        ValueAnimator anima2 = ValueAnimator.ofFloat(param.getOffsetX() + param.getPhotoRect().left, param.getLeft());
        anima2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                param.setTranslate((float) animation.getAnimatedValue(),
                        param.getOffsetY());
                invalidate();
            }
        });

        ValueAnimator anima3 = ValueAnimator.ofFloat(param.getOffsetY() + param.getPhotoRect().top, param.getTop());
        anima3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                param.setTranslate(param.getOffsetX(),
                        (float) animation.getAnimatedValue());
                invalidate();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mode = 0;
            }
        });
        set.playTogether(anima1, anima2, anima3);
        set.start();
    }

    /**
     * Animates from the state captured when it is constructed to the given scale and
     * photo-relative translation.
     */
    private class ZoomAnimation extends Animation {
        private float startScale;
        private float endScale;
        private float startX;
        private float endX;
        private float startY;
        private float endY;

        ZoomAnimation(float endScale, float endX, float endY) {
            syncMatrixState();
            this.startScale = scale;
            this.startX = translateX;
            this.startY = translateY;
            this.endScale = endScale;
            this.endX = endX;
            this.endY = endY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            syncMatrixState();
            // The last frame writes the exact end values, so the rounding of earlier frames does
            // not build up.
            if (interpolatedTime >= 1.0f) {
                matrix.getValues(matrixValues);
                matrixValues[Matrix.MSCALE_X] = endScale;
                matrixValues[Matrix.MSCALE_Y] = endScale;
                matrixValues[Matrix.MTRANS_X] = endX + param.getPhotoRect().left;
                matrixValues[Matrix.MTRANS_Y] = endY + param.getPhotoRect().top;
                matrix.setValues(matrixValues);
            } else {
                // Scales by the ratio of target to current scale, which also scales the
                // translation, then translates by what is left to reach the interpolated target.
                // Example: startX -100, endX 0, at 0.5 the target is -50.
                final float ns = startScale + interpolatedTime * (endScale - startScale);
                final float factor = ns / scale;
                matrix.postScale(factor, factor);
                matrix.getValues(matrixValues);
                float dx = matrixValues[Matrix.MTRANS_X] - param.getPhotoRect().left;
                float dy = matrixValues[Matrix.MTRANS_Y] - param.getPhotoRect().top;
                float ex = startX + interpolatedTime * (endX - startX);
                float ey = startY + interpolatedTime * (endY - startY);
                float px = ex - dx;
                float py = ey - dy;
                matrix.postTranslate(px, py);
            }
            ViewCompat.postInvalidateOnAnimation(QuatrainView.this);
        }
    }

    /**
     * Each frame moves the matrix by the difference between the flinger's position and the current
     * translation, so it lands on the flinger's point whatever else changed the matrix.
     */
    private class FlingAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            flinger.setProgress(interpolatedTime);
            syncMatrixState();
            float px = flinger.getCurrentX() - translateX;
            float py = flinger.getCurrentY() - translateY;
            matrix.postTranslate(px, py);
            ViewCompat.postInvalidateOnAnimation(QuatrainView.this);
        }
    }

    /**
     * Edit host: receives the edit layout and the commit, and reports the edit state and readiness
     * that onLayout switches on.
     */
    public interface EditListener {
        void onEditCommit();

        void onEditLayout(RectF frameRect, RectF imageRect, RectF textRect, RectF signRect);

        int getEditState();

        boolean isLayoutReady();
    }

    /**
     * Receives layout changes and the tap routed by dispatchTap, and can block gestures through
     * isTouchAllowed.
     */
    public interface QuatrainListener {
        void onParamChanged();

        void onTapEmpty();

        void onTapQuatrain();

        void onTapSign();

        void onTapFilter();

        boolean isTouchAllowed();
    }
}
