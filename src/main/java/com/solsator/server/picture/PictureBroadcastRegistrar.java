/*
 * Registers one broadcast receiver that turns connectivity changes and four custom picture actions
 * into "sync_picture" tasks on the shared delay queue, where PictureSyncTask consumes them.
 * Registration happens in the constructor, so the receiver is live as soon as the object exists.
 * It stays registered until unregister is called with a context.
 */
package com.solsator.server.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

import java.util.concurrent.DelayQueue;

final class PictureBroadcastRegistrar {

    private ActionReceiver receiver;

    /**
     * 注册广播接收者
     */
    public PictureBroadcastRegistrar(Context cxt,DelayQueue<DownloadTask> queue){
        receiver = new ActionReceiver(queue);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("sdcard_network");
        filter.addAction("action_start_download_picture");
        filter.addAction("action_stop_download_picture");
        filter.addAction("action_clear_download_picture");
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so other apps cannot
        // deliver the custom actions to it; older releases take no such flag.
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
        // Unregisters at most once: the reference is nulled afterwards, so a second call, or a
        // null context, does nothing.
        if (receiver != null && cxt != null) {
            cxt.unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * Each recognised action becomes one queued task; actions with no matching case are ignored.
     */
    static final class ActionReceiver extends BroadcastReceiver {
        private DelayQueue<DownloadTask> queue;

        private ActionReceiver(DelayQueue<DownloadTask> queue) {
            this.queue = queue;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    queue.add(PictureMessages.createMessage("network"));
                    break;
                case "sdcard_network":
                    queue.add(PictureMessages.createMessage("sdcard_network"));
                    break;
                case "action_start_download_picture":
                    queue.add(PictureMessages.createMessage("start"));
                    break;
                case "action_stop_download_picture":
                    queue.add(PictureMessages.createMessage("stop"));
                    break;
                // The clear action does not go through PictureMessages; it queues a stop task for
                // sync_picture instead of a step.
                case "action_clear_download_picture":
                    Log.e("UIPicture","移除大小图下载服务");
                    queue.add(MessageFactory.createStopMessage("sync_picture"));
                    break;
            }
        }
    }
}
