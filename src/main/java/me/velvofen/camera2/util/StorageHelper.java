package me.velvofen.camera2.util;

import android.os.Environment;
import android.os.StatFs;

import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;

/**
 * Where the camera writes its files, and how much room is left there.
 */
public class StorageHelper {
    public static final long UNAVAILABLE = -1L;
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;

    private static StorageHelper instance;

    public static synchronized StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper();
        }
        return instance;
    }

    public String getDirectory() {
        return MediaStoreUtils.getCameraRollDir();
    }

    /**
     * Free bytes in the camera directory, or UNAVAILABLE when storage is not mounted or the
     * directory cannot be made, PREPARING while the card is checked, UNKNOWN_SIZE when it cannot
     * be measured.
     */
    public long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File dir = new File(getDirectory());
        dir.mkdirs();
        if (!dir.isDirectory() || !dir.canWrite()) {
            return UNAVAILABLE;
        }
        try {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return UNKNOWN_SIZE;
        }
    }
}
