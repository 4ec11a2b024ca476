/*
 * Holds a rectangle read from frame data as plain fields with accessors.
 */
package me.velvofen.quatrain.frame.base;

import android.graphics.RectF;

/**
 * A rectangle in a frame's design units: top-left corner and size.
 */
public class Area {
    private float x;
    private float y;
    private float width;
    private float height;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public RectF getRectF() {
        // Turns corner and size into edges: x 10, y 20, width 100, height 50 give left 10, top 20,
        // right 110, bottom 70. Each call builds a new RectF.
        return new RectF(x, y, x + width, y + height);
    }
}
