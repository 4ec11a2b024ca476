/*
 * Builds a browser page for one photo: newInstance stores the Photo as a parcelable argument under
 * extra_data, and createPresenter supplies a PhotoImagePresenter for the base fragment to drive.
 */
package me.velvofen.browser;

import android.os.Bundle;

import com.solsator.sdk.provider.model.Photo;

import me.velvofen.photobrowser.PhotoImagePresenter;
import me.velvofen.photobrowser.PhotoPagePresenter;

public class PhotoDetailFragment extends BaseBrowserFragment {
    private static final String ARG_EXTRA_DATA = "extra_data";

	public static PhotoDetailFragment newInstance(Photo photo) {
		PhotoDetailFragment fragmentFirst = new PhotoDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_EXTRA_DATA, photo);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	protected PhotoPagePresenter createPresenter() {
		return new PhotoImagePresenter(context, this);
	}

}
