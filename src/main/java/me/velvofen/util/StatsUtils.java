package me.velvofen.util;

import me.velvofen.cache.PhotoCache;

public class StatsUtils {

    /**
     * Photos already in the cloud, as counted by the photo cache.
     */
    public static int getUploadedCount() {
        return PhotoCache.getInstance().getCount();
    }
}
