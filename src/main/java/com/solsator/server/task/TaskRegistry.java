/*
 * Connects task events to the shared queue. A TaskObserver on a main-looper Handler watches the
 * task content, and a TaskReceiver gets the filter, retry, connectivity and sdcard actions. Both
 * are registered in the constructor and stay so until unregister.
 */
package com.solsator.server.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;

import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

final class TaskRegistry {

    private BroadcastReceiver receiver;
    private TaskObserver observer;


    public TaskRegistry(Context context, DelayQueue<DownloadTask> queue) {
        Handler handler = new Handler(context.getMainLooper());
        observer = new TaskObserver(handler, queue);
        ContentObservers.registerTaskQueueObserver(context, observer);


        receiver = new TaskReceiver(queue);
        this.register(context);
    }

    private void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_filter_start");
        intentFilter.addAction("action_filter_stop");
        intentFilter.addAction("action_priority_filter_photo");
        intentFilter.addAction("action_task_retry");
        intentFilter.addAction("action_normal_task_retry");
        intentFilter.addAction("action_filter_task_retry");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("sdcard_network");
        // From Android 13 on, receivers registered at runtime must state their export flag.
        // RECEIVER_NOT_EXPORTED stops other apps from sending these actions while system
        // broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Each part is nulled after it is removed, so calling this again does nothing.
     */
    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (observer != null) {
            ContentObservers.unregisterObserver(context, observer);
            observer = null;
        }
    }
}
