/*
 * Narrows the shared photo list screen to videos. The hooks supply the title, the empty-state
 * text, browser type 7 and the list source, PhotoCache.listVideos, and onCreate hides the
 * selection bar's toolbar.
 */
package me.velvofen.album;

import android.os.Bundle;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;

public class VideoActivity extends PhotoListActivity {


    @Override
    public String getPageName() {
        return "VideoActivity";
    }

    @Override
    protected void setEmptyTipText() {
        mBackGroundView.setText(R.string.no_photo_picture_tip_cloud);
    }

    @Override
    protected void showTitle() {
        mTitle.setText(R.string.action_video);
    }

    @Override
    public ArrayList<Photo> getPhotos() {
        return PhotoCache.getInstance().listVideos();
    }

    @Override
    public int getBrowserType() {
        return 7;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base class has already built the screen before the
        // selection bar's toolbar is hidden.
        getSelectionBar().hideToolbar();
    }
}
