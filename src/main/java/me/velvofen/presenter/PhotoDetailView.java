package me.velvofen.presenter;

import com.solsator.sdk.provider.model.Photo;

/**
 * The photo browser as its presenter drives it: the current photo, position and source, the
 * more-menu, and reloading the photos.
 */
public interface PhotoDetailView {
    Photo getPhoto();
    void showPhotoByKey(String cloudKey);
    void refreshPhotos();
    void hideMoreMenu();
    String getAlbumId();
    int getCurrentPosition();
    int getBrowserType();
    String getCityHash();
}
