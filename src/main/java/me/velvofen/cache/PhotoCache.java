/*
 * Answers queries and selections over the photo list held by PhotoCacheLoader, which exposes both
 * a keyed map (getCache) and a linked list walked from getHead through getNext. Selections run in
 * two steps: a check step marks CachePhoto entries found in the map through setChecked, then a
 * collect step walks the list in order, gathers photos and clears the flag on every checked node
 * it meets. Every public method that marks is synchronized on this singleton, so one call's marks
 * can't mix with another's. The list and count methods only read the list. removePhotos edits the
 * loader and PhotoStore, then notifies registered callbacks through onCacheReady.
 */
package me.velvofen.cache;

import android.text.TextUtils;

import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.CachePhoto;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.velvofen.app.VelvofenApp;

/**
 * Implements the loader's Listener so the loader can call onCacheReady; the single instance
 * registers itself in the constructor.
 */
public final class PhotoCache implements PhotoCacheLoader.Listener {

    /**
     * Serves only as the value stored for each observer, since ConcurrentHashMap rejects null
     * values; nothing synchronizes on it.
     */
    private final Object lock = new Object();

    // Registered observers; the map is used as a concurrent set
    private ConcurrentHashMap<Callback, Object> observers = new ConcurrentHashMap<>();

    /**
     * Created eagerly when the class loads, so the constructor has registered this instance with
     * the loader before getInstance can return it.
     */
    private static PhotoCache instance = new PhotoCache();

    public static PhotoCache getInstance() {
        return instance;
    }

    private PhotoCache() {
        PhotoCacheLoader.getInstance().setListener(this);
    }

    /**
     * Called by ServerController.startServer after the provider database is initialised; static
     * because it only forwards to the loader singleton.
     */
    protected static void onOpen() {
        PhotoCacheLoader.getInstance().init();
    }

    /**
     * Called by ServerController.stopServer before the provider database is closed.
     */
    protected static void onClose() {
        PhotoCacheLoader.getInstance().destroy();
    }

    public boolean isLoaded() {
        return PhotoCacheLoader.getInstance().getLoaded();
    }

    public int getCount() {
        return PhotoCacheLoader.getInstance().getCacheSize();
    }

    /**
     * Forwards the loader's getCount, while getCount here forwards getCacheSize; the two read
     * different loader values.
     */
    public int getRevision() {
        return PhotoCacheLoader.getInstance().getCount();
    }

    public long getTotalSize() {
        return PhotoCacheLoader.getInstance().getTotalSize();
    }

    @Override
    public void onCacheReady() {
        // Runs on the thread that called onCacheReady, including removePhotos callers.
        for (Map.Entry<Callback, Object> entry : observers.entrySet()) {
            entry.getKey().call();
        }
    }

    /**
     * Registering the same callback twice keeps one entry, so it is called once per notification;
     * sameness follows the Callback's equals and hashCode.
     */
    public void addListener(Callback observer) {
        observers.put(observer, lock);
    }

    public void removeListener(Callback observer) {
        observers.remove(observer);
    }

    /**
     * Marks every name found in the map and skips the rest. Returns false without marking when the
     * map or names are null or empty; every caller ignores the result.
     */
    private boolean checkByNames(HashMap<String, CachePhoto> cache, ArrayList<String> names) {
        if(cache == null || cache.size() == 0 || names == null || names.size() == 0) {
            return false;
        }
        for(String n : names) {
            CachePhoto photo_checked = cache.get(n);
            if (photo_checked != null) {
                photo_checked.setChecked(true);
            }
        }
        return true;
    }

    /**
     * Clears marks for names found. In the pickChecked methods it receives the sub-map from
     * collectByNames, so only cancel names that were also collect names get unmarked.
     */
    private boolean uncheckByNames(HashMap<String, CachePhoto> cache, ArrayList<String> names) {
        if(cache == null || cache.size() == 0 || names == null || names.size() == 0) {
            return false;
        }
        for(String n : names) {
            CachePhoto photo_checked = cache.get(n);
            if (photo_checked != null) {
                photo_checked.setChecked(false);
            }
        }
        return true;
    }

