/*
 * Describes a GL texture that a camera fills with frames: binding to the controller, frame
 * notifications, latching each frame with its transform matrix, and release.
 */
package me.velvofen.camera2.camera;

public interface TextureSource {

    public interface FrameListener {
        void onFrameAvailable(TextureSource textureSource);
    }

    void bindConsumer(CameraController cameraController);

    void getTransformMatrix(float[] matrix);

    int getTextureTarget();

    void release();

    void setFrameListener(FrameListener frameListener);

    void updateTexImage();
}
