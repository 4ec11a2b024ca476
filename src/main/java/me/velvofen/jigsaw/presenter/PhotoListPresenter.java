/*
 * Each load method picks a photo source, the photo cache, an album relation query or the media
 * store, and hands the list to deliverPhotos. All loading except albums runs on the caller's
 * thread. Outcomes go out through sendResult and sendError from BasePresenter.
 */
package me.velvofen.jigsaw.presenter;

import android.content.Context;

import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;
import com.solsator.sdk.util.MediaStoreUtils;
import com.solsator.sdk.util.PhotoUtil;

import java.util.ArrayList;

import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.PhotoCache;

/**
 * Loads photo lists for the picker. A list is sent as code 1 after PhotoUtil.excludeType3Photos,
 * and a null list as error 2. Only album loading runs on a task, so release cancels only that.
 */
public class PhotoListPresenter extends BasePresenter implements PhotoListView {

    private BackgroundTask loadTask;

    public PhotoListPresenter(Context context, WeakHandler handler) {
        super(context, handler);
    }

    /**
     * A non-null list, even an empty one, is filtered and sent as code 1; only null becomes error
     * 2.
     */
    private void deliverPhotos(ArrayList<Photo> photos) {
        if (photos != null) {
            sendResult(1, PhotoUtil.excludeType3Photos(photos));
        } else {
            sendError(2, "GET_PHOTO_FAILURE", "获取图片失败");
        }
    }

    /**
     * Runs the query and collection on a BackgroundTask. Each call replaces loadTask, so release
     * cancels only the latest one.
     */
    private void loadFromFolder(final String albumId) {
        loadTask = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // The album query, the cache collection and deliverPhotos all run on the task
                // thread.
                ArrayList<String> cloudKeys = AlbumPhotoRelationDao.queryCloudKeysByAlbumId(
                        context, albumId);
                deliverPhotos(PhotoCache.getInstance().checkNonVideoAndCollect(cloudKeys));
            }
        }, 1);

        loadTask.start();
    }

    @Override
    public void loadDefault() {
        deliverPhotos(PhotoCache.getInstance().listVisibleImages());
    }

    /**
     * The five fixed names choose a cache list; any other string is taken as an album id and
     * loaded on a task, returning before deliverPhotos.
     */
    @Override
    public void loadCategory(String category) {
        ArrayList<Photo> photos;

        switch (category) {
            case "all":
                photos = PhotoCache.getInstance().listVisibleNonVideo();
                break;
            case "favor":
                photos = PhotoCache.getInstance().listFavoriteImages();
                break;
            case "quatrain":
                photos = PhotoCache.getInstance().listWordPhotos();
                break;
            case "side":
                // This branch uses the application instance as context instead of the presenter's.
                ArrayList<String> cloudKeys = AlbumPhotoRelationDao.queryCloudKeys(VelvofenApp.instance);
                photos = PhotoCache.getInstance().checkAndCollectImages(cloudKeys);
                break;
            case "sdcard":
                photos = PhotoCache.getInstance().listSdcardImages();
                break;
            default:
                loadFromFolder(category);
                return;
        }

        deliverPhotos(photos);
    }

    @Override
    public void loadDirectory(String folder) {
        deliverPhotos(MediaStoreUtils.getPhotosIgnoringImports(context, folder));
    }

    @Override
    public void loadRoot() {
        // The cast selects the String overload of getPhotosIgnoringImports for a null folder.
        deliverPhotos(MediaStoreUtils.getPhotosIgnoringImports(context, (String) null));
    }

    @Override
    public void release() {
        if (loadTask != null) {
            TaskManager.getInstance().cancel(loadTask);
        }
    }
}
