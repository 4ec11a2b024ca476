/*
 * A view group that shows its first child rotated by orientation degrees, pivoting on the child's
 * top-left corner. For 90 and 270 it swaps the measure specs and the layout size, so the child is
 * measured and laid out in its unrotated shape. onMeasure then sets a translation per angle that
 * moves the rotated child back into the box. Any other angle measures as 0x0 and lays nothing out.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {

	private Matrix matrix;
	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setBackgroundResource(android.R.color.transparent);
	}

	protected View child;
	
	public int getOrientation() {
		return orientation;
	}

	private int orientation;
	@Override
	protected void onFinishInflate() {
		// At least one child must be inflated, or setPivotX throws on null.
		child = getChildAt(0);
		child.setPivotX(0);
		child.setPivotY(0);
		
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		final int width = r - l;
        final int height = b - t;

        switch (orientation) {
        default:
        	break;
        	
        case 0:
        case 180:
            child.layout(0, 0, width, height);
            break;

        case 90:
        case 270:
            child.layout(0, 0, height, width);
            break;
        }
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int w = 0;
        int h = 0;
        
        switch(orientation){
        default:
        	break;
        	
        case 0:
        case 180:
        	measureChild(child, widthMeasureSpec, heightMeasureSpec);
            w = child.getMeasuredWidth();
            h = child.getMeasuredHeight();
            break;
            
        case 270:
        case 90:
        	// The specs are swapped so the child measures in its own frame; the reported size
        	// swaps back.
        	measureChild(child, heightMeasureSpec, widthMeasureSpec);
        	w = child.getMeasuredHeight();
        	h = child.getMeasuredWidth();
        	
        	break;
        }
		
        setMeasuredDimension(w, h);
        
        // Example at 90: a 200x100 child gives a 100x200 box, and turning -90 about its top-left
        // corner puts it at y from -200 to 0, so a translationY of 200 brings it back.
        switch(orientation){
        case 0:
        	child.setTranslationX(0);
        	child.setTranslationY(0);
        	break;
        	
        case 90:
        	child.setTranslationX(0);
        	child.setTranslationY(h);
        	break;
        	
        case 180:
        	child.setTranslationX(w);
        	child.setTranslationY(h);
        	break;
        	
        case 270:
        	child.setTranslationX(w);
        	child.setTranslationY(0);
        	break;
        	
        	
        }
        
        // Negative angles turn the child counter-clockwise, matching the translations above.
        child.setRotation(-orientation);
        
        
	}
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
}
