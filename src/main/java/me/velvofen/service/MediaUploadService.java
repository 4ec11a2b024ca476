/*
 * Runs the background photo upload as an Android service, with a shared static uploadState that
 * marks it idle (2), busy (1) or syncing to the server (4). The static initUpload starts the
 * service only when a user is logged in, uploading is allowed and it is not paused; otherwise it
 * stops the service. onCreate wires the uploader and SDK manager listeners, makes a main-thread
 * handler, and in the background starts a camera roll scan and schedules the stored upload list.
 * Each start command sends ASYNC_UPLOAD only when the service is idle. startAsyncUpload,
 * syncToServer and syncLocal then move the current photo through upload and sync steps.
 */
package me.velvofen.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.SdkManager;
import com.solsator.sdk.SdkManagerHolder;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.api.Uploader;
import com.solsator.sdk.database.dataobject.UpLoadFileListDO;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.util.Logger;

import me.velvofen.app.VelvofenApp;
import me.velvofen.cache.ServerController;
import me.velvofen.data.PhotoRepository;
import me.velvofen.event.UploadEventDispatcher;
import me.velvofen.upload.queue.UploadQueue;
import me.velvofen.upload.queue.UploadTaskScheduler;
import me.velvofen.util.UploadPrefs;

public class MediaUploadService extends Service {
    Handler handler;
    private UploadTask asyncUploadTask;
    private AsyncTask<Photo, Void, Boolean> syncLocalTask;

    /**
     * The handler message that starts the next upload; onStartCommand and syncLocal send it.
     */
    static final int ASYNC_UPLOAD = 1;

    static final int UPLOAD_IDLE = 1 << 1;
    /**
     * Static and volatile, so the static stop method, the service and its tasks all share one
     * value.
     */
    static volatile int uploadState = UPLOAD_IDLE;
    /**
     * The photo being processed; syncToServer and syncLocal act only when it is set.
     */
    static volatile Photo currentPhoto = null;
    boolean started;

    public static void initUpload() {
        Logger.debug("MediaUploadService", "initUploadService");
        // Being logged out always stops the service, whatever the allowed and paused flags say.
        if (!SolsatorSdk.currentUser.isLogin()) {
            stopUploadService();
        } else if ((UploadPrefs.isUploadAllowed()) && !UploadPrefs.isPaused()) {

            Logger.debug("MediaUploadService", "start upload service");

            startUploadService();
        } else {
            Logger.debug("MediaUploadService", "stop upload service");

            stopUploadService();

        }
    }

    public static void stopUploadService() {
        VelvofenApp.context.stopService(new Intent(VelvofenApp.context, MediaUploadService.class));
        // 64, as downloads send when the network is not allowed: UploadTips then shows paused, or
        // waiting for a network while photos are left
        BroadcastHelper.sendTransferState(VelvofenApp.context, "action_upload_state_update", null, 64);
        if (SolsatorSdk.currentUser.isLogin()){
            UploadEventDispatcher.post(UploadQueue.currentItem, UploadEventDispatcher.PROGRESS_STOPPED);
        }
        // Reset to idle so that the next start command queues a fresh upload.
        uploadState = UPLOAD_IDLE;
    }

    private static void startUploadService() {
        VelvofenApp.context.startService(new Intent(VelvofenApp.context, MediaUploadService.class));
    }

    private static Uploader uploader;
    static SdkManager sdkManager;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.info("MediaUploadService", "onCreate");
        super.onCreate();
        ServerController.startServer(this);
        // Reset here as well, so the first onStartCommand of a new service instance finds it idle
        // and sends ASYNC_UPLOAD.
        uploadState = UPLOAD_IDLE;
        uploader=new Uploader();
        uploader.setListener(new UploaderListener(this));
        sdkManager = SdkManagerHolder.get();
        sdkManager.setListener(new SdkListener(this));


