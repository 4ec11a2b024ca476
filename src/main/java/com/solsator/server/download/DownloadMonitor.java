/*
 * Connects the download queue to two event sources: a content observer on the download file data,
 * whose callbacks run on the main looper, and a broadcast receiver for four download actions. Both
 * are registered in the constructor and stay active until release is called with a context that
 * can unregister them.
 */
package com.solsator.server.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

final class DownloadMonitor {
    private DownloadObserver observer;
    private BroadcastReceiver receiver;

    public DownloadMonitor(Context context, DelayQueue<DownloadTask> delayQueue) {
        // The Handler is bound to the main looper, so observer callbacks run on the main thread
        // whichever thread builds the monitor.
        this.observer = new DownloadObserver(new Handler(context.getMainLooper()), delayQueue);
        ContentObservers.registerDownloadFileObserver(context, this.observer);
        this.receiver = new DownloadActionReceiver(delayQueue);
        registerActions(context);
    }

    public void release(Context context) {
        if (this.receiver != null) {
            context.unregisterReceiver(this.receiver);
            // Each field is nulled after unregistering, so a second release call does nothing
            // instead of unregistering twice.
            this.receiver = null;
        }
        if (this.observer != null) {
            ContentObservers.unregisterObserver(context, this.observer);
            this.observer = null;
        }
    }

    private void registerActions(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_download_operation_progress");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("sdcard_network");
        intentFilter.addAction("action_download_push_state");
        context.registerReceiver(this.receiver, intentFilter);
    }
}
