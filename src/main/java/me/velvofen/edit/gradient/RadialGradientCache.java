/*
 * Returns a radial shader that is fully transparent from the center out to the stop fraction of
 * the radius, then ramps to white at alpha 175 at the edge; e.g. radius 100 with stop 0.5 leaves
 * the inner 50 pixels clear. The middle entry of stops doubles as the cached stop, and the shader
 * is rebuilt only when the center, radius or stop changes.
 */
package me.velvofen.edit.gradient;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RadialGradientCache {
    private RadialGradient gradient;

    private final int[] colors = new int[]{0, 0, Color.argb(175, 255, 255, 255)};
    private float[] stops = new float[]{0.0f, 0.5f, 1.0f};

    private float centerX = 0;
    private float centerY = 0;
    private float radius = 0;

    public RadialGradient obtain(float centerX, float centerY, float radius, float stop) {
        if (null == gradient || 0 != Float.compare(centerX, this.centerX)
                || 0 != Float.compare(centerY, this.centerY)
                || 0 != Float.compare(radius, this.radius)
                || 0 != Float.compare(stop, this.stops[1])) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.stops[1] = stop;
            gradient = new RadialGradient(this.centerX, this.centerY, this.radius, colors, stops,
                    Shader.TileMode.CLAMP);
        }
        return gradient;
    }
}
