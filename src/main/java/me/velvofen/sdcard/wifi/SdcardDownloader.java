/*
 * Downloads queued SD card photos one at a time on its own thread and imports each finished file
 * into the local album. Each bean becomes a DownloadTask that is stored, deduplicated by cloud key
 * and put into a priority queue ordered newest first; the first enqueue starts the thread and
 * loads pending photos from the store. run takes a task only when no other task is active, checks
 * free storage and starts it. The task's listener then moves it out of queuedTasks, into
 * pausedTasks on failure or into the import on success. The lists and the key map are guarded by
 * this object's lock.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.tuya.libraw.RawUtils;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.SdcardPhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import me.velvofen.browser.PhotoBasket;
import me.velvofen.cache.PhotoCache;
import me.velvofen.camera2.core.CameraController;
import me.velvofen.event.EventPoster;
import me.velvofen.sdcard.helper.SdcardPathHelper;

public class SdcardDownloader extends Thread {
    /**
     * The loop in run continues while this is false; startDownloading clears it, and stopRunning
     * or low storage sets it.
     */
    private volatile boolean running = true;
    private boolean started = false;
    private final Context context;
    /**
     * Tasks taken from the queue and started but not yet completed or failed; TaskQueue.take waits
     * while this list is non-empty, so at most one download runs.
     */
    private List<DownloadTask> queuedTasks;
    /**
     * Tasks whose onFailed listener fired. They still count in pendingCount until resetQueues
     * clears them.
     */
    private List<DownloadTask> pausedTasks;
    private TaskQueue taskQueue;
    /**
     * Keys stay here until a download completes or resetQueues runs, so a failed photo's key
     * blocks re-enqueueing it.
     */
    private HashMap<String, DownloadTask> tasksByKey;

    public SdcardDownloader(Context context) {
        this.context = context;
        queuedTasks = new ArrayList();
        pausedTasks = new ArrayList();
        taskQueue = new TaskQueue();
        tasksByKey = new HashMap();
    }

    private DownloadTask createTask(SdcardPhotoBean bean,String url) {
        DownloadTask task=new DownloadTask(bean,url, new DownloadTask.Listener() {
            @Override
            public void onFailed(DownloadTask task) {
                synchronized (SdcardDownloader.this) {
                    if (removeActiveTask(task)) {
                        pausedTasks.add(task);
                    }
                }
            }
            @Override
            public void onProgress(DownloadTask task, long progress, long total) {
                // Posts a whole percentage with status 0; for example, 250 of 1000 bytes gives 25.
                EventPoster.postDownload(task.getBean().getCloudKey(), 0, (int) (progress * 100L / total));
            }
            @Override
            public void onCompleted(DownloadTask task) {
                // DownloadTask calls onCompleted when the target file already exists or the HTTP
                // request succeeded. This is the path that imports the photo.
                if (removeActiveTask(task)) {
                    handleDownloaded(task.getBean());
                }
            }
            private void handleDownloaded(final Photo photo) {
                final String key=photo.getCloudKey();
                synchronized (SdcardDownloader.this) {
                    // Freed before the import so the same key can be queued again.
                    tasksByKey.remove(key);
                }
                BackgroundTask task=new BackgroundTask(new Runnable() {
                    @Override
                    public void run() {
                        saveNewPhoto(photo);
                        ((SdcardPhotoBean)photo).setStatus(1);
                        SdcardPhotoStore.updateStatus(SolsatorSdk.getAppContext(), (SdcardPhotoBean) photo);
                        EventPoster.postDownload(key, 5, -1);
                        // For a raw file, a JPEG bean with the same cloud key is built at
                        // PhotoUtil's JPEG path; if that file exists or a thumbnail can be
                        // extracted into it, the small and large cached images are made from it
                        // and the method returns before the system-source deletion below.
                        if(Photo.isRaw(photo)){
                            String rawPath=photo.getAssetPath();
                            String jpgPath= PhotoUtil.getJpgPath(photo);
                            SdcardPhotoBean jpgBean = new SdcardPhotoBean();
                            jpgBean.setAssetPath(jpgPath);
                            jpgBean.setType(0);
                            jpgBean.setCloudKey(photo.getCloudKey());
                            jpgBean.setName(photo.getName());
                            if(FileUtils2.isExistingFile(jpgPath)||saveThumbnail(rawPath,jpgPath)){
                                loadSmallThumbnail(jpgBean);
                                return;
                            }
                        }
                        // Reached for non-raw photos and for raw photos without a JPEG; with the
                        // system photo source the downloaded asset path is passed to
                        // CameraController.deletePhoto.
                        if(SdcardPathHelper.isSystemPhotoSource()){
                            CameraController.getInstance().deletePhoto(photo.getAssetPath());
                        }
                    }
                },1);
                task.execute();
            }
            private void saveNewPhoto(Photo photo) {
                // A photo already in PhotoCache is not inserted again, but the caller still marks
                // it downloaded.
                if(PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey())!=null)return;
                photo.setFav(0);
                photo.setIndexSync(0);
                photo.setFrom(SdcardPathHelper.isSystemPhotoSource()?
                        "sdcard_system" : "sdcard_velvofen");
                long size= CameraController.getFileSize(photo.getAssetPath());
                photo.setSize(size);
                PhotoStore.insertPhotoWithRecord(context,photo);
                PhotoBasket.addPhoto(photo);
                EventPoster.postAlbumDataChange();
            }
        });
        return task;
    }


    private synchronized void enqueueTask(DownloadTask task) {
        SdcardPhotoBean bean = task.getBean();
        String key = bean.getCloudKey();
        // Negating the date makes the min-first PriorityBlockingQueue hand out the newest photo
        // first.
        task.setDate(-bean.getDate());
        // Tasks with an empty key, or with a key already queued, active or failed, are dropped.
        if (TextUtils.isEmpty(key)) return;
        if (tasksByKey.get(key) != null) return;
        tasksByKey.put(key, task);
        taskQueue.offer(task);
        // The lock is held here, and startDownloading re-enters enqueueTask through
        // loadStoredPhotos, which the reentrant monitor allows.
        if (!started) startDownloading();
    }


    private boolean saveThumbnail(String rawPath,String jpgPath){
        return RawUtils.saveThumbnailToFile(rawPath,jpgPath);
    }

    private void loadSmallThumbnail(SdcardPhotoBean bean) {
        ImageCacheHelper.fetchPhotoFile(bean, "small", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource resource) {
                loadLargeThumbnail(bean);
            }
        });
    }

    private void enqueueBeans(ArrayList<SdcardPhotoBean> array) {
        for (SdcardPhotoBean sdcardPhotoBean : array) {
            final DownloadTask task=createTask(sdcardPhotoBean, sdcardPhotoBean.getImageUrl());
            enqueueTask(task);
        }
    }

    private synchronized boolean removeActiveTask(DownloadTask task) {
        if (queuedTasks.contains(task)) {
            queuedTasks.remove(task);
            return true;
        }
        return false;
    }

    private void loadLargeThumbnail(SdcardPhotoBean bean) {
        ImageCacheHelper.fetchPhotoFile(bean, "large", new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource resource) {
                // Runs after both cached sizes exist; the extracted JPEG is then deleted, through
                // CameraController for the system source or as a plain file otherwise.
                if (SdcardPathHelper.isSystemPhotoSource())
                    CameraController.getInstance().deletePhoto(bean.getAssetPath());
                else FileUtils2.deleteFileByPath(bean.getAssetPath());
            }
        });
    }

    public void loadStoredPhotos(){
        addTasks(SdcardPhotoStore.queryPending(context));
    }

    public void addTask(SdcardPhotoBean bean){
        if (bean == null) return;
        SdcardPhotoStore.insertPhoto(context, bean);
        final DownloadTask task=createTask(bean, bean.getImageUrl());
        enqueueTask(task);
    }

    public void addTasks(ArrayList<SdcardPhotoBean> list) {
        if (list == null) return;
        if (list.size() == 0) return;
        SdcardPhotoStore.insertPhotos(context, list);
        enqueueBeans(list);
    }

    public boolean startDownloading() {
        // Thread.start may only be called once per Thread object, so started is never cleared and
        // a second call returns false.
        if (started) return false;
        started = true;
        running = false;
        start();
        loadStoredPhotos();
        return true;
    }

    private synchronized void  resetQueues() {
        // Only active tasks are cancelled; waiting tasks are simply discarded with the queue.
        for (DownloadTask task : queuedTasks) {
            task.cancel();
        }
        queuedTasks.clear();
        pausedTasks.clear();
        taskQueue.clear();
        tasksByKey.clear();
    }

    public void stopRunning() {
        // Set before interrupting so that the InterruptedException path in run sees it and leaves
        // the loop.
        running = true;
        interrupt();
    }

    /**
     * Counts waiting, active, and failed-but-not-yet-cleared tasks.
     */
    public synchronized int pendingCount() {
        return taskQueue.size() + queuedTasks.size() + pausedTasks.size();
    }

    @Override
    public void run() {
        while (!running) {
            DownloadTask task = null;
            try {
                task = taskQueue.take();
            }catch (InterruptedException e){
                continue;
            }
            synchronized (this) {
                // Added before the storage check so that resetQueues cancels it when the loop
                // stops for low storage.
                queuedTasks.add(task);
            }
            // Requires 10 MiB (10,485,760 bytes) left after the download, with the bean size
            // multiplied by 1000: a size of 5000 and 15,000,000 usable bytes leave 10,000,000, so
            // downloading stops and a storage event is posted.
            if(StorageUtil.getTotalUsableSpace() - (task.getBean().getSize() * 1000L) < 10 * 1024 * 1024) {
                running = true;
                EventPoster.postStorageNotEnough();
                break;
            }
            task.start();
        }
        resetQueues();
    }

    private class TaskQueue{
        private PriorityBlockingQueue<DownloadTask> queue=new PriorityBlockingQueue();
        public DownloadTask take() throws InterruptedException{
            while (true){
                synchronized (SdcardDownloader.this) {
                    // Polls once a second until no task is active, which serializes downloads; the
                    // lock is released while sleeping.
                    if(queuedTasks.size()<1)
                        break;
                }
                Thread.sleep(1000);
            }

            return queue.take();
        }
        public void offer(DownloadTask task){
            queue.offer(task);
        }
        public int size(){
            return queue.size();
        }
        public void clear(){
            queue.clear();
        }
    }

}
