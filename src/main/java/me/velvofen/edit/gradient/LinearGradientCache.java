/*
 * Returns a linear shader that fades from white at alpha 175 at the start point to fully
 * transparent white at the end, clamped beyond both. It builds a new shader only when a coordinate
 * differs from the last call, compared with Float.compare; the first call always builds, since
 * gradient starts null.
 */
package me.velvofen.edit.gradient;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class LinearGradientCache {
    private LinearGradient gradient;
    private final int overlayColor = Color.argb(175, 255, 255, 255); // 透明度0~255

    private final int endColor = 0x00ffffff; // 完全透明的白色

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public LinearGradientCache() {
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
    }

    public LinearGradient obtain(float startX, float startY, float endX, float endY) {
        if (null == gradient ||
                0 != Float.compare(this.startX, startX) || 0 != Float.compare(this.startY, startY)
                || 0 != Float.compare(this.endX, endX) || 0 != Float.compare(this.endY, endY)) {
            this.startX = startX;
            this.endX = endX;
            this.startY = startY;
            this.endY = endY;

            gradient = new LinearGradient(this.startX, this.startY, this.endX, this.endY, overlayColor,
                    endColor, Shader.TileMode.CLAMP);
        }
        return gradient;
    }
}
