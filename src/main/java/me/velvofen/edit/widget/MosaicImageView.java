/*
 * Displays a bitmap fitted to the view, lets one finger paint mosaic or eraser strokes over it,
 * and lets two fingers pinch-zoom and pan. Touch handling maps screen points to bitmap coordinates
 * through the shared offsetX, offsetY and scale. It grows a Path in those coordinates and sets
 * drawMode, so onDraw knows how to rebuild the matrix and render. Strokes are burned into
 * resultBitmap, a transparent overlay drawn above sourceBitmap, with the mosaic pixels taken from
 * mosaicBitmap. setBitmap allocates the three bitmaps that the drawing steps read.
 */
package me.velvofen.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.velvofen.R;
import me.velvofen.edit.base.EditAction;
import me.velvofen.edit.base.RunSegment;
import me.velvofen.util.BitmapUtils;

@SuppressLint("NewApi")
public class MosaicImageView extends View {
    /**
     * Holds a copy of the loaded image; mosaicBitmap and resultBitmap have the same size, so all
     * three share bitmap coordinates.
     */
    public Bitmap sourceBitmap;
    /**
     * Source of the pixels painted into strokes in MOSAIC mode; extendPath fills it piece by piece
     * along each stroke.
     */
    public Bitmap mosaicBitmap;
    /**
     * Transparent overlay holding the strokes so far; it is drawn above sourceBitmap with the same
     * matrix and is read by getMosaicBitmap and getMosaicCompressInfo.
     */
    public Bitmap resultBitmap;

    private PaintMode paintMode;
    private int viewWidth;
    private int viewHeight;
    /**
     * Screen position of the bitmap's top-left corner; a touch point maps to bitmap space as (x -
     * offsetX) / scale.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Current bitmap-to-screen factor, kept between baseScale and four times baseScale by
     * pinching.
     */
    private float scale;
    /**
     * Bitmap size in screen pixels at the last layout pass; pan clamping compares it with the view
     * size.
     */
    private float scaledWidth;
    private float scaledHeight;
    private Paint eraserPaint;
    private Matrix matrix;
    /**
     * Selects the render step in onDraw: 1 fit, 2 and 3 pan then zoom in or out, 4 pan only, 5
     * live stroke, 6 plain redraw, 7 brush preview.
     */
    private int drawMode = 1;
    private boolean edgeToggle;
    private float lastX;
    private float lastY;
    private float deltaX;
    private float deltaY;
    /**
     * Last point added to path, in bitmap coordinates; extendPath measures movement against it.
     */
    private float pathX;
    private float pathY;
    private Path path;
    private Paint strokePaint;

    Context context;
    /**
     * Ratio of finger spacing for the last applied pinch step; drawImageBounded zooms the offsets
     * by it.
     */
    private float scaleRatio;
    /**
     * Finger spacing when the second finger landed or when the last zoom step was applied.
     */
    private double lastSpacing;
    private float midX;
    private float midY;
    /**
     * Scale that fits the image in the view, set by fitImageToView; zoom is clamped to between one
     * and four times it.
     */
    private float baseScale;
    /**
     * Brush size factor from setStrokeMultiples; 1 gives a stroke 20 screen pixels wide.
     */
    private float strokeMultiple;
    /**
     * Raw view coordinates of the latest one-finger move, read by the corner check in drawPaths.
     */
    private float touchX;
    private float touchY;
    /**
     * Two-finger midpoint at the previous move; -1 in both marks that no pinch is in progress.
     */
    private float startMidX;
    private float startMidY;

    public MosaicImageView(Context context) {
        super(context);
        this.strokeMultiple = 1f;
        matrix = new Matrix();
        drawMode = 1;
        startMidX = -1;
        startMidY = -1;
        edgeToggle = true;
        paintMode = PaintMode.MOSAIC;
        initPaints(context);
    }

