/*
 * Turns system connectivity changes and three in-app photo broadcasts into sync_photo tasks on the
 * shared delay queue. Registration happens in the constructor and lasts until unregister. The
 * receiver holds only the queue reference and never inspects state, so the ordering and meaning of
 * each request are decided by PhotoSyncController when it takes the task.
 */
package com.solsator.server.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

final class PhotoConnectivityWatcher {

    private PhotoActionReceiver receiver;

    public PhotoConnectivityWatcher(Context context, DelayQueue<DownloadTask> queue) {

        receiver = new PhotoActionReceiver(queue);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("action_start_increment_photo");
        filter.addAction("action_stop_increment_photo");
        filter.addAction("action_current_photo_init_state");
        // On Android 13 and later the receiver is registered as not exported, so the custom
        // actions are accepted only from this app while the system connectivity broadcast still
        // arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister(Context context) {
        // Nulling the field makes repeated calls do nothing.
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    static final class PhotoActionReceiver extends BroadcastReceiver {

        private final DelayQueue<DownloadTask> syncQueue;

        public PhotoActionReceiver(DelayQueue<DownloadTask> syncQueue) {
            this.syncQueue = syncQueue;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    syncQueue.add(PhotoTaskFactory.networkChangeMessage());
                    break;
                case "action_start_increment_photo":
                    syncQueue.add(PhotoTaskFactory.startIncrementMessage());
                    break;
                case "action_stop_increment_photo":
                    syncQueue.add(PhotoTaskFactory.stopIncrementMessage());
                    break;
                // Makes the controller broadcast its current initial-sync state again without
                // changing it.
                case "action_current_photo_init_state":
                    syncQueue.add(PhotoTaskFactory.currentInitActionMessage());
                    break;
            }
        }
    }

}
