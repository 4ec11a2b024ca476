/*
 * Downloads photos as a step machine driven by tasks on the delay queue: each task calls execute,
 * which fetches or skips one photo and queues the next task. Small images are walked first (state
 * 0), then large ones from position 0 (state 3), ending in state 4. Fetches share one
 * PictureDownloadListener, which answers with a "next" step; hasRequested blocks new work until
 * then. Broadcasts reach the same queue through PictureBroadcastRegistrar, created in the
 * constructor, so release must be called to unregister it.
 */
package com.solsator.server.picture;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.util.SyncPreferences;
import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;
import com.solsator.server.TaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.DelayQueue;

/**
 * 照片同步任务
 */
public final class PictureSyncTask implements TaskHandler {

    /** 同步位置 */
    private int downloadPosition;
    /** 同步状态: 3 同步大图, 4 同步完成 */
    private int downloadState;
    /** 是否是WIFI状态 */
    private boolean isWifi;
    /** 是否已准备好同步 */
    private boolean hasReady;
    /** 是否正在请求 */
    private boolean hasRequested;
    /** 是否需要关闭 */
    private boolean stopped;
    /** 是否获取到外置卡的网络状态 */
    private boolean sdcardBusy;
    /** 照片列表 */
    private ArrayList<Photo> photos;
    /** 下载监听 */
    private PictureDownloadListener imageListener;
    private Context context;
    private DelayQueue<DownloadTask> queue;
    /** 广播监听 */
    private PictureBroadcastRegistrar receiverRegistrar;

    /**
     * 保存小图同步完成标记
     */
    private static void saveSmallState(Context context, boolean finish) {
        SyncPreferences.putBoolean(context, "download_all_small_state", finish);
    }

    /**
     * 保存大图同步完成标记
     */
    private static void saveHighState(Context context, boolean finish) {
        SyncPreferences.putBoolean(context, "download_high_state", finish);
    }

    /**
     * 大小图是否都已同步完成
     * @return 都完成返回true, 反之返回false
     */
    public static boolean isDownloadFinished(Context context) {
        // Both flags must be persisted as true; a missing key reads as false.
        SharedPreferences pref = SyncPreferences.getPrefs(context);
        boolean small = pref.getBoolean("download_all_small_state", false);
        boolean large = pref.getBoolean("download_high_state", false);
        return small && large;
    }

    public PictureSyncTask(Context context,DelayQueue<DownloadTask> queue) {
        this.queue = queue;
        this.context = context;
        imageListener = new PictureDownloadListener(queue);
        //注册广播
        receiverRegistrar = new PictureBroadcastRegistrar(context,queue);
    }

    /** 满足条件时开始同步 */
    private void tryStartSync() {
        // hasReady latches: once PushSettings reports true it stays true and is not queried again.
        hasReady = hasReady || PushSettings.isPhotoFirstTimeSync(context);
        // isWifi starts false and is set only by a "network" step, so nothing downloads before one
        // arrives; state 4 means both passes are done.
        if (!hasReady || stopped || hasRequested || !isWifi || downloadState == 4) {
            return;
        }

        // Set by an "sdcard_network" step and cleared by the next "network" step.
        if (sdcardBusy) {
            return;
        }
        if (downloadState == 3) {
            syncLargePicture();
        } else {
            syncSmallPicture();
        }
    }

    /** 同步小图 */
    private void syncSmallPicture() {
        //本地空间不足时停止下载
        if (downloadPosition % 500 == 0
                && 20 * 1024 * 1024L >= StorageUtil.getAvailableBytes(StorageUtil.getChosenDiskPath())) {
            // Space is checked only at positions 0, 500, 1000 and so on; at those points 20 MiB
            // (20 * 1024 * 1024 bytes) or less free space queues a stop task instead of
            // continuing.
            Log.e("PictureData", "本地空间不足，结束大小图下载");
            queue.add(MessageFactory.createStopMessage("sync_picture"));
            return;
        }
        ensurePhotosLoaded();
        // Positions past the end of the list yield null, which marks the small pass as finished.
        Photo mPhoto = photos.size() <= downloadPosition ? null : photos.get(downloadPosition);
        if (mPhoto != null) {
            Log.e("PictureData", "同步小图, mPhoto cloudKey=" + mPhoto.cloudKey + ", position=" + downloadPosition);
            // Only photos with index sync 1 that are not already cached are fetched; the position
            // is advanced later by onNextStep when the listener answers, not here.
            if (mPhoto.getIndexSync() == 1 && !ImageCacheHelper.isPhotoOnDisk(mPhoto, "small")) {
                hasRequested = true;
                ImageCacheHelper.fetchPhotoFile(mPhoto, "small", imageListener);
                return;
            }
            // Skipped photos advance at once and queue a plain task with no step, which re-enters
            // tryStartSync.
            downloadPosition++;
            //进入下一步
            queue.add(MessageFactory.createMessage("sync_picture"));
        } else {
            Log.e("PictureData", "小图已经下载完成，size=" + downloadPosition);
            //保存小图同步完成标志，从第一张图开始下载大图
            saveSmallState(context, true);
            // Switching to state 3 with position 0 makes the next task start the large pass from
            // the first photo.
            downloadState = 3;
            downloadPosition = 0;
            queue.add(MessageFactory.createMessage("sync_picture"));
        }
    }

