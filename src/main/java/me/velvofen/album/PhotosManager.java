/*
 * Applies album actions to photos: deleting, loading the original, and setting the favorite and
 * hidden flags. Deletion removes photos from the in-memory PhotoCache first, then handles each
 * photo by the source string from getFrom(): CameraController updates, SdcardPhotoStore entry and
 * file removal for sdcard sources, push settings, and image cache eviction. loadOriginal gives
 * back a local path when the file exists, and otherwise downloads it and has CameraController scan
 * the result. The single-photo setters wrap the photo into a one-element list and forward to the
 * list versions, which write through PhotoStore. The class holds no state.
 */
package me.velvofen.album;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.http.ResponseAdapter.ResponseCallback;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.SdcardPhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.transfer.DownloadClient;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.PhotoCache;
import me.velvofen.camera2.core.CameraController;

public class PhotosManager {

    public void syncPhotos() {
        // This only cancels pending DownloadClient transfers; nothing is fetched.
        DownloadClient.cancelAll();
        //no sync operation
    }

    public void deletePhoto(Photo photo) {
        // A null photo is ignored, but getFrom() must be non-null because equals and startsWith
        // are called on it.
        if (photo == null) return;
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        PhotoCache.getInstance().removePhotos(photos);

        // Unlike deletePhotos, every source other than "import" goes to CameraController here.
        // Imported photos only get their push flag reset.
        if (!photo.getFrom().equals("import")) {
            CameraController.getInstance().updatePhoto(photo);
        } else {
            PushSettings.setPushFlagDefault(VelvofenApp.instance, photo.getAssetPath());
        }
        // For example, both "sdcard" and "sdcard_velvofen" start with "sdcard" and reach
        // removeLocalFile, but only the latter also loses its file.
        if (photo.getFrom().startsWith("sdcard")) removeLocalFile(photo);
        ImageCacheHelper.evictPhoto(photo);
    }

    public void loadOriginal(final Photo photo, final ResponseCallback callback) {
        //read original from local
        if (photo == null) {
            // The callback is optional; every use of it is guarded, and a null photo reports an
            // error instead of throwing.
            if (callback != null) callback.onError();
            return;
        }

        // When the file already exists, onSuccess runs synchronously with the local path and no
        // download starts.
        String localPath = PhotoUtil.getLocalPath(photo);
        File file = new File(localPath);
        if (file.exists()) {
            if (callback != null) callback.onSuccess(localPath);
            return;
        }

        //not found locally, download it
        DownloadClient.download(photo, "original", PhotoUtil.getLocalFilePath(photo), new ResponseCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(String path) {
                Logger.debug("PhotosManager", "scanFile onSuccess");
                // The downloaded file goes to CameraController.scanFile before the caller's
                // onSuccess, using the path the download reports.
                CameraController.getInstance().scanFile(path);
                if (callback != null) callback.onSuccess(path);
            }

            @Override
            public void onError() {
                if (callback != null) callback.onError();
            }
        });
    }

    public void setPhotoFavorite(Photo photo, boolean favorite) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        setPhotosFavorite(photos, favorite);
    }

    public void deletePhotos(ArrayList<Photo> photos) {
        // An empty list returns before the cache is touched; a null list would throw here.
        if (photos.isEmpty()) return;

        //first update cache
        PhotoCache.getInstance().removePhotos(photos);

        for (int i = 0; i < photos.size(); i++) {
            Photo photo = photos.get(i);
            // Here only "camera" photos reach CameraController, whereas deletePhoto sends every
            // non-import photo.
            if (photo.getFrom().equals("camera")) {
                CameraController.getInstance().updatePhoto(photo);
            }

            if (photo.getFrom().startsWith("sdcard")) {
                removeLocalFile(photo);
            }
            ImageCacheHelper.evictPhoto(photo);
        }

        // The whole list goes to PushSettings.addPhotoPaths after the loop, whatever the source of
        // each photo.
        PushSettings.addPhotoPaths(VelvofenApp.instance, photos);
    }

    private void removeLocalFile(Photo photo) {
        // The SdcardPhotoStore entry is removed for every sdcard source before the file check
        // below.
        SdcardPhotoStore.deletePhoto(VelvofenApp.instance, photo);
        // Only "sdcard_velvofen" photos also have the file at their asset path deleted. Other
        // sdcard sources only lose their SdcardPhotoStore entry.
        if (photo.getFrom().equals("sdcard_velvofen")) {
            FileUtils2.deleteFileByPath(photo.getAssetPath());
        }
    }

    public void setPhotosFavorite(ArrayList<Photo> photos, boolean favorite) {
        // An empty list skips the PhotoStore write.
        if (photos.isEmpty()) return;

        // The favorite flag is written through PhotoStore.updateFavorite.
        PhotoStore.updateFavorite(VelvofenApp.instance, photos, favorite);
    }

    public void setPhotoHidden(Photo photo, boolean hidden) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        // setPhotosHidden only passes the flag to PhotoStore.updateHidden.
        setPhotosHidden(photos, hidden);
    }


    public void hidePhotos(ArrayList<Photo> photos) {
        // Shorthand for setPhotosHidden with hidden set to true.
        setPhotosHidden(photos, true);
    }


    public void setPhotosHidden(ArrayList<Photo> photos, boolean hidden) {
        // An empty list skips the PhotoStore write, as in setPhotosFavorite.
        if (photos.isEmpty()) return;

        PhotoStore.updateHidden(VelvofenApp.instance, photos, hidden);
    }
}
