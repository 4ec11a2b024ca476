/*
 * Bound service that saves captured photos and videos on AsyncTask threads and tracks the work
 * still in flight. savePhoto and saveVideo start a task, raise pendingCount and show the saving
 * notification. Each task's onPostExecute lowers the count, calls the caller's callback and
 * cancels the notification once nothing is pending. Photos also add their byte length to
 * pendingBytes, which drives the queue-full limit reported through OnQueueStateListener, while
 * videos do not. Clients reach the instance through LocalBinder.
 */
package me.velvofen.camera2;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.filter.FilterType;
import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.NotificationUtils;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.camera2.core.CameraController;

public class MediaSaveService extends Service {

    private static final String TAG = "CAM_" + MediaSaveService.class.getSimpleName();

    /**
     * For videos the Photo is null when insertVideo caught an exception.
     */
    public interface OnPhotoSavedListener {
        public void onPhotoSaved(Photo p);
    }

    /**
     * Called with true when the queue is full and false when there is room.
     */
    public static interface OnQueueStateListener {
        public void onQueueStateChanged(boolean available);
    }

    private final IBinder binder = new LocalBinder();
    private OnQueueStateListener listener;
    /**
     * Sum of the byte lengths of photos whose tasks have not finished; isQueueFull compares it
     * with the limit.
     */
    private long pendingBytes;
    /**
     * Photo and video saves not yet finished; cancelNotificationIfIdle removes the notification
     * once it drops below 1.
     */
    private int pendingCount;

    private void notifyQueueFull() {
        if (listener == null) {
            return;
        }
        listener.onQueueStateChanged(true);
    }

    private void notifyQueueAvailable() {
        if (listener == null) {
            return;
        }
        listener.onQueueStateChanged(false);
    }

    private class VideoSaveTask extends AsyncTask<Void, Void, Photo> {

        private String path;
        private long duration;
        private ContentValues values;
        private OnPhotoSavedListener callback;
        private ContentResolver resolver;
        private Location location;

        public VideoSaveTask(String path, long duration, ContentValues values, OnPhotoSavedListener callback,
                             ContentResolver resolver, Location location) {
            this.path = path;
            this.duration = duration;
            // Copied because insertVideo adds size, duration and possibly the data path to it,
            // leaving the caller's values untouched.
            this.values = new ContentValues(values);
            this.callback = callback;
            this.resolver = resolver;
            this.location = location;
        }

        @Override
        protected Photo doInBackground(Void... input) {
            return insertVideo();
        }

        @Override
        protected void onPostExecute(Photo result) {
            // Balances the increment in saveVideo, and runs even when insertVideo returned null.
            pendingCount--;
            if (callback != null) {
                callback.onPhotoSaved(result);
            }
            cancelNotificationIfIdle();
        }

        /**
         * Inserts a row with the given values plus size and duration, moves the file to the DATA
         * path taken from those values, then updates the row and registers the video with
         * CameraController. Any exception is logged and gives null.
         */
        private Photo insertVideo() {
            values.put(MediaStore.Video.VideoColumns.SIZE, new File(path).length());
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
            Photo photo = null;
            try {
                Uri videoTable = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri uri = resolver.insert(videoTable, values);

                // Move the file to its final path and update the MediaStore row
                File src = new File(path);
                String dst = values.getAsString(MediaStore.Video.VideoColumns.DATA);
                // If the rename fails, path keeps the old location and the row is updated
                // with that old location as its DATA value.
                if (src.renameTo(new File(dst))) {
                    path = dst;
                } else {
                    values.put(MediaStore.Video.VideoColumns.DATA, path);
                }
                resolver.update(uri, values, null, null);
                photo = CameraController.getInstance().addVideo(values.getAsString(MediaStore.Video.VideoColumns.TITLE), path,
                        values.getAsLong(MediaStore.Video.VideoColumns.DATE_TAKEN), location);
            } catch (Exception e) {
                Log.e(TAG, "Failed to save video " + path, e);
            }
            return photo;
        }
    }

    private class PhotoSaveTask extends AsyncTask<Void, Void, Photo> {

        private byte[] data;
        private String name;
        private long dateTaken;
        private Location location;
        private int width, height;
        private int rotation;
        private ExifData exif;
        private ContentResolver resolver;
        private OnPhotoSavedListener callback;
        private boolean square, mirror;

        private String filters;
        private String customFilterKey;
        private int beautyFlag = 0;

