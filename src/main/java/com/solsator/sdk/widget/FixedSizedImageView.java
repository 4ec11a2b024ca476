/*
 * An ImageView that, when built through the two-argument constructor with a mask image attribute,
 * measures itself at that drawable's intrinsic size whatever the parent's specs; without one it
 * measures as a plain ImageView.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsator.sdk.util.StyleableLookup;

public class FixedSizedImageView extends ImageView {

	private int fixedWidth;
	private int fixedHeight;
	private boolean layoutLocked = false;

	public FixedSizedImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Styleable ids are looked up by name at runtime; a null array skips attribute reading
		// entirely.
		final int[] frame = StyleableLookup.getStyleableArray(context,
				"FixedSizedImageView");

		if (frame != null) {
			final TypedArray typedArray = context
					.obtainStyledAttributes(attrs, frame);

			final Drawable background = typedArray
					.getDrawable(StyleableLookup
							.getStyleableInt(context,
									"FixedSizedImageView_maskImage"));

			typedArray.recycle();

			if (background != null) {
				// Drawables without an intrinsic size report -1, which the positive check in
				// onMeasure turns into normal measurement.
				fixedWidth = background.getIntrinsicWidth();
				fixedHeight = background.getIntrinsicHeight();
			}
		}

	}

	public FixedSizedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ((fixedWidth > 0 && fixedHeight > 0)) {
			this.setMeasuredDimension(fixedWidth, fixedHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void requestLayout() {
		if (!layoutLocked) {
			super.requestLayout();
		}
	}

}
