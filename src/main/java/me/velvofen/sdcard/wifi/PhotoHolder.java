package me.velvofen.sdcard.wifi;

import com.solsator.sdk.provider.model.Photo;

/**
 * The browser page whose photo is being saved: it shows the save progress and marks the photo
 * saved.
 */
public interface PhotoHolder {

    void showSaveProgress(int progress);

    Photo getPhoto();
    void markSaved();
}