    public MosaicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.strokeMultiple = 1f;
        matrix = new Matrix();
        drawMode = 1;
        startMidX = -1;
        startMidY = -1;
        edgeToggle = true;
        paintMode = PaintMode.MOSAIC;
        initPaints(context);
    }

    // 计算两指间的距离
    private double spacing(MotionEvent event) {
        // Callers reach this only with two pointers down, since getX(1) needs a second pointer.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void startPath(float touchX, float touchY) {
        if (path == null) {
            return;
        }
        // Resetting drops any segments not yet committed, so a new stroke never joins the previous
        // one.
        path.reset();
        path.moveTo(touchX, touchY);
        pathX = touchX;
        pathY = touchY;
        lastX = pathX;
        lastY = pathY;
    }

    private void initPaints(Context context) {
        this.context = context;
        eraserPaint = new Paint();
        // Alpha 0 with DST_IN multiplies the destination alpha by zero along the stroke, so eraser
        // strokes clear resultBitmap and let sourceBitmap show through.
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);// 设置抖动效果
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        // Draws the stroke shape into resultBitmap; its blue serves only as a mask, which is
        // replaced by mosaic pixels when mosaicBitmap is redrawn over it with SRC_IN.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true); // 画笔边缘的抗锯齿
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setPathEffect(new CornerPathEffect(10));
        strokePaint.setColor(Color.BLUE);

        path = new Path();
    }

    private void commitPath() {
        if (path == null) {
            return;
        }
        // Adds a final straight segment to the last filtered point before the stroke is burned in.
        path.lineTo(pathX, pathY);
        // In MOSAIC mode the stroke is drawn as a mask and mosaicBitmap is then composited with
        // SRC_IN, which keeps mosaic pixels only where the mask has alpha.
        if (PaintMode.MOSAIC == paintMode && resultBitmap != null && mosaicBitmap != null) {
            Canvas cacheCanvas = new Canvas(resultBitmap);
            cacheCanvas.drawPath(path, strokePaint);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            cacheCanvas.drawARGB(0, 0, 0, 0);
            cacheCanvas.drawBitmap(mosaicBitmap, 0, 0, strokePaint);
        }
        // Clearing the path ends the stroke, so later redraws do not paint it again.
        path.reset();
    }

    private void extendPath(float touchX, float touchY) {
        // Both inputs are in bitmap coordinates, so the 4-pixel jitter threshold grows on screen
        // with zoom: at scale 2 a move must cover 8 screen pixels.
        float dx = Math.abs(touchX - pathX);
        float dy = Math.abs(touchY - pathY);
        // Filter out insignificant movements in order to remove some jitter.
        if (dx >= 4 || dy >= 4) {
            if (path != null) {
                // Extend the path from the most recent contact point to the
                // current one.
                // Use quadTo() instead of lineTo() in order to smooth out the
                // line.

                path.quadTo(pathX, pathY, (pathX + touchX) / 2, (pathY + touchY) / 2);
                // The quad ends halfway between the old and new points and uses the old contact as
                // its control point; the rectangle spans both contact points, truncated to whole
                // pixels.
                Rect rect = new Rect(Math.min((int) pathX, (int) touchX), Math.min((int) pathY, (int) touchY),
                        Math.max((int) pathX, (int) touchX), Math.max((int) pathY, (int) touchY));

                // Passes both bitmaps, 20 and that rectangle to BitmapUtils.applyMosaicRegion, so
                // mosaicBitmap is worked on only around the area the stroke has reached.
                BitmapUtils.applyMosaicRegion(sourceBitmap, mosaicBitmap, 20, rect);
                // Moves filtered out by the threshold leave pathX unchanged, so several small
                // moves add up until they cross it.
                pathX = touchX;
                pathY = touchY;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each touch step sets drawMode before calling invalidate; the mode stays until a later
        // event changes it.
        switch (drawMode) {
            case 1:
                // fitImageToView stores scale and offsets, and drawImage then rebuilds the matrix
                // from those stored fields, so the fields decide what is shown.
                fitImageToView(canvas);
                drawImage(canvas);
                break;
            case 2:
            case 3:
                // The pan delta is applied to the offsets first; drawImageBounded then zooms from
                // those shifted offsets and clamps them.
                drawTranslated(canvas);
                drawImageBounded(canvas);
                break;
            case 4:
                drawTranslated(canvas);
                break;
            case 5:
                drawPaths(canvas);
                break;
            case 6:
                drawImage(canvas);
                break;
            case 7:
                drawBrushCursor(canvas);
                break;
            default:
                canvas.drawBitmap(sourceBitmap, matrix, null);
                break;
        }
    }

    private void drawPaths(Canvas canvas) {
        if (path == null || resultBitmap == null || mosaicBitmap == null) {
            return;
        }

        if (sourceBitmap == null) {
            return;
        }

        // A touch within 160 view pixels of the top-left corner clears edgeToggle and the
        // top-right corner sets it; each flip happens only from the opposite state.
        if (touchX < 160 && touchY < 160 && edgeToggle) {
            edgeToggle = false;
        } else if (touchX > canvas.getWidth() - 160 && touchY < 160 && !edgeToggle) {
            edgeToggle = true;
        }

        // The live path is drawn into resultBitmap on every frame of a stroke, so the overlay
        // updates as the finger moves; the mosaic branch then resets the xfermode so the next mask
        // draws normally.
        if (!path.isEmpty()) {
            if (paintMode == PaintMode.MOSAIC) {
                Canvas cacheCanvas = new Canvas(resultBitmap);
                cacheCanvas.drawPath(path, strokePaint);
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                cacheCanvas.drawARGB(0, 0, 0, 0);
                cacheCanvas.drawBitmap(mosaicBitmap, 0, 0, strokePaint);
                strokePaint.setXfermode(null);
            } else {
                Canvas cacheCanvas = new Canvas(resultBitmap);
                cacheCanvas.drawPath(path, eraserPaint);
            }
        }

        canvas.drawBitmap(sourceBitmap, matrix, null); // 平移放大的source Bitmap
        canvas.drawBitmap(resultBitmap, matrix, null); // 平移放大的result Bitmap
    }

    private void drawBrushCursor(Canvas canvas) {
        // Previews the brush as a white ring at the view centre, on top of the image.
        canvas.drawBitmap(sourceBitmap, matrix, null);
        canvas.drawBitmap(resultBitmap, matrix, null);
        Paint cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.colorWhite));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(4.0f);
        // The radius is 8 adjusted by baseScale and strokeMultiple; with baseScale 0.5 and
        // multiple 2 it is 8 when zoomed past 1, otherwise 32.
        if (scale > 1.0f) {
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, 8 * baseScale * strokeMultiple, cursorPaint);
        } else {
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, 8 / baseScale * strokeMultiple, cursorPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are cached only when the layout changes; fitImageToView and the pan clamps read
        // them.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    // Maps the view point to bitmap coordinates with the current offsets and scale
                    // before starting the path.
                    startPath((event.getX() - offsetX) / scale,(event.getY() - offsetY) / scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // 当有两个手指按在屏幕上时，计算两指之间的距离
                    lastSpacing = spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    touchX = event.getX();
                    touchY = event.getY();
                    // Mode 5 makes the next frame burn the live path into resultBitmap.
                    drawMode = 5;
                    extendPath((touchX - offsetX) / scale,(touchY - offsetY) / scale);
                    lastX = touchX;
                    lastY = touchY;
                    invalidate();
                } else if (event.getPointerCount() == 2) {
                    float currentMidX = (event.getX(0) + event.getX(1)) / 2;
                    float currentMidY = (event.getY(0) + event.getY(1)) / 2;

                    // The first two-finger move has no previous midpoint, so one is seeded here
                    // and the delta comes out zero.
                    if (startMidX == -1 && startMidY == -1) {
                        saveStartMidpoint(event);
                    }

                    // The delta is the midpoint's motion since the previous move event, because
                    // the start midpoint is saved again at the end of each move.
                    deltaX = currentMidX - startMidX;
                    deltaY = currentMidY - startMidY;

                    // A pan that would pull the left edge past the view's left or the right edge
                    // inside the view's right is dropped for that axis; for example, offsetX -50
                    // with deltaX 60 gives +10 and is cancelled.
                    if (offsetX + deltaX > 0 || viewWidth - (offsetX + deltaX) > scaledWidth) {
                        deltaX = 0;
                    }
                    if (offsetY + deltaY > 0 || viewHeight - (offsetY + deltaY) > scaledHeight) {
                        deltaY = 0;
                    }
                    boolean executeScale = false;
                    updateMidpoint(event); // 单独记录缩放中点，用于缩放及定格
                    double movingSpacing = spacing(event);
                    // Spreading the fingers means zoom in (mode 2); anything else means zoom out
                    // (mode 3).
                    if (movingSpacing > lastSpacing) {
                        drawMode = 2;
                    } else {
                        drawMode = 3;
                    }
                    // Zoom applies only below the 4x limit when zooming in, or above baseScale
                    // when zooming out; with baseScale 1 and scale 1, a spacing change from 200 to
                    // 250 gives ratio 1.25 and scale 1.25.
                    if (drawMode == 2 && scale < baseScale * 4 || drawMode == 3 && scale > baseScale) {
                        scaleRatio = (float) (movingSpacing / lastSpacing);
                        scale *= scaleRatio;
                        executeScale = true;
                        if (scale > 4.0f * baseScale) {
                            scale = 4.0f * baseScale;
                        } else if (scale < baseScale) {
                            scale = baseScale;
                        }
                    } else {
                        // scale limit reached, only translate
                        drawMode = 4;
                    }
                    invalidate();
                        /* renew pointer */
                    if (executeScale) {
                        // lastSpacing advances only when a step was applied, so at a limit the
                        // ratio keeps being measured from the spacing at the last real zoom.
                        lastSpacing = movingSpacing;
                    }
                    saveStartMidpoint(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Mode 6 redraws from the stored matrix values, commitPath finishes the stroke
                // before that frame, and the -1 sentinel readies the next pinch.
                drawMode = 6;
                commitPath();
                invalidate();
                startMidX = -1;
                startMidY = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {// expire scale if perform
                    // drop event
                    drawMode = 6;
                    // Index of the finger still down; painting restarts from it, so lifting one
                    // finger of a pinch starts a new stroke there instead of joining the old
                    // point.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    startPath((event.getX(remaining) - offsetX) / scale, (event.getY(remaining) - offsetY) / scale);
                } else {
                    // do nothing if perform lift event
                    break;
                }
                invalidate();
                startMidX = -1;
                startMidY = -1;
                break;
            default:
                break;
        }
        return true;
    }

    private void updateMidpoint(MotionEvent event) {
        // Stores the pinch midpoint that drawImageBounded uses as its zoom anchor, kept apart from
        // startMidX, which tracks panning.
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        midX = (x0 + x1) / 2;
        midY = (y0 + y1) / 2;
    }

    private void updateStrokeWidth() {
        // The width is in bitmap pixels, so the stroke looks 20 * strokeMultiple screen pixels
        // wide at any zoom; at scale 2 and multiple 1 it is 10 bitmap pixels.
        float paintStrokeWidth = 20f / scale * strokeMultiple;
        eraserPaint.setStrokeWidth(paintStrokeWidth);
        strokePaint.setStrokeWidth(paintStrokeWidth);
    }

    private void drawImageBounded(Canvas canvas) {
        // Refreshes the brush width for the new scale before the matrix is rebuilt.
        updateStrokeWidth();
        matrix.reset();
        matrix.postScale(scale, scale);
        float scaleWidth = sourceBitmap.getWidth() * scale;
        float scaleHeight = sourceBitmap.getHeight() * scale;

        // Center when smaller than the view, otherwise zoom around the midpoint and clamp to the edges
        float offsetX = 0;
        // The previous scaled width picks the branch, so an image that was narrower than the view
        // is centred even if this step makes it wider.
        if (this.scaledWidth < viewWidth) {
            offsetX = (viewWidth - scaleWidth) / 2;
        } else {
            // Keeps the bitmap point under the midpoint fixed: with offset 0, mid 100 and ratio 2
            // the offset becomes -100, and bitmap x 100 at scale 2 still lands at -100 + 200 =
            // 100.
            offsetX = this.offsetX * this.scaleRatio + midX * (1 - scaleRatio);

            // Clamped to the range viewWidth - scaleWidth to 0, so no gap opens at either edge.
            if (offsetX > 0) {
                offsetX = 0;
            } else if (viewWidth - offsetX > scaleWidth) {
                offsetX = viewWidth - scaleWidth;
            }
        }

        float offsetY = 0;
        if (this.scaledHeight < viewHeight) {
            offsetY = (viewHeight - scaleHeight) / 2;
        } else {
            offsetY = this.offsetY * this.scaleRatio + midY * (1 - scaleRatio);
            if (offsetY > 0) {
                offsetY = 0;
            } else if (viewHeight - offsetY > scaleHeight) {
                offsetY = viewHeight - scaleHeight;
            }
        }

        matrix.postTranslate(offsetX, offsetY);

        // Storing the result means touch mapping, pan clamping and the next zoom step all use it.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scaledWidth = scaleWidth;
        this.scaledHeight = scaleHeight;

        canvas.drawBitmap(sourceBitmap, matrix, null);
        canvas.drawBitmap(resultBitmap, matrix, null);
    }

    /**
     * Records the two-finger midpoint that the next move's pan delta is measured from.
     */
    private void saveStartMidpoint(MotionEvent event) {// 记录定格x y, single
        // zoom out use
        float x0 = event.getX(0);
        float y0 = event.getY(0);

        float x1 = event.getX(1);
        float y1 = event.getY(1);

        startMidX = (x0 + x1) / 2;
        startMidY = (y0 + y1) / 2;
    }

    private void drawTranslated(Canvas canvas) {
        // Moves the stored offsets by the pan delta and keeps them, so the deltas of successive
        // move events add up; the scale is left as it is.
        matrix.reset();
        float transX = offsetX + deltaX;
        float transY = offsetY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);
        this.offsetX = transX;
        this.offsetY = transY;

        canvas.drawBitmap(sourceBitmap, matrix, null);
        canvas.drawBitmap(resultBitmap, matrix, null);
    }

    private void fitImageToView(Canvas canvas) {
        // Runs for drawMode 1, after setBitmap; viewWidth and viewHeight must already have been
        // set by onLayout.
        if (sourceBitmap != null) {
            matrix.reset();
            int picWidth = sourceBitmap.getWidth();
            int picHeight = sourceBitmap.getHeight();
            // A small image is scaled by the smaller of the two axis ratios so it fits entirely;
            // 500x400 in a 1000x1200 view gives ratios 2 and 3, so scale 2 and an image 1000x800
            // centred with offsetY 200.
            if (picWidth <= viewWidth && picHeight <= viewHeight) {
                float scaleX = viewWidth / 1f / picWidth;
                float scaleY = viewHeight / 1f / picHeight;
                float scale = 1.0f;// 图片缩放的比例
                if (scaleX > scaleY)// 说明图片的高度已经填满控件的高度了
                {
                    scale = scaleY;// 获取缩放比例
                } else {
                    scale = scaleX;// 获取缩放比例
                }
                matrix.postScale(this.scale, this.scale);
                float offsetY = (viewHeight - picHeight * scale) / 2;
                float offsetX = (viewWidth - picWidth * scale) / 2;
                matrix.postTranslate(offsetX, offsetY);// 这条语句执行之后图片就居中了
                this.baseScale = scale;
                this.scale = scale;
                this.offsetX = offsetX;
                this.offsetY = offsetY;
                this.scaledWidth = picWidth * baseScale;
                this.scaledHeight = picHeight * baseScale;
            } else {
                float scale = 1;
                // A larger image is shrunk along the axis that overflows by more pixels; 2000x1000
                // in a 1000x1500 view overflows the width by 1000, so scale 0.5 and offsetY (1500
                // - 500) / 2 = 500.
                if (picWidth - viewWidth > picHeight - viewHeight) {
                    // win the width battle
                    scale = viewWidth / 1f / picWidth;
                    matrix.postScale(scale, scale);
                    float offsetY = (viewHeight - picHeight * scale) / 2;
                    matrix.postTranslate(0, offsetY);
                    this.offsetY = offsetY;
                } else {
                    // win the height battle
                    scale = viewHeight / 1f / picHeight;
                    matrix.postScale(scale, scale);
                    float offsetX = (viewWidth - picWidth * scale) / 2;
                    matrix.postTranslate(offsetX, 0);
                    this.offsetX = offsetX;
                }
                // The fit scale becomes the zoom floor, and the brush width is refreshed to match
                // it.
                this.baseScale = scale;
                this.scale = scale;
                this.scaledWidth = picWidth * baseScale;
                this.scaledHeight = picHeight * baseScale;
            }
            updateStrokeWidth();
        }
    }

    private void drawImage(Canvas canvas) {
        // Rebuilds the matrix from the stored scale and offsets without changing them; used after
        // fitting and after a stroke ends.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(sourceBitmap, matrix, null);
        canvas.drawBitmap(resultBitmap, matrix, null);
    }

    public void releaseBitmaps() {
        // Recycles each bitmap that is still live and nulls its field, so a second call finds
        // nothing to recycle; the mode returns to MOSAIC for the next image.
        paintMode = PaintMode.MOSAIC;

        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            mosaicBitmap.recycle();
        }
        mosaicBitmap = null;

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        resultBitmap = null;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        // Mode 1 makes the next draw fit the new image and reset the zoom.
        drawMode = 1;

        // All three bitmaps take the input's size and use ARGB_8888 so the overlay keeps alpha;
        // only sourceBitmap receives the input's pixels.
        sourceBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mosaicBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(sourceBitmap).drawBitmap(bitmap, 0, 0, null);

    }

    public void setEraserMode(boolean eraserMode) {
        // Switches how later strokes affect resultBitmap: a masked mosaic fill or alpha clearing.
        paintMode = eraserMode ? PaintMode.ERASER : PaintMode.MOSAIC;
    }

    public enum PaintMode {
        MOSAIC, ERASER;
    }

    public void setStrokeMultiples(float dwProgress) {
        // Mode 7 makes the next frame show the brush ring at the new size.
        strokeMultiple = dwProgress;
        updateStrokeWidth();
        drawMode = 7;
        invalidate();
    }

    /**
     * 返回含有涂鸦内容的位图。该位图尺寸即加载到View中的原图尺寸。
     *
     * @return 编辑处理后的图像位图
     */
    public Bitmap getMosaicBitmap() {
        return BitmapUtils.overlayBitmap(sourceBitmap, resultBitmap);
    }

    /**
     * 获取图片的压缩信息
     */
    public EditAction getMosaicCompressInfo() {
        // Encodes resultBitmap as runs of pixels equal to 0 and runs of all other pixels, scanning
        // column by column from top to bottom, with runs carrying across column ends; returns null
        // when there is no live overlay.
        if ((resultBitmap != null) && !resultBitmap.isRecycled()) {
            EditAction editAction = new EditAction(resultBitmap.getWidth(),
                    resultBitmap.getHeight());
            RunSegment lastRunSegment = new RunSegment();
            for (int x = 0; x < resultBitmap.getWidth(); x++) {
                for (int y = 0; y < resultBitmap.getHeight(); y++) {
                    int pixel = resultBitmap.getPixel(x, y);
                    // A run that reaches 32767 pixels is closed and a new one started before
                    // counting more; 40000 transparent pixels in a row give runs of 32767 and
                    // 7233.
                    if (lastRunSegment.length == 32767) //超出长度
                    {
                        editAction.addSegment(lastRunSegment);
                        lastRunSegment = new RunSegment();
                    }
                    if (pixel == 0) {
                        // transparent
                        if (lastRunSegment.transparent || lastRunSegment.length == 0) {
                            lastRunSegment.transparent = true;
                        } else {
                            editAction.addSegment(lastRunSegment);
                            lastRunSegment = new RunSegment();
                            lastRunSegment.transparent = true;
                        }
                    } else {
                        // none transparent
                        if (!lastRunSegment.transparent || lastRunSegment.length == 0) {
                            lastRunSegment.transparent = false;
                        } else {
                            editAction.addSegment(lastRunSegment);
                            lastRunSegment = new RunSegment();
                            lastRunSegment.transparent = false;
                        }
                    }
                    lastRunSegment.length++;
                }
            }
            // Adds the run still open after the loop; for a bitmap with no pixels this is an empty
            // segment.
            editAction.addSegment(lastRunSegment);
            return editAction;
        } else {
            return null;
        }
    }

}
