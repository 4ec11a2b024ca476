/*
 * Blacks out the bands above and below a centered clear area whose height is clipLevel times the
 * view height, and can draw rule-of-thirds lines inside that area. setClipLevel and a changed
 * layout recompute the area; onDraw masks everything outside it and then draws the optional lines.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

public class GridMaskView extends View {

	private Rect clipRect;
	private float clipLevel = 1.0f;
	private Paint maskPaint;
	private Paint linePaint;

	private boolean showLines;
	
	public GridMaskView(final Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		maskPaint = new Paint();
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setColor(Color.BLACK);

		linePaint = new Paint();
		linePaint.setColor(0x40FFFFFF);
		linePaint.setStrokeWidth(2f);

		// Before KitKat the view uses a software layer, so the DIFFERENCE clip in onDraw is drawn
		// by the software renderer.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void updateClipRect() {
		// The rect is created once; each call sets its width to the current view width and moves top and bottom.
		if (clipRect == null) {
			clipRect = new Rect(0, 0, getWidth(), getHeight());
		}
		clipRect.left = 0;
		clipRect.right = getWidth();

		// The clear band is vertically centered; for a 1600-pixel-tall view, a clipLevel of 0.75
		// gives a top of 200 and a bottom of 1400.
		clipRect.top = (int) ((getHeight() * (1.0f - clipLevel)) / 2.0f);
		clipRect.bottom = (int) (clipRect.top + (getHeight() * clipLevel));
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Nothing is drawn until a layout change or setClipLevel has built the rect.
		if (clipRect != null) {
			canvas.save();
			// The DIFFERENCE clip limits the black fill to everything outside the clear area.
			canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
			canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
			canvas.restore();
			
			if (showLines) {
				final int left = clipRect.left;
				final int top = clipRect.top;
				final int width = clipRect.width();
				final int height = clipRect.height();
				
		        // Four segments of four floats each: horizontal lines at one and two thirds of the
		        // height, then vertical lines at thirds of the width. Integer division rounds
		        // down, so a height of 1000 puts them 333 and 666 below the top.
		        float[] lines = new float[16];
		        lines[0] = left;
		        lines[1] = top + (height / 3);
		        lines[2] = width + left;
		        lines[3] = top + (height / 3);
		        lines[4] = left;
		        lines[5] = top + 2 * (height / 3);
		        lines[6] = width + left;
		        lines[7] = top + 2 * (height / 3);
		        
		        lines[8] = left + width / 3;
				lines[9] = top;
				lines[10] = left + width / 3;
				lines[11] = top + height;
				lines[12] = left + 2 * (width / 3);
				lines[13] = top;
				lines[14] = left + 2 * (width / 3);
				lines[15] = top + height;
				canvas.save();
				canvas.drawLines(lines, linePaint);
				canvas.restore();
			}
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The rect is rebuilt only when the bounds change; otherwise the old one is kept.
		if (changed) {
			updateClipRect();
		}
	}

	public void setClipLevel(final float clipLevel) {
		this.clipLevel = clipLevel;
		updateClipRect();
		invalidate();
	}

	public void setShowLines(final boolean showLines) {
		this.showLines = showLines;
		invalidate();
	}
}
