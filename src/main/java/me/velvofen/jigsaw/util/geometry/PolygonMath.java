/*
 * Vector helpers on vertex lists: edge vectors, their normalisation to unit length, and an offset
 * polygon built from both.
 */
package me.velvofen.jigsaw.util.geometry;

import java.util.ArrayList;

import me.velvofen.jigsaw.bean.PointBean;

/**
 * Vector operations on polygons.
 */
public class PolygonMath {
     /**
      * Vector i runs from point i to point i+1, and the last wraps to point 0, so n points give n
      * vectors; e.g. (0,0),(4,0),(4,3) gives (4,0),(0,3),(-4,-3).
      */
     public static ArrayList<PointBean> edgeVectors(ArrayList<PointBean> polygon) {
         int count = polygon.size();
         ArrayList<PointBean> vectors = new ArrayList<>();
         // edge vectors
         int idx;
         for (int i = 0; i < count; i++) {
             idx = (i == count - 1) ? 0 : i + 1;
             vectors.add(polygon.get(idx).sub(polygon.get(i)));
         }
         return vectors;
     }

    // inset or outset, depending on if the polygon is CCW or CW
    public static ArrayList<PointBean> offsetPolygon(ArrayList<PointBean> polygon, float weight) {
        ArrayList<PointBean> normals = normalize(edgeVectors(polygon));
        ArrayList<PointBean> offset = new ArrayList<>();
        int count = polygon.size();
        int idx;
        float factor = 0;
        for (int i = 0; i < count; i++) {
            // Each vertex moves along the difference of its outgoing and incoming unit edge
            // directions, scaled by weight over their cross product, so the sign of the cross
            // product, set by the winding, decides whether the polygon shrinks or grows.
            idx = (i == 0) ? count - 1 : i - 1;
            factor = weight / normals.get(idx).cross(normals.get(i));
            offset.add(polygon.get(i).add(normals.get(i).sub(normals.get(idx)).mul(factor)));
        }
        return offset;
    }

    public static ArrayList<PointBean> normalize(ArrayList<PointBean> vectorArray) {
        int count = vectorArray.size();
        ArrayList<PointBean> normals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // v.mul(v) serves as the squared length here, so each vector is divided by its length
            // to reach unit size.
            normals.add(vectorArray.get(i).mul(1.0f / (float) Math.sqrt(vectorArray.get(i).mul(vectorArray.get(i)))));
        }
        return normals;
    }
}
