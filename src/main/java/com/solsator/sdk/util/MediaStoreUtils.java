/*
 * Scans the device media index for images and videos and turns its rows into Photo records, Album
 * groupings or camera-roll totals, and deletes index rows by file path. Public query methods open
 * cursors on the external image and video content URIs and hand them to private row walkers. The
 * walkers drop rows with an empty path, no extension, a missing file, a directory or no size.
 * Photo building derives a name from path plus timestamp, a day string from the shared formatter,
 * and a storage key that needs SolsatorSdk.currentUser. Assets already recorded by PhotoStore can
 * be excluded through a path-keyed map.
 */
package com.solsator.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.model.CameraRollInfo;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MediaStoreUtils {
    /**
     * The DCIM folder name wrapped in separators, such as "/DCIM/", for matching as a path
     * segment.
     */
    public static final String dcimPath = File.separator + Environment.DIRECTORY_DCIM + File.separator;
    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Formats millisecond timestamps as the day strings stored on each Photo and passed into
     * storage keys, using the device default locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * addPhotosFromCursor reads columns by position, so this order is fixed: 0 path, 1 size, 2
     * date taken, 3 longitude, 4 latitude.
     */
    private static final String[] photoProjection = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.LATITUDE
    };
    /**
     * Video counterpart of photoProjection with the same column order, which addPhotosFromCursor
     * relies on.
     */
    private static final String[] photoProjectionFull = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.LATITUDE
    };
    /**
     * sumMediaSizes reads position 0 as the path and 1 as the byte size. The same projection is
     * also used for the video query.
     */
    private static final String[] sizeProjection = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE
    };
    /**
     * Sorts newest first by Photo.date. Equal dates compare as 0, so Collections.sort, being
     * stable, keeps their existing order.
     */
    private static final Comparator<Photo> dateDescComparator = new Comparator<Photo>() {
        @Override
        public int compare(Photo o1, Photo o2) {
            if (o1.date < o2.date) {
                return 1;
            } else if (o1.date == o2.date) {
                return 0;
            } else
                return -1;
        }
    };

    /**
     * Returns rows whose date taken is strictly after the given millisecond value, newest first,
     * or null when there is no resolver. The caller owns the cursor and must close it.
     */
    public static Cursor queryImagesAfter(Context context, long date) {
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return null;
        return resolver.query(imageUri, photoProjection, "datetaken > ?", new String[]{date + ""}, "datetaken DESC");
    }

    public static CameraRollInfo getCameraRollInfo(Context context) {
        CameraRollInfo info = new CameraRollInfo();
        if (context == null) {
            return info;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return info;
        }

        // [0] total count, [1] total bytes, [2] imported count, [3] imported bytes
        final long[] totalInfo = new long[4];
        // Paths found in this map count toward the imported totals in sumMediaSizes.
        final HashMap<String, Object> importedSet = PhotoStore.queryImportedAssetPaths(context);
        final String cameraRollDir = getCameraRollDir();
        // Images and videos are summed into the same array, so the totals cover both media types.
        Cursor c = resolver.query(imageUri, sizeProjection, null, null, null);
        if (c != null) {
            sumMediaSizes(c, importedSet, cameraRollDir, totalInfo);
        }
        c = resolver.query(videoUri, sizeProjection, null, null, null);
        if (c != null) {
            sumMediaSizes(c, importedSet, cameraRollDir, totalInfo);
        }

        info.setTotalNums((int) totalInfo[0]);
        // Byte totals are stored in whole kilobytes, rounding down, so 3,000,000 bytes become
        // 2929.
        info.setTotalSize(totalInfo[1] / 1024);
        info.setImportNums((int) totalInfo[2]);
        info.setImportSize(totalInfo[3] / 1024);
        return info;
    }

    /**
     * Builds a Photo for one file on disk, or returns null when the path is empty, has no
     * extension, is missing or is a directory. Unlike the cursor walkers, this method always takes
     * the timestamp from the file's last-modified time.
     */
    public static Photo buildImportedPhoto(String assetPath, int type) {
        if (TextUtils.isEmpty(assetPath)) return null;
        String ext = FileUtils2.getFileExtension(assetPath);
        if (TextUtils.isEmpty(ext)) return null;
        File file = new File(assetPath);
        if (!file.exists()) return null;
        if (file.isDirectory()) return null;
        long date = file.lastModified();
        String formatDate = dateFormat.format(new Date(date));

        // Path and millisecond time are concatenated before formatting, so the same path with a
        // different modification time gives a different input.
        String name = ImageUrlBuilder.formatUuid(assetPath + date) + ext;

        String lon = "";
        String lat = "";
        // EXIF coordinates are read as latitude, then longitude. Any read failure leaves both as
        // empty strings rather than aborting the build.
        try {
            final ExifData exifData = new ExifData();
            exifData.load(assetPath);
            double[] coordinates = exifData.getCoordinates();
            if (coordinates != null) {
                lat = String.valueOf(coordinates[0]);
                lon = String.valueOf(coordinates[1]);
            }
        } catch (Exception e) {
        }

        // Requires SolsatorSdk.currentUser to be non-null, otherwise this throws.
        String cloudKey = ImageUrlBuilder.buildStoragePath(name, formatDate, SolsatorSdk.currentUser.getObjectId());
        Photo photo = new Photo();
        photo.setName(name);
        photo.setCloudKey(cloudKey);
        photo.setAssetPath(assetPath);
        photo.setDay(formatDate);
        photo.setFrom("import");
        photo.setLatitude(lat);
        photo.setLongitude(lon);
        photo.setFilter("");
        // Stored in seconds, so a last-modified value of 5500 ms becomes 5.
        photo.setDate(date / 1000);
        photo.setFav(0);
        photo.setIndexSync(0);
        // Size comes from the file length at build time, formatted by Photo.formatSize.
        photo.setSize(Photo.formatSize(file.length()));
        photo.setType(type);
        return photo;
    }

    /**
     * Joins the chosen storage root, the Pictures folder and the app album name. For example, a
     * root of /sdcard gives /sdcard/Pictures/ followed by the album name.
     */
    public static String getCameraRollDir() {
        String camera = StorageUtil.getChosenDiskPath();
        String dir = new File(camera, Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String name = PhotoUtil.getAlbumName();
        return dir + File.separator + name;
    }

    /**
     * Reads every column of the given URI and converts its rows to video Photos. A failed query or
     * a null cursor gives an empty list. Path, size and date-taken columns are required, while
     * latitude and longitude are optional.
     */
    public static ArrayList<Photo> getVideosFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
        }
        ArrayList<Photo> items = new ArrayList<Photo>();
        if (cursor == null) {
            return items;
        }

        // moveToFirst also positions the cursor for the do-while walk in buildPhotosFromCursor,
        // which reads a row before advancing.
        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            int dateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int latIndex = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
            int lonIndex = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
            if (nameIndex != -1 && sizeIndex != -1 && dateIndex != -1) {
                items = buildPhotosFromCursor(cursor, 2 /* video */, nameIndex, sizeIndex, dateIndex, latIndex, lonIndex);
            }
        }
        // buildPhotosFromCursor leaves the cursor open, so it is closed here.
        cursor.close();
        return items;
    }

    public static ArrayList<Photo> getPhotos(Context context, String cameraRollDir) {
        return getPhotosWithImportFilter(context, cameraRollDir, true);
    }

    /**
     * Collects images and videos from the index. With filterImported set, any path already known
     * to PhotoStore is skipped, and cameraRollDir is passed on as the folder filter described on
     * addPhotosFromCursor.
     */
    public static ArrayList<Photo> getPhotosWithImportFilter(
            Context context, String cameraRollDir, boolean filterImported) {
        final ArrayList<Photo> photoList = new ArrayList<Photo>();
        if (context == null) {
            return photoList;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return photoList;
        }
        final HashMap<String, Object> importedSet = filterImported
                ? PhotoStore.queryAllAssetPaths(context)
                : new HashMap<String, Object>();
        Cursor c = resolver.query(imageUri, photoProjection, null, null, "datetaken DESC");
        if (c != null) {
            addPhotosFromCursor(c, 0 /* photo */, 0, cameraRollDir, importedSet, photoList);
        }
        c = resolver.query(videoUri, photoProjectionFull, null, null, "datetaken DESC");
        if (c != null) {
            addPhotosFromCursor(c, 2 /* video */, 0, cameraRollDir, importedSet, photoList);
        }
        // Each query is already newest first, but the two results are appended one after the
        // other, so the combined list is re-sorted by the seconds value stored on each Photo.
        Collections.sort(photoList, dateDescComparator);
        return photoList;
    }

    public static ArrayList<Album> getAlbums(Context context, boolean showImported, boolean showCameraRoll) {
        return getAlbumsFiltered(context, showImported, showCameraRoll, true, false);
    }

    public static ArrayList<Album> getAlbumsWithVideos(
            Context context, boolean showImported, boolean showCameraRoll, boolean showVideo) {
        return getAlbumsFiltered(context, showImported, showCameraRoll, showVideo, false);
    }

    /**
     * Groups indexed images, plus videos when showVideo is set, into albums keyed by parent folder
     * name. Paths in the chosen set are left out: all PhotoStore paths when allUpload is set,
     * otherwise imported paths when showImported is set, otherwise none. When showCameraRoll is
     * false, paths under the camera roll directory are skipped.
     */
    public static ArrayList<Album> getAlbumsFiltered(
            Context context, boolean showImported, boolean showCameraRoll, boolean showVideo,
            boolean allUpload) {
        final ArrayList<Album> albumList = new ArrayList<Album>();
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return albumList;
        }
        // "////" is a prefix no media path starts with, so nothing is skipped
        final String ignorePath = showCameraRoll ? "////" : getCameraRollDir();
        final HashMap<String, Object> importedSet = allUpload
                ? PhotoStore.queryAllAssetPaths(context)
                : (showImported
                    ? PhotoStore.queryImportedAssetPaths(context)
                    : new HashMap<String, Object>());
        // Shared across the image and video passes, so a folder holding both yields one album
        // whose cover is the first qualifying file seen, images first.
        final HashMap<String, Album> albumMap = new HashMap<String, Album>();
        try {
            // Shadows the field of the same name, since only the path column is needed here.
            final String[] sizeProjection = new String[] { MediaStore.Images.Media.DATA };
            Cursor c = resolver.query(imageUri, sizeProjection, null, null, null);
            if (c != null) {
                addAlbumsFromCursor(c, importedSet, ignorePath, albumList, albumMap);
            }
            if (showVideo) {
                c = resolver.query(videoUri, sizeProjection, null, null, null);
                if (c != null) {
                    addAlbumsFromCursor(c, importedSet, ignorePath, albumList, albumMap);
                }
            }
        } catch (Exception e) {
            // A failure in either pass is logged, and the albums gathered so far are returned.
            e.printStackTrace();
        }
        return albumList;
    }

    /**
     * Walks a cursor that must already be on its first row, building one Photo per usable row, and
     * does not close the cursor. Size falls back to the file length when the column is zero or
     * negative, and the row is skipped if both are zero or less.
     */
    private static ArrayList<Photo> buildPhotosFromCursor(
            Cursor cursor, int type,
            int nameIndex, int sizeIndex, int dateIndex, int latIndex, int lonIndex) {
        final ArrayList<Photo> photoList = new ArrayList<Photo>();
        try {
            do {
                final String assetPath = cursor.getString(nameIndex);
                if (TextUtils.isEmpty(assetPath)) continue;

                String ext = FileUtils2.getFileExtension(assetPath);
                if (TextUtils.isEmpty(ext)) continue;

                File file = new File(assetPath);
                if (!file.exists() || file.isDirectory()) continue;

                long photoSize = cursor.getLong(sizeIndex);
                if (photoSize <= 0)
                    photoSize = file.length();
                if (photoSize <= 0) continue;

                // Unlike in addPhotosFromCursor, a zero date-taken value is used as is rather than
                // replaced by the file time.
                long date = cursor.getLong(dateIndex);
                String lon = "";
                String lat = "";
                // Absent coordinate columns leave the values as empty strings.
                if (latIndex != -1) lat = cursor.getString(latIndex);
                if (lonIndex != -1) lon = cursor.getString(lonIndex);

                String name = ImageUrlBuilder.formatUuid(assetPath + date) + ext;
                String formatDate = dateFormat.format(new Date(date));

                String cloudKey = ImageUrlBuilder.buildStoragePath(name, formatDate, SolsatorSdk.currentUser.getObjectId());

                Photo photo = new Photo();
                photo.setName(name);
                photo.setCloudKey(cloudKey);
                photo.setAssetPath(assetPath);
                photo.setDay(formatDate);
                photo.setFrom("import");
                photo.setLatitude(lat);
                photo.setLongitude(lon);
                photo.setFilter("");
                photo.setDate(date / 1000);
                photo.setFav(0);
                photo.setIndexSync(0);
                photo.setSize(Photo.formatSize(file.length()));
                photo.setType(type);

                photoList.add(photo);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoList;
    }

    /**
     * Appends a Photo for each usable row of a fresh cursor and always closes the cursor. Rows are
     * dropped when the path is in importedSet, or, if ignorePath is non-empty, when the name of
     * the file's immediate parent folder is not exactly ignorePath. Columns are read by position,
     * as laid out in photoProjection.
     */
    private static void addPhotosFromCursor(
            Cursor c, int type, int syncIndex, String ignorePath,
            HashMap<String, Object> importedSet, ArrayList<Photo> result) {
        String lon;
        String lat;
        try {
            if (c.moveToFirst()) {
                final boolean checkDir = !TextUtils.isEmpty(ignorePath);
                // Read once before the loop, so a null SolsatorSdk.currentUser throws here
                // whenever the cursor has rows.
                final String user = SolsatorSdk.currentUser.getObjectId();
                do {
                    final String assetPath = c.getString(0);
                    if (TextUtils.isEmpty(assetPath) || importedSet.containsKey(assetPath)) continue;

                    String ext = FileUtils2.getFileExtension(assetPath);
                    if (TextUtils.isEmpty(ext)) continue;

                    File file = new File(assetPath);
                    if (!file.exists() || file.isDirectory()) continue;
                    if (checkDir) {
                        File dir = file.getParentFile();
                        String dPath = dir.getName();
                        if (!ignorePath.equals(dPath)) continue;
                    }

                    long photoSize = c.getLong(1);
                    if (photoSize <= 0)
                        photoSize = file.length();
                    if (photoSize <= 0) continue;

                    // A zero date-taken value falls back to the file's last-modified time before
                    // the name and day are derived.
                    long date = c.getLong(2);
                    if (date == 0)
                        date = file.lastModified();

                    // Position 4 is latitude and position 3 is longitude, matching the projection
                    // order.
                    lat = c.getString(4);
                    lon = c.getString(3);

                    String fileName = ImageUrlBuilder.formatUuid(assetPath + date) + ext;
                    String formatDate = dateFormat.format(new Date(date));

                    String cloudKey = ImageUrlBuilder.buildStoragePath(fileName, formatDate, user);

                    Photo photo = new Photo();
                    photo.setName(fileName);
                    photo.setCloudKey(cloudKey);
                    photo.setAssetPath(assetPath);
                    photo.setDay(formatDate);
                    photo.setFrom("import");
                    photo.setLatitude(lat);
                    photo.setLongitude(lon);
                    photo.setFilter("");
                    photo.setDate(date / 1000);
                    photo.setFav(0);
                    // Every caller here passes 0.
                    photo.setIndexSync(syncIndex);
                    photo.setSize(Photo.formatSize(file.length()));
                    photo.setType(type);
                    result.add(photo);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    /**
     * Adds albums, or extends existing ones, for each usable row and always closes the cursor.
     * Rows are skipped for an empty path, membership in importedSet, a path starting with
     * ignorePath, no extension, a missing file, a directory, or zero length.
     */
    private static void addAlbumsFromCursor(
            Cursor c, HashMap<String, Object> importedSet, String ignorePath,
            ArrayList<Album> albumList, HashMap<String, Album> albumMap) {
        try {
            if (!c.moveToFirst()) {
                return;
            }
            do {
                String assetPath = c.getString(0);
                if (TextUtils.isEmpty(assetPath)) continue;
                if (importedSet.containsKey(assetPath)) continue;
                if (assetPath.startsWith(ignorePath)) continue;
                String ext = FileUtils2.getFileExtension(assetPath);
                if (TextUtils.isEmpty(ext)) continue;
                File f = new File(assetPath);
                if (!f.exists()) continue;
                if (f.isDirectory()) continue;
                if (f.length() == 0) continue;
                File parent = f.getParentFile();
                String name = parent.getName();
                // The first file of a folder creates the album with a count of 1 and becomes its
                // cover, and later files only increment the count. Folders with the same name
                // under different parents share one album.
                if (!albumMap.containsKey(name)) {
                    Album album = new Album();
                    album.setCover(assetPath);
                    album.setAlbumName(name);
                    album.setPhotoNums(1);
                    albumMap.put(name, album);
                    albumList.add(album);
                } else {
                    albumMap.get(name).addPhotoNums();
                }
            } while (c.moveToNext());
        } finally {
            c.close();
        }
    }

    /**
     * Adds each usable row to result: slots 0 and 1 every time, and slots 2 and 3 as well when the
     * path is imported or lies under cameraRollDir. For example, a 4096-byte imported file adds 1
     * to result[0] and result[2], and 4096 to result[1] and result[3].
     */
    private static void sumMediaSizes(
            Cursor c, HashMap<String, Object> importedSet, String cameraRollDir,
            long[] result) {
        try {
            if (!c.moveToFirst()) {
                c.close();
                return;
            }
            do {
                String dPath = c.getString(0);
                if (TextUtils.isEmpty(dPath)) continue;
                if (TextUtils.isEmpty(FileUtils2.getFileExtension(dPath))) continue;
                long size = c.getLong(1);
                // The file is checked only when the indexed size is missing, so a row with a
                // positive indexed size counts even if its file is gone.
                if (size <= 0) {
                    File file = new File(dPath);
                    if (!file.exists() || file.isDirectory()) continue;
                    size = file.length();
                }
                if (size <= 0) continue;

                // Uses get rather than containsKey, so a path mapped to a null value is not
                // counted as imported.
                if (importedSet.get(dPath) != null || dPath.startsWith(cameraRollDir)) {
                    result[2]++;
                    result[3] += size;
                }
                result[0]++;
                result[1] += size;
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
    }

    /**
     * Deletes matching rows from the external image index and reports whether at least one row was
     * removed. A null selection returns false before any delete, so it cannot match every row.
     */
    public static boolean deleteImages(Context context, String deleteString, String[] selectionArgs) {
        if (deleteString == null) {
            return false;
        }
        int result = 0;
        final ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            final Uri otherContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            result = resolver.delete(otherContentUri, deleteString, selectionArgs);
        }
        return (result > 0);
    }

    /**
     * Image counterpart of getVideosFromUri, with the same required and optional columns, and the
     * resulting Photos typed 0.
     */
    public static ArrayList<Photo> getImagesFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
        }
        ArrayList<Photo> items = new ArrayList<Photo>();
        if (cursor == null) {
            return items;
        }
        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int latIndex = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
            int lonIndex = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
            if (nameIndex != -1 && sizeIndex != -1 && dateIndex != -1) {
                items = buildPhotosFromCursor(cursor, 0 /* photo */, nameIndex, sizeIndex, dateIndex, latIndex, lonIndex);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Images only, with no import filtering and no extra sort, so order comes from the query's
     * newest-first ordering. cameraRollDir acts as the parent-folder filter.
     */
    public static ArrayList<Photo> getPhotosIgnoringImports(Context context, String cameraRollDir) {
        final ArrayList<Photo> photoList = new ArrayList<Photo>();
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(imageUri, photoProjection, null, null, "datetaken DESC");
        if (c == null) {
            return photoList;
        }
        addPhotosFromCursor(c, 0 /* photo */, 0, cameraRollDir, new HashMap<String, Object>(), photoList);
        return photoList;
    }

    /**
     * Same contract as deleteImages, applied to the image thumbnail index.
     */
    public static boolean deleteImageThumbnails(Context context, String deleteString, String[] selectionArgs) {
        if (deleteString == null) {
            return false;
        }
        int result = 0;
        final ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            final Uri otherContentUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            result = resolver.delete(otherContentUri, deleteString, selectionArgs);
        }
        return (result > 0);
    }

    /**
     * Matches the DATA column exactly against the path, and a null path returns false without a
     * query.
     */
    public static boolean deleteImageByPath(Context context, String path) {
        if (path != null) {
            String deleteString = MediaStore.MediaColumns.DATA + "=?";
            return deleteImages(context, deleteString, new String[]{path});
        } else {
            return false;
        }
    }

    /**
     * Same contract as deleteImages, applied to the video index.
     */
    public static boolean deleteVideos(Context context, String deleteString, String[] selectionArgs) {
        if (deleteString == null) {
            return false;
        }
        final Uri otherContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        int result = context.getContentResolver().delete(otherContentUri, deleteString, selectionArgs);
        return (result > 0);
    }

    public static boolean deleteImageThumbnailByPath(Context context, String path) {
        if (path != null) {
            String deleteString = MediaStore.MediaColumns.DATA + "=?";
            return deleteImageThumbnails(context, deleteString, new String[]{path});
        } else {
            return false;
        }
    }

    /**
     * Same contract as deleteImages, applied to the video thumbnail index.
     */
    public static boolean deleteVideoThumbnails(Context context, String deleteString, String[] selectionArgs) {
        if (deleteString == null) {
            return false;
        }
        final Uri otherContentUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        int result = context.getContentResolver().delete(otherContentUri, deleteString, selectionArgs);
        return (result > 0);
    }

    public static boolean deleteVideoThumbnailByPath(Context context, String path) {
        if (path != null) {
            String deleteString = MediaStore.MediaColumns.DATA + "=?";
            return deleteVideoThumbnails(context, deleteString, new String[]{path});
        } else {
            return false;
        }
    }

    public static boolean deleteVideoByPath(Context context, String path) {
        if (path != null) {
            String deleteString = MediaStore.MediaColumns.DATA + "=?";
            return deleteVideos(context, deleteString, new String[]{path});
        } else {
            return false;
        }
    }
}
