/*
 * Loads the photo and video list from the sdcard device on background tasks and stores new entries
 * in SdcardStorage. loadPage sets the type filter and lists all files, while loadIncremental asks
 * the device for files after a saved record. Both pass the entries through processPhotos, which
 * filters by type, skips photos already in PhotoCache, stores the rest and advances the record to
 * the newest time and name. Results go back through sendResult, with code 0 for the first page and
 * 1 for incremental loads.
 */
package me.velvofen.sdcard.wifi;

import android.content.Context;

import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;
import com.b.xml.DeviceClient;
import com.b.xml.FileEntry;
import com.b.xml.FileRecord;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.cache.PhotoCache;
import me.velvofen.event.EventPoster;
import me.velvofen.sdcard.connect.SdcardStorage;
import me.velvofen.sdcard.helper.SdcardPathHelper;

public class SdcardPhotoLoader extends BasePresenter {
    /**
     * Obtained once from the context; used for connection probes, MAC lookup and file queries.
     */
    private final DeviceClient client;

    /**
     * Bit mask set by loadPage: bit 1 shows videos and bit 4 shows photos. Until loadPage runs, it
     * is 0 and no entry is accepted.
     */
    private int mode;//Used for flag

    private String mac;
    /**
     * Volatile because release sets it while a background load task may be reading it.
     */
    private volatile boolean cancelled = false;
    private BackgroundTask loadTask;

    public SdcardPhotoLoader(Context context, WeakHandler handler) {
        super(context, handler);
        client = DeviceClient.getInstance(context);
    }

    /**
     * 处理照片
     */
    private FileRecord processPhotos(List<FileEntry> photos, FileRecord record) {
        // The record's name and time are the starting maximum, and entries replace them only when
        // newer.
        String name = record.getName();
        long time = record.getTime();

        ArrayList<SdcardPhotoBean> cachePhotos = new ArrayList<>();

        for (FileEntry entry : photos) {
            if (!isPhotoAccepted(entry)) {
                continue;
            }

            // 记录最新的时间和文件名
            long fileTime = Long.valueOf(entry.getCreateTime());
            // Equal times are decided by name. With record time 100 and name "b", an entry at 100
            // named "c" advances the record and one named "a" does not. Entries later skipped for
            // a null bean or a cache hit still advance it.
            if (fileTime > time
                    || (fileTime == time && entry.getName().compareTo(name) > 0)) {
                time = fileTime;

                name = entry.getName();
            }

            SdcardPhotoBean bean = SdcardPathHelper.toPhotoBean(context, entry, mac);
            if (bean == null) {
                continue;
            }

            if (PhotoCache.getInstance().findPhotoByKey(bean.getCloudKey()) != null) {
                continue;
            }

            bean.setStatus(2);
            cachePhotos.add(bean);
        }

        // Once release has set cancelled, photos are no longer stored, but the record is still
        // updated and returned.
        if (!cancelled) {
            SdcardStorage.getInstance().addPhotos(cachePhotos);
        }

        // The list event is posted whenever new beans were found, even after cancellation.
        if (cachePhotos.size() > 0) {
            EventPoster.postPhotoList();
        }

        record.setTime(time);
        record.setName(name);

        return record;
    }

    /**
     * 判断是否显示此类型的图片(包括照片和视频)
     */
    private boolean isPhotoAccepted(FileEntry entry) {
        // Any name the client does not recognise as an image is treated as a video.
        if (client.isImageFile(entry.getName())) {
            return isPhotoShown();
        } else { // video
            return isVideoShown();
        }
    }

    /** 加载第一页
     * @param flag    要显示的类型：1 为视频，4 为照片
     */
    public void loadPage(int flag) {
        // Set before the task runs, so the filter applies to this load and to later incremental
        // loads.
        mode = flag;
        BackgroundTask task = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // A lost connection or a missing MAC ends the load with error code 3 and no
                // result.
                if (!client.detectConnection()) {
                    sendError(3, null, null);
                    return;
                }

                // mac holds the device MAC and is passed to toPhotoBean for every entry.
                mac = client.fetchMac();
                if (mac == null) {
                    sendError(3, null, null);
                    return;
                }
                List<FileEntry> photoEntries = new ArrayList<FileEntry>();
                //获取照片视频数据
                List<FileEntry> videoEntries = client.listFilesByType(0);
                if (videoEntries != null) {
                    photoEntries.addAll(videoEntries);
                }

                //写一个局部的记录
                FileRecord rec = new FileRecord();
                rec.setName("");
                rec.setTime(0L);

                // processPhotos also runs on an empty list, which leaves rec with an empty name
                // and time 0.
                if (photoEntries.size() >= 0) {
                    rec = processPhotos(photoEntries, rec);
                }

                //第一页总是成功的
                sendResult(0, rec);
            }
        }, 1);
        task.execute();
    }


    /**
     * 加载增量图片
     *
     * @param record 记录上一次查询到的最新时间和文件名
     */
    public void loadIncremental(final FileRecord record) {
        // Only the most recent incremental task is kept here, so release removes only that one
        // from TaskManager.
        loadTask = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                long lastTime = record.getTime();
                String lastName = record.getName();

                // On a connection or MAC failure, the caller's record is sent back unchanged with
                // code 1.
                if (!client.detectConnection()) {
                    sendResult(1, record);
                    return;
                }

                mac = client.fetchMac();
                if (mac == null) {
                    sendResult(1, record);
                    return;
                }
                //获取增量图片数据
                List<FileEntry> photoEntries = client.searchFiles(0, lastTime, lastName);
                // With no new entries, the caller's record object comes back unchanged. Otherwise
                // processPhotos updates that same object and returns it.
                FileRecord rec = record;
                if (photoEntries != null && photoEntries.size() > 0) {
                    rec = processPhotos(photoEntries, rec);
                }
                sendResult(1, rec);
            }
        }, 1);
        loadTask.execute();
    }

    @Override
    public void release() {
        // Set before the task is removed so a load already running stops storing photos.
        cancelled = true;
        if (loadTask != null) {
            TaskManager.getInstance().remove(loadTask);
        }
    }

    public boolean isVideoShown() {
        // With flag 5 both checks pass; with 1 only videos and with 4 only photos are shown.
        return (mode & 1) == 1;
    }

    public boolean isPhotoShown() {
        return (mode & 4) == 4;
    }
}
