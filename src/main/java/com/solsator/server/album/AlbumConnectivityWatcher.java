/*
 * Turns system connectivity changes and two in-app album broadcasts into album sync tasks on the
 * shared delay queue. The constructor builds the receiver and registers it at once, so the watcher
 * is live from creation until unregister is called with a context. The receiver keeps no state and
 * only enqueues, leaving every decision to whoever consumes the queue.
 */
package com.solsator.server.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

final class AlbumConnectivityWatcher {

    private AlbumActionReceiver receiver;

    public AlbumConnectivityWatcher(Context context, DelayQueue<DownloadTask> queue) {

        receiver = new AlbumActionReceiver(queue);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("action_start_increment_album");
        filter.addAction("action_stop_increment_album");
        // From Android 13 a runtime-registered receiver must state its export mode; not exported
        // keeps other apps from sending the two custom actions here, while the system connectivity
        // broadcast still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister(Context context) {
        // Clearing the field makes a second call do nothing instead of unregistering a receiver
        // that is no longer registered.
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    static final class AlbumActionReceiver extends BroadcastReceiver {

        private final DelayQueue<DownloadTask> syncQueue;

        public AlbumActionReceiver(DelayQueue<DownloadTask> queue) {
            this.syncQueue = queue;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    syncQueue.add(AlbumTaskFactory.networkMessage());
                    break;
                case "action_stop_increment_album":
                    syncQueue.add(AlbumTaskFactory.stopSyncMessage());
                    break;
                case "action_start_increment_album":
                    syncQueue.add(AlbumTaskFactory.startSyncMessage());
                    break;
            }
        }
    }
}
