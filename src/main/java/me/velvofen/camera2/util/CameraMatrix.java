package me.velvofen.camera2.util;

import android.graphics.Matrix;

public final class CameraMatrix {
    private CameraMatrix() {
    }

    /**
     * Sets matrix to map camera driver coordinates, -1000..1000 on both axes, to a view of the
     * given size: mirrored for a front camera, then turned by the display orientation. The driver
     * point (0, 0) lands on the view centre.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
}
