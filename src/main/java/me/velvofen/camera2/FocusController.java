package me.velvofen.camera2;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.camera2.camera.CameraController.FocusArea;
import me.velvofen.camera2.util.CameraMatrix;

/**
 * Runs focus for the shutter and for touches on the preview. It tells the camera, through
 * FocusStateCallback, when to focus, cancel, capture and apply parameters, and tells the screen,
 * through FocusUiCallback, what to show.
 *
 * A half press (shutter down) focuses unless a touch focus already finished; the full press
 * (doSnap) captures at once when focus is done, or as soon as the running focus ends.
 */
public class FocusController {

    public interface FocusStateCallback {
        void autoFocus();

        void cancelAutoFocus();

        /**
         * Returns false when no picture could be started.
         */
        boolean capture();

        void startFaceDetection();

        void stopFaceDetection();

        void setFocusParameters();
    }

    public interface FocusUiCallback {
        void setFocusPosition(int x, int y);

        void onFocusSucceeded(boolean timeout);

        boolean hasFaces();

        void clearFocus();

        void onFocusFailed(boolean timeout);

        void onFocusStarted();

        void pauseFaceDetection();

        void resumeFaceDetection();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    private static final int RESET_TOUCH_FOCUS = 0;

    private final String[] defaultFocusModes;
    private final FocusStateCallback listener;
    private final FocusUiCallback ui;
    private final boolean mirror;
    private final Handler handler;
    private final Matrix matrix = new Matrix();
    private final Rect previewRect = new Rect();

    private int state = STATE_IDLE;
    private boolean initialized;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean lockAeAwbNeeded;
    private boolean aeAwbLock;
    private List<String> supportedFocusModes;
    private List<FocusArea> focusArea;
    private List<FocusArea> meteringArea;
    private int displayOrientation;
    private int resetDelay = 3000;

