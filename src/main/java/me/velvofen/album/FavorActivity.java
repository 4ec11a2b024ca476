/*
 * Lists the favourite photos from PhotoCache by reusing PhotoListActivity with its own title,
 * empty tip and browser type 2. It hides the favourite control on items and sets the selection
 * bar's favourite state once creation is done.
 */
package me.velvofen.album;

import android.os.Bundle;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;

public class FavorActivity extends PhotoListActivity {
    @Override
    public String getPageName() {
        return "FavorActivity";
    }

    @Override
    protected void setEmptyTipText() {
        mBackGroundView.setText(R.string.no_favor_picture_tip1);
    }

    @Override
    public void showTitle() {
        mTitle.setText(R.string.action_favorite);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Runs after the base setup so that it overrides the adapter's favourite visibility.
        photoAdapter.setFavoriteVisible(false);
    }

    @Override
    public ArrayList<Photo> getPhotos() {
        return PhotoCache.getInstance().listFavorites();
    }

    @Override
    public int getBrowserType() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSelectionBar().setFavoriteState(true);
    }
}
