/*
 * Builds the album lists and single albums shown in the app from local stores. Album membership
 * comes from AlbumPhotoRelationDao as cloud keys, and the album rows come from AlbumDao.
 * PhotoCache then turns those keys into photos, or into summaries whose element 0 is the Integer
 * photo count and element 1 is the String cover key. getAllAlbums puts the built-in albums first,
 * then the stored ones, with the "sdcard" album moved to the head of the stored part. The build
 * methods are static synchronized, so they lock on AlbumHelper.class and never run at the same
 * time as one another.
 */
package me.velvofen.util;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.dao.AlbumDao;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.PhotoCache;

public class AlbumHelper {
/////////////////////////////////////////////////////////
///////////////// PUBLIC METHODS ///////////////////
////////////////////////////////////////////////////////

    public static ArrayList<Photo> getSidePhotos() {
        ArrayList<String> cloudKeys =
                AlbumPhotoRelationDao.queryCloudKeys(VelvofenApp.instance);
        return PhotoCache.getInstance().checkAndCollectVisible(cloudKeys);
    }

    /**
     * An empty or null key list returns a new empty list without consulting PhotoCache.
     */
    public static ArrayList<Photo> getAlbumPhotos(String albumId) {
        ArrayList<String> cloudKeys =
                AlbumPhotoRelationDao.queryCloudKeysByAlbumId(VelvofenApp.instance, albumId);
        if (cloudKeys == null || cloudKeys.size() == 0) {
            return new ArrayList<Photo>();
        }

        return PhotoCache.getInstance().checkVisibleAndCollect(cloudKeys);
    }

    /**
     * The result is the built-in albums (favor, video, quatrain, then hidden if enabled) followed
     * by the stored albums, for example [favor, video, quatrain, hidden, sdcard, a, b].
     */
    public static ArrayList<Album> getAllAlbums() {
        ArrayList<Album> allAlbums = getDefaultAlbums();

        ArrayList<Album> loadedAlbums = loadAlbums();

        allAlbums.addAll(loadedAlbums);
        return allAlbums;
    }

    /**
     * Fills in the count and cover of each stored album in place, then reorders the list. A null
     * summary leaves that album's count and cover as they were.
     */
    public static ArrayList<Album> loadAlbums() {
        ArrayList<Album> albums = AlbumDao.queryAlbums(VelvofenApp.instance);
        int len = albums.size();

        Object[] summary;
        //fill in photo count and cover for every album; the sdcard album is moved to the front
        int index = -1;
        Album sdcard = null;
        for (int i = 0; i < len; i++) {
            Album album = albums.get(i);

            String albumId = album.getAlbumId();

            if (albumId.equals("sdcard")) {
                summary =
                        PhotoCache.getInstance().getSdcardSummary();
                index = i;
                sdcard = album;
            } else {
                ArrayList<String> cloudKeys =
                        AlbumPhotoRelationDao.queryCloudKeysByAlbumId(VelvofenApp.instance, albumId);
                summary = PhotoCache.getInstance().summarizeChecked(cloudKeys);
            }


            if (summary != null) {
                album.setPhotoNums((Integer) summary[0]);
                album.setCover((String) summary[1]);
            }
        }

        if (index != -1) {
            // Removing by index before inserting at 0 keeps the list size unchanged, for example
            // [a, sdcard, b] becomes [sdcard, a, b].
            albums.remove(index);
            albums.add(0, sdcard);
        }

        return albums;
    }

    /**
     * Removes only the first album with the id "sdcard" from a freshly loaded list.
     */
    public static ArrayList<Album> getAlbumsWithoutSdcard() {
        ArrayList<Album> ret = loadAlbums();
        int len = ret.size();
        for (int i = 0; i < len; i++) {
            if (ret.get(i).getAlbumId().equals("sdcard")) {
                ret.remove(i);

                //after removing sdcard, could break
                break;
            }
        }

        return ret;
    }

