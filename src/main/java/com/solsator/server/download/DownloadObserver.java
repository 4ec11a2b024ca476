/*
 * Posts a "download" message with no step to the shared delay queue whenever the observed content
 * changes, on the thread of the Handler passed in.
 */
package com.solsator.server.download;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solsator.server.MessageFactory;

import java.util.concurrent.DelayQueue;

final class DownloadObserver extends ContentObserver {

    private final DelayQueue<com.solsator.server.DownloadTask> queue;

    public DownloadObserver(Handler handler, DelayQueue<com.solsator.server.DownloadTask> queue) {
        super(handler);
        this.queue = queue;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        queue.add(MessageFactory.create("download"));
    }

}
