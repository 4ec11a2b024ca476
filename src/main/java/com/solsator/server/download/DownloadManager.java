/*
 * Runs queued download transfers one at a time, as a TaskHandler driven by step messages. With no
 * step, the next pending transfer is loaded and a PrepareDownloadTask checks it. That task posts
 * step 2, and startDownload hands the photo to DownloadClient with a DownloadCallback. Failures
 * return as step 3 and are retried up to Transfer.RETRY_TIME times before the transfer is marked
 * failed. Retry counts, failed keys, network state and the mobile-data policy live in fields that
 * each step reads and updates. setState broadcasts the state together with the current transfer.
 */
package com.solsator.server.download;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Transfer;
import com.solsator.sdk.transfer.DownloadClient;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.server.MessageFactory;
import com.solsator.server.TaskHandler;
import com.solsator.server.notification.DownloadNotifier;
import com.solsator.server.transfer.TransferListener;

import java.util.HashMap;
import java.util.concurrent.DelayQueue;

public final class DownloadManager implements TaskHandler {

    /**
     * Set when a transfer is seen finished. Once the queue drains, onQueueEmpty records the finish
     * time and clears this flag.
     */
    private boolean retryPending = false;
    private boolean networkAvailable = true;
    private int downloadPolicy;
    private Transfer currentTransfer;
    private TransferListener currentTask;
    private int tryCount = 0;
    /**
     * Keys that used up all their retries since the last reset; the values are unused. When the
     * map reaches Transfer.CONTINUOUS_FAIL_TIME entries, canDownload blocks downloads while
     * TransferDao.allUploaded holds for these keys.
     */
    private HashMap<String, Object> failedKeys = new HashMap<>();
    private final Object lock = new Object();
    private boolean sdcardNetwork = false;
    private boolean maxFailReached = false;
    private boolean pushedOnce = false;
    private DownloadMonitor observer;
    private Context context;
    private final DelayQueue<com.solsator.server.DownloadTask> queue;
    /**
     * Set to 16 when a transfer starts. It becomes 48 when the queue drains normally, 32 after too
     * many failures, and 64 on restart, on a mobile-data block or after a push prompt.
     */
    private int state = 0;

    public DownloadManager(Context context, DelayQueue<com.solsator.server.DownloadTask> queue) {
        this.context = context;
        this.queue = queue;
        this.observer = new DownloadMonitor(this.context, this.queue);
        this.refreshNetworkState();
        DownloadPrefs.initPushTimeIfAbsent(this.context);
    }

    private void setState(int state) {
        this.state = state;
        BroadcastHelper.sendTransferState(this.context, "action_update_state_update", currentTransfer, this.state);
    }

    /**
     * Failures reported for any key other than the current transfer are ignored. Under the retry
     * limit, tryCount grows and startFirstStep reloads the next pending transfer from the store.
     */
    private void handleFailure(String cloudKey) {
        if (currentTransfer == null || !currentTransfer.cloudKey.equals(cloudKey)) {
            return;
        }
        currentTransfer = null;
        if (tryCount >= Transfer.RETRY_TIME) {
            tryCount = 0;
            failedKeys.put(cloudKey, lock);
            if (failedKeys.size() >= Transfer.CONTINUOUS_FAIL_TIME) {
                maxFailReached = true;
                // The state is set without a broadcast here. onQueueEmpty broadcasts 32 once no
                // transfer is left pending.
                state = 32;
            }

            TransferDao.updateStatusByCloudKey(context, TransferDao.syncUri, cloudKey, Transfer.STATUS_FAIL);
        } else {
            tryCount = tryCount + 1;
            startFirstStep();
        }
    }

    private void refreshNetworkState() {
        // downloadPolicy is read from the push settings only on a mobile connection. Otherwise it
        // is 33, which canProceed allows every time.
        networkAvailable = NetworkUtils.isWifiOrMobileConnected(context);
        if (NetworkUtils.isMobileConnected(context)) {
            downloadPolicy = PushSettings.getDownloadPushState(context);
        } else {
            downloadPolicy = 33;
        }
        Log.e("DownloadData", "network change, mNetworkState=" + networkAvailable + ", mGprsAllow=" + downloadPolicy);
    }

