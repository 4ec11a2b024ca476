/*
 * Shows an image with an adjustable crop box: while crop is enabled, onDraw draws the drawable
 * into imageRect, dims the part of imageRect outside cropRect and strokes four L-shaped corner
 * marks. The first draw after enableCrop runs initCropRect, which places both rects from the image
 * matrix and the canvas size, so the rects are only meaningful after such a draw. Touches flow
 * from ACTION_DOWN to selectHandle, which picks move, corner resize or nothing. Each ACTION_MOVE
 * then hands the delta since the last event to moveCropRect or resizeCropRect, which keep the box
 * inside imageRect. getCropRect converts the box into bitmap pixels using the size saved by
 * setImageBitmap, and while crop is disabled a long press and its release drive
 * ShowOriginalListener.
 */
package me.velvofen.edit.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import me.velvofen.edit.base.RectEx;
import me.velvofen.edit.geometry.RectUtil;

public class CropImageView extends ImageView {

    /**
     * MOVE drags the whole box, SCALE resizes it from the corner in touchHandle, and NONE makes
     * handleDrag ignore the gesture.
     */
    enum CropMode {
        MOVE, SCALE, NONE
    }

    ;

    /**
     * Corner picked by selectHandle; each corner's touch zone is a cornerLength square inside that
     * corner of cropRect.
     */
    enum CropHandle {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, NONE
    }

    ;

    /**
     * onShowOriginal fires on a long press while crop is disabled; onRestoreEdit fires on the
     * ACTION_UP that ends that press.
     */
    public interface ShowOriginalListener {
        void onShowOriginal();

        void onRestoreEdit();
    }

    // Image bounds inside current image view.
    private Rect imageRect;
    // Current crop bounds inside the image view.
    private RectEx cropRect;
    /**
     * Pixel size of the last bitmap passed to setImageBitmap; initCropRect maps it through the
     * image matrix and getCropRect scales back to it.
     */
    private int imageHeight, imageWidth;
    private float imageScale; // cropRect width / displayed image width
    /**
     * One eighth of the shorter displayed image side: the arm length of the drawn corners, the
     * side of each corner touch zone, and half of the smallest width or height a resize allows.
     */
    private int cornerLength;
    /**
     * View coordinates of the previous touch event; each ACTION_MOVE measures its delta from here
     * and then overwrites them.
     */
    private int lastTouchX, lastTouchY;
    // Touch info.
    private CropHandle touchHandle;
    private CropMode touchMode;
    /**
     * Ratio stored by animateCropRect; 0:0 means free-form, which sends constrainHeight and
     * resizeCropRect down their unconstrained branches.
     */
    private int aspectX, aspectY;
    /**
     * When true, the next crop-enabled onDraw re-runs initCropRect.
     */
    private boolean needsInit;
    private boolean cropEnabled;
    private Paint paint;
    private ShowOriginalListener showOriginalListener;

    /**
     * Both constructors set the same defaults: a free-form ratio, no active touch, and needsInit
     * set through initView.
     */
    public CropImageView(Context context) {
        super(context);
        cropRect = new RectEx(new Rect());
        imageRect = new Rect();
        imageScale = 1.0f;
        touchHandle = CropHandle.NONE;
        touchMode = CropMode.NONE;
        aspectX = 0;
        aspectY = 0;
        paint = new Paint();
        initView();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropRect = new RectEx(new Rect());
        imageRect = new Rect();
        imageScale = 1.0f;
        touchHandle = CropHandle.NONE;
        touchMode = CropMode.NONE;
        aspectX = 0;
        aspectY = 0;
        paint = new Paint();
        initView();
    }