        public PhotoSaveTask(byte[] data, String name, long dateTaken, Location location,
                             int width, int height, int rotation, boolean mirror, boolean square,
                             ExifData exif, ContentResolver resolver, OnPhotoSavedListener callback,
                             String filters, String customFilterKey, int beautyFlag) {
            this.data = data;

            this.name = name;
            this.dateTaken = dateTaken;
            this.location = location;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.mirror = mirror;
            this.square = square;
            this.exif = exif;
            this.resolver = resolver;
            this.callback = callback;

            this.filters = filters;
            this.customFilterKey = customFilterKey;
            this.beautyFlag = beautyFlag;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Photo doInBackground(Void... input) {
            int w = width;
            int h = height;
            // A width or height of 0 means the size is unknown, so only the bounds are decoded
            // from the bytes to read it without building a bitmap.
            if (w == 0 || h == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                w = options.outWidth;
                h = options.outHeight;
            }
            // Builds the filter list in a fixed order: the named filter unless empty or ORIGINAL,
            // then SQUARE, MIRROR, and ORIENTATION for a nonzero rotation. Example: an empty name
            // with mirror on and rotation 90 gives MIRROR, ORIENTATION. A name that is not a
            // FilterType constant makes valueOf throw.
            ArrayList<FilterType> list = new ArrayList<>();
            if (!TextUtils.isEmpty(filters) && !filters.equals(FilterType.ORIGINAL.name())) {
                list.add(FilterType.valueOf(filters));
            }
            if (square) {
                list.add(FilterType.SQUARE);
            }
            if (mirror) {
                list.add(FilterType.MIRROR);
            }
            if (rotation != 0) {
                list.add(FilterType.ORIENTATION);
            }
            FilterType[] filterArray = new FilterType[list.size()];
            for (int i = 0, n = list.size(); i < n; i++) {
                filterArray[i] = list.get(i);
            }
            // The string returned by joinFilters replaces filters and is passed to addImage.
            filters = FilterType.joinFilters(customFilterKey, beautyFlag, filterArray);
            return CameraController.getInstance().addImage(resolver, name, dateTaken,
                            location, 0, exif, data, w, h, filters);
        }

        @Override
        protected void onPostExecute(Photo input) {
            if (callback != null) {
                callback.onPhotoSaved(input);
            }
            // Subtracts the same byte count savePhoto added. Example: at 52428800 bytes pending,
            // finishing a 3000000-byte photo leaves 49428800, below the limit.
            pendingBytes -= data.length;
            pendingCount--;
            cancelNotificationIfIdle();
            // Listeners hear false after every finished photo while below the limit, not only on
            // leaving the full state.
            if (!isQueueFull()) {
                notifyQueueAvailable();
            }
        }
    }

    public void saveVideo(String path, long duration, ContentValues values, OnPhotoSavedListener cb, ContentResolver resolver, Location location) {
        (new VideoSaveTask(path, duration, values, cb, resolver, location)).execute();
        // Video saves raise the count but add nothing to pendingBytes, so they never fill the
        // queue.
        pendingCount++;
        // Same notification id as savePhoto and the cancel calls, so one notification stands for
        // all pending saves.
        NotificationUtils.showNotificationWithFlag(4387, this, getString(R.string.at_photo_save_message),
                                            getString(R.string.at_photo_save_message_ass),
                                            new Intent("me.velvofen.notify.tabs"), false);
    }

    public void setListener(OnQueueStateListener listener) {
        this.listener = listener;
        if (listener == null) {
            return;
        }
        // Reports the current queue state at once so a new listener starts in step.
        listener.onQueueStateChanged(isQueueFull());
    }

    public void savePhoto(byte[] data, String name, long dateTaken, Location location,
                          int width, int height, int rotation, boolean mirror, boolean square,
                          ExifData exif, OnPhotoSavedListener cb,
                          ContentResolver resolver, String filters, String customFilterKey, int beautyFlag) {
        // A full queue drops the photo, and its callback is never called.
        if (isQueueFull()) {
            Log.e(TAG, "Cannot add image when the queue is full");
            return;
        }

        // Copies the location so later changes to the caller's object do not reach the background
        // task.
        Location loc = (location == null) ? null : new Location(location);
        PhotoSaveTask task = new PhotoSaveTask(data, name, dateTaken, loc, width, height, rotation,
                mirror, square, exif, resolver, cb, filters, customFilterKey, beautyFlag);
        pendingBytes += data.length;
        pendingCount++;
        NotificationUtils.showNotificationWithFlag(4387, this, getString(R.string.at_photo_save_message),
                        getString(R.string.at_photo_save_message_ass),
                        new Intent("me.velvofen.notify.tabs"), false);

        // Checked after adding this photo, so the photo that crosses the limit is still saved and
        // listeners hear true.
        if (isQueueFull()) {
            notifyQueueFull();
        }
        task.execute();
    }

    public boolean isQueueFull() {
        // 50 MB of pending image data
        return (pendingBytes >= 52428800L);
    }

    public void cancelNotificationIfIdle() {
        if (pendingCount < 1) {
            NotificationManager ns = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            ns.cancel(4387);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Starts each service instance with no pending photo bytes.
        pendingBytes = 0L;
    }

    @Override
    public void onDestroy() {
        // Removes the saving notification even if saves are still pending.
        NotificationManager ns = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ns.cancel(4387);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return START_STICKY;
    }

    class LocalBinder extends Binder {
        public MediaSaveService getService() {
            return MediaSaveService.this;
        }
    }
}
