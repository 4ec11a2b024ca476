/*
 * An image view that draws its drawable itself, scaled down to fit when needed and rotated by a
 * current angle. onDraw moves that angle from a start value toward a target at 270 degrees per
 * second, redrawing until the end time. setBitmap replaces the content with a thumbnail sized from
 * the layout params minus padding, cross-fading from the previous thumbnail when there is one, or
 * hides the view when given null.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends TwoStateImageView {

	
	private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;

    private boolean clockwise = false;

    
    private Bitmap thumbnail;

    private Drawable[] drawables;
    private TransitionDrawable transitionDrawable;
    private boolean crossFade = true;
    
	protected int getDegree() {
        return targetDegree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	
    	Drawable d = getDrawable();
    	
    	
    	// An empty drawable or one with zero-size bounds is skipped.
    	if (d == null) {
            return;
        }
    	
    	Rect bounds = d.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) {
            return; // nothing to draw
        }

        if (currentDegree != targetDegree) {
        	long next = AnimationUtils.currentAnimationTimeMillis();
            if (next < animEndTime) {
            	int delta = (int) (next - animStartTime);
                // The sign applies to the elapsed time before scaling: 500 ms counter-clockwise
                // from 90 gives 90 - 135 = -45, and the next line maps that to 315.
                currentDegree = startDegree + (clockwise ? delta : -delta)
                        * 270 / 1000;
                currentDegree = currentDegree >= 0 ? currentDegree % 360
                        : currentDegree % 360 + 360;
                // Schedules another frame so the angle keeps advancing.
                invalidate();
            } else {
                // Snaps to the target once the end time has passed.
                currentDegree = targetDegree;
            }
        }

        int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getPaddingRight();
        int pBottom = getPaddingBottom();
        int width = getWidth() - pLeft - pRight;
        int height = getHeight() - pTop - pBottom;

        int saveCount = canvas.getSaveCount();

        // Scale down to fit, then rotate the drawable around the center of the content area.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER
                && (width < w || height < h)) {
            // Example: a 100x50 content area with a 200x50 drawable gives s = min(0.5, 1.0) = 0.5.
            float s = Math.min((float) width / w, (float) height / h);
            canvas.scale(s, s, width / 2f, height / 2f);
        }

        // Moves the origin to the content center, rotates by the negated angle, then shifts back
        // by half the drawable so its center sits on that point.
        canvas.translate(pLeft + width / 2, pTop + height / 2);
        canvas.rotate(-currentDegree);
        canvas.translate(-w / 2, -h / 2);
        // draw the original content
        d.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private long animEndTime = 0L;
	private long animStartTime = 0L;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	
	public void setBitmap(Bitmap thumbnailbitmap)
    {
    	if(thumbnailbitmap == null){
    		thumbnail = null;
    		drawables = null;
    		setImageDrawable(null);
    		setVisibility(View.GONE);
    	}else{
    		
    	
    	// The thumbnail size comes from the layout params, not the measured size, so the params
    	// must hold pixel sizes.
    	ViewGroup.LayoutParams lp = getLayoutParams();
        thumbnail = ThumbnailUtils.extractThumbnail(thumbnailbitmap,
                lp.width - getPaddingLeft() - getPaddingRight(),
                lp.height - getPaddingTop() - getPaddingBottom());
        if (drawables != null && crossFade)
        {
            // The old thumbnail becomes layer 0 and the new one layer 1, and the transition fades
            // between them over 500 ms. After a null bitmap, drawables is null, so the next image
            // appears without a fade.
            drawables[0] = drawables[1];
            drawables[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            transitionDrawable = new TransitionDrawable(drawables);
            setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        } else
        {
            drawables = new Drawable[2];
            drawables[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            setImageDrawable(drawables[1]);
        }
        setVisibility(View.VISIBLE);
    	}
    }
}