    /**
     * Returns the dy to apply for a corner drag. Without a ratio it only enforces a minimum height
     * of 2 * cornerLength. With cornerLength 30, height 100 and a bottom handle at dy -50, the new
     * height 50 is too small, so it returns 60 - 100 = -40 and the height lands on 60. For a top
     * handle the sign flips, because moving the top down shrinks the rect. The width argument is
     * the already-constrained dx, not a width.
     */
    private int constrainHeight(int width, int height, CropHandle handle) {
        if (aspectX == 0 && aspectY == 0) {
            boolean topHandle = handle == CropHandle.LEFT_TOP || handle == CropHandle.RIGHT_TOP;
            int signedHeight = topHandle ? -height : height;
            int minDelta = 2 * cornerLength - cropRect.getRect().height();
            return (signedHeight + cropRect.getRect().height()) < 2 * cornerLength ? (topHandle ? -minDelta : minDelta) : height;
        }
        // With a ratio, dx and dy must grow the rect together. For LEFT_BOTTOM and RIGHT_TOP that
        // means opposite signs. dy brings the height to the new width at aspectX:aspectY, rounded,
        // so small steps do not add up to a drift.
        boolean leftHandle = handle == CropHandle.LEFT_TOP || handle == CropHandle.LEFT_BOTTOM;
        // For 4:3 at 400 x 300, RIGHT_BOTTOM with dx 40 gives newWidth 440 and round(440 * 3 / 4)
        // = 330, so dy is 30; LEFT_TOP with dx -40 gives the same width but returns -30, moving
        // the top up.
        int newWidth = cropRect.getRect().width() + (leftHandle ? -width : width);
        int delta = Math.round(newWidth * aspectY / (float) aspectX) - cropRect.getRect().height();
        return (handle == CropHandle.LEFT_TOP || handle == CropHandle.RIGHT_TOP) ? -delta : delta;
    }

    /**
     * Returns the dx to apply, clamped so the width never drops below 2 * cornerLength. With
     * cornerLength 30 and width 100, a left-handle dx of 50 would leave 50, so it returns -(60 -
     * 100) = 40 and the width ends at 60. A right handle at dx -50 gets minDelta itself, -40.
     */
    private int constrainWidth(int width, boolean leftHandle) {
        int signedWidth = leftHandle ? -width : width;
        int minDelta = 2 * cornerLength - cropRect.getRect().width();
        return (signedWidth + cropRect.getRect().width()) < 2 * cornerLength ? (leftHandle ? -minDelta : minDelta) : width;
    }

    /**
     * Builds an L-shaped corner path from p0: a horizontal arm of length offsat0
     * and a vertical arm of length offset1.
     */
    private Path cornerPath(Point p0, int offsat0, int offset1) {
        Path path = new Path();
        path.moveTo(p0.x + offsat0, p0.y);
        path.lineTo(p0.x, p0.y);
        path.lineTo(p0.x, p0.y + offset1);
        return path;
    }

    /**
     * The stroke is 10 wide and each corner point sits 5 px outside the crop edge, so the stroke's
     * inner side lines up with the crop border instead of covering the image inside it. The arm
     * signs make every mark point inward along the edges.
     */
    private void drawCorners(Canvas canvas) {
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);

