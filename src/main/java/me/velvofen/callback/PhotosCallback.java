package me.velvofen.callback;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

/**
 * What the photo timeline presenter asks of its page: the photos, the selection and the upload
 * banner.
 */
public interface PhotosCallback {
    void setPhotos(ArrayList<Photo> photos);

    void restoreSelection(ArrayList<Photo> photos, ArrayList<String> selectedKeys);

    void setSelectionMode(boolean selectionMode);

    void refreshSelection();

    void clearActionMode();

    void updateHeaderButton();

    void refreshActivity();

    void showBackground();

    void hideBackground();

    void setUploadTipColor(int colorId);

    void showUploadText(String text);

    void showUploadTip();

    void hideUploadTip();

    void hideUploadDetail();

    void startUploadAnimation();

    void hideUploadAnimation();

    void setProgress(int progress);
}
