package me.velvofen.jigsaw.bean;

import java.util.ArrayList;

/**
 * A built collage: the layout key, its pieces in input photo order, and canvas-wide settings.
 * buildLayout never sets width, height, scale or spacing, so those stay 0 unless set elsewhere.
 */
public class JigsawResult extends ItemStyle{


    private String key;

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The list is stored by reference, so later changes to it show through getPieces.
     */
    public void setPieces(ArrayList<JigsawPiece> pieces) {
        this.pieces = pieces;
    }

    private float width;

    public void setHorizontalSpacing(float horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public float getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setWidth(float width) {
        this.width = width;
    }


    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    private float height;

    private int layoutType;



    private float radius;

    private float padding;

    private float scale;

    private float verticalSpacing;

    private float horizontalSpacing;


    private ArrayList<JigsawPiece> pieces;

    public int getLayoutType() {
        return layoutType;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getWidth() {
        return width;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getHeight() {
        return height;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public ArrayList<JigsawPiece> getPieces() {
        return pieces;
    }

    public float getRadius() {
        return radius;
    }

    public float getPadding() {
        return padding;
    }

    public float getScale() {
        return scale;
    }

    public String getKey() {
        return key;
    }
}
