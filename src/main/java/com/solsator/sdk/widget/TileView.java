package com.solsator.sdk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.solsator.sdk.exif.ExifReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Views for looking at one large photo: zooming and panning it with the fingers.
 */
public class TileView {

    /**
     * Shows its drawable fitted to the view; pinch and double tap zoom it up to maxScale times the
     * fitted size, and a drag pans the zoomed image.
     */
    public static class TouchImageView extends ImageView {

        public interface OnDoubleTabListener {
            /**
             * zoomed is true when the double tap zoomed the image in, false when it went back to fit.
             */
            void onDoubleTab(boolean zoomed);
        }

        private final Matrix baseMatrix = new Matrix();
        private final Matrix zoomMatrix = new Matrix();
        private final Matrix drawMatrix = new Matrix();
        private final RectF bounds = new RectF();
        private float maxScale = 3f;
        private OnDoubleTabListener onDoubleTabListener;
        private final TileGestureHandler gestureHandler;
        private int offsetX;
        private int offsetY;

        public TouchImageView(Context context) {
            this(context, null);
        }

        public TouchImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setScaleType(ScaleType.MATRIX);
            gestureHandler = new TileGestureHandler(context, new TileGestureHandler.TileGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    boolean zoomIn = getScale() <= 1f;
                    if (zoomIn) {
                        zoomBy(maxScale / getScale(), e.getX(), e.getY());
                    } else {
                        zoomMatrix.reset();
                        applyMatrix();
                    }
                    if (onDoubleTabListener != null) onDoubleTabListener.onDoubleTab(zoomIn);
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return performClick();
                }
            });
        }

        public void setMaxScale(float maxScale) {
            this.maxScale = maxScale;
        }

        public void setOnDoubleTabListener(OnDoubleTabListener listener) {
            onDoubleTabListener = listener;
        }

        /**
         * The current zoom relative to the fitted image; 1 is fitted.
         */
        public float getScale() {
            float[] values = new float[9];
            zoomMatrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            if (zoomMatrix != null) {
                fitImage();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitImage();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getDrawable() == null) return super.onTouchEvent(event);
            return gestureHandler.handleTouch(event);
        }

        /**
         * True while the zoomed image still has hidden content on the side the finger moves it
         * towards, so a pager lets this view pan before it turns the page.
         */
        @Override
        public boolean canScrollHorizontally(int direction) {
            if (getDrawable() == null || getScale() <= 1f) return false;
            imageBounds();
            return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
        }

        /**
         * Zooms to scale times the fitted size about the point x, y, within 1 and maxScale.
         */
        public void zoomTo(float scale, float x, float y) {
            zoomBy(scale / getScale(), x, y);
        }

        public void animateTranslateX(float dx, int durationMs) {
            animateTranslate(dx, 0, durationMs);
        }

        public void animateTranslateY(float dy, int durationMs) {
            animateTranslate(0, dy, durationMs);
        }

        /**
         * Pans the image by dx, dy pixels over durationMs; the edges still hold as in a drag.
         */
        private void animateTranslate(final float dx, final float dy, int durationMs) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private float done;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    zoomMatrix.postTranslate(dx * (fraction - done), dy * (fraction - done));
                    done = fraction;
                    applyMatrix();
                }
            });
            animator.start();
        }

        private void zoomBy(float factor, float focusX, float focusY) {
            float scale = getScale();
            float target = Math.max(1f, Math.min(maxScale, scale * factor));
            zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
            applyMatrix();
        }

        /**
         * Moves the fitted image by x, y pixels, e.g. up to leave room for a toolbar; takes effect at
         * the next fitImage.
         */
        public void setFitOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
        }

        /**
         * Shows the whole image centred in the view, at zoom 1.
         */
        public void fitImage() {
            Drawable d = getDrawable();
            if (d == null || getWidth() == 0 || getHeight() == 0) return;
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            baseMatrix.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            baseMatrix.postTranslate(offsetX, offsetY);
            zoomMatrix.reset();
            applyMatrix();
        }

        private void imageBounds() {
            Drawable d = getDrawable();
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
        }

        /**
         * Keeps the image from being dragged away from the view's edges, centring it along an axis
         * where it is smaller than the view.
         */
        private void applyMatrix() {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            if (getDrawable() != null) {
                imageBounds();
                float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2 + offsetX - bounds.left
                        : bounds.left > 0 ? -bounds.left : bounds.right < getWidth() ? getWidth() - bounds.right : 0;
                float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2 + offsetY - bounds.top
                        : bounds.top > 0 ? -bounds.top : bounds.bottom < getHeight() ? getHeight() - bounds.bottom : 0;
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(drawMatrix);
        }
    }

    /**
     * Told when a view of the photo browser gains or loses the focus of the user.
     */
    public interface OnFocusChangedListener {
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * Feeds touches to a gesture detector and a scale detector that report to one listener.
     */
    public static class TileGestureHandler {

        /**
         * Taps, scrolls and flings as GestureDetector reports them, pinches as ScaleGestureDetector
         * does; each method does nothing unless overridden.
         */
        public abstract static class TileGestureListener extends GestureDetector.SimpleOnGestureListener
                implements ScaleGestureDetector.OnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        }

        private final GestureDetector gestureDetector;
        private final ScaleGestureDetector scaleDetector;

        public TileGestureHandler(Context context, TileGestureListener listener) {
            gestureDetector = new GestureDetector(context, listener);
            scaleDetector = new ScaleGestureDetector(context, listener);
        }

        /**
         * Always consumes the touch, so the rest of the gesture comes here too.
         */
        public boolean handleTouch(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    }

    /**
     * A fling that slows down evenly until it stops or reaches its bounds. fling sets it up;
     * setProgress(0..1) moves it through its course, for an animation of getDuration ms.
     */
    public static class FlingState {

        /**
         * Deceleration in pixels per second squared.
         */
        private static final float DECELERATION = 4000f;

        private int startX;
        private int startY;
        private float distanceX;
        private float distanceY;
        private int minX, maxX, minY, maxY;
        private long duration;
        private float currentX;
        private float currentY;

        public void fling(int startX, int startY, int velocityX, int velocityY,
                          int minX, int maxX, int minY, int maxY) {
            this.startX = startX;
            this.startY = startY;
            this.minX = Math.min(minX, maxX);
            this.maxX = Math.max(minX, maxX);
            this.minY = Math.min(minY, maxY);
            this.maxY = Math.max(minY, maxY);
            float speed = (float) Math.hypot(velocityX, velocityY);
            float seconds = speed / DECELERATION;
            duration = Math.round(seconds * 1000);
            // distance covered while the speed falls evenly to zero: v * t / 2
            distanceX = velocityX * seconds / 2;
            distanceY = velocityY * seconds / 2;
            setProgress(0f);
        }

        public void setProgress(float progress) {
            float travelled = 1 - (1 - progress) * (1 - progress);
            currentX = Math.max(minX, Math.min(maxX, startX + distanceX * travelled));
            currentY = Math.max(minY, Math.min(maxY, startY + distanceY * travelled));
        }

        public float getCurrentX() {
            return currentX;
        }

        public float getCurrentY() {
            return currentY;
        }

        public long getDuration() {
            return duration;
        }
    }

    /**
     * The thread that decodes the photos of the browser, made when first needed.
     */
    public static class TileViewResources {

        private static ExecutorService decoder;

        static synchronized ExecutorService getDecoder() {
            if (decoder == null) {
                decoder = Executors.newSingleThreadExecutor();
            }
            return decoder;
        }

        /**
         * Stops the decoding thread; decodes still queued are dropped.
         */
        public static synchronized void release() {
            if (decoder != null) {
                decoder.shutdownNow();
                decoder = null;
            }
        }
    }

    /**
     * Shows an image file in a TouchImageView: decoded off the main thread, at most twice the
     * screen's size, turned upright by its Exif orientation, and kept in a memory cache.
     */
    public static class TileLoader {

        public interface TileLoadListener {
            void onLoadStart();

            void onLoadFailed(Exception e);

            void onLoadComplete();
        }

        private static final LruCache<String, Bitmap> cache =
                new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return bitmap.getByteCount();
                    }
                };
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * uri is a file path or a file:// URI; placeholder, if any, shows while the file decodes.
         * A view that is given another uri before the decode ends gets only the newer image.
         */
        public static void load(final TouchImageView view, final String uri, Drawable placeholder,
                                final TileLoadListener listener) {
            view.setTag(uri);
            if (listener != null) listener.onLoadStart();
            Bitmap cached = cache.get(uri);
            if (cached != null) {
                view.setImageBitmap(cached);
                if (listener != null) listener.onLoadComplete();
                return;
            }
            if (placeholder != null) view.setImageDrawable(placeholder);
            final DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            TileViewResources.getDecoder().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Exception error = null;
                    try {
                        bitmap = decode(uri.startsWith("file://") ? uri.substring(7) : uri,
                                2 * Math.max(metrics.widthPixels, metrics.heightPixels));
                        cache.put(uri, bitmap);
                    } catch (Exception e) {
                        error = e;
                    }
                    final Bitmap result = bitmap;
                    final Exception failure = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!uri.equals(view.getTag())) return;
                            if (result != null) {
                                view.setImageBitmap(result);
                                if (listener != null) listener.onLoadComplete();
                            } else if (listener != null) {
                                listener.onLoadFailed(failure);
                            }
                        }
                    });
                }
            });
        }

        static Bitmap decode(String path, int maxSide) throws java.io.IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new java.io.IOException("Cannot decode " + path);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new java.io.IOException("Cannot decode " + path);
            }
            int rotation = ExifReader.getOrientationFromPath(path);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (upright != bitmap) bitmap.recycle();
                bitmap = upright;
            }
            return bitmap;
        }

        public static void clearCache() {
            cache.evictAll();
        }
    }
}
