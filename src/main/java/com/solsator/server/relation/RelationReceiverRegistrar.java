/*
 * Registers a receiver that turns connectivity changes and the start and stop increment actions
 * into "sync_relation" step tasks on the shared queue for RelationSyncTask. Registration happens
 * in the constructor; unregister detaches it once and nulls the reference, so later calls do
 * nothing.
 */
package com.solsator.server.relation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

final class RelationReceiverRegistrar {

    private ConnectionActionReceiver receiver;

    /**
     * 注册广播接收者
     */
    public RelationReceiverRegistrar(Context cxt, DelayQueue<DownloadTask> queue) {
        receiver = new ConnectionActionReceiver(queue);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("action_start_increment_relation");
        filter.addAction("action_stop_increment_relation");
        // From API 33 the receiver is registered as not exported, so other apps cannot send it the
        // start or stop actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cxt.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            cxt.registerReceiver(receiver, filter);
        }
    }
    /**
     * 取消广播接收者
     */
    public void unregister(Context cxt) {
        if (receiver != null && cxt != null) {
            cxt.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    static final class ConnectionActionReceiver extends BroadcastReceiver {

        final private DelayQueue<DownloadTask> queue;

        public ConnectionActionReceiver(DelayQueue<DownloadTask> queue) {
            this.queue = queue;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            DownloadTask msg = null;
            // Connectivity maps to step 9 (re-check the network and request), start to step 7 and
            // stop to step 8.
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    msg = RelationMessages.createMessage(9);
                    break;
                case "action_start_increment_relation":
                    msg = RelationMessages.createMessage(7);
                    break;
                case "action_stop_increment_relation":
                    msg = RelationMessages.createMessage(8);
                    break;
                default:
                    break;
            }
            // Actions without a case leave msg null, so nothing is queued.
            if (msg != null) {
                queue.add(msg);
            }
        }
    }
}
