/*
 * Runs photo synchronisation in two phases, fed by tasks from the shared delay queue. Until the
 * first-sync flag is set, it pages through the full listing 1000 entries at a time from a stored
 * offset, with PhotoInitResultListener answering init_next, init_finish or init_fail. After that
 * it swaps in PhotoIncrementResultListener and polls for changes since the stored date, paging
 * with the same offset and rescheduling itself with a delay that depends on whether recent rounds
 * found data. isHappening keeps a single chain of requests running, and offset, date and the
 * first-sync flag are persisted so a restart resumes where it stopped.
 */
package com.solsator.server.photo;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.SyncPreferences;
import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;
import com.solsator.server.TaskHandler;

import java.util.HashMap;
import java.util.concurrent.DelayQueue;

public class PhotoSyncController implements TaskHandler {
    private final DelayQueue<DownloadTask> syncQueue;
    private StorageApi syncRequester;
    private PhotoResultCallback listener;

    /**
     * currentAction is the last initial-sync state (start, next, fail or finish), sent as a
     * sync_photo_state broadcast whenever it changes; lastHasData records whether the previous
     * incremental round changed anything.
     */
    private boolean initFinished;
    private String currentAction;
    private boolean isHappening = false;
    private boolean needIncrement = false;
    private boolean lastHasData = false;
    private long date;
    private int offset;
    private boolean networkOk;

    private Context context;

    private PhotoConnectivityWatcher receiverHolder;

    public PhotoSyncController(Context context, DelayQueue<DownloadTask> syncQueue) {
        this.context = context;
        this.syncQueue = syncQueue;
        this.receiverHolder = new PhotoConnectivityWatcher(context, syncQueue);

        this.syncRequester = new StorageApi();

        this.offset = SyncPreferences.getPhotoOffset(context);
        this.date = SyncPreferences.getPhotoDataTime(context);
        this.initFinished = PushSettings.isPhotoFirstTimeSync(context);
        this.networkOk = NetworkUtils.isNetworkConnected(context);

        if (initFinished) {
            currentAction = "finish";
            listener = new PhotoIncrementResultListener(context, this.syncQueue);
        } else {
            // The constructor only sets the state without broadcasting it; fail is chosen when
            // there is no network at creation.
            currentAction = networkOk ? "start" : "fail";
            listener = new PhotoInitResultListener(context, this.syncQueue, this.date);
        }
    }

    private void onIncrementFinish(long date, boolean hasData) {
        // When the round's newest time differs from the current date, paging restarts at offset 0,
        // but the date and progress are only moved and saved if the round changed rows. A failed
        // round passes the current date, so it keeps its offset.
        if (this.date != date) {
            this.offset = 0;
            if (hasData) {
                this.date = date;
                SyncPreferences.setPhotoSyncProgress(context, this.date, this.offset);
            }
        }

        isHappening = false;
        if (needIncrement && networkOk) {
            // The guard stays set while the delayed task waits, so startIncrementIfReady cannot
            // queue a second chain in the meantime; with increment off or no network the chain
            // stops here until start_increment or a network change.
            isHappening = true;
            long delay = PhotoTaskFactory.incrementDelay(lastHasData, hasData);
            syncQueue.add(PhotoTaskFactory.incrementWithDelayMessage(delay));
        }
        lastHasData = hasData;
    }

    private void setCurrentAction(String action) {
        currentAction = action;
        BroadcastHelper.sendSyncState(context, "sync_photo_state", currentAction);
    }

    private void startInitIfNeeded() {
        if (!networkOk) {
            return;
        }
        if (isHappening) {
            return;
        }
        if (!initFinished) {
            isHappening = true;
            syncRequester.getStorageList(offset, 1000, listener);
            Log.e("PhotoData", "initStart, mOffset=" + offset + ", mDate=" + date);
            setCurrentAction("start");
        } else {
            startIncrementIfReady();
        }
    }