        int offsetX = 5;
        int offsetY = 5;
        canvas.drawPath(cornerPath(new Point(cropRect.getLeft() - offsetX, cropRect.getTop() - offsetY),
                cornerLength, cornerLength), paint);
        canvas.drawPath(cornerPath(new Point(cropRect.getRight() + offsetX, cropRect.getTop() - offsetY),
                -cornerLength, cornerLength), paint);
        canvas.drawPath(cornerPath(new Point(cropRect.getLeft() - offsetX, cropRect.getBottom() + offsetY),
                cornerLength, -cornerLength), paint);
        canvas.drawPath(cornerPath(new Point(cropRect.getRight() + offsetX, cropRect.getBottom() + offsetY),
                -cornerLength, -cornerLength), paint);
    }

    /**
     * Normalizes a corner and a signed extent into a Rect with left <= right and top <= bottom,
     * whatever the signs: base (100, 50) with -30 and 30 gives left 70, right 100, top 50, bottom
     * 80.
     */
    private Rect cornerRect(Point baseP, int direfX, int direfY) {
        Rect rect = new Rect();
        rect.left = Math.min(baseP.x, baseP.x + direfX);
        rect.right = Math.max(baseP.x, baseP.x + direfX);
        rect.top = Math.min(baseP.y, baseP.y + direfY);
        rect.bottom = Math.max(baseP.y, baseP.y + direfY);
        return rect;
    }

    /**
     * Deltas are taken against the previous event, and onTouchEvent updates lastTouchX/Y only
     * after this returns, so each call applies just the movement since the last one.
     */
    private void handleDrag(int x, int y) {
        int dx = x - lastTouchX;
        int dy = y - lastTouchY;

        // Handle operation according to touch mode.
        switch (touchMode) {
            case MOVE:
                moveCropRect(dx, dy);
                break;
            case SCALE:
                resizeCropRect(dx, dy);
                break;
            case NONE:
            default:
                return;
        }

        // Redraws only when a move or resize was attempted.
        invalidate();
    }

    /**
     * Gets the displayed image bounds by mapping the bitmap rect through the image matrix. It then
     * sizes the crop by taking 20 off the shorter side and scaling the longer side to keep the
     * image's aspect. For a 1000 x 500 destRect that is 480 high and 480 * 1000 / 500 = 960 wide,
     * centred on the canvas, with imageScale 0.96.
     */
    private void initCropRect(Canvas canvas) {
        // Define image rect.
        RectF srcRect = new RectF(0, 0, imageWidth, imageHeight);
        RectF destRect = new RectF();
        getImageMatrix().mapRect(destRect, srcRect);
        int defaultCrop = 20;
        int cropWidth;
        int cropHeight;

        if (destRect.width() > destRect.height()) {
            cropWidth = (int) ((destRect.height() - defaultCrop) * destRect.width() * 1.0 / destRect.height());
            cropHeight = (int) destRect.height() - defaultCrop;
        } else {
            cropWidth = (int) destRect.width() - defaultCrop;
            cropHeight = (int) ((destRect.width() - defaultCrop) * destRect.height() * 1.0 / destRect.width());
        }

        int top = (canvas.getHeight() - cropHeight) / 2;
        int left = (canvas.getWidth() - cropWidth) / 2;
        cropRect.set(left, top, left + cropWidth, top + cropHeight);
        imageScale = cropRect.getRect().width() / destRect.width();
        // imageRect starts equal to the crop, and onDraw draws the drawable into imageRect. So the
        // shown image is this shrunken, centred box rather than the matrix placement, and the crop
        // starts out covering all of it.
        imageRect.set(cropRect.getRect());

        // The int cast applies to the min before the division, so a shorter side of 500 gives 500
        // / 8 = 62.
        cornerLength = (int) Math.min(destRect.width(), destRect.height()) / 8;
        needsInit = false;
    }

    /**
     * onTouchEvent passes ACTION_DOWN to super only while crop is disabled, so the long press is
     * detected only then. Returning true consumes it, and isLongPressing tells onTouchEvent to
     * call onRestoreEdit on release.
     */
    private void initView() {
        needsInit = true;
        setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (showOriginalListener != null) {
                    isLongPressing = true;
                    showOriginalListener.onShowOriginal();
                }
                return true;
            }
        });
    }

    /**
     * Tries the full offset, then vertical only, then horizontal only. If none fits inside
     * imageRect the box stays where it was, so a drag against an edge slides along it. With the
     * box touching imageRect's left side and a drag of dx -10, dy 5, the full move fails, but
     * undoing dx leaves a 5 px downward move that fits, so only that is kept.
     */
    private void moveCropRect(int dx, int dy) {
        cropRect.getRect().offset(dx, dy);
        if (imageRect.contains(cropRect.getRect())) {

        } else {
            cropRect.getRect().offset(-dx, 0);
            if (imageRect.contains(cropRect.getRect())) {

            } else {
                // From the vertical-only position this leaves just dx applied.
                cropRect.getRect().offset(dx, -dy);
                if (imageRect.contains(cropRect.getRect())) {
                } else {
                    // Undoing dx here returns the box to its starting rect.
                    cropRect.getRect().offset(-dx, 0);
                }
            }
        }
    }

    /**
     * dx is constrained first and dy is derived from it, so the minimum size and the ratio are
     * settled before the bounds check below.
     */
    private void resizeCropRect(int dx, int dy) {
        Rect prevRect = new Rect(cropRect.getRect());
        switch (touchHandle) {
            case LEFT_TOP:
                dx = constrainWidth(dx, true);
                dy = constrainHeight(dx, dy, touchHandle);
                cropRect.getRect().left += dx;
                cropRect.getRect().top += dy;
                break;
            case RIGHT_TOP:
                dx = constrainWidth(dx, false);
                dy = constrainHeight(dx, dy, touchHandle);
                cropRect.getRect().right += dx;
                cropRect.getRect().top += dy;
                break;
            case LEFT_BOTTOM:
                dx = constrainWidth(dx, true);
                dy = constrainHeight(dx, dy, touchHandle);
                cropRect.getRect().left += dx;
                cropRect.getRect().bottom += dy;
                break;
            case RIGHT_BOTTOM:
                dx = constrainWidth(dx, false);
                dy = constrainHeight(dx, dy, touchHandle);
                cropRect.getRect().right += dx;
                cropRect.getRect().bottom += dy;
                break;
            default:
                break;
        }

        // If the new rect leaves imageRect, a ratio-locked resize drops the whole step, because
        // clipping one side would break the ratio; a free resize is cut back to the image bounds.
        if (imageRect.contains(cropRect.getRect())) {
        } else {
            if (aspectY != 0 || aspectX != 0) {
                cropRect.getRect().set(prevRect);
            } else {
                cropRect.getRect().intersect(imageRect);
            }
        }
    }

    /**
     * Inside the crop, a touch is a scale if it hits a corner zone and a move otherwise; corners
     * are tested in a fixed order and the first match wins. A touch outside the crop sets NONE, so
     * the drag is ignored. Rect.contains excludes the right and bottom edges.
     */
    private void selectHandle(int x, int y) {
        CropHandle handle = CropHandle.NONE;

        if (cropRect.getRect().contains(x, y)) {
            int resizeRegion = cornerLength;
            Rect rect = cropRect.getRect();
            // Setup mode and dragged corner.
            touchMode = CropMode.SCALE;
            if (cornerRect(new Point(cropRect.getLeft(), rect.top), resizeRegion, resizeRegion)
                    .contains(x, y)) {
                handle = CropHandle.LEFT_TOP;
            } else if (cornerRect(new Point(rect.right, rect.top), -resizeRegion, resizeRegion)
                    .contains(x, y)) {
                handle = CropHandle.RIGHT_TOP;
            } else if (cornerRect(new Point(cropRect.getLeft(), rect.bottom), resizeRegion, -resizeRegion)
                    .contains(x, y)) {
                handle = CropHandle.LEFT_BOTTOM;
            } else if (cornerRect(new Point(cropRect.getRight(), rect.bottom), -resizeRegion, -resizeRegion)
                    .contains(x, y)) {
                handle = CropHandle.RIGHT_BOTTOM;
            } else {
                touchMode = CropMode.MOVE;
            }
        } else {
            touchMode = CropMode.NONE;
        }

        touchHandle = handle;
    }

    public void disableCrop() {
        cropEnabled = false;
        invalidate();
    }

    /**
     * Animates cropRect toward RectUtil.shrinkToRatio(imageRect, aspectX, aspectY) over 350 ms.
     * Each single-value ObjectAnimator starts from the current edge, read and written through
     * RectEx's left, top, right and bottom accessors.
     */
    public void animateCropRect(final int aspectX, final int aspectY) {
        final Rect targetRect = RectUtil.shrinkToRatio(imageRect, aspectX, aspectY);

        ObjectAnimator leftAnim = ObjectAnimator.ofInt(cropRect, "left", targetRect.left);
        ObjectAnimator rightAnim = ObjectAnimator.ofInt(cropRect, "right", targetRect.right);
        ObjectAnimator bottomAnim = ObjectAnimator.ofInt(cropRect, "bottom", targetRect.bottom);
        ObjectAnimator topAnim = ObjectAnimator.ofInt(cropRect, "top", targetRect.top);
        // One update listener is enough: the four animators share timing in the set, so redrawing
        // on the left animator's frames shows all four edges.
        leftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(leftAnim, rightAnim, bottomAnim, topAnim);
        animSet.setDuration(350);
        animSet.start();

        // The ratio is stored after the animation starts, and the resizes that follow use it.
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * Makes the next draw recompute the crop from the current image.
     */
    public void enableCrop() {
        needsInit = true;
        cropEnabled = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        invalidate();
    }

    /**
     * Maps the crop box from view space to bitmap pixels: the offset from imageRect's origin,
     * times bitmap size over imageRect size, truncated. With a bitmap 2000 wide, imageRect left 20
     * and 960 wide, and crop left 120 and 480 wide, xRatio is about 2.083, cropLeft is 208 and
     * cropRight is 208 + 1000 = 1208. imageRect is only set by initCropRect, so this needs a
     * crop-enabled draw first.
     */
    public Rect getCropRect() {
        float xRatio = imageWidth * 1.0f / (imageRect.right - imageRect.left);
        float yRatio = imageHeight * 1.0f / (imageRect.bottom - imageRect.top);
        int cropLeft = (int) ((cropRect.getLeft() - imageRect.left) * xRatio);
        // Right and bottom are built by adding the scaled size to the truncated start.
        int cropRight = (int) (cropLeft + (cropRect.getRight() - cropRect.getLeft()) * xRatio);
        int cropTop = (int) ((cropRect.getTop() - imageRect.top) * yRatio);
        int cropBottom = (int) (cropTop + (cropRect.getBottom() - cropRect.getTop()) * yRatio);
        return new Rect(cropLeft, cropTop, cropRight, cropBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!cropEnabled || imageRect == null) {
            super.onDraw(canvas);
            return;
        }

        if (needsInit) {
            initCropRect(canvas);
        }

        Drawable drawable = getDrawable();
        drawable.setBounds(imageRect);
        drawable.draw(canvas);

        // After reset the paint is black, so alpha 153 gives a dark veil. Clipping out the crop
        // rect leaves only the part of imageRect outside the box dimmed, and save/restore keeps
        // the clip from affecting the corner marks.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(153);

        canvas.save();
        canvas.clipRect(cropRect.getRect(), Region.Op.DIFFERENCE);
        canvas.drawRect(imageRect, paint);
        canvas.restore();

        drawCorners(canvas);
    }

    /**
     * Set by the long click listener and cleared on ACTION_UP, so each onShowOriginal is followed
     * by one onRestoreEdit.
     */
    private boolean isLongPressing;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With crop disabled the event goes to super so the long click listener can fire, and the
        // release after a long press restores the edit.
        if (!cropEnabled) {
            if (event.getAction() == MotionEvent.ACTION_UP && isLongPressing && showOriginalListener != null) {
                isLongPressing = false;
                showOriginalListener.onRestoreEdit();
            }
            return super.onTouchEvent(event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            // Returning true claims the gesture, so the MOVE and UP events that follow arrive
            // here.
            case MotionEvent.ACTION_DOWN:
                selectHandle(x, y);
                lastTouchX = x;
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                handleDrag(x, y);
                lastTouchX = x;
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_UP:
                touchHandle = CropHandle.NONE;
                touchMode = CropMode.NONE;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            default:
                break;
        }

        if (event.getAction() == MotionEvent.ACTION_UP && isLongPressing && showOriginalListener != null) {
            isLongPressing = false;
            showOriginalListener.onRestoreEdit();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, leaving the current image and its recorded size in place.
        if (bitmap == null) {
            return;
        }
        // This is where the bitmap size used by initCropRect and getCropRect gets recorded.
        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
        super.setImageBitmap(bitmap);
    }

    public void setOnShowOriginalListener(ShowOriginalListener showOriginalListener) {
        this.showOriginalListener = showOriginalListener;
    }
}
