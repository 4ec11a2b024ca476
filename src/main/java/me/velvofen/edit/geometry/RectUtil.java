/*
 * Static integer-rectangle helpers: edge distance, scaling after the edges are put in order, and
 * trimming a rectangle to a target aspect ratio.
 */
package me.velvofen.edit.geometry;

import android.graphics.Rect;

/**
 * 矩形工具类。
 */
public class RectUtil {
    /**
     * 返回两个点之间的距离。
     */
    public static final int distance(int v1, int v2) {
        // Absolute difference, e.g. (3, 10) and (10, 3) both give 7.
        if (v1 > v2) {
            return v1 - v2;
        } else {
            return v2 - v1;
        }
    }

    /**
     * 先规范化矩形的边，再按比例缩放各边坐标。
     * @param rect 待伸缩的矩形。
     * @param ratio 缩放比例。
     * @return 返回缩放后的矩形。
     */
    public static final Rect scale(Rect rect, float ratio) {
        Rect scaledRect = new Rect();
        // The edges are put in order first, so Rect(10, 20, 4, 8) with ratio 0.5 gives (2, 4, 5,
        // 10); the int casts truncate toward zero.
        scaledRect.left = rect.left > rect.right ? rect.right : rect.left;
        scaledRect.right = rect.right > rect.left ? rect.right : rect.left;
        scaledRect.top = rect.top > rect.bottom ? rect.bottom : rect.top;
        scaledRect.bottom = rect.bottom > rect.top ? rect.bottom : rect.top;
        scaledRect.left = (int)(scaledRect.left * ratio);
        scaledRect.right = (int)(scaledRect.right * ratio);
        scaledRect.top = (int)(scaledRect.top * ratio);
        scaledRect.bottom = (int)(scaledRect.bottom * ratio);
        return scaledRect;
    }

    /**
     * 将矩形的尺寸调整为指定的宽高比。
     * @param rect 待调整的矩形。
     * @param w 宽度。
     * @param h 高度。
     * @return 调整后的矩形。
     */
    public static final Rect shrinkToRatio(Rect rect, int w, int h) {
        Rect result = new Rect(rect);

        // A zero ratio term returns an unchanged copy instead of dividing by zero.
        if (0 == w || 0 == h) {
            return result;
        }
        int orginalW = distance(rect.left, rect.right);
        int orginalH = distance(rect.top, rect.bottom);
        // Each offset is half the amount by which that side exceeds the target, floored by the
        // shift. Example: 400x300 to 1:1 gives offsetW 50 and offsetH -50, so 50 comes off left
        // and right, leaving 300x300. 300x400 to 16:9 gives offsetW -206 and offsetH 116, so top
        // and bottom each lose 116, leaving 300x168.
        int offsetW = (orginalW - (orginalH * w / h)) >> 1;
        int offsetH = (orginalH - (orginalW * h / w)) >> 1;
        if ((orginalW > orginalH && offsetW >= 0) || offsetH < 0) {
            result.left = rect.left + offsetW;
            result.right = rect.right - offsetW;
        } else {
            result.top = rect.top + offsetH;
            result.bottom = rect.bottom - offsetH;
        }
        return result;
    }
}
