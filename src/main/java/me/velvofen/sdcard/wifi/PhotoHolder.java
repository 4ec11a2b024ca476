package me.velvofen.sdcard.wifi;

import com.solsator.sdk.provider.model.Photo;

/**
 * Exposes a Photo and accepts a status value for it.
 */
public interface PhotoHolder {

    void setStatus2(int status);

    Photo getPhoto();
    void getWidth();
}