    /**
     * Marks only found entries with hidden 0 that Photo.isVideo rejects; the others stay unmarked
     * and so are left out by collectChecked.
     */
    private boolean checkNonVideoByNames(HashMap<String, CachePhoto> cache, ArrayList<String> names) {
        if (cache == null || cache.size() == 0 || names == null|| names.size() == 0) {
            return false;
        }
        for (String n : names) {
            CachePhoto photo_checked = cache.get(n);
            if(photo_checked != null && photo_checked.mPhoto.hidden == 0 && !Photo.isVideo(photo_checked.mPhoto)) {
                photo_checked.setChecked(true);
            }
        }
        return true;
    }

    /**
     * Like checkNonVideoByNames but also marks videos, needing only hidden 0.
     */
    private boolean checkVisibleByNames(HashMap<String, CachePhoto> cache, ArrayList<String> names) {
        if(cache == null || cache.size() == 0 || names == null || names.size() == 0) {
            return false;
        }
        for(String n : names) {
            CachePhoto photo_checked = cache.get(n);
            if (photo_checked != null && photo_checked.mPhoto.hidden == 0) {
                photo_checked.setChecked(true);
            }
        }
        return true;
    }


    /**
     * Marks found entries and also returns them keyed by name, so the cancel step can be limited
     * to them. Returns null on null or empty input, which uncheckByNames then treats as nothing to
     * do.
     */
    private HashMap<String, CachePhoto>  collectByNames(HashMap<String, CachePhoto> cache, ArrayList<String> names) {
        if(cache == null || cache.size() == 0 || names == null || names.size() == 0) {
            return null;
        }
        HashMap<String, CachePhoto> result = new HashMap<>();
        for(String n : names) {
            CachePhoto photo_checked = cache.get(n);
            if (photo_checked != null) {
                photo_checked.setChecked(true);
                result.put(n, photo_checked);
            }
        }
        return result;
    }

    /**
     * checkedメソッドは、　当操作された数据　pickedにセットする
     *
     * collectedメソッドは、　当操作された数据から必要の情报をcollectして、　pickedから削除する
     */

    public synchronized ArrayList<Photo> checkAndCollect(ArrayList<String> selectedNames) {
        // Result follows list order, not selectedNames order: list A,B,C with names [C, A, X]
        // gives [A, C], X being absent from the map.
        ArrayList<Photo> result = new ArrayList<>();
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectChecked(result);
        return result;
    }

