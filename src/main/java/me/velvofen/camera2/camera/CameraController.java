/*
 * Declares the operations the app uses to drive one legacy android.hardware.Camera: open and
 * release by id, preview output, focus and metering, capture, recording hand-off and parameter
 * control. Setters that return CameraController can be chained; in CameraHelperBase they only edit
 * a cached Camera.Parameters, which commitParameters then writes to the device. Events come back
 * through the nested listener interfaces, and each passes the controller along so a listener can
 * query or drive the camera in response. A camera must be opened with openCamera before preview,
 * focus or capture calls have any effect.
 */
package me.velvofen.camera2.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.util.List;

public interface CameraController {
    public static interface ZoomListener {
        void onZoomChanged(int zoomValue, boolean stopped, CameraController controller);
    }

    public static interface AutoFocusMoveListener {
        void onFocusMoving(boolean moving, CameraController controller);
    }

    /**
     * In CameraHelperBase this fires after every autofocus pass, including the one a focus-first
     * takePicture starts.
     */
    public static interface AutoFocusListener {
        void onFocusChanged(boolean success, CameraController controller);
    }

    public static interface PreviewFrameListener {
        void onFrame(byte[] data, CameraController controller);
    }

    public static interface PictureListener {
        void onCaptured(byte[] data, CameraController controller);
    }

    /**
     * onOpenFailed is used when device policy disables the camera, onRuntimeError when opening
     * throws or a camera error cannot be recovered, and onReopenFailed when the automatic reopen
     * after an error throws.
     */
    public static interface ErrorListener {
        void onOpenFailed(int cameraId);

        void onRuntimeError(int cameraId);

        void onReopenFailed(int cameraId);
    }

    /**
     * A focus or metering region with its weight, converted one-to-one into a Camera.Area; equals
     * compares the rectangle by value, treating two null rectangles as equal, and then the weight.
     */
    public static class FocusArea {
        public FocusArea(Rect area, int weight) {
            this.area = area;
            this.weight = weight;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof FocusArea))
                return false;
            FocusArea other = (FocusArea) obj;
            if (this.area == null) {
                if (other.area != null)
                    return false;
            } else if (!this.area.equals(other.area))
                return false;
            return this.weight == other.weight;
        }

        public Rect area;
        public int weight;
    }

    /**
     * Facing and orientation are copied from Camera.CameraInfo; the base implementation always
     * leaves mirror false.
     */
    public static class CameraDeviceInfo {
        public int facing;
        public int orientation;
        public boolean mirror;
    }

    void startAutoFocus();

    void lock();

    void unlock();

    List<Camera.Size> getSupportedVideoSizes();

    /**
     * Writes the staged parameters to the camera and reloads them, so later getters see what the
     * device kept.
     */
    void commitParameters();

    int getCameraCount();

    List<String> filterFlashModes(String... preferredModes);

    CameraController setPictureSizeByRatio(double aspectRatio, int maxSize);

    CameraController setPreviewFpsRange(int minFps, int maxFps);

    CameraController setLocation(Location location);

    CameraController setAntibanding(String antibanding);

    CameraController setFocusAreas(List<FocusArea> areas);

    CameraController setFocusAreas(FocusArea... areas);

    void openCamera(int cameraId);

    /**
     * Width and height describe the view in its current orientation and are swapped in portrait
     * before sizes are matched.
     */
    void chooseSize(int width, int height, int maxSizeToKeep);

    void setParameters(Camera.Parameters p);

    void bindRecorder(MediaRecorder recorder);

    void setPreviewDisplay(SurfaceHolder holder);

    void setPreviewTexture(Object texture);

    void setAutoFocusListener(AutoFocusListener listener);

    void setAutoFocusMoveListener(AutoFocusMoveListener listener);

    void setErrorListener(ErrorListener listener);

    /**
     * With focus true the picture is taken from the autofocus callback instead of immediately.
     */
    void takePicture(PictureListener listener, boolean focus);

    /**
     * Returns the platform's result of switching the shutter sound on API 17 and later, otherwise
     * false.
     */
    boolean setShutterEnabled(boolean enabled);

    int getCameraId();

    String switchFlashMode(String... preferredModes);

    CameraController setColorEffect(String colorEffect);

    CameraController setMeteringAreas(List<FocusArea> areas);

    CameraController setAutoWhiteBalanceLock(boolean lock);

    CameraController setMeteringAreas(FocusArea... areas);

    void setDisplayOrientation(int rotation);

    void logParameters(Camera.Parameters parameters);

    CameraDeviceInfo getCameraInfo();

    CameraController setPictureFormat(int format);

    CameraController setFlashMode(String flashMode);

    CameraController setAutoExposureLock(boolean lock);

    /**
     * With useCache true the cached parameters are returned when present; otherwise the camera is
     * queried.
     */
    Camera.Parameters getParameters(boolean useCache);

    CameraController setJpegQuality(int jpegQuality);

    CameraController setFocusMode(String focusMode);

    boolean isFrontCamera();

    CameraController setRotation(int rotation);

    CameraController setSceneMode(String sceneMode);

    boolean isCameraOpen();

    /**
     * Cycles between camera ids 0 and 1 only.
     */
    int getNextCameraId();

    CameraController setExposureCompensation(int exposureCompensation);

    CameraController setWhiteBalance(String whiteBalance);

    void releaseCamera();

    void setZoom(int zoomValue);

    int getPreviewRotation();

    int getPictureRotation();

    void startPreview();

    void stopPreview();

    void cancelAutoFocus();

    List<Camera.Size> getSupportedPreviewSizes();

    Camera.Size getPreviewSize();

    Camera.Size getPictureSize();

    String getFlashMode();

    String getFocusMode();

    List<String> getSupportedFocusModes();

    boolean isZoomSupported();

    int getMaxZoom();

    List<Integer> getZoomRatios();

    int getZoom();

    int getMaxFocusAreas();

    int getMaxMeteringAreas();

    boolean isAutoExposureLockSupported();

    boolean isAutoWhiteBalanceLockSupported();
}
