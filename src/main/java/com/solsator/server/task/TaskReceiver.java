/*
 * Turns broadcast actions into task step messages on the shared queue. Filter start posts 4 and
 * stop posts 1, a connectivity change posts 9 and the sdcard network action posts 10. A priority
 * photo posts 2 with its cloudKey, and the three retry actions post 6, 7 and 8. An empty or
 * unmatched action posts nothing.
 */
package com.solsator.server.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

final class TaskReceiver extends BroadcastReceiver {

    private final DelayQueue<DownloadTask> queue;

    public TaskReceiver(DelayQueue<DownloadTask> queue) {
        this.queue = queue;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "action_filter_start":
                queue.add(TaskMessages.createStepMessage(4));
                break;
            case "action_filter_stop":
                queue.add(TaskMessages.createStepMessage(1));
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                queue.add(TaskMessages.createStepMessage(9));
                break;
            case "action_priority_filter_photo":
                // The extra is passed on as read and is not checked.
                String cloudKey = intent.getStringExtra("key_cloudKey");
                queue.add(TaskMessages.createCloudKeyMessage(cloudKey));
                break;
            case "action_normal_task_retry":
                queue.add(TaskMessages.createStepMessage(7));
                break;
            case "action_filter_task_retry":
                queue.add(TaskMessages.createStepMessage(8));
                break;
            case "action_task_retry":
                queue.add(TaskMessages.createStepMessage(6));
                break;
            case "sdcard_network":
                queue.add(TaskMessages.createStepMessage(10));
                break;
        }
    }
}
