package me.velvofen.camera2.camera;

/**
 * Thrown when a device policy forbids use of the camera.
 */
class CameraDisabledException extends Exception {
}
