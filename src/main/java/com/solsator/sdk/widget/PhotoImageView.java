package com.solsator.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.image.ImageLoadListener;

/**
 * An ImageView that loads its image from a URL through Volley's ImageLoader, showing
 * defaultImageResId while there is no bitmap and errorImageResId when the load fails.
 */
public class PhotoImageView extends ImageView {

	public interface OnImageLoadedListener {
		void onImageLoaded(Bitmap bitmap);
	}

	private static ImageLoader imageLoader;

	public int defaultImageResId;
	public int errorImageResId;
	/**
	 * Fades the loaded bitmap in instead of setting it at once.
	 */
	public boolean animateOnLoad;
	/**
	 * Set by setImageUrl with a tag: a result is applied only while the view's own tag still equals
	 * it, so a recycled view does not show the image of the item it held before.
	 */
	public Object requestTag;
	public OnImageLoadedListener imageLoadedListener;
	private ImageContainer imageContainer;

	public PhotoImageView(Context context) {
		super(context);
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads url; with animate set, a result found in the memory cache is shown on the next pass
	 * of the view's message queue rather than inside this call.
	 */
	public void setImageUrl(String url, boolean animate) {
		requestTag = null;
		load(url, new LoadListener(this, animate));
	}

	public void setImageUrl(String url, Object tag, boolean animate) {
		requestTag = tag;
		setTag(tag);
		load(url, new TaggedLoadListener(this, animate));
	}

	private void load(String url, ImageLoadListener listener) {
		if (imageContainer != null) {
			imageContainer.cancelRequest();
			imageContainer = null;
		}
		if (TextUtils.isEmpty(url)) {
			if (defaultImageResId != 0) {
				setImageResource(defaultImageResId);
			} else {
				setImageBitmap(null);
			}
			return;
		}
		imageContainer = getImageLoader().get(url, listener, getWidth(), getHeight());
	}

	private static synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			final int maxSize = (int) (Runtime.getRuntime().maxMemory() / 16);
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
			imageLoader = new ImageLoader(SolsatorSdk.getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	private boolean isCurrentRequest(View view, Object tag) {
		return tag.equals(view.getTag());
	}

	public void displayImage(Bitmap bitmap, boolean animate) {
		if (!animate) {
			setImageBitmap(bitmap);
			return;
		}
		// fade and shrink out, then show the new bitmap while growing back in
		animate().alpha(0f).scaleY(0.95f).scaleX(0.95f).setDuration(100)
				.setListener(new FadeInListener(this, new BitmapDrawable(getResources(), bitmap)));
	}

	static class TaggedLoadListener implements ImageLoadListener {

		TaggedLoadListener(PhotoImageView view, boolean animate) {
			this.view = view;
			tag = view.requestTag;
			this.animate = animate;
		}

		@Override
		public void onError(VolleyError error) {
			// 0 means no error image, and the current image stays.
			if (view.errorImageResId != 0)
				view.setImageResource(view.errorImageResId);
		}

		@Override
		public void onResult(ImageContainer response, boolean isImmediate) {
			// When requestTag was set for this request, the result is dropped unless the view still carries that tag.
			if (tag != null && !view.isCurrentRequest(view, tag))
				return;
			// The replay passes isImmediate false, so the second pass falls through and applies the bitmap.
			if (isImmediate && animate) {
				// deliver the result again on the view's message queue
				view.post(new TaggedReplay(this, response));
				return;
			}
			if (response.getBitmap() != null) {
				view.displayImage(response.getBitmap(), view.animateOnLoad);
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
		final Object tag;
	}

	/**
	 * Replays a result with isImmediate false, so the listener skips its post branch and cannot
	 * repost again.
	 */
	static class TaggedReplay implements Runnable {

		TaggedReplay(TaggedLoadListener listener, ImageContainer response) {
			outer = listener;
			this.response = response;
		}

		@Override
		public void run() {
			outer.onResult(response, false);
		}

		final TaggedLoadListener outer;
		final ImageContainer response;
	}

	/**
	 * Same steps as TaggedLoadListener but with no requestTag check, so every result is applied.
	 */
	static class LoadListener implements ImageLoadListener {

		LoadListener(PhotoImageView view, boolean animate) {
			this.view = view;
			this.animate = animate;
		}

		@Override
		public void onError(VolleyError error) {
			if (view.errorImageResId != 0)
				view.setImageResource(view.errorImageResId);
		}

		@Override
		public void onResult(ImageContainer response, boolean isImmediate) {
			// The replay passes isImmediate false, so it reaches the bitmap branch instead of posting again.
			if (isImmediate && animate) {
				// deliver the result again on the view's message queue
				view.post(new Replay(this, response));
				return;
			}
			if (response.getBitmap() != null) {
				view.displayImage(response.getBitmap(), view.animateOnLoad);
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

	static class Replay implements Runnable {

		Replay(LoadListener listener, ImageContainer response) {
			outer = listener;
			this.response = response;
		}

		@Override
		public void run() {
			outer.onResult(response, false);
		}

		final LoadListener outer;
		final ImageContainer response;
	}

	static class FadeInListener extends AnimatorListenerAdapter {

		FadeInListener(PhotoImageView view, BitmapDrawable drawable) {
			this.view = view;
			this.drawable = drawable;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			view.setImageDrawable(drawable);
			// 0x64 is 100 ms. Alpha and scale return to 1, and the listener is cleared so this end
			// callback is not run again.
			view.animate().alpha(1.0F).scaleY(1.0F).scaleX(1.0F).setDuration(0x64L)
					.setListener(null);
		}

		final PhotoImageView view;
		final BitmapDrawable drawable;
	}
}
