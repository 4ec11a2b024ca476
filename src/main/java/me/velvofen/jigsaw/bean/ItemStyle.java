/*
 * Holds style state shared by drawn items: a selected flag, border width, corner radius and an
 * editable flag, all starting as false or 0. JigsawPiece and JigsawResult extend it and inherit
 * these fields.
 */
package me.velvofen.jigsaw.bean;

public class ItemStyle {

    private boolean selected;

    private float borderWidth;

    private float cornerRadius;

    private boolean editable;

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected(){
        return  selected;
    }




    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public boolean getEditable(){
        return editable;
    }

}
