/*
 * Builds the default SurfaceView-backed PreviewSurface for the given camera controller.
 */
package me.velvofen.camera2.camera;

public final class PreviewSurfaceFactory {
    public static PreviewSurface create(CameraController camera) {
        return new DefaultPreviewSurface(camera);
    }
}
