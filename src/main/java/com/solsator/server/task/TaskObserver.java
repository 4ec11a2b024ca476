/*
 * Posts a "task" message with no step to the shared delay queue on every change to the observed
 * task content, which runs both task lanes.
 */
package com.solsator.server.task;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

import java.util.concurrent.DelayQueue;

final class TaskObserver extends ContentObserver {

    private DelayQueue<DownloadTask> queue;

    public TaskObserver(Handler handler, DelayQueue<DownloadTask> queue) {
        super(handler);
        this.queue = queue;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        queue.add(MessageFactory.create(TaskMessages.FACTORY_TAG));
    }

}
