package me.velvofen.jigsaw.bean;

/**
 * A piece's box at one moment: left, top, width and height.
 */
public class PieceBounds {
    public final float left;
    public final float top;
    public final float width;
    public final float height;

    public PieceBounds(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
