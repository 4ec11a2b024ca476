/*
 * Resolves where photos and videos sit on local storage and builds URIs for them, with helpers
 * that join cloud keys and apply server image sizes to photos. The album folder name is chosen
 * lazily: the first candidate folder found under the Pictures root, or else a locale-based
 * default. The Wi-Fi card folder name is chosen the same way. A photo's local paths come from its
 * name plus a suffix, in a folder picked by photo.from. Lookups try the asset path, then the
 * download copy, then the original copy, and finally a remote URL. Deleting a photo removes both
 * the file and its MediaStore rows.
 */
package com.solsator.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.model.ImageSize;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PhotoUtil {
    /**
     * Candidate album folders, tried in this order by chooseAlbumName.
     */
    private static List<String> albumDirNames = new ArrayList<>();
    /**
     * Once set, albumName and wifiCardName are kept for the life of the process.
     */
    private static String albumName;
    private static String wifiCardName;

    static {
        albumDirNames.add("Velvofen");
        albumDirNames.add("爱相机最近拍摄");
        albumDirNames.add("Velvofen's latest photos");
    }

    /**
     * SimpleDateFormat is not synchronized, so this shared instance serves one thread at a time.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static String getAlbumName() {
        if (TextUtils.isEmpty(albumName)) {
            chooseAlbumName(0);
        }
        return albumName;
    }

    public static String formatDate(long milli) {
        return dateFormat.format(new Date(milli));
    }

    public static String getDownloadPath(Photo photo) {
        return getPathWithSuffix(photo, "-download");
    }

    /**
     * Keeps the extension, or forces ".mp4" when type is 1: "IMG_1.JPG" with "-download" gives
     * "<dir>/IMG_1-download.JPG", and a name without a dot gets no extension; getDirPath also
     * creates the folder.
     */
    public static String getPathWithSuffix(Photo photo, String suffix) {
        String photoName = photo.getName();
        int index = photoName.lastIndexOf(".");
        if (index == -1) {
            index = photoName.length();
        }
        String ext = null;
        if(photo.type == 1){
            ext = ".mp4";
        }else{
            ext = photoName.substring(index, photoName.length());
        }
        return getDirPath(photo) + "/" + photoName.substring(0, index) + suffix + ext;
    }

    public static String getAlbumPath(String primaryPath) {
        return new File(primaryPath, Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getAlbumName();
    }

    public static String joinCloudKeys(ArrayList<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            return "";
		}
		StringBuilder cond = new StringBuilder();
		cond.append(photos.get(0).getCloudKey());
		for (int i = 1; i < photos.size(); i++) {
			cond.append(",");
			cond.append(photos.get(i).getCloudKey());
		}
		return cond.toString();
	}

    /**
     * Returns null, not an empty list, when either input is empty. Sizes are indexed by cloud key,
     * and a later duplicate key replaces an earlier one. Each matching photo gets its height and
     * width set in place, and the result holds one ImageSize per matched photo, in photo order.
     */
    public static ArrayList<ImageSize> applyImageSizes(ArrayList<Photo> photos, ArrayList<ImageSize> imageSizeList) {
        if (photos == null || photos.size() <= 0) {
            return null;
        }

        if (imageSizeList == null || imageSizeList.size() <= 0) {
            return null;
        }

        HashMap<String, HashMap<String, Object>> imageSizeMap = new HashMap<>();
        for (ImageSize imageSize : imageSizeList) {
            HashMap<String, Object> imageSizeInfo = new HashMap<>();
            imageSizeInfo.put("imageHeight", imageSize.getImageHeight());
            imageSizeInfo.put("imageWidth", imageSize.getImageWidth());
            imageSizeInfo.put("imageSize", imageSize);
            imageSizeMap.put(imageSize.getCloudKey(), imageSizeInfo);
        }

        ArrayList<ImageSize> imageSizes = new ArrayList<>();
        for (Photo photo : photos) {
            if (imageSizeMap.containsKey(photo.getCloudKey())) {
                photo.setImageHeight((Integer) imageSizeMap.get(photo.getCloudKey()).get("imageHeight"));
                photo.setImageWidth((Integer) imageSizeMap.get(photo.getCloudKey()).get("imageWidth"));
                imageSizes.add((ImageSize) imageSizeMap.get(photo.getCloudKey()).get("imageSize"));
            }
        }

        return imageSizes;
    }

    /**
     * Walks albumDirNames recursively from index i, and checkAlbumDir sets albumName as a side
     * effect when a folder exists; if only "Velvofen's latest photos" exists, i=0 and i=1 fail and
     * i=2 picks it, while if none exist, i=3 falls back to a name chosen by locale without
     * creating the folder.
     */
    public static void chooseAlbumName(int i) {

        if (!TextUtils.isEmpty(albumName)) {
            return;
        }

        Logger.debug("PhotoUtil", i);

        if (i >= albumDirNames.size()) {
            albumName = CoordinateValidator.isCnLocale() ? "爱相机最近拍摄" : "Velvofen's latest photos";
            return;
        }
        String dir = albumDirNames.get(i);
        Logger.debug("PhotoUtil", "dir " + dir);
        if (!checkAlbumDir(dir)) {
            chooseAlbumName(i + 1);
        }
    }

    public static void deletePhotoFile(Context context, Photo photo) {
        if(photo == null){
            return ;
        }
        // getLocalFilePath falls back to the original-copy path even when no file exists there;
        // the MediaStore rows are still deleted.
        String localPath = getLocalFilePath(photo);
        if (!TextUtils.isEmpty(localPath)) {
            deleteRecursively(new File(localPath));
            deleteMediaRecord(context,localPath,photo);
        }
    }

    public static void scanFile(final Context context, final String filePath) {
        // Asks for a media scan both through MediaScannerConnection and through the scan
        // broadcast, so the gallery indexes the file.
        MediaScannerConnection.scanFile(
                context,
                new String[]{filePath},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                }
        );

        Uri data = Uri.parse(String.format("file://%s", filePath));

        context.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data)
        );
    }
    /**
     * Removes MediaStore rows whose DATA column equals the path; photos that are neither video nor
     * non-raw image leave their rows.
     */
    public static void deleteMediaRecord(Context remoteContext, String filePath, Photo photo){
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        ContentResolver resolver = remoteContext.getContentResolver();

        if(Photo.isVideo(photo)){
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,   MediaStore.Video.Media.DATA + "=?", new String[]{filePath});
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,   MediaStore.Video.Media.DATA + "=?", new String[]{filePath});
        }else if(Photo.isImageWithOutRaw(photo)){
            resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.DATA + "=?", new String[]{filePath});
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{filePath});
        }
    }
    /**
     * Deletes children before their parent, because a directory must be empty to delete; the
     * result reflects only the top-level file and is false when it did not exist.
     */
    private static boolean deleteRecursively(File file) {
        boolean isDeleted = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
            isDeleted = file.delete();
        } else {
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * If filePath does not exist, looks for "<base>-velvofen-original<ext>". That lookup uses the
     * internal directory when sdDir starts with "sdcard" and the external one otherwise. An empty
     * sdDir gives false.
     */
    public static boolean hasDownloadedFile(String filePath, String fileName, String sdDir, String internalSdcardDirPath, String extSdcardDirPath) {
        String path = null;
        if (!TextUtils.isEmpty(filePath) && FileUtils2.isExistingFile(filePath)) {
            return true;
        } else if (!TextUtils.isEmpty(fileName)) {
            if (TextUtils.isEmpty(sdDir)) {
                return false;
            }

            int index = fileName.lastIndexOf(".");
            if (index == -1) {
                index = fileName.length();
            }
            String ext = fileName.substring(index, fileName.length());
            if (sdDir.startsWith("sdcard")) {
                // For example, fileName "a.jpg" and sdDir "sdcard1" check internalSdcardDirPath +
                // "/a-velvofen-original.jpg".
                path = internalSdcardDirPath + "/" + fileName.substring(0, index) + "-velvofen-original" + ext;
            } else {
                path = extSdcardDirPath + "/" + fileName.substring(0, index) + "-velvofen-original" + ext;
            }

            return new File(path).exists();
        } else {
            return false;
        }
    }

    public static Uri getPhotoUri(Photo photo, String size) {
        String uriStr;
        // An index sync of 3 maps to a fixed placeholder URI, not a file or cloud URL.
        if (photo.getIndexSync() == 3) {
            uriStr = "http://me.velvofen/sorry_i_have_no_idea";
            // no idea
        } else if (Photo.isRaw(photo)) {
            // A raw photo uses the cloud URL when index sync is 1, and otherwise the ".jpg" file
            // beside its asset, without checking that the file exists.
            if (photo.getIndexSync() == 1) {
                uriStr = ImageUrlBuilder.buildUrl(photo.getCloudKey(), size, photo.getType());
            } else {
                String path = getJpgPath(photo);
                uriStr = "file://" + path;
            }
        } else {
            String sourcePath = photo.getAssetPath();
            File f;
            String path;
            if (!TextUtils.isEmpty(sourcePath)
                    && (f = new File(sourcePath)).exists()) {
                uriStr = "file://" + f;
            } else if (new File(path = getDownloadPath(photo)).exists()) {
                uriStr = "file://" + path;
            } else if ((f = new File(path = getOriginalPath(photo))).exists()) {
                uriStr = "file://" + f;
            } else {
                // With no local copy, only a photo whose index sync is 1 gets a signed remote URL;
                // any other yields Uri.EMPTY.
                if (photo.getIndexSync() == 1) {
                    uriStr = ImageUrlBuilder.buildSignedUrl(
                            photo.getCloudKey(),
                            size,
                            photo.getType(),
                            false);
                } else {
                    return Uri.EMPTY;
                }
            }
        }

        return Uri.parse(uriStr);
    }

    public static String getWifiCardName() {
        if (TextUtils.isEmpty(wifiCardName)) {
            // An existing card folder wins, and the Chinese name is checked first; when neither
            // folder exists, CoordinateValidator.isFallbackCard() decides.
            wifiCardName = FileUtils2.isExistingFile(getPicturesRoot() + "/" + "爱相机Wi-Fi卡")
                    ? "爱相机Wi-Fi卡"
                    : FileUtils2.isExistingFile(getPicturesRoot() + "/" + "Velvofen's Card")
                    ? "Velvofen's Card"
                    : (CoordinateValidator.isFallbackCard() ? "爱相机Wi-Fi卡" : "Velvofen's Card");
        }
        return wifiCardName;
    }

    public static String getOriginalPath(Photo photo) {
        return getPathWithSuffix(photo, "-velvofen-original");
    }

    /**
     * The return value of ensureDirectory is ignored, so the path comes back whether the folder
     * was created, already existed or could not be made.
     */
    public static String createAlbumDir(String dirName) {
        String albumPath = getPicturesRoot() + "/" + dirName;
        ensureDirectory(albumPath);
        return albumPath;
    }

    public static String joinStrings(ArrayList<String> photos) {
        if (photos == null || photos.size() == 0) {
            return "";
        }
        StringBuilder cond = new StringBuilder();
        cond.append(photos.get(0));
        for (int i = 1, size = photos.size(); i < size; i++) {
            cond.append(",");
            cond.append(photos.get(i));
        }
        return cond.toString();
    }

    /**
     * Uses StorageUtil.getPrimaryPathOrVelvofen rather than getPicturesRoot's base, and creates no
     * folder.
     */
    public static String getDefaultDirPath() {
        String primaryPath = StorageUtil.getPrimaryPathOrVelvofen();
        File pictureDir = new File(primaryPath, Environment.DIRECTORY_PICTURES);
        String primaryPicturesDir = pictureDir.getAbsolutePath();

        String albumPath = PhotoUtil.getWifiCardName();
        return primaryPicturesDir + File.separator + albumPath;
    }

    public static String getDirPath(Photo photo) {
        String name;
        // Photos whose source starts with "sdcard" go under the Wi-Fi card folder, and all others
        // go under the album folder.
        name = photo.from.startsWith("sdcard") ? PhotoUtil.getWifiCardName() : PhotoUtil.getAlbumName();

        return createAlbumDir(name);
    }

    /* utilities */

    public static String joinQuotedNames(ArrayList<String> names) {
        if (names == null || names.size() == 0) {
            return "";
        }
        StringBuilder cond = new StringBuilder();
        cond.append("\"");
        cond.append(names.get(0));
        cond.append("\"");

        for (int i = 1, size = names.size(); i < size; i++) {
            cond.append(",\"");
            cond.append(names.get(i));
            cond.append("\"");
        }
        return cond.toString();
    }

    public static boolean ensureDirectory(String dirPath) {
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        File dir = new File(dirPath);
        // True only when the folder was just created; an existing folder and a failed mkdirs both
        // give false.
        return !dir.exists() && dir.mkdirs();
    }

    private static String getPicturesRoot() {
        return new File(StorageUtil.getPrimaryPath(), Environment.DIRECTORY_PICTURES).toString();
    }

    public static String getLocalPath(Photo photo) {
        return resolveLocalPath(photo);
    }

    public static String toJpgName(String filename) {
        return filename + ".jpg";
    }

    /**
     * Skips photos that already have both dimensions positive, such as those filled by
     * applyImageSizes, and comma-joins the keys of the rest.
     */
    public static String joinCloudKeysWithoutSize(ArrayList<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            return "";
        }
        String cloudKeys = "";
        for (Photo photo : photos) {
            if (photo.getImageHeight() > 0 && photo.getImageWidth() > 0) {
                continue;
            }
            cloudKeys = TextUtils.isEmpty(cloudKeys) ? photo.getCloudKey() : cloudKeys + "," + photo.getCloudKey();
        }
        return cloudKeys;
    }

    /**
     * Unlike resolveLocalPath, skips the download copy and returns the original-copy path whether
     * or not it exists.
     */
    public static String getLocalFilePath(Photo photo) {
        String sourcePath = photo.getAssetPath();
        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
            return sourcePath;
        }
        return getOriginalPath(photo);
    }

    public static ArrayList<Photo> excludeType3Photos(ArrayList<Photo> photos) {
        ArrayList<Photo> realPhotos = new ArrayList<>();
        for (Photo photo : photos) {
            if (photo.getType() != 3) {
                realPhotos.add(photo);
            }
        }

        return realPhotos;
    }

    /**
     * Sets albumName whenever the folder exists, which is how chooseAlbumName records its pick.
     */
    private static boolean checkAlbumDir(String dir) {
        String path = getPicturesRoot() + "/" + dir;
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        File f = new File(path);
        Logger.debug("PhotoUtil", "dir " + path + " f.exists " + f.exists());
        if (f.exists()) {
            albumName = dir;
        }

        return f.exists();
    }

    public static boolean hasLocalFile(Photo photo) {
        return new File(getLocalPath(photo)).exists();
    }

    /**
     * Appends ".jpg" to the full asset path, so "/x/a.dng" becomes "/x/a.dng.jpg".
     */
    public static String getJpgPath(Photo photo) {
        return photo.getAssetPath() + ".jpg";
    }

    /**
     * When no candidate exists it returns the download path, so callers always get a path but must
     * check existence themselves, as hasLocalFile does.
     */
    private static String resolveLocalPath(Photo photo) {
        String sourcePath = photo.getAssetPath();
        String path;
        String downloadPath;
        if (!TextUtils.isEmpty(sourcePath)
                && new File(sourcePath).exists()) {
            return sourcePath;
        } else if (new File(downloadPath = getDownloadPath(photo)).exists()) {
            return downloadPath;
        } else if (new File(path = getOriginalPath(photo)).exists()) {
            return path;
        } else {
            // no local path
            return downloadPath;
        }
    }
}
