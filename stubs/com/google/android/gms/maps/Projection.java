// Stand-in for Google Play services maps (com.google.android.gms.maps), which is not served: turns
// a point on the earth into a pixel of the map's view, by the Web Mercator projection of 256-pixel
// tiles around the camera, which sits in the middle of the view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double x = worldX(location, worldSize) - worldX(camera.target, worldSize);
        double y = worldY(location, worldSize) - worldY(camera.target, worldSize);
        return new Point((int) Math.round(x + width / 2.0), (int) Math.round(y + height / 2.0));
    }

    private static double worldX(LatLng location, double worldSize) {
        return (location.longitude + 180) / 360 * worldSize;
    }

    private static double worldY(LatLng location, double worldSize) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        sin = Math.min(Math.max(sin, -0.9999), 0.9999);
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
