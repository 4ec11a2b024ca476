package com.solsator.sdk.widget;

import com.android.volley.aa;
import com.solsator.sdk.image.ImageContainer;
import com.solsator.sdk.image.ImageLoadListener;

class PhotoImageView$1 implements ImageLoadListener {

	PhotoImageView$1(PhotoImageView view1, boolean flag) {
		view = view1;
		animate = flag;
	}

	@Override
	public void onError(aa servererror) {
		// 0 means no error image, and the current image stays.
		if (view.errorImageResId != 0)
			view.setImageResource(view.errorImageResId);
	}

	@Override
	public void onResult(ImageContainer response, boolean flag) {
		// When requestTag is set, the result is dropped unless access$4600 returns true for it.
		if (view.requestTag != null && !PhotoImageView.access$4600(view, view, view.requestTag))
			return;
		// The replay passes flag false, so the second pass falls through and applies the bitmap.
		if (flag && animate) {
			// deliver the result again on the view's message queue
			view.post(new PhotoImageView$1$1(this, response));
			return;
		}
		if (response.getBitmap() != null) {
			PhotoImageView.access$4500(view, response.getBitmap(), view.animateOnLoad);
			if (view.imageLoadedListener != null)
				view.imageLoadedListener.onImageLoaded(response.getBitmap());
			return;
		}
		// With no bitmap, the default image is shown only if its id is nonzero.
		if (view.defaultImageResId != 0)
			view.setImageResource(view.defaultImageResId);
	}

	final PhotoImageView view;
	final boolean animate;
}
