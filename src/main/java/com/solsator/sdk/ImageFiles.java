package com.solsator.sdk;

import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.binaryresource.FileBinaryResource;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.util.PhotoUtil;

import java.io.File;

/**
 * The image files of a photo of the older photo model, in the sizes of ImageCacheHelper.
 */
public class ImageFiles {

    /**
     * The photo's own file when it is on the device, else its image of the given size as cached
     * on disk, else the place where its download goes.
     */
    public static File getFile(Photo photo, String size) {
        if (!TextUtils.isEmpty(photo.getAssetPath()) && new File(photo.getAssetPath()).exists()) {
            return new File(photo.getAssetPath());
        }
        com.solsator.sdk.provider.model.Photo stored = toStoredPhoto(photo);
        FileBinaryResource cached = ImageCacheHelper.getPhotoResource(stored, size);
        if (cached != null) {
            return cached.getFile();
        }
        return new File(PhotoUtil.getLocalPath(stored));
    }

    public static void displayPhoto(Photo photo, String size, ImageView view) {
        ImageCacheHelper.showPhotoInImageView(toStoredPhoto(photo), size, view);
    }

    /**
     * The library's record of the photo, or one made from its fields when the library has none.
     */
    private static com.solsator.sdk.provider.model.Photo toStoredPhoto(Photo photo) {
        com.solsator.sdk.provider.model.Photo stored =
                PhotoStore.queryByCloudKey(SolsatorSdk.getAppContext(), photo.getCloudKey());
        if (stored != null) {
            return stored;
        }
        stored = new com.solsator.sdk.provider.model.Photo();
        stored.cloudKey = photo.getCloudKey();
        stored.name = photo.getName();
        stored.assetPath = photo.getAssetPath();
        stored.from = photo.getFrom();
        stored.day = photo.getDay();
        if (photo.getDate() != null) {
            stored.date = photo.getDate();
        }
        if (photo.getType() != null) {
            stored.type = photo.getType();
        }
        return stored;
    }
}
