package me.velvofen.camera2.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the camera and its preview. The view is as wide as its parent allows and previewRatio
 * times as tall; the camera is opened on start and released on stop, and its frames are shown by
 * the GL preview inside, under an optional overlay view.
 */
public class CameraView extends FrameLayout {

    public interface CameraViewListener {
        void onCameraOpened();

        void onPreviewStarted();

        void onPreviewStopped();

        void onCameraReleased();
    }

    /**
     * How big a preview the camera is asked for. DISPLAY: no side longer than the screen's longer
     * side.
     */
    public enum PreviewSizePolicy {
        DISPLAY
    }

    private final CameraController camera;
    private CameraViewListener listener;
    private PreviewSizePolicy previewSizePolicy = PreviewSizePolicy.DISPLAY;
    private GLES20Preview preview;
    private View overlayView;
    private TextureSource textureSource;
    private float previewRatio = 4f / 3f;
    private int cameraId;
    private boolean autoStart;
    private boolean started;
    private boolean previewing;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        camera = CameraFactory.create(context);
    }

    public CameraController getCameraHelper() {
        return camera;
    }

    /**
     * -1 picks the first camera.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId < 0 ? 0 : cameraId;
    }

    /**
     * With auto start the camera opens as soon as a preview is set on an attached view.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setPreviewSizePolicy(PreviewSizePolicy policy) {
        previewSizePolicy = policy;
    }

    /**
     * Height over width of the preview, e.g. 4/3. Takes effect at the next layout and start.
     */
    public void setPreviewRatio(float ratio) {
        previewRatio = ratio;
        requestLayout();
    }

    public void setCameraStateListener(CameraViewListener listener) {
        this.listener = listener;
    }

    /**
     * Drawn over the preview; replaces any earlier overlay.
     */
    public void setOverlayView(View view) {
        if (overlayView != null) {
            removeView(overlayView);
        }
        overlayView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getPreview() {
        return preview;
    }

    /**
     * Puts the preview under the overlay, replacing the old one. With start true the camera is
     * (re)started at once.
     */
    public void setPreview(GLES20Preview newPreview, boolean start) {
        if (preview != null && preview != newPreview) {
            removeView(preview);
            preview.setCameraView(null);
            textureSource = null;
        }
        preview = newPreview;
        if (newPreview != null && newPreview.getParent() == null) {
            newPreview.setCameraView(this);
            addView(newPreview, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (start) {
            restart();
        } else if (autoStart && !started && isAttachedToWindow()) {
            start();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void restart() {
        stop();
        start();
    }

    /**
     * Opens the camera and starts the preview once the preview's texture is ready. Does nothing
     * when already started; when the camera cannot open the error listener has been told.
     */
    public void start() {
        if (started) {
            return;
        }
        camera.openCamera(cameraId);
        if (!camera.isCameraOpen()) {
            return;
        }
        started = true;
        camera.setDisplayOrientation(camera.getPreviewRotation());
        chooseSizes();
        if (listener != null) {
            listener.onCameraOpened();
        }
        startPreview();
    }

    /**
     * Stops the preview and releases the camera, telling the listener of both.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (previewing) {
            previewing = false;
            camera.stopPreview();
            if (listener != null) {
                listener.onPreviewStopped();
            }
        }
        camera.releaseCamera();
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    /**
     * Restarts on the next camera and returns its id.
     */
    public int switchCamera() {
        int nextId = camera.getNextCameraId();
        stop();
        cameraId = nextId;
        start();
        return cameraId;
    }

    /**
     * Called by the preview on the main thread whenever it made a new camera texture.
     */
    void onPreviewTextureReady(TextureSource source) {
        textureSource = source;
        if (started) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            startPreview();
        }
    }

    private void startPreview() {
        if (textureSource == null || previewing) {
            return;
        }
        textureSource.bindConsumer(camera);
        camera.startPreview();
        previewing = true;
        if (listener != null) {
            listener.onPreviewStarted();
        }
    }

    private void chooseSizes() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = getWidth() > 0 ? getWidth() : Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = (int) (width * previewRatio);
        int maxSize = previewSizePolicy == PreviewSizePolicy.DISPLAY
                ? Math.max(metrics.widthPixels, metrics.heightPixels) : 0;
        camera.chooseSize(width, height, maxSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart && preview != null && !started) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoStart) {
            stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * previewRatio);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
