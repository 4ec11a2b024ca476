/*
 * Keeps the print list as an ordered list of cloud keys, cached in a static field and persisted
 * under one preference key. Each read through getPhotoKeys drops keys that neither PhotoCache nor
 * PhotoStore can resolve. Each write goes through savePhotoKeys, which replaces the cache,
 * persists the list and posts a change notification to the registered listeners. clearCache makes
 * the next read reload from preferences.
 */
package me.velvofen.util;

import android.os.Handler;

import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.PhotoCache;

public class PrintPhotoList {

    /**
     * Null until the first load or save; getPhotoKeys hands out this very list, so callers that
     * edit it change the cache directly.
     */
    private static ArrayList<String> photoKeys;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * listeners run on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Duplicates are allowed: a listener added twice is notified twice, and each remove call drops
     * one occurrence.
     */
    private static ArrayList<PrintPhotoListListener> listeners = new ArrayList<>();

    public static void addListener(PrintPhotoListListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public static void removeListener(PrintPhotoListListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Loads from preferences only once, but validatePhotoKeys runs on every call, querying both
     * stores per key. It may save and notify when it drops keys.
     */
    public static ArrayList<String> getPhotoKeys() {
        if (photoKeys == null) {
            try {
                photoKeys = PreferenceStore.getObject("print_photo_list_new", ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (photoKeys == null) {
                photoKeys = new ArrayList<>();
            }
        }

        validatePhotoKeys(photoKeys);
        return photoKeys;
    }

    public static void savePhotoKeys(ArrayList<String> photoKeys) {
        PrintPhotoList.photoKeys = photoKeys;
        PreferenceStore.putObject("print_photo_list_new", photoKeys);
        notifyListeners();
    }

    /**
     * Keys that resolve to no photo are skipped, and the list keeps the key order.
     */
    public static ArrayList<Photo> getPrintPhotos() {
        ArrayList<String> keys = getPhotoKeys();
        ArrayList<Photo> photos = new ArrayList<>();
        if (keys == null || keys.size() <= 0) {
            return photos;
        }
        for (String key : keys) {
            Photo photo = PhotoCache.getInstance().findPhotoByKey(key);
            if (photo == null) {
                photo = PhotoStore.queryByCloudKey(VelvofenApp.instance, key);
            }
            if (photo != null) {
                photos.add(photo);
            }
        }
        return photos;
    }

    public static boolean containsPhoto(Photo photo) {
        return getPhotoKeys().contains(photo.getCloudKey());
    }

    /**
     * Sorts the caller's list in place by ascending date, then inserts each key at index 0, so the
     * newest photo ends up first, ahead of the older entries. For example, dates 1, 3, 2 give [3,
     * 2, 1, ...previous]. Keys already in the list are not checked, so re-adding a photo
     * duplicates it.
     */
    public static void addPhotos(ArrayList<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            return;
        }
        Collections.sort(photos, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDate((Photo) lhs, (Photo) rhs);
            }

            public int compareDate(Photo lhs, Photo rhs) {
                long lDate = lhs.date;
                long rDate = rhs.date;
                if (rDate > lDate) {
                    return -1;
                } else if (lDate == rDate) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        ArrayList<String> keys = getPhotoKeys();
        boolean changed = false;
        for (Photo photo : photos) {
            if (photo == null) {
                continue;
            }
            changed = true;
            keys.add(0, photo.getCloudKey());
        }
        if (changed) {
            savePhotoKeys(keys);
        }
    }

    public static void removePhotoAt(int index) {
        ArrayList<String> keys = getPhotoKeys();
        if (keys == null || index < 0 || index >= keys.size()) {
            return;
        }
        keys.remove(index);
        savePhotoKeys(keys);
    }

    /**
     * Indices refer to positions before removal; indices outside the list are ignored, and nothing
     * is saved when none match.
     */
    public static void removeIndices(ArrayList<Integer> indices) {
        if (indices == null) {
            return;
        }
        ArrayList<String> keys = getPhotoKeys();
        ArrayList<String> newKeys = new ArrayList<>();
        boolean changed = false;
        for (int i = 0; i < keys.size(); i++) {
            if (!indices.contains(i)) {
                newKeys.add(keys.get(i));
            } else {
                changed = true;
            }
        }
        if (changed) {
            savePhotoKeys(newKeys);
        }
    }

    public static void clear() {
        savePhotoKeys(new ArrayList<String>());
    }

    public static void clearCache() {
        if (photoKeys != null) {
            photoKeys = null;
        }
    }

    /**
     * Always replaces the cache with a new filtered list. When any key was dropped, it also
     * persists that list and notifies listeners.
     */
    private static void validatePhotoKeys(ArrayList<String> keys) {
        ArrayList<String> result = new ArrayList<>();
        boolean changed = false;
        for (String key : keys) {
            if (PhotoCache.getInstance().findPhotoByKey(key) == null && PhotoStore.queryByCloudKey(VelvofenApp.instance, key) == null) {
                changed = true;
            } else {
                result.add(key);
            }
        }
        if (changed) {
            savePhotoKeys(result);
        }
        photoKeys = result;
    }

    /**
     * Posting defers the callbacks, so listeners run after the current save finishes rather than
     * inside it.
     */
    private static void notifyListeners() {
        handler.post(new NotifyRunnable());
    }

    public interface PrintPhotoListListener {
        void onChanged();
    }

    private static final class NotifyRunnable implements Runnable {

        @Override
        public void run() {
            for (PrintPhotoListListener listener : listeners) {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        }
    }
}
