/*
 * Wraps a mutable integer Rect with a getter and setter for each edge.
 */
package me.velvofen.edit.base;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectEx {

    private Rect mRect;

    public RectEx(Rect r) {
        // Copies the given rect, so later changes to r do not reach this object.
        mRect = new Rect(r);
    }

    public RectEx(RectF rect) {
        // Each float edge is cast to int, truncating toward zero, so 10.7 becomes 10 and -0.5
        // becomes 0.
        mRect = new Rect((int)rect.left, (int)rect.top,
                (int)rect.right, (int)rect.bottom);
    }


    public int getBottom() {
        return mRect.bottom;
    }


    public int getLeft() {
        return mRect.left;

    }


    /**
     * Returns the internal rect itself, so edits through it change this object.
     */
    public Rect getRect() {
        return mRect;
    }


    public int getRight() {
        return mRect.right;
    }


    public int getTop() {
        return mRect.top;
    }


    public void set(int left, int top, int right, int bottom) {
        mRect.set(left, top, right, bottom);
    }


    public void setBottom(int bottom) {
        mRect.bottom = bottom;
    }


    public void setLeft(int left) {
        mRect.left = left;
    }


    public void setRect(Rect r) {
        // Stores r itself, unlike the constructor, so both share one rect.
        mRect = r;
    }

    public void setRight(int right) {
        mRect.right = right;
    }


    public void setTop(int top) {
        mRect.top = top;
    }

    @Override
    public String toString() {
        if(mRect != null) {
            return mRect.toString();
        }
        return "mRect is null";
    }
}
