/*
 * Holds one radial and two separate linear gradient caches so shaders can be reused across draws;
 * the two linear caches rebuild independently, so switching between two sets of coordinates does
 * not force a rebuild on every call.
 */
package me.velvofen.edit.gradient;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;

public class GradientCache {

    private RadialGradientCache radialCache;
    private LinearGradientCache linearCache;
    private LinearGradientCache linearCacheAlt;

    public GradientCache() {
        radialCache = new RadialGradientCache();
        linearCache = new LinearGradientCache();
        linearCacheAlt = new LinearGradientCache();
    }

    public RadialGradient radialGradient(float centerX, float centerY, float radius, float stop) {
        return radialCache.obtain(centerX, centerY, radius, stop);
    }

    public LinearGradient linearGradient(float startX, float startY, float endX, float endY) {
        return linearCache.obtain(startX, startY, endX, endY);
    }

    public LinearGradient linearGradientAlt(float startX, float startY, float endX, float endY) {
        return linearCacheAlt.obtain(startX, startY, endX, endY);
    }
}
