package me.velvofen.camera.ui;

/**
 * Told by CameraRootView when the display changes, such as a rotation by 180 degrees.
 */
public interface DisplayChangeListener {
    void onDisplayChanged();
}
