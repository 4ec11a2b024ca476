package me.velvofen.camera;

/**
 * Told by the camera controls when the user changes a setting or asks for another camera.
 */
public interface SettingsListener {
    void onSettingChanged();

    void onCameraSwitch(int cameraId);
}
