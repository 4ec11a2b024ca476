/*
 * Pans, pinch-zooms and flings a picture inside a polygon puzzle cell by editing a Matrix, keeping
 * the picture within bounds derived from the cell size and the scaled picture size. Touches reach
 * a TransformGestureDetector through handleTouchEvent, and its listener posts translations and
 * scales onto the matrix. translateX/Y and scaleX/Y are caches that syncMatrixState rebuilds from
 * the matrix, so handlers call it before reading them. Ending a scale gesture may start a short
 * ZoomAnimation that moves the picture back inside the edges; a fling runs a FlingAnimation driven
 * by FlingState, and either one ends with PuzzleEditListener.onEditReset.
 */
package me.velvofen.jigsaw.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solsator.sdk.widget.TileView.FlingState;

import me.velvofen.jigsaw.bean.JigsawPiece;
import me.velvofen.jigsaw.bean.PictureBean;
import me.velvofen.jigsaw.widget.gesture.PolygonGestureListener;
import me.velvofen.jigsaw.widget.gesture.TransformGestureDetector;

public class PolygonImageViewPresenter {

    private final PolygonImageView imageView;
    private final TransformGestureDetector gestureDetector;
    private final Context context;

    /**
     * Offset of the mapped picture's top-left corner from the cell origin (originX/originY),
     * refreshed by syncMatrixState.
     */
    private float translateX;
    private float translateY;
    /**
     * The part of the matrix translation not covered by translateX/Y. With a positive scale and no
     * rotation, the mapped left equals MTRANS_X, so this is just originX. ZoomAnimation adds it
     * back when it writes the final translation.
     */
    private float translateOffsetX;
    private float translateOffsetY;
    private float scaleX;
    private float scaleY;
    /**
     * Raised in onScale to twice the minimum scale when the minimum exceeds it; it is never
     * lowered.
     */
    private float maxScale = 1.2f;
    /**
     * Copied from the piece in setBean; getViewWidth/getViewHeight return them only while bean is
     * null.
     */
    private float defaultWidth;
    private float defaultHeight;
    /**
     * The picture's getWidth/getHeight, or zero without a picture; multiplied by scaleX/scaleY
     * they give the displayed picture size.
     */
    private float baseHeight;
    private float baseWidth;
    private float originX;
    private float originY;
    private float verticalPadding;
    private float horizontalPadding;
    /**
     * Null means no focus has been seen yet in the current scale gesture; onScaleBegin resets
     * both.
     */
    private Float lastFocusY;
    private Float lastFocusX;
    private Matrix matrix = new Matrix();
    private JigsawPiece bean;
    private final PuzzleEditListener callback;

    /**
     * Shared scratch array: getMappedBounds reads it, so matrix.getValues must fill it first.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Set when a ZoomAnimation starts; it blocks onScroll and onFling, and only clearAnimating
     * resets it.
     */
    private boolean animating;
    private final FlingState scroller = new FlingState();

    public PolygonImageViewPresenter(Context context,
                                     PolygonImageView imageView,
                                     PuzzleEditListener listener) {
        this.context = context;
        callback = listener;
        this.imageView = imageView;
        gestureDetector = new TransformGestureDetector(this.context, gestureListener);
    }

    public void clearAnimating() {
        animating = false;
    }

    public void setMatrix(Matrix paramMatrix) {
        matrix = paramMatrix;
    }

    /**
     * When the piece has no picture, only the base sizes are zeroed; origin and default sizes keep
     * their previous values.
     */
    public void setBean(JigsawPiece paramJigsawPiece) {
        bean = paramJigsawPiece;
        PictureBean localPictureBean = bean.getPicture();
        if (localPictureBean != null) {
            baseHeight = localPictureBean.getHeight();
            baseWidth = localPictureBean.getWidth();
            originX = paramJigsawPiece.getLeft();
            originY = paramJigsawPiece.getTop();
            defaultWidth = paramJigsawPiece.getWidth();
            defaultHeight = paramJigsawPiece.getHeight();
        } else {
            baseHeight = 0.0f;
            baseWidth = 0.0f;
        }
    }

    /**
     * Until setBean is called, every gesture is ignored.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (bean == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Each frame moves the picture by the difference between the scroller's position and the
     * current translate, so it lands exactly on that position without accumulating error. For
     * example, scroller at 40 and translateX at 35 gives a post of 5.
     */
    private class FlingAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            scroller.setProgress(interpolatedTime);