    /**
     * Walks the whole list; clearing each flag as the photo is collected leaves those nodes
     * unchecked for the next selection.
     */
    private void collectChecked(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                result.add(cur.mPhoto);
                cur.setChecked(false);
            }
            cur =cur.getNext();
        }
    }

    /**
     * Returns the complement of the selection: checked nodes are only unmarked, unchecked visible
     * videos are added. E.g. videos V1,V2,V3 with V2 selected gives [V1, V3].
     */
    private void collectCheckedOrVideo(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
            } else if(Photo.isVideo(cur.mPhoto) && cur.mPhoto.hidden == 0){
                result.add(cur.mPhoto);
            }
            cur =cur.getNext();
        }
    }

    public synchronized ArrayList<Photo> checkAndCollectVideos(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        // With no names or an empty map nothing is marked, so every visible video is returned.
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectCheckedOrVideo(result);
        return result;
    }

    /**
     * Complement over visible photos of any type: unchecked nodes with hidden 0 are added, checked
     * ones are only cleared.
     */
    private void collectCheckedOrVisible(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
            } else if(cur.mPhoto.hidden == 0){
                result.add(cur.mPhoto);
            }
            cur =cur.getNext();
        }
    }


    /**
     * Same steps as checkVisibleAndCollect.
     */
    public synchronized ArrayList<Photo> selectVisible(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        // Selected names whose photo is hidden stay unmarked and so never appear: names [A, H]
        // with H hidden gives [A].
        checkVisibleByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectChecked(result);
        return result;
    }

    public synchronized ArrayList<Photo> checkVisibleAndCollect(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        checkVisibleByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectChecked(result);
        return result;
    }

    public synchronized ArrayList<Photo> checkAndCollectVisible(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        // Returns every visible photo except the selected ones found; hidden photos are left out
        // even when not selected.
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectCheckedOrVisible(result);
        return result;
    }

    /**
     * Complement over visible non-videos.
     */
    private void collectCheckedOrImage(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
            } else if(!Photo.isVideo(cur.mPhoto) && cur.mPhoto.hidden == 0) {
                result.add(cur.mPhoto);
            }
            cur =cur.getNext();
        }
    }

    public synchronized ArrayList<Photo> checkAndCollectImages(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectCheckedOrImage(result);
        return result;
    }

    /**
     * Complement over favourites: unchecked nodes with fav 1, hidden 0 and not a video are added.
     */
    private void collectCheckedOrFavImage(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
            } else if (cur.mPhoto.fav == 1 && !Photo.isVideo(cur.mPhoto) && cur.mPhoto.hidden == 0){
                result.add(cur.mPhoto);
            }
            cur =cur.getNext();
        }
    }

    /**
     * Adds only checked nodes, and of those only visible non-videos; a checked video or hidden
     * photo is still unmarked but not returned.
     */
    private void collectCheckedNonVideo(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
                if(!Photo.isVideo(cur.mPhoto) && cur.mPhoto.hidden == 0) {
                    result.add(cur.mPhoto);
                }
            }
            cur =cur.getNext();
        }
    }

    /**
     * Adds checked nodes with hidden 0 and unmarks every checked node, hidden or not.
     */
    private void collectCheckedVisible(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
                if (cur.mPhoto.hidden == 0) {
                    result.add(cur.mPhoto);
                }
            }
            cur =cur.getNext();
        }
    }

    /**
     * Complement over visible favourites of any type.
     */
    private void collectCheckedOrFav(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
            } else if (cur.mPhoto.fav == 1 && cur.mPhoto.hidden == 0) {
                result.add(cur.mPhoto);
            }
            cur =cur.getNext();
        }
    }

    /**
     * Complement over visible non-videos whose from field begins with "sdcard"; being a prefix
     * test, any longer value with that start also matches.
     */
    private void collectCheckedOrSdcardImage(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
            } else if (cur.mPhoto.hidden == 0 && cur.mPhoto.from.startsWith("sdcard")
                    && !Photo.isVideo(cur.mPhoto)) {
                result.add(cur.mPhoto);
            }
            cur =cur.getNext();
        }
    }

    /**
     * Same as collectCheckedOrSdcardImage without the video test.
     */
    private void collectCheckedOrSdcard(ArrayList<Photo> result) {
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            if(cur.isChecked()) {
                cur.setChecked(false);
            } else if (cur.mPhoto.hidden == 0 && cur.mPhoto.from.startsWith("sdcard")) {
                result.add(cur.mPhoto);
            }
            cur =cur.getNext();
        }
    }

    public synchronized ArrayList<Photo> checkAndCollectFav(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectCheckedOrFav(result);
        return result;
    }

    public synchronized ArrayList<Photo> checkAndCollectFavImages(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectCheckedOrFavImage(result);
        return result;
    }

    public synchronized ArrayList<Photo> checkAndCollectSdcardImages(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectCheckedOrSdcardImage(result);
        return result;
    }

    public synchronized ArrayList<Photo> checkAndCollectSdcard(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        checkByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectCheckedOrSdcard(result);
        return result;
    }

    public synchronized ArrayList<Photo> pickCheckedNonVideo(ArrayList<String> collectNames, ArrayList<String> cancelNames) {
        // Marks collectNames, unmarks cancel names that were among them, then keeps the visible
        // non-videos. E.g. collect [A,B,C], cancel [B,D] leaves A and C marked; D is ignored
        // because it isn't in the sub-map.
        ArrayList<Photo> result = new ArrayList<>();
        HashMap<String, CachePhoto> cache = PhotoCacheLoader.getInstance().getCache();
        // If collectNames is null or empty this is null, nothing is marked and the result is
        // empty.
        HashMap<String, CachePhoto> pickedCache = collectByNames(cache, collectNames);
        uncheckByNames(pickedCache, cancelNames);
        collectCheckedNonVideo(result);
        return result;
    }

    public synchronized ArrayList<Photo> pickCheckedVisible(ArrayList<String> collectNames, ArrayList<String> cancelNames) {
        ArrayList<Photo> result = new ArrayList<>();
        HashMap<String, CachePhoto> cache = PhotoCacheLoader.getInstance().getCache();
        HashMap<String, CachePhoto> pickedCache = collectByNames(cache, collectNames);
        // Same flow as pickCheckedNonVideo, but the final filter needs only hidden 0.
        uncheckByNames(pickedCache, cancelNames);
        collectCheckedVisible(result);
        return result;
    }

    // 设置非视频照片被选中
    public synchronized ArrayList<Photo> checkNonVideoAndCollect(ArrayList<String> selectedNames) {
        ArrayList<Photo> result = new ArrayList<>();
        // Hidden and video entries are not marked here, so the plain collectChecked returns just
        // the visible non-video part of the selection.
        checkNonVideoByNames(PhotoCacheLoader.getInstance().getCache(), selectedNames);
        collectChecked(result);
        return result;
    }

    public Photo findPhotoByKey(String cloudKey) {
        // Looks cloudKey up directly in the same map the selection methods search by name; null
        // when the map is absent or has no such entry.
        HashMap<String, CachePhoto> cache = PhotoCacheLoader.getInstance().getCache();
        if(cache == null) {
            return null;
        }
        CachePhoto photo = cache.get(cloudKey);
        if (photo == null) {
            return null;
        }
        return photo.mPhoto;
    }

    public ArrayList<Photo> findPhotosByName(String[] filenames) {
        ArrayList<Photo> result = new ArrayList<>();
        if(filenames == null || filenames.length == 0){
            return result;
        }
        // Map used as a set of wanted names; duplicate filenames collapse into one key.
        HashMap<String, String> set = new HashMap<>();
        for(String f : filenames) {
            set.put(f, f);
        }
        // Compares getName against the set while walking the list, so results follow list order
        // and several photos sharing a name are all returned.
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            if(set.get(p.getName()) != null) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public void removePhotos(ArrayList<Photo> photos) {
        // Drops the photos from the loader first, then from PhotoStore through the application
        // instance, then notifies callbacks on the calling thread.
        PhotoCacheLoader.getInstance().removePhotos(photos);
        PhotoStore.removePhotos(VelvofenApp.instance, photos);
        onCacheReady();
    }

    public Photo findPhotoByName(String filename) {
        if(TextUtils.isEmpty(filename)) {
            return null;
        }
        Photo result = null;
        // Linear walk that stops at the first photo in list order whose getName equals filename
        // exactly; null when none matches.
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            if(p.getName().equals(filename)) {
                result = cur.mPhoto;
                break;
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listAllPhotos() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            // Adds every node, hidden ones included.
            result.add(cur.mPhoto);
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listVisible() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            if (p.hidden == 0) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listVisibleImages() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            if(p.hidden == 0 && !Photo.isVideo(p)) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listVisibleNonVideo() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto curPhoto = PhotoCacheLoader.getInstance().getHead();
        while (curPhoto != null) {
            Photo photo = curPhoto.mPhoto;
            if(photo.hidden == 0 && !Photo.isVideo(photo)) {
                result.add(photo);
            }
            curPhoto = curPhoto.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listVideos() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            if(Photo.isVideo(p) && p.hidden == 0) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listFavorites() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            // Favourites need fav exactly 1 and hidden 0.
            if(p.fav == 1 && p.hidden == 0) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public Object[] getFavoritesSummary() {
        ArrayList<Photo> photos = listFavorites();
        // Two-element array: the Integer count and the cloud key of the first favourite in list
        // order, or null when there are none. E.g. favourites F1,F2 gives [2, F1's key].
        return new Object[] {photos.size(), photos.size() > 0 ? photos.get(0).getCloudKey() : null};
    }

    public Object[] getHiddenSummary() {
        ArrayList<Photo> photos = listHidden();
        // Same shape as getFavoritesSummary, built from listHidden.
        return new Object[] {photos.size(), photos.size() > 0 ? photos.get(0).getCloudKey() : null};
    }

    public Object[] getVideosSummary() {
        ArrayList<Photo> photos = listVideos();
        // Same shape, built from listVideos.
        return new Object[] {photos.size(), photos.size() > 0 ? photos.get(0).getCloudKey() : null};
    }

    public ArrayList<Photo> listFavoriteImages() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            // Uses Photo.isImage as the type test, where the other image filters use the negated
            // Photo.isVideo.
            if(p.fav == 1 && p.hidden == 0 && Photo.isImage(p)) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listHidden() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            // Only hidden exactly 1 counts here, while the visible filters need hidden 0; any
            // other value falls in neither.
            if(1 == p.hidden) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listWordPhotos()
    {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null)
        {
            Photo p = cur.mPhoto;
            // Needs from to equal "words" exactly, unlike the sdcard filters, which test a prefix.
            if("words".equals(p.from) && p.hidden == 0) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listSdcardImages() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            if(p.hidden == 0 && p.from.startsWith("sdcard") && !Photo.isVideo(p)) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    public ArrayList<Photo> listSdcardPhotos() {
        ArrayList<Photo> result = new ArrayList<>();
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            if(p.hidden == 0 && p.from.startsWith("sdcard")) {
                result.add(p);
            }
            cur = cur.getNext();
        }
        return result;
    }

    /**
     * Photos not uploaded yet, hidden ones left out.
     */
    public int getCountWhenHidden() {
        return countNotUploaded(false);
    }

    /**
     * Photos not uploaded yet, hidden ones included.
     */
    public int getCountWhenShown() {
        return countNotUploaded(true);
    }

    private int countNotUploaded(boolean withHidden) {
        int count = 0;
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            // withHidden true counts every node whose indexSync isn't 1; false also needs hidden
            // 0. E.g. three such photos, one hidden: 3 with true, 2 with false.
            if (p.indexSync != 1 && (withHidden || p.hidden == 0)) {
                count++;
            }
            cur = cur.getNext();
        }
        return count;
    }

    /**
     * Seconds since the oldest photo not uploaded yet was taken; 0 when all are uploaded.
     */
    public long getWaitTime() {
        long oldest = 0;
        CachePhoto cur = PhotoCacheLoader.getInstance().getHead();
        while (cur != null) {
            Photo p = cur.mPhoto;
            // 0 stands for none found yet, so the first such date is taken and later ones replace
            // it only when smaller.
            if (p.indexSync != 1 && (oldest == 0 || p.date < oldest)) {
                oldest = p.date;
            }
            cur = cur.getNext();
        }
        // Treats date as seconds: now at 1000 s with pending dates 700 and 400 gives 1000 - 400 =
        // 600.
        return oldest == 0 ? 0 : System.currentTimeMillis() / 1000 - oldest;
    }

    public Object[] getWordsSummary() {
        ArrayList<Photo> photos = listWordPhotos();
        // Same shape as the other summaries, built from listWordPhotos.
        return new Object[] {photos.size(), photos.size() > 0 ? photos.get(0).getCloudKey() : null};
    }

    public Object[] getSdcardSummary() {
        ArrayList<Photo> photos = listSdcardPhotos();
        // Same shape, built from listSdcardPhotos.
        return new Object[] {photos.size(), photos.size() > 0 ? photos.get(0).getCloudKey() : null};
    }

    public Object[] summarizeChecked(ArrayList<String> selectedNames) {
        // Marks nothing: counts the selected visible entries and keeps the newest by date.
        // Duplicate names count twice, and on equal dates the earlier name wins because the
        // comparison is strict. Returns null for missing or empty input.
        HashMap<String, CachePhoto> cache = PhotoCacheLoader.getInstance().getCache();
        if(cache == null || cache.size() == 0 || selectedNames == null || selectedNames.size() == 0) {
            return null;
        }
        Photo latestPhoto = null;
        int photoCount = 0;
        for(String filename : selectedNames) {
            CachePhoto photo_checked = cache.get(filename);
            if (photo_checked != null && photo_checked.mPhoto.hidden == 0) {
                photoCount++;
                if (latestPhoto == null || latestPhoto.date < photo_checked.mPhoto.date) {
                    latestPhoto = photo_checked.mPhoto;
                }
            }
        }

        // E.g. A dated 100, B dated 300 and C hidden gives [2, B's cloudKey]; with no visible
        // match it is [0, null].
        return new Object[]{photoCount , latestPhoto == null ? null : latestPhoto.cloudKey};
    }

}
