/*
 * The photo list screen: photos, loading state, browser type, and the selected cloud keys.
 */
package me.velvofen.presenter;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

public interface PhotoListView {
    void showPhotos(ArrayList<Photo> photos);
    void showLoading();
    void hideLoading();
    int getBrowserType();
    void showSelected(ArrayList<String> cloudKeys);
    ArrayList<Photo> getPhotos();
}
