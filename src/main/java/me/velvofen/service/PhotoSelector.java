/*
 * Returns the photo list for a screen, chosen by an integer source code and, for some codes, by
 * extras on the launching intent. Most sources read PhotoCache. The geohash search rebuilds a
 * GeoHashLevel from extras and asks one shared, lazily created ClusterBuilder for the matching
 * cell.
 */
package me.velvofen.service;

import android.content.Intent;

import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.app.VelvofenApp;
import me.velvofen.browser.PhotoBasket;
import me.velvofen.cache.PhotoCache;

public class PhotoSelector {
    private static ClusterBuilder builder;

    /**
     * Unlisted codes fall back to all visible photos. Codes 1, 4 and 6 read the intent and need it
     * non-null.
     */
    public static ArrayList<Photo> getPhotos(int what, Intent intent) {
        switch (what) {
            case 2:
                return loadFavorites();
            case 3:
                return loadHidden();
            case 1:
                return loadSearchedPhotos(intent);
            case 5:
                return loadBasketPhotos();
            case 7:
                return loadVideos();
            case 4:
                // Returns the parcelled list as given, or null when the extra is absent.
                return intent.getParcelableArrayListExtra("photos");
            case 9:
                return loadWordPhotos();
            case 10:
                return loadSdcardPhotos();
            case 6:
                return loadAlbumPhotos(intent);
            default:
                return loadVisible();
        }
    }

    private static ArrayList<Photo> loadSearchedPhotos(Intent intent){
        String hash = intent.getStringExtra("geoHash");
        // Missing extras default to 0. blockNums 0 has no character groups, so the cell name is
        // the first 0 characters of the geohash, an empty string.
        int length = intent.getIntExtra("hashLength", 0);
        int group = intent.getIntExtra("blockNums", 0);
        GeoHashLevel level = new GeoHashLevel(length, group);
        return getBuilder().getPhotos(hash, level);

    }

    private static ArrayList<Photo> loadAlbumPhotos(Intent intent){
        String albumId = intent.getStringExtra("albumId");
        ArrayList<String> cloudKeyList = AlbumPhotoRelationDao.queryCloudKeysByAlbumId(VelvofenApp.instance, albumId);
        return PhotoCache.getInstance().selectVisible(cloudKeyList);
    }

    private static ArrayList<Photo> loadSdcardPhotos(){
        return PhotoCache.getInstance().listSdcardPhotos();
    }

    /**
     * Created once for the process, so its photo list is the one read at first use, and its
     * clusters are reused while the level stays the same.
     */
    private static ClusterBuilder getBuilder(){
        if(builder == null){
            builder = new ClusterBuilder();
        }
        return builder;
    }

    private static ArrayList<Photo> loadBasketPhotos() {
        return PhotoBasket.getPhotoList();
    }


    private static ArrayList<Photo> loadFavorites() {
        return PhotoCache.getInstance().listFavorites();
    }

    private static ArrayList<Photo> loadHidden() {
        return PhotoCache.getInstance().listHidden();
    }


    private static ArrayList<Photo> loadVideos() {
        return PhotoCache.getInstance().listVideos();
    }

    private static ArrayList<Photo> loadWordPhotos() {
        return PhotoCache.getInstance().listWordPhotos();
    }

    private static ArrayList<Photo> loadVisible() {
        return PhotoCache.getInstance().listVisible();
    }

}
