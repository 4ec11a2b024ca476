/*
 * Describes one collage layout: a key naming it and a list of polygon shapes, one per piece.
 * buildLayout copies the key into JigsawResult and makes one JigsawPiece per polygon; the list
 * stays null until setPolygonLayoutBeans.
 */
package me.velvofen.jigsaw.bean;

import java.util.ArrayList;

public class JigsawLayoutBean {

    private String key;

    public JigsawLayoutBean(String key) {
        this.key = key;
    }

    public JigsawLayoutBean() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private ArrayList<PolygonLayoutBean> polygonLayoutBeans;

    public ArrayList<PolygonLayoutBean> getPolygonLayoutBeans() {
        return polygonLayoutBeans;
    }

    public void setPolygonLayoutBeans(ArrayList<PolygonLayoutBean> polygonLayoutBeans) {
        this.polygonLayoutBeans = polygonLayoutBeans;
    }
}
