/*
 * Keeps the center as two floats so only primitive fields are serialized.
 */
package com.solsator.sdk.widget;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Holds the scale, center and rotation of an image view.
 */
public class ImageViewState implements Serializable {

    private float centerX, centerY;
    private float scale;
    private int rotation;

    public ImageViewState(float scale, PointF center, int rotation) {
        this.scale = scale;
        // Copies the coordinates, so later changes to the passed PointF are not seen.
        this.centerX = center.x;
        this.centerY = center.y;
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        // Returns a new PointF on each call, so changing it leaves the stored center intact.
        return new PointF(centerX, centerY);
    }

    public int getRotation() {
        return rotation;
    }

}
