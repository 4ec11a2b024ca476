/*
 * Holds one circle decoration, read from frame data, as plain fields with accessors; centre and
 * radius are in the frame's design units.
 */
package me.velvofen.quatrain.frame.base;

/**
 * A circle painted on a frame: filled, or outlined with strokeWidth, by mode.
 */
public class CircleDecorateBg {
    private int mode;
    private float strokeWidth;
    /**
     * A long can hold an unsigned 32-bit ARGB value such as 0xFF000000, which is larger than the
     * int range allows.
     */
    private long color;
    private float centerX;
    private float centerY;
    /**
     * Zero when the data gives no radius.
     */
    private float radius;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public long getColor() {
        return color;
    }

    public void setColor(long color) {
        this.color = color;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