    /** 同步大图 */
    private void syncLargePicture() {
        //本地空间不足时不再同步大图
        if (downloadPosition % 100 == 0
                && 200 * 1024 * 1024L >= StorageUtil.getAvailableBytes(StorageUtil.getChosenDiskPath())) {
            // Large images check space every 100 positions and need more than 200 MiB free to go
            // on.
            Log.e("PictureData", "本地空间不足，不再同步大图");
            queue.add(MessageFactory.createStopMessage("sync_picture"));
            return;
        }
        ensurePhotosLoaded();
        Photo mPhoto = photos.size() <= downloadPosition ? null : photos.get(downloadPosition);
        if (mPhoto != null) {
            Log.e("PictureData", "开始同步大图，mPhoto cloudKey=" + mPhoto.cloudKey + ", position=" + downloadPosition);
            if (mPhoto.getIndexSync() == 1 && !ImageCacheHelper.isPhotoOnDisk(mPhoto, "large")) {
                hasRequested = true;
                ImageCacheHelper.fetchPhotoFile(mPhoto, "large", imageListener);
                return;
            }
            // The limit is checked after each advance so the large pass stops once the position
            // passes 1000.
            downloadPosition++;
            //检查限制
            if(checkLargeLimit()) {
                queue.add(MessageFactory.createMessage("sync_picture"));
            }
        } else {
            // The completion flag is persisted, so isDownloadFinished can report true once the
            // small flag is also set.
            Log.e("PictureData", "大图已经下载完成，size=" + downloadPosition);
            //保存大图同步完成标志
            saveHighState(context, true);
            // Nothing resets state 4, so tryStartSync returns at once for the rest of this
            // object's life.
            downloadState = 4;
            downloadPosition = 0;
            queue.add(MessageFactory.createStopMessage("sync_picture"));
        }
    }

    //只同步1000张大图
    private boolean checkLargeLimit(){
        // The position passes 1000 only after index 1000 has been handled, so indices 0 to 1000
        // (1001 photos) are covered; hitting the limit also sets the large-done flag.
        if (downloadPosition > 1000){//已经同步完1000张大图
            saveHighState(context, true);
            downloadState = 4;
            queue.add(MessageFactory.createStopMessage("sync_picture"));
            return false;
        }
        return true;
    }
    /** 确保列表加载 */
    private void ensurePhotosLoaded() {
        //释放内存缓存
        ImageCacheHelper.clearMemory();
        // The list is queried once, capped at 3000 recent photos, and reused; the memory cache is
        // cleared on every call.
        if (photos == null){
            photos = PhotoStore.queryRecentPhotos(context, 3000);
        }
    }

    private void onNextStep() {
        // Entered when a fetch answers; the fetch path returned without advancing, so the position
        // moves here. After a "stop" an in-flight fetch still lands here, but tryStartSync then
        // returns.
        hasRequested = false;
        downloadPosition++;
        if (downloadState == 3 && !checkLargeLimit())
            return;
        tryStartSync();
    }

    @Override
    public void release() {
        if (receiverRegistrar != null){
            receiverRegistrar.unregister(context);
            receiverRegistrar = null;
        }
    }

    @Override
    public void execute(HashMap<String, Object> payload) {
        // A task with no step is a plain tick that just retries tryStartSync.
        Object step = payload.get("picture");
        if (step == null){
            tryStartSync();
            return;
        }

        switch ((String) step){
            case "next":
                onNextStep();
                break;
            case "start":
                Log.e("PictureData", "开始同步大小图");
                stopped = false;
                tryStartSync();
                break;
            case "stop":
                Log.e("PictureData", "停止同步大小图");
                stopped = true;
                break;
            case "network":
                // A connectivity change clears the sdcard hold and re-reads Wi-Fi before retrying.
                sdcardBusy = false;
                isWifi = NetworkUtils.isWifiConnected(context);
                Log.e("PictureData", "网络变化，mIsWifi=" + isWifi);
                tryStartSync();
                break;
            case "sdcard_network":
                Log.e("PictureData", "sdcard Network, not do sync");
                sdcardBusy = true;
                break;
            default:
                throw new IllegalArgumentException("step not find:" +  step);
        }
    }
    @Override
    public String toString() {
        return ", mDownloadState=" + downloadState + ", mDownloadPosition=" + downloadPosition
                + ", mIsWifi=" + isWifi + ", mHasDo=" + hasRequested+ ", mHasReady=" + hasReady
                + ", mPhoto size=" + (photos == null ? 0 : photos.size()) + ", mLoadResult=" + imageListener;
    }
}
