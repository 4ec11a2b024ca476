/*
 * Drives album synchronisation as a small state machine fed by tasks from the shared delay queue.
 * execute dispatches each task's album step, and startSyncIfNeeded issues one request at a time,
 * guarded by isHappening. The result listener answers by queueing sync_next, sync_finish or
 * sync_fail, which clear the guard and either continue from the new time, mark the first full sync
 * done, or retry later. The last sync time and the first-sync flag are read from preferences at
 * construction and written back as they change, so a restart resumes from the stored time.
 */
package com.solsator.server.album;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.SyncPreferences;
import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;
import com.solsator.server.TaskHandler;

import java.util.HashMap;
import java.util.concurrent.DelayQueue;

public final class AlbumSyncController implements TaskHandler {
    private final DelayQueue<DownloadTask> syncQueue;
    private StorageApi syncRequester;
    private AlbumResultListener listener;
    /**
     * hasFinished means the first full sync completed, needIncrement that follow-up syncs were
     * requested by start_sync, and isHappening that a request is outstanding so no second one may
     * start.
     */
    private boolean hasFinished;
    private boolean needIncrement;
    private boolean networkOk;
    private boolean isHappening;
    private long date;
    private Context context;
    private AlbumConnectivityWatcher connectivityWatcher;

    public AlbumSyncController(Context context, DelayQueue<DownloadTask> syncQueue) {
        this.hasFinished = false;
        this.needIncrement = false;
        this.isHappening = false;
        this.context = context;
        this.syncQueue = syncQueue;
        this.networkOk = NetworkUtils.isNetworkConnected(context);

        this.syncRequester = new StorageApi();
        this.listener = new AlbumResultListener(context, syncQueue);

        this.connectivityWatcher = new AlbumConnectivityWatcher(context, syncQueue);

        this.date = SyncPreferences.getAlbumTime(context);
        this.hasFinished = SyncPreferences.isAlbumSynced(context);
    }

    private void onSyncNext(long date) {
        isHappening = false;

        this.date = date;
        SyncPreferences.setAlbumTime(context, this.date);

        startSyncIfNeeded();
    }

    private void startSyncIfNeeded() {
        if (networkOk) {
            if (isHappening) {
                return;
            }
            if (!hasFinished || needIncrement) {
                Log.e("AlbumData", "同步相册数据，mDate=" + date + ", mHasFinish=" + hasFinished + ", mNeedIncrement=" + needIncrement);
                isHappening = true;
                syncRequester.getAlbumSync(date, listener);
            }
        }
    }

    private void scheduleIncrement(long delay) {
        // The scheduled task carries no album step, so when it reaches execute it takes the plain
        // startSyncIfNeeded path; nothing is queued while follow-ups are off or the network is
        // down, leaving the next network or start_sync broadcast to restart the cycle.
        if (needIncrement && networkOk) {
            DownloadTask message = MessageFactory.create("sync_album");
            message.setDelay(delay);
            syncQueue.add(message);
        }
    }

    private void onSyncFail() {
        isHappening = false;
        networkOk = NetworkUtils.isNetworkConnected(context);

        // A failed request is retried after 3 minutes, i.e. 180000 ms.
        scheduleIncrement(3 * 60 * 1000);
    }

    private void onSyncFinish() {
        isHappening = false;
        // Only the first completion persists the flag and queues a sync_media task; later
        // completions just schedule the next poll 90 seconds (90000 ms) out.
        if (!hasFinished) {
            Log.e("AlbumData", "AlbumData第一次同步完成");
            hasFinished = true;

            SyncPreferences.markAlbumSynced(context);

            syncQueue.add(MessageFactory.create("sync_media"));
        }

        scheduleIncrement(90 * 1000);
    }

    @Override
    public void release() {
        if (connectivityWatcher != null) {
            connectivityWatcher.unregister(context);
            connectivityWatcher = null;
        }
    }

    @Override
    public void execute(HashMap<String, Object> payload) {
        Object album = payload.get("album");
        if (album == null) {
            startSyncIfNeeded();
            return;
        }
        String action = (String) album;
        switch (action) {
            case "sync_next":
                // syncNextMessage always stores modify_time alongside sync_next, and this cast and
                // unboxing rely on that pairing.
                onSyncNext((Long) payload.get("modify_time"));
                break;
            case "sync_fail":
                onSyncFail();
                break;
            case "sync_finish":
                onSyncFinish();
                break;
            case "start_sync":
                needIncrement = true;
                startSyncIfNeeded();
                break;
            case "stop_sync":
                needIncrement = false;
                break;
            case "network":
                networkOk = NetworkUtils.isNetworkConnected(context);
                Log.e("AlbumData", "network change, mNetworkOk=" + networkOk);
                startSyncIfNeeded();
                break;
            default:
                // An unknown step throws instead of being ignored, so every step sent under the
                // album key must have a case here.
                throw new IllegalArgumentException("step not find:" + action);
        }
    }

    @Override
    public String toString() {
        return "mListener=" + listener +
                ", mHasFinish=" + hasFinished +
                ", mNeedIncrement=" + needIncrement +
                ", mNetworkOk=" + networkOk +
                ", mIsHappen=" + isHappening +
                ", mDate=" + date;
    }
}
