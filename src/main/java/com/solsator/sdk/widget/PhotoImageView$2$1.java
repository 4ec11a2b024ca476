package com.solsator.sdk.widget;

import com.solsator.sdk.image.ImageContainer;

class PhotoImageView$2$1 implements Runnable {

	PhotoImageView$2$1(PhotoImageView$2 listener, ImageContainer response) {
		outer = listener;
		this.response = response;
	}

	@Override
	public void run() {
		outer.onResult(response, false);
	}

	final PhotoImageView$2 outer;
	final ImageContainer response;
}
