/*
 * A photo view that measures itself as a square. The side is the width found on the first pass
 * that gives a non-zero width, and later passes reuse it.
 */
package com.solsator.sdk.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import com.solsator.sdk.widget.PhotoImageView;

/**
 * 显示正方形图片的控件
 *
 */
public class SquarePhotoImageView extends PhotoImageView {
	
	private int squareSize;

	public SquarePhotoImageView(Context context) {
		super(context);
	}

	public SquarePhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquarePhotoImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Once cached, the side ignores later measure specs; e.g. a first width of 300 gives
		// 300x300 even if the parent later offers 200.
		if (squareSize > 0) {
			super.setMeasuredDimension(squareSize, squareSize);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// A measured width of 0 leaves squareSize at 0, so the next pass measures again.
			squareSize = getMeasuredWidth();
			super.setMeasuredDimension(squareSize, squareSize);
		}
	}

}
