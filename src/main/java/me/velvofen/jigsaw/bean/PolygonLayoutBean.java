/*
 * Holds the corner points of one layout polygon; buildLayout replaces a two-point list with its
 * rectangle.
 */
package me.velvofen.jigsaw.bean;

import java.util.ArrayList;

public class PolygonLayoutBean {


    private ArrayList<PointBean> pointBeans;

    public ArrayList<PointBean> getPointBeans() {
        return pointBeans;
    }

    public void setPointBeans(ArrayList<PointBean> pointBeans) {
        this.pointBeans = pointBeans;
    }
}
