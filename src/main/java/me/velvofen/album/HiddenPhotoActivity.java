/*
 * Lists the photos that PhotoCache reports as hidden on the shared PhotoListActivity screen and
 * adds an unhide action to its selection toolbar.
 */
package me.velvofen.album;

import android.os.Bundle;
import android.widget.Toast;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.widget.toolbar.ShareToolbar;

/**
 * Hidden photo activity
 */
public class HiddenPhotoActivity extends PhotoListActivity implements ShareToolbar.ActionHandler {

    /**
     * Created by initPhotoHelper() in onCreate and used to act on the selected photos.
     */
    private PhotosManager photoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the adapter first, which getSelectionBar needs; the toolbar is
        // then put in its locked, non-favourite state and routes its actions to handleAction.
        super.onCreate(savedInstanceState);
        initPhotoHelper();
        getSelectionBar().setLockState(true);
        getSelectionBar().setFavoriteState(false);
        getSelectionBar().setActionListener(HiddenPhotoActivity.this);
    }

    @Override
    protected void setEmptyTipText() {
        mBackGroundView.setText(R.string.no_hidden_picture_tip1);
    }

    @Override
    public void showTitle() {
        mTitle.setText(R.string.action_lock);
    }

    @Override
    public ArrayList<Photo> getPhotos() {
        return PhotoCache.getInstance().listHidden();
    }

    @Override
    public int getBrowserType() {
        return 3; // Hidden
    }

    private void initPhotoHelper() {
        photoHelper = new PhotosManager();
    }

    /**
     * Only shows a warning when nothing is selected. Otherwise it clears the hidden flag on each
     * selected photo through PhotosManager, confirms with a toast, deselects all and fires the
     * adapter's action.
     */
    private void unhideSelectedPhotos(ArrayList<Photo> selectedPhotos) {
        if (selectedPhotos.isEmpty()) {
            Toast.makeText(this, getString(R.string.need_select_photos), Toast.LENGTH_LONG).show();
            return;
        }

        photoHelper.setPhotosHidden(selectedPhotos, false);
        Toast.makeText(this, getString(R.string.unhide_image_success), Toast.LENGTH_LONG).show();
        photoAdapter.selectAll(false);
        photoAdapter.fireAction();
    }

    /**
     * Only action id 3 is handled here and returns true; any other id returns false.
     */
    @Override
    public boolean handleAction(int actionId) {
        boolean handled = true;

        switch (actionId) {
            case 3: // unhide the selected photos
                unhideSelectedPhotos(photoAdapter.getSelectedPhotos());
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public String getPageName() {
        return HiddenPhotoActivity.class.getSimpleName();
    }
}
