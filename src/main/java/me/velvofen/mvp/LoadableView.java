package me.velvofen.mvp;

/**
 * A view that shows a loading indicator while its data is being read.
 */
public interface LoadableView {
    void showLoading();

    void hideLoading();
}