    private void startDownload(HashMap<String, Object> params) {
        String cloudKey = (String) params.get("cloudKey");
        // A download is refused when the key is stale, the network is down or marked as sdcard,
        // there are too many failures in a row, or the policy forbids it. Refused transfers go
        // back through TransferDao.queueForRetry.
        if (!canDownload(cloudKey)) {
            return;
        }

        Log.e("DownloadData", "下载第二步, cloudKey=" + currentTransfer.cloudKey);
        Photo photo = (Photo) params.get("photo");
        String path = (String) params.get("path");
        DownloadCallback downloadCallback = new DownloadCallback(context, photo, queue);
        // The callback must get the transfer before DownloadClient starts, or its first progress
        // callback would return with no tracker set.
        downloadCallback.onTransfer(currentTransfer);

        currentTask = downloadCallback;
        DownloadClient.download(photo, "original", path, downloadCallback);

    }

    private boolean canDownload(String cloudKey) {
        if (currentTransfer == null || !currentTransfer.cloudKey.equals(cloudKey)) {
            return false;
        }

        if (networkAvailable && !sdcardNetwork && !checkContinuousFails() && canProceed()) {
            return true;
        }

        TransferDao.queueForRetry(context, cloudKey);
        return false;
    }

    /**
     * 16 may switch the policy to a push decision and refuses. 17 sets state 64 and refuses, and
     * 33 or any unknown value allows.
     */
    private boolean canProceed() {
        switch (downloadPolicy) {
            case 16:
                updateGprsAllow();
                return false;
            case 17:
                state = 64;
                return false;
            case 32:
                if (!DownloadNotifier.isSameDay(DownloadPrefs.getUploadAllowTime(context))) {
                    updateGprsAllow();
                }
                // With policy 32, a new day since the upload-allow time may let updateGprsAllow
                // switch the policy to 16 or 17, which then refuses. Otherwise 32 allows.
                return downloadPolicy == 32;
            case 33:
                return true;
            default:
                Log.e("DownloadData", "canDoDownload err, mGprsAllow=" + downloadPolicy);
                return true;
        }
    }

    private void updateGprsAllow() {
        // pushedOnce limits this to one push decision until onQueueEmpty or restart clears it.
        if (!pushedOnce && DownloadPrefs.isDownloadPushDue(context)) {
            pushedOnce = true;
            downloadPolicy = PushSettings.isDownloadAlwaysCheck(context) ? 17 : 16;
        }
    }

    private void resetCounters() {
        tryCount = 0;
        failedKeys.clear();
    }

    private void clearRecords() {
        resetCounters();
        TransferDao.requeueRetry(context);
    }

    private void startFirstStep() {
        // A true result means the current transfer is still loading, so no second one is started.
        if (checkTransferStatus()) {
            return;
        }
        if (loadNextTransfer()) {
            Log.e("DownloadData", "下载第一步, cloudKey=" + currentTransfer.cloudKey);
            if (state != 16) {
                setState(16);
            }
            PrepareDownloadTask task = new PrepareDownloadTask(context, queue);
            task.onTransfer(currentTransfer);
            currentTask = task;
            task.execute();
        }
    }

    /**
     * An empty store ends the run through onQueueEmpty, which broadcasts the final state.
     */
    private boolean loadNextTransfer() {
        currentTransfer = TransferDao.findNextPending(context, TransferDao.syncUri);
        if (currentTransfer == null) {
            onQueueEmpty();
            return false;
        }
        return true;
    }

    /**
     * A pending push prompt takes priority over the failure limit, and both come before the normal
     * drained state 48.
     */
    private void onQueueEmpty() {
        if (pushedOnce) {
            pushedOnce = false;
            DownloadPrefs.recordPushTime(context);
            PushSettings.setDownloadPushStateSilently(context, downloadPolicy);
            DownloadNotifier.showDownloadReminder(context);
            setState(64);
            return;
        }

        if (maxFailReached) {
            maxFailReached = false;
            setState(32);
            return;
        }
        DownloadPrefs.clearDownloadStats(context);
        setState(48);
        // Counters are kept when the failure limit was reached, so the block outlives the drained
        // queue.
        if (failedKeys.size() < Transfer.CONTINUOUS_FAIL_TIME) {
            resetCounters();
        }
        if (retryPending) {
            retryPending = false;
            DownloadPrefs.recordFinishTime(context);
        }
    }