    /**
     * Not synchronized itself, so each build call takes the class lock separately and the four
     * albums are not built as one atomic step.
     */
    public static ArrayList<Album> getDefaultAlbums() {

        ArrayList<Album> albums = new ArrayList<Album>();

        Album favor = buildFavorAlbum();
        Album video = buildVideoAlbum();
        Album hidden = buildHiddenAlbum();
        // The hidden album is built even when it will not be added, so its summary is always
        // queried.
        Album quatrain = buildQuatrainAlbum();

        albums.add(favor);
        albums.add(video);
        albums.add(quatrain);
        if (isHiddenAlbumEnabled()) {
            // The hidden album keeps its photo count, but its cover is cleared before it is
            // listed.
            hidden.setCover(null);
            albums.add(hidden);
        }

        return albums;
    }

    public static synchronized Album buildAllAlbum() {
        // Count and cover come from one visible-photo list; with no photos the count is 0 and the
        // cover stays unset.
        ArrayList<Photo> photos = PhotoCache.getInstance().listVisible();

        Album album = new Album();
        album.setAlbumId("all");
        album.setAlbumName(SolsatorSdk.appContext.getString(R.string.all_photo));
        album.setPhotoNums(photos.size());
        if (photos.size() > 0) {
            album.setCover(photos.get(0).getCloudKey());
        }
        return album;
    }

    public static synchronized Album buildSideAlbum() {
        Album album = new Album();
        album.setAlbumName(SolsatorSdk.appContext.getString(R.string.side));
        album.setAlbumId("side");

        ArrayList<Photo> ret = getSidePhotos();
        // The photo count is only set when there are side photos, so an empty result leaves the
        // Album's default count.
        if (ret.size() > 0) {
            album.setCover(ret.get(0).getCloudKey());
            album.setPhotoNums(ret.size());
        }

        return album;
    }

    public static synchronized Album buildFavorAlbum() {
        Album album = new Album();
        album.setAlbumName(SolsatorSdk.appContext.getString(R.string.favor));
        album.setAlbumId("favor");
        Object summary[] = PhotoCache.getInstance().getFavoritesSummary();
        if (summary != null) {
            album.setPhotoNums((Integer) summary[0]);
            album.setCover((String) summary[1]);
        }
        return album;
    }

    public static synchronized Album buildVideoAlbum() {
        Album album = new Album();
        album.setAlbumName(SolsatorSdk.appContext.getString(R.string.video));
        album.setAlbumId("video");
        Object summary[] = PhotoCache.getInstance().getVideosSummary();
        if (summary != null) {
            album.setPhotoNums((Integer) summary[0]);
            album.setCover((String) summary[1]);
        }
        return album;
    }

    // Quatrain Album
    public static synchronized Album buildQuatrainAlbum() {
        Album album = new Album();

        album.setAlbumName(SolsatorSdk.appContext.getString(R.string.quatrain_album));
        album.setAlbumId("quatrain");
        Object summary[] = PhotoCache.getInstance().getWordsSummary();
        if (summary != null) {
            album.setPhotoNums((Integer) summary[0]);
            album.setCover((String) summary[1]);
        }
        return album;
    }

    // Hidden Album
    public static synchronized Album buildHiddenAlbum() {
        Album album = new Album();
        album.setAlbumName(SolsatorSdk.appContext.getString(R.string.hidden));
        album.setAlbumId("hidden");
        Object summary[] = PhotoCache.getInstance().getHiddenSummary();
        if (summary != null) {
            album.setPhotoNums((Integer) summary[0]);
            album.setCover((String) summary[1]);
        }
        return album;
    }


    public static boolean isHiddenAlbumEnabled() {
        // Missing preference reads as true, so the hidden album is listed until the
        // "setting_hiden" setting is turned off.
        return PreferenceStore.
                getBoolean("setting_hiden", true);
    }

}
