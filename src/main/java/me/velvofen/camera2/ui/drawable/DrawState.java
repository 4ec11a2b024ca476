/*
 * Contract for drawable UI pieces: visibility and enabled flags, drawing and touch rectangles,
 * pushing bounds to the drawables, drawing to a canvas, and an id and a tag.
 */
package me.velvofen.camera2.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface DrawState {

    public void setEnabled(boolean enabled);

    public boolean isEnabled();

    public void setVisible(boolean visible);

    public boolean isVisible();

    public Rect getBounds();

    public Rect getTouchBounds();

    public void updateBounds();

    public void drawTo(Canvas canvas);

    public int getId();

    public int getTag();

}
