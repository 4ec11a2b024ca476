/*
 * A browser fragment for one sdcard photo. newInstance stores the SdcardPhotoBean in the arguments
 * under "extra_data", and createPresenter gives the base fragment a PhotoImagePresenter.
 */
package me.velvofen.sdcard.browser;

import android.os.Bundle;

import com.solsator.sdk.model.SdcardPhotoBean;

import me.velvofen.browser.BaseBrowserFragment;
import me.velvofen.photobrowser.PhotoPagePresenter;
import me.velvofen.sdcard.connect.PhotoImagePresenter;

public class SdcardBrowserFragment extends BaseBrowserFragment {

    @Override
    protected PhotoPagePresenter createPresenter() {
        return new PhotoImagePresenter(context, this);
    }

    /**
     * The bean travels in the arguments Bundle rather than a constructor parameter, so Android
     * restores it when it recreates the fragment.
     */
    public static SdcardBrowserFragment newInstance(SdcardPhotoBean bean) {
        SdcardBrowserFragment sdcardBrowserFragment = new SdcardBrowserFragment();

        Bundle args = new Bundle();
        args.putParcelable("extra_data", bean);
        sdcardBrowserFragment.setArguments(args);
        return sdcardBrowserFragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

}
