package com.solsator.sdk.widget;

import com.solsator.sdk.image.ImageContainer;

/**
 * Replays a result with flag false, so the listener skips its post branch and cannot repost again.
 */
class PhotoImageView$1$1 implements Runnable {

	PhotoImageView$1$1(PhotoImageView$1 listener, ImageContainer response) {
		outer = listener;
		this.response = response;
	}

	@Override
	public void run() {
		outer.onResult(response, false);
	}

	final PhotoImageView$1 outer;
	final ImageContainer response;
}