    private void onInitNext() {
        if (date == 0) {
            // The first page has just been handled, so the init listener already holds either the
            // stored date or that page's newest time.
            date = listener.getStartDate();
            SyncPreferences.setPhotoSyncProgress(context, date, offset);
        } else {
            SyncPreferences.setPhotoOffset(context, offset);
        }
        // The saved offset is that of the page just stored: after the page at 0, the value 0 is
        // saved and the next request starts at 1000. isHappening stays set from the first request,
        // so no other start can interleave.
        offset += 1000;
        syncRequester.getStorageList(offset, 1000, listener);
        Log.e("PhotoData", "init_next, mOffset=" + offset + ", mDate=" + date);
        setCurrentAction("next");
    }

    private void onInitFinish() {
        isHappening = false;
        initFinished = true;
        offset = 0;
        SyncPreferences.setPhotoOffset(context, offset);

        PushSettings.setPhotoFirstTimeSync(context, initFinished);

        syncQueue.add(MessageFactory.create("sync_media"));
        syncQueue.add(MessageFactory.create("sync_picture"));
        setCurrentAction("finish");

        // The listener is swapped before startIncrementIfReady so the first increment's results
        // reach the incremental handler.
        listener = new PhotoIncrementResultListener(context, syncQueue);

        startIncrementIfReady();
    }

    private void onInitFail() {
        isHappening = false;
        // Offline failures wait: the next network_change or start_increment calls
        // startInitIfNeeded, which resumes at the stored offset.
        networkOk = NetworkUtils.isNetworkConnected(context);
        setCurrentAction("fail");
    }

    private void startIncrementIfReady() {
        if (needIncrement && networkOk && initFinished && !isHappening) {
            isHappening = true;
            syncQueue.add(PhotoTaskFactory.incrementMessage());
        }
    }

    @Override
    public void release() {
        if (receiverHolder != null) {
            receiverHolder.unregister(context);
            receiverHolder = null;
        }
    }

    @Override
    public void execute(HashMap<String, Object> payload) {
        Object photo = payload.get("photo");
        if (photo==null) {
            startInitIfNeeded();
            return;
        }
        String action = (String) photo;
        switch (action) {
            case "init_next":
                onInitNext();
                break;
            case "init_finish":
                onInitFinish();
                break;
            case "init_fail":
                onInitFail();
                break;
            case "increment_next":
                // increment_next falls through into increment after saving the current offset and
                // moving to the next page of 1000, so both steps issue the same request.
                SyncPreferences.setPhotoOffset(context, offset);
                offset += 1000;
            case "increment":
                syncRequester.getStorageSyncList(date, offset, 1000, listener);
                Log.e("PhotoData", action + ", mOffset=" + offset + ", date=" + date);
                break;
            case "increment_finish":
                onIncrementFinish((Long) payload.get("date"), (Boolean) payload.get("has_data"));
                break;
            case "increment_fail":
                networkOk = NetworkUtils.isNetworkConnected(context);
                onIncrementFinish(date, false);
                break;
            case "stop_increment":
                needIncrement = false;
                break;
            case "start_increment":
                needIncrement = true;
                startInitIfNeeded();
                break;
            case "current_init_action":
                setCurrentAction(currentAction);
                break;
            case "network_change":
                networkOk = NetworkUtils.isNetworkConnected(context);
                Log.e("PhotoData", "network change, mNetworkOk=" + networkOk);
                startInitIfNeeded();
                break;
            default:
                throw new IllegalArgumentException("step not find:" + action);
        }
    }

    @Override
    public String toString() {
        return "PhotoData, mIsInitFinish=" + initFinished +
                ", mCurrentAction=" + currentAction +
                ", mIsHappen=" + isHappening +
                ", mNeedIncrement=" + needIncrement +
                ", mDate=" + date +
                ", mOffset=" + offset +
                ", mNetworkOk=" + networkOk
                ;
    }

}