    public FocusController(String[] defaultFocusModes, FocusStateCallback listener, boolean mirror,
                           Looper looper, FocusUiCallback ui) {
        this.defaultFocusModes = defaultFocusModes;
        this.listener = listener;
        this.mirror = mirror;
        this.ui = ui;
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RESET_TOUCH_FOCUS) {
                    cancelAutoFocus();
                    FocusController.this.listener.startFaceDetection();
                }
            }
        };
    }

    /**
     * Called once the camera is open. aeAwbLockSupported means the exposure and white balance can
     * be held between a half press and the capture.
     */
    public void initialize(List<String> supportedFocusModes, boolean focusAreaSupported,
                           boolean meteringAreaSupported, boolean aeAwbLockSupported) {
        this.supportedFocusModes = supportedFocusModes;
        this.focusAreaSupported = focusAreaSupported
                && supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        this.meteringAreaSupported = meteringAreaSupported;
        this.lockAeAwbNeeded = aeAwbLockSupported;
        initialized = true;
    }

    public void setPreviewRect(Rect rect) {
        previewRect.set(rect);
        updateMatrix();
    }

    public Rect getPreviewRect() {
        return new Rect(previewRect);
    }

    /**
     * Used as the preview area only while setPreviewRect has not given one.
     */
    public void setPreviewSize(int width, int height) {
        if (previewRect.isEmpty()) {
            setPreviewRect(new Rect(0, 0, width, height));
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }

    /**
     * How long, in ms, a touch focus holds before the camera goes back to its own focus.
     */
    public void setResetDelay(int delay) {
        resetDelay = delay;
    }

    public boolean isFocusAreaSupported() {
        return focusAreaSupported;
    }

    public boolean isMeteringAreaSupported() {
        return meteringAreaSupported;
    }

    public List<FocusArea> getFocusAreas() {
        return focusArea;
    }

    public List<FocusArea> getMeteringAreas() {
        return meteringArea;
    }

    public boolean getAeAwbLock() {
        return aeAwbLock;
    }

    /**
     * Auto focus while a touch area is set; otherwise the first default mode the camera supports,
     * then auto, then whatever the camera lists first.
     */
    public String getFocusMode() {
        if (supportedFocusModes == null || supportedFocusModes.isEmpty()) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        if (focusAreaSupported && focusArea != null) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        for (String mode : defaultFocusModes) {
            if (supportedFocusModes.contains(mode)) {
                return mode;
            }
        }
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        return supportedFocusModes.get(0);
    }

    public void onShutterDown() {
        if (!initialized) {
            return;
        }
        boolean autoFocusCalled = false;
        // A finished touch focus is kept; the capture uses it.
        if (needAutoFocusCall() && state != STATE_SUCCESS && state != STATE_FAIL) {
            autoFocus();
            autoFocusCalled = true;
        }
        if (!autoFocusCalled) {
            lockAeAwbIfNeeded();
        }
    }

    public void onShutterUp() {
        if (!initialized) {
            return;
        }
        if (needAutoFocusCall() && (state == STATE_FOCUSING || state == STATE_SUCCESS || state == STATE_FAIL)) {
            cancelAutoFocus();
        }
        unlockAeAwbIfNeeded();
    }

    /**
     * The full press: captures now, or when the running focus ends.
     */
    public void doSnap() {
        if (!initialized) {
            return;
        }
        if (!needAutoFocusCall() || state == STATE_SUCCESS || state == STATE_FAIL || state == STATE_IDLE) {
            capture();
        } else if (state == STATE_FOCUSING) {
            state = STATE_FOCUSING_SNAP_ON_FINISH;
        }
    }

    /**
     * The camera's answer to autoFocus. A pending snap captures now; a touch focus is reset after
     * the reset delay.
     */
    public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
        if (state == STATE_FOCUSING_SNAP_ON_FINISH) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            capture();
        } else if (state == STATE_FOCUSING) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            if (focusArea != null) {
                handler.removeMessages(RESET_TOUCH_FOCUS);
                handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, resetDelay);
            }
            if (shutterButtonPressed) {
                lockAeAwbIfNeeded();
            }
        }
    }

    /**
     * Continuous focus moving on its own; shown only while no touch focus is set.
     */
    public void onAutoFocusMoving(boolean moving) {
        if (!initialized) {
            return;
        }
        if (ui.hasFaces()) {
            ui.clearFocus();
            return;
        }
        if (state != STATE_IDLE || focusArea != null) {
            return;
        }
        if (moving) {
            ui.onFocusStarted();
        } else {
            ui.onFocusSucceeded(true);
        }
    }

    /**
     * A tap on the preview focuses and meters there.
     */
    public void onSingleTapUp(int x, int y) {
        setFocusArea(x, y, x, y);
    }

    /**
     * Focuses at (focusX, focusY) and meters at (exposeX, exposeY), both in view pixels. Ignored
     * while a snap waits for focus.
     */
    public void setFocusArea(int focusX, int focusY, int exposeX, int exposeY) {
        if (!initialized || state == STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }
        if (focusArea != null && (state == STATE_FOCUSING || state == STATE_SUCCESS || state == STATE_FAIL)) {
            cancelAutoFocus();
        }
        if (previewRect.isEmpty()) {
            return;
        }
        if (focusAreaSupported) {
            focusArea = tapArea(focusX, focusY, 1f);
        }
        if (meteringAreaSupported) {
            meteringArea = tapArea(exposeX, exposeY, 1.5f);
        }
        ui.setFocusPosition(focusX, focusY);
        listener.stopFaceDetection();
        listener.setFocusParameters();
        if (focusAreaSupported) {
            autoFocus();
        } else {
            updateFocusUI();
            handler.removeMessages(RESET_TOUCH_FOCUS);
            handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, resetDelay);
        }
    }

    public void onPreviewStarted() {
        state = STATE_IDLE;
    }

    public void onPreviewStopped() {
        state = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    /**
     * Drops the touch areas so the camera focuses on its own again.
     */
    public void resetTouchFocus() {
        if (!initialized) {
            return;
        }
        ui.clearFocus();
        focusArea = null;
        meteringArea = null;
    }

    public void removeMessages() {
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void autoFocus() {
        listener.autoFocus();
        state = STATE_FOCUSING;
        updateFocusUI();
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void cancelAutoFocus() {
        resetTouchFocus();
        listener.cancelAutoFocus();
        state = STATE_IDLE;
        updateFocusUI();
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void capture() {
        if (listener.capture()) {
            state = STATE_IDLE;
            handler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    private void lockAeAwbIfNeeded() {
        if (lockAeAwbNeeded && !aeAwbLock) {
            aeAwbLock = true;
            listener.setFocusParameters();
        }
    }

    private void unlockAeAwbIfNeeded() {
        if (lockAeAwbNeeded && aeAwbLock && state != STATE_FOCUSING_SNAP_ON_FINISH) {
            aeAwbLock = false;
            listener.setFocusParameters();
        }
    }

    private void updateFocusUI() {
        if (!initialized) {
            return;
        }
        switch (state) {
            case STATE_IDLE:
                if (focusArea == null) {
                    ui.clearFocus();
                } else {
                    ui.onFocusStarted();
                }
                break;
            case STATE_FOCUSING:
            case STATE_FOCUSING_SNAP_ON_FINISH:
                ui.onFocusStarted();
                break;
            case STATE_SUCCESS:
                ui.onFocusSucceeded(false);
                break;
            default:
                ui.onFocusFailed(false);
                break;
        }
    }

    /**
     * Fixed, infinity and extended depth of field modes never focus on request.
     */
    private boolean needAutoFocusCall() {
        String mode = getFocusMode();
        return !(Camera.Parameters.FOCUS_MODE_INFINITY.equals(mode)
                || Camera.Parameters.FOCUS_MODE_FIXED.equals(mode)
                || Camera.Parameters.FOCUS_MODE_EDOF.equals(mode));
    }

    /**
     * Maps view pixels to the camera's -1000..1000 space.
     */
    private void updateMatrix() {
        if (previewRect.isEmpty()) {
            return;
        }
        Matrix toView = new Matrix();
        CameraMatrix.prepareMatrix(toView, mirror, displayOrientation, previewRect.width(), previewRect.height());
        toView.postTranslate(previewRect.left, previewRect.top);
        toView.invert(matrix);
    }

    /**
     * A square an eighth of the preview's short side, times scale, centred on the point and kept
     * inside the preview.
     */
    private List<FocusArea> tapArea(int x, int y, float scale) {
        int size = (int) (Math.min(previewRect.width(), previewRect.height()) / 8 * scale);
        int left = clamp(x - size / 2, previewRect.left, previewRect.right - size);
        int top = clamp(y - size / 2, previewRect.top, previewRect.bottom - size);
        RectF rectF = new RectF(left, top, left + size, top + size);
        matrix.mapRect(rectF);
        Rect rect = new Rect(clamp(Math.round(rectF.left), -1000, 1000), clamp(Math.round(rectF.top), -1000, 1000),
                clamp(Math.round(rectF.right), -1000, 1000), clamp(Math.round(rectF.bottom), -1000, 1000));
        List<FocusArea> areas = new ArrayList<>();
        areas.add(new FocusArea(rect, 1));
        return areas;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