            syncMatrixState();

            final float deltaX = scroller.getCurrentX() - translateX;
            final float deltaY = scroller.getCurrentY() - translateY;

            matrix.postTranslate(deltaX, deltaY);
            ViewCompat.postInvalidateOnAnimation(imageView);
        }
    }

    /**
     * Shared by fling and zoom animations; their end notifies the edit listener with onEditReset.
     */
    final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (callback != null) {
                callback.onEditReset();
            }
        }
    };

    /**
     * Moves scale and translate from their current values to the targets over the animation's
     * duration; the last frame writes absolute values instead of relative steps.
     */
    private class ZoomAnimation extends Animation {

        private float startScale;
        private float targetScale;
        private float targetTranslateX;
        private float startTranslateY;
        private float startTranslateX;
        private float targetTranslateY;

        private final Matrix startMatrix;

        /**
         * startMatrix is the current matrix scaled by scale/scaleX about (0,0). When called from
         * onScaleEnd, scale equals scaleX, so k is 1 and it is a plain copy whose scale and skew
         * the last frame restores.
         */
        ZoomAnimation(float scale, float targetX, float targetY) {
            super();
            syncMatrixState();

            startScale = scaleX;
            startTranslateX = translateX;
            startTranslateY = translateY;
            targetScale = scale;

            startMatrix = new Matrix(matrix);
            final float k = scale / scaleX;
            startMatrix.postScale(k, k);

            targetTranslateX = targetX;
            targetTranslateY = targetY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            syncMatrixState();

            // The final frame copies scale and skew from startMatrix and sets translation to
            // target plus translateOffset. This puts the mapped left edge at originX + target and
            // removes drift left by the relative per-frame steps.
            if (interpolatedTime >= 1.f) {

                matrix.getValues(matrixValues);

                float[] sourceValues = new float[9];
                startMatrix.getValues(sourceValues);

                // restore most of source
                matrixValues[Matrix.MSCALE_X] = sourceValues[Matrix.MSCALE_X];
                matrixValues[Matrix.MSKEW_X] = sourceValues[Matrix.MSKEW_X];
                matrixValues[Matrix.MSKEW_Y] = sourceValues[Matrix.MSKEW_Y];
                matrixValues[Matrix.MSCALE_Y] = sourceValues[Matrix.MSCALE_Y];

                // override offset
                matrixValues[Matrix.MTRANS_X] = targetTranslateX + translateOffsetX;
                matrixValues[Matrix.MTRANS_Y] = targetTranslateY + translateOffsetY;

                matrix.setValues(matrixValues);
            } else {
                // the matrix scale is always affected by the new calculated matrix,
                // so there is no need to scale the whole start matrix.
                // What we need to do is to post the diff scale between the scale value
                // of the current matrix and the scale value of the start matrix.
                final float k = ((startScale + (targetScale - startScale) * interpolatedTime))
                                / scaleX;
                matrix.postScale(k, k);

                // update the values in the matrix, it will be affected by the new calculated
                // scale value.
                matrix.getValues(matrixValues);

                // calculate x & y offset for translate, but must ignore the processing offset
                final RectF mappedRect = getMappedBounds();
                // orgTrans is the translate after this frame's scale, so transX moves the picture
                // from there to the interpolated target. For example, start 0, target -20, time
                // 0.5 and orgTransX -4 give transX = -10 + 4 = -6.
                float orgTransX = mappedRect.left - originX;
                float orgTransY = mappedRect.top - originY;
                final float transX = startTranslateX
                                     + (targetTranslateX - startTranslateX) * interpolatedTime
                                     - orgTransX;
                final float transY = startTranslateY
                                     + (targetTranslateY - startTranslateY) * interpolatedTime
                                     - orgTransY;
                matrix.postTranslate(transX, transY);
            }
            ViewCompat.postInvalidateOnAnimation(imageView);
        }
    }

    /**
     * minTrans is cell room minus picture size. If it is positive, the picture is smaller than the
     * room and the distance passes unclamped. Otherwise the result keeps the translate within
     * [minTrans, 0]. For example, room 300, picture 400, current -90 and distance -30 return -10.
     * With distance 0, current 20 returns -20.
     */
    private static float computeEdgeTranslate(float maxTrans, float normalTrans,
            float currentTranslate, float distance) {
        float minTrans = maxTrans - normalTrans;
        if ((minTrans / 2) > 0) {
            return distance;
        }
        float translate = currentTranslate + distance;
        if (translate > 0) {
            return -currentTranslate;
        } else if (translate < minTrans) {
            return minTrans - currentTranslate;
        }
        return distance;
    }

    /**
     * room is truncated to int; only when the scaled picture is shorter than the cell does
     * verticalPadding widen the range.
     */
    private float computeMaxTranslateY(float imageHeight, float scale) {
        int room = (int) (getViewHeight() - scale * imageHeight);
        if (room > 0) {
            return getViewHeight() + verticalPadding;
        }
        return getViewHeight();
    }

    private float computeMaxTranslateX(float imageWidth, float scale) {
        int room = (int) (getViewWidth() - scale * imageWidth);
        if (room > 0) {
            return getViewWidth() + horizontalPadding;
        }
        return getViewWidth();
    }

    /**
     * Smallest scale at which the picture covers the cell plus the piece's extra size on both
     * axes. For example, width (300 + 0) / 600 = 0.5 and height (200 + 0) / 200 = 1 give 1.
     * Callers check that a picture exists first.
     */
    private float computeMinScale(JigsawPiece paramJigsawPiece) {
        PictureBean localPictureBean = paramJigsawPiece.getPicture();
        float minScaleX = (getViewWidth() + paramJigsawPiece.extraWidth) / localPictureBean.getWidth();
        float minScaleY = (getViewHeight() + paramJigsawPiece.extraHeight) / localPictureBean.getHeight();
        return Math.max(minScaleX, minScaleY);
    }

    /**
     * The allowed range is [0, maxTranslate - amount] when the picture is smaller than the room,
     * else [maxTranslate - amount, 0]. From outside the range, only moves toward it are allowed
     * (stopping at the far bound); moves further out return 0. From inside, the move is clamped to
     * the range. For example, maxTranslate 300, amount 400 (range [-100, 0]), current -50 and
     * distance 80 return 50.
     */
    private static float computeScrollDelta(float maxTranslate, float amount, float current,
            float distance) {
        float min = maxTranslate > amount ? 0 : maxTranslate - amount;
        float max = maxTranslate > amount ? maxTranslate - amount : 0;
        if (current < min && distance > 0) {
            if (current + distance > max) {
                return max - current;
            } else {
                return distance;
            }
        } else if (current > max && distance < 0) {
            if (current + distance < min) {
                return min - current;
            } else {
                return distance;
            }
        } else if (current >= min && current <= max) {
            float translate = current + distance;
            if (translate < min) {
                return min - current;
            } else if (translate > max) {
                return max - current;
            } else {
                return distance;
            }
        } else {
            return 0;
        }
    }

    // don't let the focus over-scroll
    private static float clampFocusX(float viewSize, float imageSize, float current, float target) {
        if (current > 0 && target < current) {
            return current;
        }
        if (current < viewSize - imageSize && target > current + imageSize) {
            return current + imageSize;
        }

        return target;
    }

    /**
     * target is a factor: the product current * target is clamped into [minScale, maxScale] and
     * returned as a factor. For example, current 1.0, min 1.2 and target 0.9 return 1.2.
     */
    private static float clampScale(float minScale, float maxScale, float current, float target) {
        float scale = current * target;
        if (scale < minScale) {
            return minScale / current;
        }
        if (scale > maxScale) {
            return maxScale / current;
        }
        return target;
    }

    /**
     * A positive delta can scroll while the rounded translate is below 0; a negative delta can
     * scroll while the far edge extends past maxTranslate. A zero delta returns false.
     */
    private static boolean canScrollInDirection(float maxTranslate, float amount, float current,
            int delta) {
        if (delta > 0) {
            return Math.round(current) < 0;
        } else if (delta < 0) {
            return Math.round(current) > maxTranslate - Math.round(amount);
        }
        return false;
    }

    /**
     * Resyncs first because the matrix may have changed since the last gesture.
     */
    public boolean canScrollHorizontally(int delta) {
        syncMatrixState();
        return canScrollInDirection(getViewWidth(), baseWidth * scaleX, translateX, delta);
    }

    public boolean canScrollVertically(int delta) {
        syncMatrixState();
        return canScrollInDirection(getViewHeight(), baseHeight * scaleY, translateY, delta);
    }

    private float getViewHeight() {
        if (bean == null) {
            return defaultHeight;
        }
        return bean.getHeight();
    }

    private float getViewWidth() {
        if (bean == null) {
            return defaultWidth;
        }
        return bean.getWidth();
    }

    // sync local state with the native matrix
    private void syncMatrixState() {
        matrix.getValues(matrixValues);

        final RectF mappedRect = getMappedBounds();
        translateX = mappedRect.left - originX;
        translateY = mappedRect.top - originY;

        translateOffsetX = matrixValues[Matrix.MTRANS_X] - translateX;
        translateOffsetY = matrixValues[Matrix.MTRANS_Y] - translateY;
    }

    private RectF getMappedBounds() {
        // Side effect: scaleX/scaleY are set here from matrixValues, which must be filled first.
        // Each is a column length, so rotation does not change it: at 90 degrees and scale 2,
        // MSCALE_X is 0, MSKEW_Y is 2 and scaleX is 2. bean must be non-null; a missing picture
        // maps an empty rect.
        float nativeScaleX = matrixValues[Matrix.MSCALE_X];
        float nativeSkewY = matrixValues[Matrix.MSKEW_Y];
        scaleX = (float) Math.sqrt(nativeScaleX * nativeScaleX + nativeSkewY * nativeSkewY);

        float nativeSkewX = matrixValues[Matrix.MSKEW_X];
        float nativeScaleY = matrixValues[Matrix.MSCALE_Y];
        scaleY = (float) Math.sqrt(nativeScaleY * nativeScaleY + nativeSkewX * nativeSkewX);

        // Bounds use the picture's original size, while baseWidth/baseHeight come from
        // getWidth/getHeight.
        PictureBean picture = bean.getPicture();
        RectF rect = picture == null ? new RectF()
                : new RectF(0, 0, picture.getOriginalWidth(), picture.getOriginalHeight());
        matrix.mapRect(rect);

        return rect;
    }

    final PolygonGestureListener gestureListener = new PolygonGestureListener() {
        @Override
        @SuppressLint("LongLogTag")
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("PolygonImageViewPresenter", "onPolygonDoubleTap");
            callback.onEditStart();
            return true;
        }

        @Override
        @SuppressLint("LongLogTag")
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            Log.d("PolygonImageViewPresenter", "onFling");
            // Flings are ignored while a zoom animation holds the animating flag.
            if (animating) {
                return false;
            }
            syncMatrixState();

            // When the picture is smaller than the room, both bounds are half the free space, so
            // the fling can only settle at the centre (room 300, amount 200: both 50). Otherwise
            // the bounds span [room - amount, 0] (amount 500: -200 and 0).
            final float amountX = baseWidth * scaleX;
            final float maxTransX = computeMaxTranslateX(baseWidth, scaleX);
            float minTransX = (maxTransX - amountX) / 2;
            float maxX = minTransX > 0 ? minTransX : maxTransX - amountX;
            float minX = minTransX > 0 ? minTransX : 0;

            final float amountY = baseHeight * scaleY;
            final float maxTransY = computeMaxTranslateY(baseHeight, scaleY);
            float minTransY = (maxTransY - amountY) / 2;
            float maxY = minTransY > 0 ? minTransY : maxTransY - amountY;
            float minY = minTransY > 0 ? minTransY : 0;

            int startX = Math.round(translateX);
            int startY = Math.round(translateY);
            scroller.fling(
                    startX,
                    startY,
                    Math.round(velocityX),
                    Math.round(velocityY),
                    Math.round(maxX),
                    Math.round(minX),
                    Math.round(maxY),
                    Math.round(minY));

            // Cancels any running animation before starting the new one.
            imageView.clearAnimation();
            final Animation animation = new FlingAnimation();
            animation.setDuration(scroller.getDuration());
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(animationListener);
            imageView.startAnimation(animation);
            return true;
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onLongPress(MotionEvent e) {
            Log.d("PolygonImageViewPresenter", "onLongPress");
            callback.onEditEnd();
        }

        @Override
        @SuppressLint("LongLogTag")
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d("PolygonImageViewPresenter", "onScale");
            syncMatrixState();

            final float amountX = baseWidth * scaleX;
            final float amountY = baseHeight * scaleY;

            float fx = clampFocusX(getViewWidth(), amountX, translateX, detector.getFocusX());
            float fy = clampFocusX(getViewHeight(), amountY, translateY, detector.getFocusY());

            // The first scale event after onScaleBegin only records the focus. Later events pan
            // the picture by the focus movement, limited by computeScrollDelta.
            if (lastFocusX != null && lastFocusY != null) {
                float maxTransX = computeMaxTranslateX(baseWidth, scaleX);
                float deltaX = computeScrollDelta(maxTransX, amountX, translateX, fx - lastFocusX);
                float maxTransY = computeMaxTranslateY(baseHeight, scaleY);
                float deltaY = computeScrollDelta(maxTransY, amountY, translateY, fy - lastFocusY);

                if (deltaX != 0 || deltaY != 0) {
                    matrix.postTranslate(deltaX, deltaY);
                }
            }

            // Without a picture, the minimum scale is set to maxScale.
            float minScale = bean == null || bean.getPicture() == null
                    ? maxScale : computeMinScale(bean);

            // For example, a minimum of 3 with maxScale 1.2 raises maxScale to 6.
            if (minScale > maxScale) {
                maxScale = minScale * 2;
            }

            // The lower bound is minScale plus 0.00001, so the clamped scale stays just above the
            // covering scale.
            float scale = clampScale(minScale + 0.00001f, maxScale, scaleX, detector.getScaleFactor());
            matrix.postScale(scale, scale, fx, fy);

            lastFocusX = fx;
            lastFocusY = fy;

            imageView.clearAnimation();
            ViewCompat.postInvalidateOnAnimation(imageView);
            return true;
        }

        @Override
        @SuppressLint("LongLogTag")
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d("PolygonImageViewPresenter", "onScaleBegin");
            lastFocusX = null;
            lastFocusY = null;
            return true;
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("PolygonImageViewPresenter", "onScaleEnd");
            syncMatrixState();

            final float amountX = baseWidth * scaleX;
            final float amountY = baseHeight * scaleY;

            // correct translate
            float maxTransX = computeMaxTranslateX(baseWidth, scaleX);
            // A distance of 0 yields just the correction that brings an out-of-range translate
            // back to the nearest edge.
            final float deltaX = computeEdgeTranslate(maxTransX, amountX, translateX, 0);

            float maxTransY = computeMaxTranslateY(baseHeight, scaleY);
            final float deltaY = computeEdgeTranslate(maxTransY, amountY, translateY, 0);
            // When both corrections are under 1 px, no animation starts and animating stays false.
            if (Math.abs(deltaX) < 1 && Math.abs(deltaY) < 1) {
                return;
            }
            final float targetX = translateX + deltaX;
            final float targetY = translateY + deltaY;

            imageView.clearAnimation();
            // The target scale equals the current scale, so this animation only translates.
            final ZoomAnimation animation = new ZoomAnimation(scaleX, targetX, targetY);
            animation.setAnimationListener(animationListener);
            animation.setDuration(150);
            imageView.startAnimation(animation);
            animating = true;
        }

        @Override
        @SuppressLint("LongLogTag")
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (animating) {
                return false;
            }
            syncMatrixState();
            final float amountX = baseWidth * scaleX;
            final float amountY = baseHeight * scaleY;

            // correct translate
            float maxTransX = computeMaxTranslateX(baseWidth, scaleX);
            // The scroll distances are negated before clamping and then posted as the picture's
            // move.
            final float deltaX = computeEdgeTranslate(maxTransX, amountX, translateX, -distanceX);

            float maxTransY = computeMaxTranslateY(baseHeight, scaleY);
            final float deltaY = computeEdgeTranslate(maxTransY, amountY, translateY, -distanceY);

            matrix.postTranslate(deltaX, deltaY);

            imageView.clearAnimation();
            ViewCompat.postInvalidateOnAnimation(imageView);
            return true;
        }

        @Override
        @SuppressLint("LongLogTag")
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("PolygonImageViewPresenter", "onSingleTapConfirmed");
            // Single taps are consumed without any action.
            return true;
        }
    };
}
