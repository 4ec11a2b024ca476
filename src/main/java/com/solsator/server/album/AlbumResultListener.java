/*
 * Receives the result of one album sync request and reports the outcome back through the queue as
 * a sync_fail, sync_finish or sync_next task. On success it writes the returned list to the local
 * album store before queueing the next step, so the controller only continues once the data is
 * written. The context is held weakly, so a response that arrives after the context is gone writes
 * nothing and queues nothing.
 */
package com.solsator.server.album;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncAlbum;
import com.solsator.sdk.model.SyncAlbumData;
import com.solsator.sdk.provider.dao.AlbumDao;
import com.solsator.sdk.provider.model.Album;
import com.solsator.server.DownloadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.DelayQueue;

final class AlbumResultListener implements BaseApi.BusinessCallback {
    private final WeakReference<Context> contextRef;
    private final DelayQueue<DownloadTask> syncQueue;

    public AlbumResultListener(Context context, DelayQueue<DownloadTask> queue) {
        this.contextRef = new WeakReference<>(context);
        this.syncQueue = queue;
    }

    public void handleFailure(BusinessResponse bizResponse, SyncAlbumData syncData, String details) {
        Log.e("AlbumResultListener", "onFailure, bizResponse=" + bizResponse.toString());
        syncQueue.add(AlbumTaskFactory.syncFailMessage());
    }

    public void handleSuccess(BusinessResponse bizResponse, SyncAlbumData syncData, String syncMeta) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ArrayList<SyncAlbum> syncAlbums = syncData.getLists();
        // A null or empty list is treated as the end of the sync and queues sync_finish instead of
        // another request.
        if (syncAlbums == null || syncAlbums.size() == 0) {
            syncQueue.add(AlbumTaskFactory.syncFinishMessage());
            return;
        }

        ArrayList<Album> deleteList = new ArrayList<>();
        ArrayList<Album> insertList = new ArrayList<>();
        for (SyncAlbum syncAlbum : syncAlbums) {
            // Status 1 marks an album to keep or add; every other status value puts it on the
            // delete list.
            if (syncAlbum.getStatus() == 1) {
                insertList.add(syncAlbum);
                continue;
            }
            deleteList.add(syncAlbum);
        }

        AlbumDao.deleteAlbums(context, deleteList);
        AlbumDao.insertAlbums(context, insertList);

        // The server-supplied time becomes the controller's new start point, which it persists
        // before asking again.
        syncQueue.add(AlbumTaskFactory.syncNextMessage(syncData.getTime()));
    }

    @Override
    public void onFailure(BusinessResponse response, Object syncData, String details) {
        handleFailure(response, (SyncAlbumData) syncData, details);
    }

    @Override
    public void onSuccess(BusinessResponse response, Object syncData, String syncMeta) {
        handleSuccess(response, (SyncAlbumData) syncData, syncMeta);
    }

}
