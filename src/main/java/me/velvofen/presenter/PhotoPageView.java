package me.velvofen.presenter;

import android.graphics.drawable.Drawable;

/**
 * One page of the photo browser, as its presenter drives it. The presenters name some calls their
 * own way; those names lead to the page's methods below.
 */
public interface PhotoPageView {
    void showToast(int message);

    void setImage(Drawable drawable);

    void loadImage(String uri);

    void showProgress();

    void hideProgress();

    void showPlayButton();

    void hidePhotoViews();

    void showRawDefaultTip();

    void hideRawDefaultTip();

    default void setImagePath(String path) {
        loadImage(path);
    }

    default void setImageDrawable(Drawable drawable) {
        setImage(drawable);
    }

    default void setDrawable(Drawable drawable) {
        setImage(drawable);
    }

    default void showLoading() {
        showProgress();
    }

    default void hideLoading() {
        hideProgress();
    }

    default void showVideoControls() {
        showPlayButton();
    }

    default void showVideoIcon() {
        showPlayButton();
    }

    /**
     * A page holds one photo for its whole life and the play button shows only through
     * showPlayButton, so a photo's page has nothing to hide.
     */
    default void showPhotoControls() {
    }

    default void hideVideoIcon() {
        showPhotoControls();
    }

    default void showRawNotice() {
        showRawDefaultTip();
    }

    default void showRawHint() {
        showRawDefaultTip();
    }

    default void showRawPreparing() {
        showRawDefaultTip();
    }

    default void hideRawHint() {
        hideRawDefaultTip();
    }

    default void showError(int message) {
        showToast(message);
    }
}
