/*
 * Abstracts how the camera preview is shown: creating its SurfaceView, attaching the holder to the
 * camera, and stacking an overlay.
 */
package me.velvofen.camera2.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface PreviewSurface {
    void attachHolder(SurfaceHolder surfaceHolder);

    void configureOverlay(SurfaceView surfaceView);

    SurfaceView createSurfaceView(Context context);
}