        // onCreate runs on the main thread, so messages sent to this handler are handled by
        // HandlerCallback there.
        handler = new Handler(Looper.myLooper(), new HandlerCallback(this));
        (new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                autoUpload();
                UploadTaskScheduler.schedule(PhotoRepository.queryUploadList().getData());
                return true;
            }
        }).execute();

    }

    /**
     * 如果开启了自动上传功能
     */
     final void autoUpload() {
        // Auto upload starts a camera roll scan before the stored upload list is scheduled.
        if (PushSettings.isAutoUploadEnabled(this)) {
            Logger.debug("MediaUploadService", "auto upload is on");
            (new CameraRollLoader(VelvofenApp.context, null)).start();
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("MediaUploadService", "onDestroy");
        if (handler != null) {
            // Pending ASYNC_UPLOAD messages are dropped so that no new upload starts after the
            // service is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if (sdkManager != null) {
            sdkManager.stop();
            sdkManager.setListener(null);
        }
        if (asyncUploadTask != null) {
            asyncUploadTask.cancel(true);
        }
        if (syncLocalTask!= null) {
            syncLocalTask.cancel(true);
        }
        if (uploader != null) {
            uploader.setListener(null);
        }
        SdkManagerHolder.release();
        super.onDestroy();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.info("MediaUploadService", "onStartCommand 1,"+uploadState);
        // The check and the set happen together, so two start commands arriving together queue
        // only one ASYNC_UPLOAD.
        synchronized (this) {
            if (uploadState == UPLOAD_IDLE) {
                uploadState = 1;
                handler.sendEmptyMessage(MediaUploadService.ASYNC_UPLOAD);
                Logger.info("MediaUploadService", "onStartCommand 2");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    final void startAsyncUpload() {
        Logger.info("MediaUploadService", "asyncUpload");
        uploadState = 1;
        // Cleared before peeking, so that listeners see no current item when the queue turns out
        // to be empty.
        currentPhoto = null;
        UploadQueue.currentItem = null;
        UpLoadFileListDO item = peekUploadItem();
        if (item == null) {
            uploadState = MediaUploadService.UPLOAD_IDLE;
            // The upload state receiver hears the same codes downloads send: 48 stopped, 16 running.
            BroadcastHelper.sendTransferState(this, "action_upload_state_update", null, 48);
        } else {
            BroadcastHelper.sendTransferState(this, "action_upload_state_update", null, 16);
            asyncUploadTask = new UploadTask(this, item);
            asyncUploadTask.execute();
        }
    }

    private UpLoadFileListDO peekUploadItem() {
        // Only looks at the head of the queue; an item is returned only when its weight is 100 or
        // less.
        UpLoadFileListDO item = UploadQueue.getInstance().peek();
        if (item == null) {
            item = null;
        } else {
            long weight = 0;
            Logger.info("MediaUploadService", "uploadlistDo not null");
            try {
                // A weight that does not parse counts as 0, so the item is uploaded; for example
                // "abc" gives 0 and the item is kept.
                weight = Long.valueOf(item.getWeight());
            } catch (Exception e) {
            }
            Logger.info("MediaUploadService", "weight" + weight);
            // A weight of 150, for example, makes the queue count as empty, so startAsyncUpload
            // reports a stop.
            if (weight > 100L) {
                item = null;
            }
        }
        return item;
    }

    final void syncToServer() {
        if (currentPhoto != null) {
            Logger.info("MediaUploadService", "syncServer");
            // State 4 marks the server sync step; the index sync flag is set on the photo before
            // it is passed to the uploader.
            uploadState = 4;
            currentPhoto.setIndexSync(1);
            uploader.upload(currentPhoto, "");
        }
    }

    final void syncLocal() {
        if (currentPhoto == null) {
            // With no current photo there is nothing to sync locally, so it goes straight on to
            // the next upload.
            handler.sendEmptyMessage(MediaUploadService.ASYNC_UPLOAD);
        } else {
            Logger.info("MediaUploadService", "SyncLocalTask 3");
            syncLocalTask = new SyncLocalTask(this);
            syncLocalTask.execute(currentPhoto);
            Logger.info("MediaUploadService", "SyncLocalTask 4");
        }
    }

}
