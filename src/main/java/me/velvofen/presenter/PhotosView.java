/*
 * Declares the tab's operations that PhotosPresenter calls. It then adds default methods under the
 * presenter's other names, and each of these forwards to exactly one abstract method with the same
 * arguments. An implementation supplies only the abstract methods. Overriding a default would make
 * that name do something other than its target.
 */
package me.velvofen.presenter;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

/**
 * The photos tab, as PhotosPresenter drives it. Some calls go by the presenter's own names; those
 * lead to the tab's methods below.
 */
public interface PhotosView {
    void showPhotoLists(ArrayList<Object> results);

    void setUploadTipColor(int color);

    void setUploadText(String text);

    void selectCloudPhotos(ArrayList<Photo> photos, ArrayList<String> keys);

    void scrollToPhoto(int position);

    void onSelectModeChanged(boolean selecting);

    void startUploadAnimation();

    void stopUploadAnimation();

    /**
     * This is the only abstract query. isFragmentVisible returns its value unchanged.
     */
    boolean isVisibleToUser();

    void showUploadTip();

    void hideUploadTip();

    void hideUploadDetail();

    void refreshTabs();

    void showNoPhoto();

    void hideNoPhoto();

    void dismissActionMode();

    void showActionMode();

    void showLoading();

    void hideLoading();

    void resetUploadTip();

    void refreshList();

    void handleSelectModeClick();

    void pauseView();

    void initView();

    void setVip(boolean vip);

    void updateSyncStatus();

    default void showPhotos(ArrayList<Object> results) {
        showPhotoLists(results);
    }

    default void setUploadTipText(String text) {
        setUploadText(text);
    }

    /**
     * The upload progress pair maps onto the animation pair, not onto showUploadTip or
     * hideUploadTip.
     */
    default void showUploadProgress() {
        startUploadAnimation();
    }

    default void hideUploadProgress() {
        stopUploadAnimation();
    }

    default void showEmptyView() {
        showNoPhoto();
    }

    default void hideEmptyView() {
        hideNoPhoto();
    }

    default boolean isFragmentVisible() {
        return isVisibleToUser();
    }

    /**
     * Both lists are passed through as given.
     */
    default void updateSelectedPhotos(ArrayList<Photo> photos, ArrayList<String> keys) {
        selectCloudPhotos(photos, keys);
    }
}
