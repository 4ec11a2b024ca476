/*
 * Describes a blur focus region and applies the blur through FilterNative. The region is either a
 * ring around a center point or a band along the line from (centerX, centerY) to (endX, endY).
 * Radii are kept in widget coordinates, and setStrength and setInnerRadius keep outerRadius equal
 * to innerRadius plus the strength-derived progressRadius. applyBlur converts radii and points to
 * bitmap scale before the native call.
 */
package me.velvofen.edit.base;

import android.graphics.Bitmap;

import com.solsator.sdk.filter.FilterNative;

public class BitmapChooseRegion {

    private boolean ringMode = false;
    private float innerRadius;
    public float outerRadius;
    public int centerX;
    public int centerY;
    public int endX;
    public int endY;
    private float size;
    private float outerBase;
    private float progressRadius;
    private float widgetScale = 1;
    private int strength = 11;

    /**
     * 建立环形模式
     */
    public BitmapChooseRegion(int left, int top, int size) {
        // Passing -1 as right skips the linear setup in the other constructor, so the ring radii
        // are set here instead.
        this(left, top,-1, -1, size);
        ringMode = true;

        // For size 1000 the inner radius is 200 and outerBase is 100. Strength 11 then gives
        // progressRadius 100 + 99 = 199, so the outer radius is 399.
        innerRadius = (float)(size * 0.2);
        outerBase = this.size * 0.1f;
        setStrength(11);
    }

    /**
     * 建立线性模式
     */
    public BitmapChooseRegion(int left, int top, int right, int bottom, int width ) {
        centerX = left;
        centerY = top;
        endX = right;
        endY = bottom;
        size = width;

        if(right != -1) {
            // For width 1000 the inner radius is 100 and outerBase is 200, so strength 11 gives an
            // outer radius of 100 + 299 = 399.
            innerRadius = (float)(width * 0.2 / 2);
            outerBase = innerRadius * 2;
            setStrength(11);
        }
    }

    public BitmapChooseRegion(BitmapChooseRegion info) {
        this.centerX = info.centerX;
        this.centerY = info.centerY;
        this.endX = info.endX;
        this.endY = info.endY;
        this.innerRadius = info.getInnerRadius();
        this.outerRadius = info.getOuterRadius();
    }

    public static BitmapChooseRegion createCentered(int width, int height) {
        return new BitmapChooseRegion(width / 2, height / 2, Math.min(width, height));
    }

    public static BitmapChooseRegion createHorizontal(int width, int height) {
        return new BitmapChooseRegion(0, height / 2, width, height / 2,
                Math.min(width, height));
    }

    public static BitmapChooseRegion createVertical(int width, int height) {
        return new BitmapChooseRegion(width / 2, 0, width / 2, height,
                Math.min(width, height));
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public Bitmap applyBlur(Bitmap bitmapSrc, FilterNative filterNative, float scale, boolean use_backup, int of) {
        Bitmap dst = null;
        float scaleRadio = 1.0f;
        // of 为 0 时坐标按传入的 scale 换算
        if (of == 0) {
            scaleRadio = scale / widgetScale;
        } else {
            scaleRadio = 1.0f / widgetScale;
        }

        if (ringMode) {
            // The radius is passed as a fraction of half the shorter bitmap side, which is an
            // integer division. Inner radius 200 at scaleRadio 1 on a 1000x800 bitmap gives 200 /
            // 400 = 0.5. The rate is the outer-to-inner ratio.
            float r = innerRadius * scaleRadio / (Math.min(bitmapSrc.getWidth(), bitmapSrc.getHeight()) / 2);
            float rate = outerRadius / innerRadius;

            dst = filterNative.blurBitmapCircle(bitmapSrc, (int)(centerX * scaleRadio), (int)(centerY * scaleRadio),
                    r , rate, use_backup ,of);
        } else {
            // tilt
            float r = innerRadius * scaleRadio / (Math.min(bitmapSrc.getWidth(), bitmapSrc.getHeight()) / 2);
            float rate = outerRadius / innerRadius;

            dst = filterNative.blurBitmapTilt(bitmapSrc, (int)(centerX * scaleRadio), (int)(centerY * scaleRadio),
                    (int)(endX * scaleRadio), (int)(endY * scaleRadio),
                    r , rate, use_backup ,of);
        }
        // Falls back to the unblurred source when the native call returns null.
        return   dst != null ? dst : bitmapSrc;
    }

    public void setWidgetScale(float scale) {
        widgetScale = scale;
    }

    public void setStrength(int strength) {
        // Values above 100 are ignored, leaving strength and radii unchanged.
        if(strength > 100) {
            return;
        }
        this.strength = strength;
        progressRadius = outerBase + size * 0.9f * strength / 100;
        outerRadius = innerRadius + progressRadius;
    }

    public float getOuterRadius() {
        return outerRadius;
    }

    /**
     * 更新内圆半径
     * @param rad
     */
    public void setInnerRadius(float rad) {
        // Radii outside 10% to 50% of size are ignored. The current progressRadius is kept, so the
        // ring width stays the same.
        if(rad < size * 0.1f) return;
        if (rad > size / 2) return;

        innerRadius = rad;
        outerRadius = rad + progressRadius;
    }

    public int getStrength() {
        return strength;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BitmapChooseRegion) {
            BitmapChooseRegion info = (BitmapChooseRegion) o;
            // Compares position and both radii only. Mode, strength and widget scale are not part
            // of equality.
            return Float.compare(centerX, info.centerX) == 0 &&
                    Float.compare(centerY, info.centerY) == 0 &&
                    Float.compare(endX, info.endX) == 0 &&
                    Float.compare(endY, info.endY) == 0 &&
                    Float.compare(innerRadius, info.getInnerRadius()) == 0 &&
                    Float.compare(outerRadius, info.getOuterRadius()) == 0;
        }
        return false;
    }

    @Override
    public String toString() {
        return "mInterRadius" + innerRadius + " mOutsideRadius " + outerRadius + " mX " + centerX + " mY " + centerY
                + " mXEnd " + endX + " mYEnd " + endY + " widget scale " + widgetScale;
    }
}
