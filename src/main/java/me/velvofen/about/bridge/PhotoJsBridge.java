/*
 * Exposes photo lookups to page JavaScript: the names of visible photos as a JSON array, and
 * whether a photo is in Fresco's in-memory bitmap cache, or its encoded bitmap. Lookups by name
 * try the shared static map first and fall back to PhotoCache, storing what that returns.
 * LoadImageQueue and WebApiHandler read and fill the same map, so a photo listed or found by any
 * of them is reused by the others.
 */
package me.velvofen.about.bridge;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.image.PhotoImageRequest;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.cache.PhotoCache;
import me.velvofen.util.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoJsBridge {

    /**
     * Keyed by photo name. getPhotoByName may store a null value, which makes later lookups fall
     * back to PhotoCache again.
     */
    public static HashMap<String, Photo> mPhotoHashMap = new HashMap<>();

    /**
     * Reads only the memory bitmap cache, taking the result at once, with no network or disk
     * fetch. The bitmap is copied before the reference is closed in finally, so the returned copy
     * does not depend on the pipeline's cached object. ARGB_8888 is used when the source reports
     * no config. The result is null when the entry is missing or is not a bitmap.
     */
    private Bitmap loadBitmap(Photo photo, String style) {
        PhotoImageRequest request = ImageCacheHelper.createPhotoRequest(photo, style);
        Bitmap bitmap = null;

        ImagePipeline pipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = pipeline.fetchImageFromBitmapCache(request, null);
        CloseableReference<CloseableImage> ref = dataSource.getResult();
        try {
            if (ref != null && ref.get() instanceof CloseableBitmap) {
                CloseableBitmap cb = (CloseableBitmap) ref.get();
                Bitmap source = cb.getUnderlyingBitmap();
                bitmap = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
            }
        } finally {
            dataSource.close();
            CloseableReference.closeSafely(ref);
        }
        return bitmap;
    }

    @JavascriptInterface
    public static Photo getPhotoByName(String name) {
        // The result is cached even when null.
        Photo photo = PhotoCache.getInstance().findPhotoByName(name);
        mPhotoHashMap.put(name, photo);
        return photo;
    }

    @JavascriptInterface
    public String getAllPhoto() {
        JSONArray result = new JSONArray();
        ArrayList<Photo> photoArrayList = PhotoCache.getInstance().listVisible();
        // A null list yields "[]".
        if (photoArrayList == null)
            return result.toString();
        String name;
        for (int i = 0, count = photoArrayList.size(); i < count; i++) {
            Photo photo = photoArrayList.get(i);
            name = photo.getName();
            mPhotoHashMap.put(name, photo);
            try {
                // Index i matches the list position. A put failure is printed and that entry is
                // left out.
                result.put(i, name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Get bitmap data of given photo name by style from the bitmap memory cache.
     * @param photoName The name of photo requested.
     * @param style The image size style.
     * @return the encoded bitmap, or null when it is not in the bitmap cache.
     */
    @JavascriptInterface
    public String getPhotoBitmap(String photoName, String style) {
        // A miss here falls back to PhotoCache through getPhotoByName, which also fills the map.
        Photo photo = mPhotoHashMap.get(photoName);
        if (photo == null) {
            photo = getPhotoByName(photoName);
        }
        if (photo == null) {
            return null;
        }
        // A photo that is known but not in memory returns null, the same as an unknown name.
        Bitmap photoBitmap = loadBitmap(photo, style);
        if (photoBitmap == null) {
            return null;
        } else {
            return BitmapUtils.encodeBase64ForSize(photoBitmap, style);
        }
    }

    @JavascriptInterface
    public boolean isPhotoExistsInMemCache(String photoName, String style) {
        Photo photo = mPhotoHashMap.get(photoName);
        if (photo == null) {
            photo = getPhotoByName(photoName);
        }
        if (photo == null) {
            return false;
        }
        // Builds a full bitmap copy only to test for presence.
        Bitmap photoBitmap = loadBitmap(photo, style);
        return photoBitmap != null;
    }
}
