/*
 * Turns four broadcast actions into download tasks and adds them to a delay queue supplied by the
 * caller, which the receiver shares with whatever consumes that queue. A push-state broadcast
 * first copies the push download allow time into the download preferences, then is handled like a
 * connectivity change, while any other action is ignored.
 */
package com.solsator.server.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

final class DownloadActionReceiver extends BroadcastReceiver {
    private final DelayQueue<DownloadTask> queue;

    public DownloadActionReceiver(DelayQueue<DownloadTask> queue) {
        this.queue = queue;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action, or one that no case matches, queues nothing.
        String action = intent.getAction();
        if (action != null) {
            DownloadTask task;
            switch (action) {
                case "action_download_push_state":
                    DownloadPrefs.setUploadAllowTime(context, PushSettings.getDownloadAllowTime(context));
                    // falls through to queue a network-state task
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    task = DownloadTasks.createNetworkChangeTask();
                    break;
                case "action_download_operation_progress":
                    task = DownloadTasks.createProgressTask();
                    break;
                case "sdcard_network":
                    task = DownloadTasks.createSdcardTask();
                    break;
                default:
                    return;
            }
            // Each handled action adds exactly one task, which DelayQueue hands out only after its
            // delay has run out.
            queue.add(task);
        }
    }
}
