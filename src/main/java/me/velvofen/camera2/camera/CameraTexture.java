/*
 * Wraps a SurfaceTexture built on a GL texture name and exposes it as a TextureSource, so a
 * CameraController can stream preview frames into it. Each frame the SurfaceTexture reports is
 * passed on to the registered FrameListener, with this wrapper as the argument. The renderer then
 * latches the frame with updateTexImage and reads its transform matrix. Release detaches the
 * callback and frees the SurfaceTexture; it nulls the texture, so the forwarding methods must not
 * be called after it.
 */
package me.velvofen.camera2.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

final class CameraTexture implements SurfaceTexture.OnFrameAvailableListener, TextureSource {
    private TextureSource.FrameListener frameListener;
    private SurfaceTexture surfaceTexture;

    @Override // me.velvofen.camera2.camera.TextureSource
    public int getTextureTarget() {
        // A SurfaceTexture can only be sampled through this target.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public CameraTexture(int textureName) {
        this.surfaceTexture = new SurfaceTexture(textureName);
        // The callback is registered in the constructor, so every frame the camera produces
        // reaches onFrameAvailable, even before a listener is set.
        this.surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override // me.velvofen.camera2.camera.TextureSource
    public void bindConsumer(CameraController controller) {
        // A null controller is ignored and leaves the texture unbound.
        if (controller != null) {
            controller.setPreviewTexture(this.surfaceTexture);
        }
    }

    @Override // me.velvofen.camera2.camera.TextureSource
    public void setFrameListener(TextureSource.FrameListener listener) {
        this.frameListener = listener;
    }

    @Override // me.velvofen.camera2.camera.TextureSource
    public void getTransformMatrix(float[] mtx) {
        this.surfaceTexture.getTransformMatrix(mtx);
    }

    @Override // me.velvofen.camera2.camera.TextureSource
    public void updateTexImage() {
        this.surfaceTexture.updateTexImage();
    }

    @Override // me.velvofen.camera2.camera.TextureSource
    public void release() {
        // The null check makes release idempotent, so the call from finalize after an explicit
        // release does nothing.
        if (this.surfaceTexture != null) {
            // The callback is detached before release so that no frame notification reaches a
            // half-released object.
            this.surfaceTexture.setOnFrameAvailableListener(null);
            this.surfaceTexture.release();
            this.surfaceTexture = null;
            this.frameListener = null;
        }
    }

    @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
    public void onFrameAvailable(SurfaceTexture texture) {
        // Frames that arrive before setFrameListener, or after release has cleared the listener,
        // are dropped.
        if (this.frameListener != null) {
            this.frameListener.onFrameAvailable(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