    /**
     * The stored status of the current transfer decides what happens next, and a missing record
     * counts as deleted. Every branch except loading clears the current transfer.
     */
    private boolean checkTransferStatus() {
        if (currentTransfer == null) {
            return false;
        }
        Transfer record = TransferDao.findByCloudKey(context, TransferDao.syncUri, currentTransfer.cloudKey);
        int status;
        if (record == null) {
            status = Transfer.STATUS_DELETE;
        } else {
            status = record.status;
        }

        switch (status) {
            case Transfer.STATUS_FINISH:
                // A finished transfer resets the failure counters, marks the finish time to be
                // recorded, then falls through to clear the current transfer.
                clearRecords();
                retryPending = true;
                // falls through
            case Transfer.STATUS_NO_NETOWK:
                currentTransfer = null;
                return false;
            case Transfer.STATUS_FAIL:
                break;
            case Transfer.STATUS_LOADING:
                return true;
            default:
                // Deleted or unknown statuses cancel the running step. If the key had used up its
                // retries, the counters are reset too.
                if (failedKeys.containsKey(currentTransfer.cloudKey)) {
                    clearRecords();
                }
                cancelCurrent();
                return false;
        }
        currentTransfer = null;
        return false;
    }


    private boolean checkContinuousFails() {
        if (failedKeys.size() < Transfer.CONTINUOUS_FAIL_TIME) {
            return false;
        }
        // Downloads stay blocked only while allUploaded reports true for every failed key joined
        // together. Otherwise the counters and retry queue are reset.
        String cloudKeys = MessageFactory.joinKeys(failedKeys);
        boolean hasContinuousFails = TransferDao.allUploaded(context, TransferDao.syncUri, cloudKeys);
        if (hasContinuousFails) {
            return true;
        }

        clearRecords();
        return false;
    }

    private void cancelCurrent() {
        if (currentTask != null) {
            // Passing null makes the prepare task or callback ignore later results. Only an active
            // download needs DownloadClient.cancelAll.
            currentTask.onTransfer(null);
            if (currentTask instanceof DownloadCallback) {
                DownloadClient.cancelAll();
            }
            currentTask = null;
        }
        currentTransfer = null;
    }

    private void restart() {
        refreshNetworkState();
        sdcardNetwork = false;
        pushedOnce = false;
        maxFailReached = false;
        resetCounters();
        cancelCurrent();

        setState(64);
        if (networkAvailable) {
            // Both requeue calls always run. The first step is started directly only when neither
            // returns true.
            boolean failOverwriteMark = TransferDao.requeueFailed(context, TransferDao.syncUri);
            boolean hasWeightOverwriteMark = TransferDao.requeueRetry(context);
            if (!hasWeightOverwriteMark && !failOverwriteMark) {
                startFirstStep();
            }
        }
    }

    @Override
    public void release() {
        if (observer != null) {
            // The context is nulled before cancelCurrent, and with observer set to null, a second
            // release does nothing.
            observer.release(context);
            context = null;

            cancelCurrent();
            observer = null;
        }
    }

    @Override
    public void execute(HashMap<String, Object> params) {
        Object step = params.get("download");
        if (step == null) {
            // A run with no step first refreshes the notification total, then loads the next
            // transfer.
            DownloadPrefs.syncDownloadAllSize(context);
            startFirstStep();
            return;
        }
        switch ((int) step) {
            case 2:
                startDownload(params);
                break;
            case 3:
                String cloudKey = (String) params.get("cloudKey");
                handleFailure(cloudKey);
                break;
            case 4:
                restart();
                break;
            case 5:
                // Step 5 broadcasts the current state again without changing it.
                setState(state);
                break;
            case 6:
                // Step 6 stops the current transfer and blocks new downloads until restart clears
                // the flag.
                sdcardNetwork = true;
                cancelCurrent();
                break;
            default:
                throw new IllegalArgumentException("step not find:" + step);
        }
    }

    @Override
    public String toString() {
        return "DownloadData, mCurrent=" + (currentTransfer == null ? "" : currentTransfer.toString())
                + ", task=" + (currentTask == null ? "" : currentTask.toString())
                + ", mNetworkState=" + networkAvailable
                + ", mGprsAllow=" + downloadPolicy
                + ", mTryTime=" + tryCount
                + ", mContinuousFailTime=" + failedKeys.size()
                + ", mSdcardNetwork=" + sdcardNetwork;
    }
}
