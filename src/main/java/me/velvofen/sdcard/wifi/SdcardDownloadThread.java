/*
 * Downloads sdcard photo previews one at a time on its own thread. addTask wraps a bean in a
 * preview task keyed by cloud key and queues it, starting the thread on first use. run takes tasks
 * from a priority queue that waits while a download is pending, checks free space and starts the
 * task. A completed download is handled on a background task: a raw file becomes a JPEG thumbnail,
 * and small and large images are fetched through ImageCacheHelper. The outcome is posted as a
 * browser download event with code 5 or 4 for the cloud key.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.tuya.libraw.RawUtils;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import me.velvofen.event.EventPoster;

public class SdcardDownloadThread extends Thread {
    /**
     * Starts true so run does nothing until startThread clears it; it is set again by stopThread
     * or when space runs low.
     */
    private volatile boolean stopped = true;
    /**
     * Guards Thread.start, which throws if called twice. It is never reset, so a stopped thread
     * cannot be started again through startThread.
     */
    private boolean started = false;
    private final Context context;

    /**
     * Holds tasks that run has started until their listener removes them. The queue's take waits
     * while this list is non-empty, which limits downloads to one at a time.
     */
    private List<DownloadTask> pendingList;
    /**
     * Receives failed tasks; cancelTask, clearAll and releaseAll remove them.
     */
    private List<DownloadTask> downloadingList;

    private DownloadTaskQueue queue;

    /**
     * Maps cloud key to task so a photo is queued only once and can be cancelled by its key.
     */
    private HashMap<String, DownloadTask> tasksByKey;

    public SdcardDownloadThread(Context context) {
        this.context = context;

        pendingList = new CopyOnWriteArrayList<DownloadTask>();
        downloadingList = new ArrayList<DownloadTask>();

        queue = new DownloadTaskQueue();
        tasksByKey = new HashMap<String, DownloadTask>();
    }

    /**
     * Inserts a marker between the text before the extension and the extension. For "a/b.jpg" with
     * an extension returned as "jpg", the result is "a/b.-browser_cache-jpg".
     */
    private String buildPreviewPath(String path) {
        String ext = FileUtils2.getFileExtension(path);
        StringBuilder builder = new StringBuilder();
        builder.append(path.substring(0, path.length() - ext.length()))
                .append("-browser_cache-")
                .append(ext);
        return builder.toString();
    }

    private DownloadTask createPreviewTask(SdcardPhotoBean bean, String url) {
        DownloadTask.Listener listener = new DownloadTask.Listener() {
            @Override
            public void onCompleted(final DownloadTask task) {
                // Only a task still in pendingList is processed, so a completion that arrives
                // after releaseAll cleared the list is ignored.
                if (removeFromPending(task)) {
                    // Runs off the calling thread because processing may extract a raw thumbnail
                    // and delete files.
                    BackgroundTask loadTask = new BackgroundTask(new Runnable() {
                        @Override
                        public void run() {
                            processDownloaded(task);
                        }
                    }, 1);
                    loadTask.execute();
                }
            }

            @Override
            public void onFailed(DownloadTask task) {
                // A failed task moves from pendingList to downloadingList, which frees the queue
                // for the next task. The failure event is posted even if the task was no longer
                // pending.
                if (removeFromPending(task)) {
                    downloadingList.add(task);
                }

                SdcardPhotoBean downloaded = task.getBean();
                onDownloadFailed(downloaded, task.getLocalPath());
            }

            private void processDownloaded(DownloadTask task) {
                SdcardPhotoBean downloaded = task.getBean();
                String dstFile = task.getLocalPath();

                // A fresh bean carries only the name and cloud key into the cache fetches; the
                // asset path is chosen below by file type.
                SdcardPhotoBean bean = new SdcardPhotoBean();
                bean.setType(0);
                bean.setName(downloaded.getName());
                bean.setCloudKey(downloaded.getCloudKey());

                bean.setIndexSync(0);
                // For raw files, the JPEG becomes the asset path, the raw download is deleted, and
                // the small and then the large image are fetched. Other files go straight to the
                // large fetch, with the downloaded file as asset path.
                if (Photo.isRaw(downloaded)) {
                    String jpgFile = PhotoUtil.toJpgName(dstFile);
                    bean.setAssetPath(jpgFile);
                    // An existing JPEG is reused. Otherwise a failed extraction deletes the
                    // download and reports failure without any fetch.
                    if (!FileUtils2.isExistingFile(jpgFile)) {
                        if (!saveThumbnail(dstFile, jpgFile)) {
                            onDownloadFailed(downloaded, dstFile);
                            return;
                        }
                    }

                    FileUtils2.deleteFileByPath(dstFile);
                    downloadSmall(bean);
                } else {
                    bean.setAssetPath(dstFile);
                    downloadLarge(bean, dstFile);
                }
            }

            @Override
            public void onProgress(DownloadTask task, long downloaded, long totalSize) {

            }
        };

        // The download goes to a marked sibling of the asset path, so the preview file does not
        // take the asset's own path.
        String dstPath = buildPreviewPath(bean.getAssetPath());
        Logger.error("DownloadSdcardPhotoQueue", "sdcard预览图的下载地址: " + dstPath);

        DownloadTask task = new DownloadTask(bean, url, dstPath, listener);
        // This task key differs from the plain cloud key used in tasksByKey.
        task.setKey(bean.getCloudKey() + "#preview#");
        task.setDate(System.currentTimeMillis());

        return task;
    }

    /**
     * Tasks with an empty cloud key are dropped. A task whose key is already mapped is ignored
     * until cancelTask, clearAll or releaseAll removes the key, and completion does not remove it.
     */
    private void enqueue(DownloadTask task) {
        String key = task.getBean().getCloudKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (tasksByKey.get(key) != null) {
            return;
        }

        tasksByKey.put(key, task);
        queue.offer(task);
        // The first task to be enqueued starts the thread.
        if (!started) {
            startThread();
        }
    }

    private boolean saveThumbnail(String srcFile, String dstFile) {
        return RawUtils.saveThumbnailToFile(srcFile, dstFile);
    }

    /**
     * Success needs a non-null result whose file exists. The path passed as dstFile is deleted in
     * both outcomes by the complete or failed handler.
     */
    private void downloadLarge(final SdcardPhotoBean bean, final String dstFile) {
        ImageCacheHelper.fetchPhotoFile(bean, "large",
                new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
                    @Override
                    protected void onResult(FileBinaryResource result) {
                        if (result == null) {
                            onDownloadFailed(bean, dstFile);
                            return;
                        }

                        File file = result.getFile();
                        if (file != null && file.exists()) {
                            onDownloadComplete(bean, dstFile);
                        } else {
                            onDownloadFailed(bean, dstFile);
                        }
                    }
                });
    }

    private boolean removeFromPending(DownloadTask task) {
        if (pendingList.remove(task)) {
            return true;
        }

        return false;
    }

    /**
     * The large fetch follows whatever the small fetch returns, including a null result.
     */
    private void downloadSmall(final SdcardPhotoBean bean) {
        ImageCacheHelper.fetchPhotoFile(bean, "small",
                new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
                    @Override
                    protected void onResult(FileBinaryResource result) {
                        downloadLarge(bean, bean.getAssetPath());
                    }
                });
    }

    /**
     * Code 5 reports success for the cloud key, and onDownloadFailed posts 4 for failure.
     */
    private void onDownloadComplete(SdcardPhotoBean bean, String path) {
        FileUtils2.deleteFileByPath(path);
        EventPoster.postBrowserDownload(bean.getCloudKey(), 5);
    }

    /**
     * Called once run exits. It cancels every started task and empties all collections.
     */
    private void releaseAll() {
        for (DownloadTask task : pendingList) {
            task.cancel();
        }

        pendingList.clear();
        downloadingList.clear();
        queue.clear();
        tasksByKey.clear();
    }

    private void onDownloadFailed(SdcardPhotoBean bean, String path) {
        FileUtils2.deleteFileByPath(path);
        EventPoster.postBrowserDownload(bean.getCloudKey(), 4);
    }

    public void addTask(SdcardPhotoBean bean) {
        if (bean == null) {
            return;
        }

        DownloadTask task = createPreviewTask(bean, bean.getImageUrl());
        enqueue(task);
    }

    /**
     * Returns false and does nothing if the thread was already started once.
     */
    public boolean startThread() {
        if (started) {
            return false;
        }

        started = true;
        stopped = false;
        this.start();

        return true;
    }

    /**
     * The interrupt wakes run from take or sleep, and the loop test then sees stopped.
     */
    public void stopThread() {
        stopped = true;
        this.interrupt();
    }

    /**
     * Only tasks still queued or already failed are affected; a task in pendingList keeps running.
     */
    public void cancelTask(SdcardPhotoBean bean) {
        if (bean == null) {
            return;
        }
        String cloudKey = bean.getCloudKey();

        DownloadTask task = tasksByKey.get(cloudKey);
        if (task != null) {
            downloadingList.remove(task);
            tasksByKey.remove(cloudKey);
            queue.remove(task);
        }
    }

    /**
     * Unlike releaseAll, it neither cancels nor removes tasks in pendingList.
     */
    public void clearAll() {
        queue.clear();
        downloadingList.clear();
        tasksByKey.clear();
    }

    @Override
    public void run() {
        while (!stopped) {
            DownloadTask task;
            try {
                task = queue.take();
            } catch (InterruptedException ex) {
                // An interrupt returns to the loop test, so stopThread ends the loop while any
                // other interrupt just retries the take.
                continue;
            }

            // Added before the space check so that releaseAll cancels the task if the loop stops
            // here.
            pendingList.add(task);
            // stop when less than 10 MB would be left after the download
            long spaceEstimate = StorageUtil.getTotalUsableSpace() - task.getBean().getSize() * 1000L;
            // The size is multiplied by 1000. With a size of 5000 and 14,000,000 usable, the
            // estimate is 9,000,000, below 10,485,760, so the thread stops without starting the
            // task.
            if (spaceEstimate < 10485760L) {
                stopped = true;
                break;
            }

            task.start();
        }

        releaseAll();
    }

    /**
     * Wraps a PriorityBlockingQueue, so DownloadTask must be comparable, and take returns tasks in
     * that order rather than in insertion order.
     */
    private class DownloadTaskQueue {
        private PriorityBlockingQueue<DownloadTask> queue;

        public DownloadTaskQueue() {
            queue = new PriorityBlockingQueue<DownloadTask>();
        }

        public DownloadTask take() throws InterruptedException {
            // only hand out a new task when no other download is pending
            while (true) {
                // Checks once a second while a download is pending. When none is pending, it
                // blocks on the inner queue until a task arrives.
                if (pendingList.size() < 1) {
                    DownloadTask task = queue.take();
                    if (task != null) {
                        return task;
                    }
                }

                Thread.sleep(1000L);
            }
        }

        public void offer(DownloadTask task) {
            queue.offer(task);
        }

        public void clear() {
            queue.clear();
        }

        public boolean remove(DownloadTask task) {
            return queue.remove(task);
        }
    }
}
