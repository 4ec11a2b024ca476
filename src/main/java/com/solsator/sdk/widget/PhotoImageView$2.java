package com.solsator.sdk.widget;

import com.android.volley.aa;
import com.solsator.sdk.image.ImageContainer;
import com.solsator.sdk.image.ImageLoadListener;

/**
 * Same steps as PhotoImageView$1 but with no requestTag check, so every result is applied.
 */
class PhotoImageView$2 implements ImageLoadListener {

	PhotoImageView$2(PhotoImageView view1, boolean flag) {
		view = view1;
		animate = flag;
	}

	@Override
	public void onError(aa servererror) {
		if (view.errorImageResId != 0)
			view.setImageResource(view.errorImageResId);
	}

	@Override
	public void onResult(ImageContainer response, boolean flag) {
		// The replay passes flag false, so it reaches the bitmap branch instead of posting again.
		if (flag && animate) {
			// deliver the result again on the view's message queue
			view.post(new PhotoImageView$2$1(this, response));
			return;
		}
		if (response.getBitmap() != null) {
			PhotoImageView.access$4500(view, response.getBitmap(), view.animateOnLoad);
			if (view.imageLoadedListener != null)
				view.imageLoadedListener.onImageLoaded(response.getBitmap());
			return;
		}
		if (view.defaultImageResId != 0)
			view.setImageResource(view.defaultImageResId);
	}

	final PhotoImageView view;
	final boolean animate;
}
