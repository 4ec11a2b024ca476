/*
 * Lists the photos held on the SD card through the shared photo list screen, reading them from the
 * photo cache each time getPhotos is called. A presenter created in onCreate follows the
 * activity's lifecycle: it is started on resume, stopped on pause and released on destroy, and it
 * asks for reloads through refresh.
 */
package me.velvofen.album;

import android.os.Bundle;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.photobrowser.SdcardAlbumPresenter;
import me.velvofen.presenter.PhotoListRefreshView;
import me.velvofen.util.ActivityNavigator;

public class SdcardAlbumActivity extends PhotoListActivity implements PhotoListRefreshView {

    private SdcardAlbumPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        // The activity is passed twice, as context and as the refresh view the presenter calls
        // back.
        presenter = new SdcardAlbumPresenter(this, this);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the screen closes with the navigator's
        // transition.
        super.onBackPressed();
        ActivityNavigator.finishWithTransition(SdcardAlbumActivity.this, 10007);
    }

    @Override
    protected void onPause() {
        super.onPause();

        presenter.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.release();
    }

    @Override
    public String getPageName() {
        return "SdcardAlbumActivity";
    }

    @Override
    protected void setEmptyTipText() {
        mBackGroundView.setText(R.string.at_sdcard_album_emptylist);
    }

    @Override
    protected void showTitle() {
        mTitle.setText(R.string.at_sdcard_album);
    }

    @Override
    public ArrayList<Photo> getPhotos() {
        // Read fresh from the cache on every call, so a reload picks up changes.
        return PhotoCache.getInstance().listSdcardPhotos();
    }

    @Override
    public int getBrowserType() {
        return 10;
    }

    @Override
    public void refresh() {
        reloadPhotos();
    }
}
