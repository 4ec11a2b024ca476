/*
 * A TextView that draws its content rotated about the center of its padded area, stepping toward
 * targetDegree a little on each frame. It can also show a cropped bitmap as its background,
 * cross-fading from the previous one.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class RotateTextView extends TextView {

	private int currentDegree = 0;
	private int startDegree = 0;
	private int targetDegree = 0;
	private boolean reverse = false;
	private boolean animate = true;
	private long animStartTime = 0;
	private long animEndTime = 0;
	private Drawable[] drawables;
	private Bitmap thumbnail;
	private TransitionDrawable transition;

	public RotateTextView(final Context context) {
		super(context);
	}

	public RotateTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the target angle, not the one drawn partway through an animation.
	 */
	protected int getDegree() {
		return targetDegree;

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Each frame moves 270 degrees per second from startDegree, downward unless reverse is
		// set, and calls invalidate to draw again until animEndTime; for example startDegree 90
		// after 200 ms gives 90 - 54 = 36.
		if (currentDegree != targetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < animEndTime) {
				int deltaTime = (int) (time - animStartTime);
				int degree = startDegree
						+ ((reverse ? deltaTime : -deltaTime) * 270) / 1000;
				// Normalizes into 0..359: -30 % 360 is -30 in Java, so 360 is added to give 330.
				currentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
				invalidate();
			} else {
				currentDegree = targetDegree;

			}
		}

		int ppl = getPaddingLeft();
		int ppt = getPaddingTop();
		int ppr = getPaddingRight();
		int ppb = getPaddingBottom();

		int w = getWidth()-ppl-ppr;
		int h = getHeight()-ppt-ppb;
		int px = w / 2;
		int py = h / 2;
		
		canvas.save();
		canvas.translate(ppl+px, ppt+py);
		// Rotates by the negated degree around the content center, so padding does not shift the
		// pivot.
		canvas.rotate(-currentDegree);
		canvas.translate(-ppl-px, -ppt-py);
		super.onDraw(canvas);
		canvas.restore();
	}


	public void setBitmap(Bitmap bitmap){
		
		if(bitmap == null){
			thumbnail = null;
			drawables = null;
			setBackground(null);
			setVisibility(View.GONE);
			return;
		}
		
		ViewGroup.LayoutParams param = getLayoutParams();
		
		// Size comes from the layout params, not the measured size; MATCH_PARENT and WRAP_CONTENT
		// are negative, so only explicit pixel sizes give a positive target.
		thumbnail = ThumbnailUtils.extractThumbnail(bitmap, param.width - getPaddingLeft() - getPaddingRight(),
				param.height -getPaddingTop() - getPaddingBottom());

        if(drawables != null && animate){
            // The old top layer becomes the bottom one, so the 500 ms transition fades from the
            // last bitmap to the new one.
            drawables[0] = drawables[1];
            drawables[1] = new BitmapDrawable(getContext().getResources(),thumbnail);
            transition = new TransitionDrawable(drawables);
            setBackground(transition);
            transition.startTransition(500);
        }else{
        	drawables = new Drawable[2];
        	drawables[1] = new BitmapDrawable(getContext().getResources(),thumbnail);
        	setBackground(drawables[1]);
        }
        
        setVisibility(View.VISIBLE);
	}

}
