/*
 * Keeps at most one ConnectTask running for the app and queues the latest requested mode while one
 * runs. refreshAutoPush turns the two auto-push preferences into a mode, cancels the running task
 * when the mode changes, then connects. A finished task's callback starts any queued mode.
 * resetAll clears stored photos and tasks; shutdown also restarts from preferences and reloads
 * storage.
 */
package me.velvofen.sdcard.connect;

import android.content.Context;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.provider.dao.SdcardPhotoStore;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.event.EventPoster;

public class SdcardConnectManager extends HandlerHolder {

    private final Context context;
    private int lastMode = -1;
    private ConnectTask currentTask;
    private PendingConnect pendingConnect;
    private static SdcardConnectManager instance;

    public SdcardConnectManager(Context context) {
        this.context = context;
    }

    public static SdcardConnectManager getInstance() {
        if (instance == null) {
            synchronized (SdcardConnectManager.class) {
                if (instance == null) {
                    instance = new SdcardConnectManager(SolsatorSdk.getAppContext());
                }
            }
        }
        return instance;
    }

    public void connect(int mode) {
        if (currentTask != null && !currentTask.isFinished()) {
            // 当前任务未结束，先记录下来，待currentTask结束后再连接
            pendingConnect = new PendingConnect(true, mode);
        } else {
            currentTask = new ConnectTask(context, mode);
            currentTask.setListener(new ConnectTask.Callback() {
                @Override
                public void onFinished() {
                    // A pending request that cancelPending marked as not waiting is dropped here
                    // without connecting.
                    if (pendingConnect != null && pendingConnect.isWaiting()) {
                        pendingConnect.setWaiting(false);
                        connect(pendingConnect.getMode());
                        pendingConnect = null;
                    }
                }
            });
        }
    }

    public int refreshAutoPush() {
        // 1：jpg，4：raw
        int mode = 0;
        if (PreferenceStore.getBoolean("sdcard_settings_auto_push_jpg")) {
            // The bits combine: jpg alone gives 1, raw alone 4, and both 5.
            mode |= 1;
        }
        if (PreferenceStore.getBoolean("sdcard_settings_auto_push_raw")) {
            mode |= 4;
        }
        if (mode > 0) {
            // Example: last 1 and now 5 releases the running task first, so connect starts a
            // mode-5 task at once; an unchanged mode instead queues behind the running task.
            if (lastMode != mode) {
                this.cancelPending();
            }
            connect(mode);
        }
        // A zero mode starts nothing but is still stored, so any later nonzero mode counts as a
        // change.
        lastMode = mode;
        return mode;
    }

    public void resetAll() {
        SdcardStorage.getInstance().destroy();
        SdcardPhotoStore.deletePhotos(context, SdcardPhotoStore.queryVisible(context));

        EventPoster.postPhotoList();
        this.cancelPending();
    }

    public void cancelPending() {
        if (pendingConnect != null) {
            // Waiting is cleared before release, because release finishes the task and its
            // callback would otherwise start the queued mode.
            pendingConnect.setWaiting(false);
        }
        if (currentTask != null) {
            currentTask.release();
        }
    }

    public void shutdown() {
        this.resetAll();
        refreshAutoPush();
        SdcardStorage.getInstance().loadAsync();
    }

    public static class PendingConnect {
        private boolean waiting;
        private int mode;

        public PendingConnect(boolean waiting, int mode) {
            this.waiting = waiting;
            this.mode = mode;
        }

        public void setWaiting(boolean waiting) {
            this.waiting = waiting;
        }

        public boolean isWaiting() {
            return waiting;
        }

        public int getMode() {
            return mode;
        }
    }
}
