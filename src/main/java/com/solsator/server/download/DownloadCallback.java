/*
 * Receives the callbacks for one photo download and turns them into transfer records and
 * broadcasts. Progress goes into a ProgressTracker and is broadcast in steps. Success marks the
 * transfer finished and scans the file. An error either marks the transfer failed or posts a
 * failure task back to the shared queue. onTransfer must be called with the transfer before any
 * callback arrives, and onTransfer(null) cancels it. The context is held weakly, so callbacks that
 * arrive after it is gone are dropped.
 */
package com.solsator.server.download;

import android.content.Context;

import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.http.ResponseAdapter.ResponseCallback;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Transfer;
import com.solsator.sdk.transfer.ProgressTracker;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.server.notification.DownloadNotifier;
import com.solsator.server.transfer.TransferListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.DelayQueue;

final class DownloadCallback implements ResponseCallback, TransferListener {

    private WeakReference<Context> contextRef;
    private Photo photo;
    private Transfer transfer;
    private ProgressTracker tracker;
    private final DelayQueue<com.solsator.server.DownloadTask> queue;

    public DownloadCallback(Context context, Photo photo, DelayQueue<com.solsator.server.DownloadTask> queue) {
        this.contextRef = new WeakReference<>(context);
        this.photo = photo;
        this.queue = queue;
    }

    @Override
    public void onError() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        try {
            // Sizes are multiplied by 1024 to get bytes. A video, or a photo that would not fit in
            // storage, is marked failed at once. Anything else goes back as a failure task, so the
            // manager can retry it.
            if (Photo.isVideo(photo) || DownloadTasks.isStorageLow(photo.getSize() * 1024)) {
                DownloadNotifier.remindStorageNotEnough(context);
                TransferDao.updateStatusByCloudKey(context, TransferDao.syncUri, transfer.cloudKey, Transfer.STATUS_FAIL);
            } else {
                queue.add(DownloadTasks.createDownloadFailureTask(transfer.cloudKey));
            }
        } catch (NullPointerException e) {
            if (transfer != null) {
                throw e;
            }
        }
    }

    @Override
    public void onProgress(long progress, long total) {
        Context context = contextRef.get();
        if (context == null || transfer == null) {
            return;
        }

        try {
            // The tracker exists only once onTransfer has received a non-null transfer. A later
            // cancel leaves it set but nulls the transfer, which the guard above catches.
            tracker.update(progress);
            int percent = tracker.getPercent();
            long speed = tracker.getSpeed();
            updateProgress(context, percent, speed);
        } catch (NullPointerException e) {
            if (transfer != null) {
                throw e;
            }
        }

    }

    /**
     * Values are clamped to 0–100 percent and to a speed of at least 0 before they are compared
     * with the stored percent.
     */
    private void updateProgress(Context context, int percent, long speed) {
        if (percent < 0) {
            percent = 0;
        }
        if (speed < 0) {
            speed = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        // Broadcasts only when progress has moved at least five points or has reached 100. For
        // example, with 40 stored, 44 is skipped while 45 is stored and broadcast.
        if (percent - transfer.getPercent() >= 5 || percent == 100) {
            transfer.setPercent(percent);
            transfer.setSpeed(speed);
            BroadcastHelper.sendTransferState(context, "action_current_download_progress", transfer, 16);
        }
    }

    @Override
    public void onTransfer(Transfer transfer) {
        this.transfer = transfer;
        if (this.transfer != null) {
            // The tracker total is the photo size in bytes, for example 2048 KB becomes 2,097,152
            // bytes.
            tracker = new ProgressTracker();
            tracker.start(photo.getSize() * 1024);
        }
    }

    @Override
    public void onSuccess(String path) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        try {
            // The finished counter is bumped before the status is written, so the notification
            // shows the new count.
            DownloadPrefs.incrementFinishSize(context);
            TransferDao.updateStatusByCloudKey(context, TransferDao.syncUri, transfer.cloudKey, Transfer.STATUS_FINISH);
            PhotoUtil.scanFile(context, path);
        } catch (NullPointerException e) {
            if (transfer != null) {
                throw e;
            }
        }
    }
}
