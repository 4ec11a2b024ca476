package com.solsator.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.BitmapDrawable;

class PhotoImageView$3 extends AnimatorListenerAdapter {

	PhotoImageView$3(PhotoImageView view1, BitmapDrawable bitmapdrawable) {
		view = view1;
		drawable = bitmapdrawable;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.setImageDrawable(drawable);
		view.setImageDrawable(null);
		// 0x64 is 100 ms. Alpha and scale return to 1, and the listener is cleared so this end
		// callback is not run again.
		view.animate().alpha(1.0F).scaleY(1.0F).scaleX(1.0F).setDuration(0x64L)
				.setListener(null);
	}

	final PhotoImageView view;
	final BitmapDrawable drawable;
}
