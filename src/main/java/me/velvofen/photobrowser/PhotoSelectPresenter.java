/*
 * Drives a photo selection screen: it opens the photo browser for picking, opens a preview of
 * chosen photos, and shows the current selection. A preview started with request 1001 reports back
 * through onActivityResult, where returned cloud keys become the selection shown in the view.
 * loadSelection sets the loading state from the view's list size and then shows the list.
 */
package me.velvofen.photobrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.presenter.PhotoListView;
import me.velvofen.select.PreviewPhotoActivity;
import me.velvofen.util.ActivityNavigator;

public class PhotoSelectPresenter extends HandlerHolder {

    private Context context;
    private PhotoListView view;

    public PhotoSelectPresenter(Context context, PhotoListView view) {
        this.context = context;
        this.view = view;
    }

    public void openPhotoPicker(int selectRequest) {
        // Opens the browser at position 0, passing selectRequest through to the browser as given.
        ActivityNavigator.openPhotoBrowser((Activity) context, view.getBrowserType(), 0, false, selectRequest);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                // The preview returns its selection on RESULT_CANCELED; a missing intent or key
                // list leaves the view unchanged.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data == null)
                        break;
                    ArrayList<String> selects = data.getStringArrayListExtra(PreviewPhotoActivity.keySelectedCloudKeys);
                    if (selects == null)
                        break;
                    view.showSelected(selects);
                }
                break;
        }
    }

    public void openPreviewPhotos(int position, ArrayList<Photo> photos) {
        // The preview receives only cloud keys, in the same order as photos, so position indexes
        // both lists.
        ArrayList<String> cloudKeys = new ArrayList<>();
        for (Photo photo : photos) {
            cloudKeys.add(photo.getCloudKey());
        }
        Intent intentPreView = new Intent(context, PreviewPhotoActivity.class);
        intentPreView.putExtra("mBrowserType", view.getBrowserType());
        intentPreView.putExtra(PreviewPhotoActivity.keyPosition, position);
        intentPreView.putExtra(PreviewPhotoActivity.keySelectedCloudKeys, cloudKeys);
        ((Activity) context).startActivityForResult(intentPreView, 1001);
    }

    public void loadSelection() {
        ArrayList<Photo> selectedList = view.getPhotos();
        // A null list is treated as empty, which hides the loading state and shows no photos.
        if (selectedList == null)
            selectedList = new ArrayList<>();

        if (selectedList.size() == 0) {
            view.hideLoading();
        } else {
            view.showLoading();
        }

        view.showPhotos(selectedList);
    }
}
