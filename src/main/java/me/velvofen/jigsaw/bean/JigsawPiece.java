/*
 * Holds one collage cell: its polygon from the layout, its outline points, the PictureBean shown
 * inside, fill and highlight colours, and position and size fields. JigsawPresenter.buildLayout
 * sets the layout, style, colours and picture; the point list and geometry come through the other
 * setters. Many fields are public as well as having setters, so callers may write either way.
 * Selection, border and corner radius come from ItemStyle.
 */
package me.velvofen.jigsaw.bean;

import android.graphics.RectF;

import java.util.ArrayList;

public class JigsawPiece extends ItemStyle{

    public int pointCount;

    public int fillColor;

    public PolygonLayoutBean polygon;

    public PictureBean picture;

    private float highlightWidth;

    public int highlightColor;

    public boolean highlighted;

    public float top;

    public float centerX;
    public float centerY;
    public float width;
    public float height;

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public ArrayList<PointBean> points;

    public void setPoints(ArrayList<PointBean> points) {
        // A null list is ignored, keeping the old points and count. pointCount is read once here,
        // so items added to or removed from the list later do not change it.
        if (points == null) return;
        pointCount = points.size();
        this.points = points;
    }

    public void setLayoutBean(PolygonLayoutBean polygon) {
        this.polygon = polygon;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public float left;

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public ArrayList<PointBean> getPoints() {
        return points;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Finds the axis-aligned box around the points with a running min and max over px and py.
     * Example: points (10,20), (30,5) and (15,40) give RectF(10, 5, 30, 40). A null list or fewer
     * than two points gives null.
     */
    public RectF getBounds(){
        if(this.points == null || this.points.size() <= 1){
            return null;
        }

        // right and bottom start at 0, so they never come out below 0 even when every point has a
        // negative coordinate.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
        for(PointBean pointBean : this.points){
            if(Float.compare(left, pointBean.getPx()) > 0){
                left = pointBean.getPx();
            }
            if(Float.compare(right, pointBean.getPx()) < 0){
                right = pointBean.getPx();
            }

            if(Float.compare(top, pointBean.getPy()) > 0){
                top = pointBean.getPy();
            }
            if(Float.compare(bottom, pointBean.getPy()) < 0){
                bottom = pointBean.getPy();
            }

        }
        return new RectF(left, top, right, bottom);
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float extraHeight;

    public void setLeft(float left) {
        this.left = left;
    }

    public float getWidth() {
        return width;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getHeight() {
        return height;
    }

    public void setHighlightWidth(float highlightWidth){
        this.highlightWidth = highlightWidth;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public PolygonLayoutBean getLayoutBean() {
        return polygon;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public float getHighlightWidth() {
        return highlightWidth;
    }

    public float extraWidth;

    private boolean rounded;

    private float roundness;

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public void setRoundness(float roundness) {
        this.roundness = roundness;
    }
}
