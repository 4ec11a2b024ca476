package me.velvofen.service;

import android.content.Context;

import com.solsator.sdk.model.CameraRollInfo;
import com.solsator.sdk.provider.dao.AutoUploadManager;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.cache.Callback;

/**
 * Reads the device's camera roll: its counts and sizes, and the photos the library does not know
 * yet in it and in the albums chosen for auto upload, which start adds to the library and to the
 * upload list.
 */
public class CameraRollLoader {
    private final Context context;
    private final Callback listener;

    /**
     * listener, if any, is called when start has finished.
     */
    public CameraRollLoader(Context context, Callback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread, which should not be the main thread.
     */
    public void start() {
        ArrayList<String> albums = AutoUploadManager.getLocalAlbumNames(context);
        albums.add(0, new File(MediaStoreUtils.getCameraRollDir()).getName());
        for (String album : albums) {
            ArrayList<Photo> photos = MediaStoreUtils.getPhotos(context, album);
            if (!photos.isEmpty()) {
                PhotoStore.insertPhotoBatches(context, photos);
                TransferDao.insertPhotos(context, TransferDao.transferUri, photos);
            }
        }
        if (listener != null) {
            listener.call();
        }
    }

    public CameraRollInfo loadInfo() {
        return MediaStoreUtils.getCameraRollInfo(context);
    }
}
