/*
 * Holds the finished collage a build hands back: the layout key, the list of pieces, a background
 * colour, an aspect ratio pair, and position and size fields, plus the border and corner values
 * from ItemStyle. JigsawPresenter.buildLayout fills it and startBuild sends it as result code 1.
 */
package me.velvofen.jigsaw.bean;

import java.util.ArrayList;

/**
 * A built collage: the layout key, its pieces in input photo order, and canvas-wide settings.
 * buildLayout never sets width, height, maxCornerRadius, left or top, so those stay 0 unless set
 * elsewhere.
 */
public class JigsawResult extends ItemStyle{


    private String key;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPieces(ArrayList<JigsawPiece> pieces) {
        this.pieces = pieces;
    }

    private float width;

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public void setWidth(float width) {
        this.width = width;
    }


    public float getTop() {
        return top;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    private float height;

    private int backgroundColor;



    /**
     * aspectWidth and aspectHeight form a ratio, not pixel sizes; buildLayout sets 3 and 4, a 3:4
     * canvas.
     */
    private float aspectWidth;

    private float aspectHeight;

    private float maxCornerRadius;

    private float top;

    private float left;


    /**
     * The list is stored and returned as given, so changes made through getPieces reach this
     * result.
     */
    private ArrayList<JigsawPiece> pieces;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setAspectWidth(float aspectWidth) {
        this.aspectWidth = aspectWidth;
    }

    public float getWidth() {
        return width;
    }

    public void setAspectHeight(float aspectHeight) {
        this.aspectHeight = aspectHeight;
    }

    public float getHeight() {
        return height;
    }

    public void setMaxCornerRadius(float maxCornerRadius) {
        this.maxCornerRadius = maxCornerRadius;
    }

    public ArrayList<JigsawPiece> getPieces() {
        return pieces;
    }

    public float getAspectWidth() {
        return aspectWidth;
    }

    public float getAspectHeight() {
        return aspectHeight;
    }

    public float getMaxCornerRadius() {
        return maxCornerRadius;
    }

    public String getKey() {
        return key;
    }
}
