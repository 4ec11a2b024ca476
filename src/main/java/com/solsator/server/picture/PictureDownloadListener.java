/*
 * Download callback for photo fetches: whatever the outcome, it queues a "next" step so
 * PictureSyncTask clears its pending request and advances.
 */
package com.solsator.server.picture;

import android.util.Log;

import com.facebook.binaryresource.FileBinaryResource;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.server.DownloadTask;

import java.util.concurrent.DelayQueue;

/**
 * 下载照片监听
 */
final class PictureDownloadListener extends ImageCacheHelper.ResultCallback<FileBinaryResource> {
    /** 记录大小图失败条目 */
    private static int failureCount = 0;
    private DelayQueue<DownloadTask> queue;

    public PictureDownloadListener(DelayQueue<DownloadTask> queue) {
        this.queue = queue;
    }

    @Override
    protected void onResult(FileBinaryResource result) {
        // A null result counts as a failure; the counter is static, so it accumulates across all
        // listeners.
        if (result == null) {
            failureCount++;
            Log.e("LoadResult", "下载大小图失败:" + failureCount);
        }
        queue.add(PictureMessages.createMessage("next"));
    }
}
