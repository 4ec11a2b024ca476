package me.velvofen.camera2.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.exif.ExifReader;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.velvofen.camera2.util.IoUtils;
import me.velvofen.camera2.util.StorageHelper;

/**
 * Puts what the camera and the editors make into the photo library: the file in the camera
 * directory, the row in the system media store and the app's own photo record.
 */
public class CameraController {

    private static CameraController instance;

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * Writes the bitmap as a JPEG at quality 95, making the folder if needed. False on any
     * failure, a null bitmap included.
     */
    public static boolean saveImage(String path, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0L : new File(path).length();
    }

    /**
     * Saves an edited image as a new photo from source ("camera", "words", "puzzle" ...). The
     * place is taken from the photo it was made from: its record by cloud key, else the EXIF of
     * the file at imagePath or imageUri. Null when the file cannot be written.
     */
    public Photo savePhoto(Context context, Bitmap bitmap, String imagePath, String cloudKey,
                           Uri imageUri, String source) {
        if (bitmap == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        String name = ImageUrlBuilder.newRandomId(now) + ".jpg";
        File file = new File(StorageHelper.getInstance().getDirectory(), name);
        if (!saveImage(file.getAbsolutePath(), bitmap)) {
            return null;
        }
        Photo photo = newPhoto(name, file, now, source, 0);
        photo.setImageWidth(bitmap.getWidth());
        photo.setImageHeight(bitmap.getHeight());
        Photo original = TextUtils.isEmpty(cloudKey) ? null : PhotoStore.queryByCloudKey(context, cloudKey);
        if (original != null) {
            photo.setLatitude(original.getLatitude());
            photo.setLongitude(original.getLongitude());
        } else {
            ExifData exif = null;
            if (!TextUtils.isEmpty(imagePath)) {
                exif = ExifReader.readFromPath(imagePath);
            } else if (imageUri != null) {
                exif = ExifReader.readFromUri(context, imageUri);
            }
            double[] coordinates = exif == null ? null : exif.getCoordinates();
            if (coordinates != null) {
                photo.setLatitude(String.valueOf(coordinates[0]));
                photo.setLongitude(String.valueOf(coordinates[1]));
            }
        }
        PhotoStore.insertPhotoWithRecord(context, photo);
        scanFile(file.getAbsolutePath());
        return photo;
    }

    /**
     * Stores a captured JPEG, with its EXIF when given, as the camera photo title + ".jpg". filters
     * names the filters still to be rendered on it.
     */
    public Photo addImage(ContentResolver resolver, String title, long dateTaken, Location location,
                          int orientation, ExifData exif, byte[] jpeg, int width, int height, String filters) {
        String name = title + ".jpg";
        File file = new File(StorageHelper.getInstance().getDirectory(), name);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = exif != null ? exif.getExifWriterStream(file.getAbsolutePath()) : new FileOutputStream(file);
            out.write(jpeg);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }

        ContentValues values = new ContentValues(11);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // The app's own record below still lists the photo.
        }

        Photo photo = newPhoto(name, file, dateTaken, "camera", 0);
        photo.setFilter(filters == null ? "" : filters);
        // A photo with filters still to render waits for its filter task (FilterTask takes 3)
        photo.setIndexSync(TextUtils.isEmpty(filters) ? 0 : 3);
        photo.setImageWidth(width);
        photo.setImageHeight(height);
        setLocation(photo, location);
        PhotoStore.insertPhotoWithRecord(SolsatorSdk.appContext, photo);
        return photo;
    }

    /**
     * Records a finished video at path, already in the media store. Null when the file is
     * missing.
     */
    public Photo addVideo(String title, String path, long dateTaken, Location location) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        Photo photo = newPhoto(file.getName(), file, dateTaken, "camera", 1);
        setLocation(photo, location);
        PhotoStore.insertPhotoWithRecord(SolsatorSdk.appContext, photo);
        return photo;
    }

    /**
     * Writes the sync state and size to the photo's record; a photo no longer stored stays gone.
     */
    public void updatePhoto(Photo photo) {
        PhotoStore.updateIndexSyncAndSize(SolsatorSdk.appContext, photo.getCloudKey(), photo.getIndexSync(), photo.getSize());
    }

    /**
     * Tells the media scanner about a new or changed file.
     */
    public void scanFile(String path) {
        PhotoUtil.scanFile(SolsatorSdk.appContext, path);
    }

    /**
     * Removes the file and its media store row.
     */
    public void deletePhoto(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return;
        }
        MediaStoreUtils.deleteImageByPath(SolsatorSdk.appContext, assetPath);
        new File(assetPath).delete();
    }

    /**
     * Empties the folder of caption-mode working copies.
     */
    public void clearCache() {
        File dir = StorageUtil.newQuatrainFile().getParentFile();
        if (dir != null) {
            StorageUtil.clearDir(dir);
        }
    }

    private static Photo newPhoto(String name, File file, long dateMillis, String source, int type) {
        Photo photo = new Photo();
        photo.setName(name);
        photo.setCloudKey(ImageUrlBuilder.buildKeyedUrl(name, dateMillis));
        photo.setAssetPath(file.getAbsolutePath());
        photo.setDay(PhotoUtil.formatDate(dateMillis));
        photo.setFrom(source);
        photo.setFilter("");
        photo.setLatitude("");
        photo.setLongitude("");
        photo.setDate(dateMillis / 1000);
        photo.setFav(0);
        photo.setIndexSync(0);
        photo.setSize(Photo.formatSize(file.length()));
        photo.setType(type);
        return photo;
    }

    private static void setLocation(Photo photo, Location location) {
        if (location != null) {
            photo.setLatitude(String.valueOf(location.getLatitude()));
            photo.setLongitude(String.valueOf(location.getLongitude()));
        }
    }
}
