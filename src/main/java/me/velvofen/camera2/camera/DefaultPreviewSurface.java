/*
 * Provides the plain SurfaceView preview path. It builds a view that the camera pushes frames
 * into, hands that view's holder to the CameraController, and stacks an overlay view above the
 * preview.
 */
package me.velvofen.camera2.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class DefaultPreviewSurface implements PreviewSurface {
    private CameraController camera;

    public DefaultPreviewSurface(CameraController camera) {
        this.camera = camera;
    }

    @Override // me.velvofen.camera2.camera.PreviewSurface
    public SurfaceView createSurfaceView(Context context) {
        SurfaceView surfaceView = new SurfaceView(context);
        // The camera pushes frames into this surface.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the display awake while the preview view is shown.
        surfaceView.setKeepScreenOn(true);
        // Skips onDraw, because the pixels come from the camera and not from view drawing.
        surfaceView.setWillNotDraw(true);
        return surfaceView;
    }

    @Override // me.velvofen.camera2.camera.PreviewSurface
    public void attachHolder(SurfaceHolder holder) {
        this.camera.setPreviewDisplay(holder);
    }

    @Override // me.velvofen.camera2.camera.PreviewSurface
    public void configureOverlay(SurfaceView overlay) {
        // Places the overlay's surface above the preview surface.
        overlay.setZOrderMediaOverlay(true);
    }
}
