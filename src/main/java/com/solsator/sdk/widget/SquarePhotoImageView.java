/*
 * Forces a square size from the width of the first pass that yields a positive width. Later passes
 * reuse that stored side without measuring the image again.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SquarePhotoImageView extends PhotoImageView {

	public SquarePhotoImageView(Context context) {
		super(context);
	}
	public SquarePhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SquarePhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private int measuredSide;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// A zero first width leaves measuredSide at 0, so full measuring repeats.
		if(measuredSide > 0){
			
			super.setMeasuredDimension(measuredSide, measuredSide);
			
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			measuredSide = getMeasuredWidth();
			
			super.setMeasuredDimension(measuredSide, measuredSide);
			
		}
		
	}
	
}
