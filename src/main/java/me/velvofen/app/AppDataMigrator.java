/*
 * Brings the app's stored data up to format version 3 and keeps the version reached in the
 * app_data_version preference. migrate runs its steps in order. Step 1 to 2 renames each cached
 * photo file from its old hash-based name to a hashed path under the photo directory, waiting for
 * the photo cache to load if it must. Step 2 to 3 deletes the plain files left at the top of that
 * directory, and a font step then rewrites a retired typeface id. migrate sets the photo directory
 * field before any path helper uses it.
 */
package me.velvofen.app;

import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.file.FileUtils;
import com.facebook.common.util.SecureHashUtil;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.quatrain.caption.FontManager;

public class AppDataMigrator {
    /**
     * Registered with the photo cache when the cache isn't loaded yet; migrateAllPhotos
     * unregisters it again after its pass.
     */
    private Callback cacheListener = new Callback() {
        @Override
        public void call() {
            migrateAllPhotos();
        }
    };

    /**
     * Rebuilds the old flat file name from the photo's cloud key plus size. The key is split at
     * half its length, each half's String hashCode is written in decimal, the two are joined, and
     * .0 is appended. For an 11-char key the halves are 5 and 6 chars, and a negative hash keeps
     * its minus sign in the name.
     */
    private File cacheFile(Photo photo, String sizeText) {
        String cloudKey = photo.getCloudKey() + "#" + sizeText;
        int halfLength = cloudKey.length() / 2;
        String fileName = String.valueOf(cloudKey.substring(0, halfLength).hashCode()) + String.valueOf(cloudKey.substring(halfLength).hashCode());
        fileName = fileName + ".0";
        return new File(dataDir, fileName);
    }

    /**
     * migrate sets this from StorageUtil before any path is built; cacheFile, photoCacheFile and
     * getJournalFile all resolve against it.
     */
    private File dataDir = null;

    /**
     * True for any stored version other than 3, including 0 when nothing has been stored yet.
     */
    public static boolean needsMigration() {
        return PreferenceUtil.getIntOrZero("app_data_version") != 3;
    }

    /**
     * Runs migrate on a new background thread with a fresh instance, so the caller does not wait
     * for the file work.
     */
    public static void startMigration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new AppDataMigrator().migrate();
            }
        }).start();
    }

    /**
     * Moves one size of one photo. Nothing happens when no old file exists, so a repeated pass
     * over photos already moved does no work.
     */
    private void migrateFile(Photo photo, String sizeText) throws FileUtils.RenameException {
        File oldCacheFile = cacheFile(photo, sizeText);
        if (oldCacheFile.exists()) {
            File destFile = photoCacheFile(photo, sizeText);
            FileUtils.rename(oldCacheFile, destFile);
        }
    }

    private void fixFontNames() {
        if (TextUtils.equals(FontManager.getQuatrainTypefaceId(), "SentyMaruko.ttf")) {
            FontManager.saveQuatrainTypeface("HYPPJ.ttf");
        }
        if (TextUtils.equals(FontManager.getSignTypefaceId(), "SentyMaruko.ttf")) {
            FontManager.saveSignTypeface("HYPPJ.ttf");
        }
    }

    /**
     * Each size's rename is tried on its own and its IOException is dropped, so one missing or
     * failed file doesn't stop the other size or later photos.
     */
    private void migrateAllPhotos() {
        List<Photo> photos = PhotoCache.getInstance().listAllPhotos();
        for (Photo photo : photos) {
            try {
                migrateFile(photo, "small");
            } catch (IOException e) {
            }
            try {
                migrateFile(photo, "large");
            } catch (IOException e) {
            }
        }
        PhotoCache.getInstance().removeListener(cacheListener);
    }

    private File getJournalFile() {
        return new File(dataDir, "journal");
    }

    /**
     * Builds the new path as dataDir / s or l / v2.ols100.1 / bucket / SHA1.cnt, and any size
     * other than small goes under l. The bucket is the absolute value of the SHA-1 string's
     * hashCode modulo 100, so it runs from 0 to 99; a hash of -257 gives -57 and bucket 57. A
     * failed mkdirs is only printed, and the path is returned anyway.
     */
    File photoCacheFile(Photo photo, String sizeText) {
        String sha1Key = sha1Key(ImageCacheHelper.buildPhotoKey(photo, sizeText));
        File subdir;
        if (sizeText.equals("small")) {
            subdir = new File(dataDir, "s");
        } else {
            subdir = new File(dataDir, "l");
        }
        subdir = new File(subdir, String.format((Locale) null, "%s.ols%d.%d", "v2", 100, 1));
        subdir = new File(subdir, String.valueOf(Math.abs(sha1Key.hashCode() % 100)));
        try {
            FileUtils.mkdirs(subdir);
        } catch (FileUtils.CreateDirectoryException e) {
            e.printStackTrace();
        }
        return new File(subdir, sha1Key + ".cnt");
    }

    /**
     * Hashes the cache key's string form, as UTF-8 bytes, to base64 SHA-1. Every Java platform
     * must support UTF-8, so the wrapped exception doesn't occur in practice.
     */
    String sha1Key(CacheKey key) {
        try {
            return SecureHashUtil.makeSHA1HashBase64(key.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public void migrate() {
        // A missing preference reads as 0, which is then handled as version 1.
        int appDataVersion = PreferenceUtil.getIntOrZero("app_data_version");
        if (appDataVersion == 3) {
            // already migrated.
            return;
        }
        dataDir = StorageUtil.getPhotoDir();

        // none-version-set.
        if (appDataVersion == 0) {

            appDataVersion = 1;
        }

        // version 1 -> 2
        if (appDataVersion == 1) {
            // Old files can only exist when both the directory and its journal do; otherwise there
            // is nothing to move and the step just records version 2.
            if (dataDir.exists() && getJournalFile().exists()) {
                // An unloaded cache can't list its photos yet, so the pass is put off until the
                // listener callback.
                if (PhotoCache.getInstance().isLoaded()) {
                    migrateAllPhotos();
                } else {
                    PhotoCache.getInstance().addListener(cacheListener);
                }
            }
            // Only the stored value moves to 2. The local value stays 1, so the 2-to-3 step and
            // the final store of 3 wait for a later call that reads 2.
            PreferenceUtil.putInt("app_data_version", 2);
        }

        // version 2 -> 3
        if (appDataVersion == 2) {
            dataDir = StorageUtil.getPhotoDir();
            // Deletes every plain file directly in the photo directory, the journal included, and
            // keeps the subdirectories where the renamed files now live.
            if (dataDir.exists() && getJournalFile().exists() && dataDir.isDirectory()) {
                String[] list = dataDir.list();
                for (String name : list) {
                    File file = new File(dataDir, name);
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }
            }
            appDataVersion = 3;
        }

        // replace the retired SentyMaruko font
        if (appDataVersion <= 60) {
            fixFontNames();
        }

        // store the new version
        if (appDataVersion == 3) {
            PreferenceUtil.putInt("app_data_version", 3);
        }
    }
}
