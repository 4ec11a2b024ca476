package me.velvofen.presenter;

import com.solsator.sdk.provider.model.Photo;

/**
 * View for one photo's details and its loading state.
 */
public interface PhotoDetailView {
    Photo getPhoto();
    void setQuality(String quality);
    void showLoading();
    void hideLoading();
    String getAlbumId();
    int getWidth();
    int getHeight();
    String getLocation();
}
