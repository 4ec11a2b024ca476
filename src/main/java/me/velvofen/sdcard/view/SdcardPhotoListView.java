/*
 * Declares what the card's photo screen lets its presenter do. The presenter updates the selected
 * and importing counts, the photo list and download events. It switches the empty, refreshing and
 * unconnected states and shows the raw and storage tips. It reads back the selection and whether
 * the screen is paused.
 */
package me.velvofen.sdcard.view;

import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.event.type.SdcardDownloadEventModel;

/**
 * The card's photo list as SdcardPhotoListPresenter drives it.
 */
public interface SdcardPhotoListView {

    void showSelectedCount(int count);

    void setPhotos(ArrayList<Photo> photos);

    void onDownloadEvent(SdcardDownloadEventModel event);

    void showRawTip();

    void showImportingCount(int count);

    void showEmptyView();

    void hideEmptyView();

    void setEmptyText(int id);

    void showRefreshing();

    void hideRefreshing();

    ArrayList<Photo> getSelectedPhotos();

    boolean isPaused();

    void showUnconnectView();

    void hideUnconnectView();

    void showNormalBottomBar();

    void showStorageNotEnoughTip();
}
