/*
 * Holds one rectangle decoration, read from frame data, as plain fields; its bounds come from the
 * Area.
 */
package me.velvofen.quatrain.frame.base;

/**
 * A rectangle painted on a frame: filled, or outlined with strokeWidth, by mode.
 */
public class RectangleDecorateBg {
    private int mode;
    private float strokeWidth;
    /**
     * Stored in a long so that an ARGB value with a high alpha byte fits.
     */
    private long color;
    private Area area;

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

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }
}
