/*
 * Handles one page of the initial full photo listing: it inserts every returned entry, then queues
 * init_next or init_finish, or init_fail on error. It also captures the start time for the later
 * incremental sync, which PhotoSyncController reads through getStartDate after the first page.
 */
package com.solsator.server.photo;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncPhoto;
import com.solsator.sdk.model.SyncPhotoData;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.server.DownloadTask;

import java.util.ArrayList;
import java.util.concurrent.DelayQueue;

final class PhotoInitResultListener implements PhotoResultCallback {
    private long date = 0;
    private final DelayQueue<DownloadTask> syncQueue;
    private final Context context;

    public PhotoInitResultListener(Context context, DelayQueue<DownloadTask> queue, long date) {
        this.syncQueue = queue;
        this.context = context;
        this.date = date;
    }

    @Override
    public long getStartDate() {
        return date;
    }

    public void handleFailure(BusinessResponse bizResponse, SyncPhotoData syncData, String details) {
        Log.e("InitResultListener", "onFailure, bizResponse=" + bizResponse.toString());
        syncQueue.add(PhotoTaskFactory.initFailMessage());
    }

    public void handleSuccess(BusinessResponse bizResponse, SyncPhotoData syncData, String details) {
        ArrayList<SyncPhoto> syncPhotoList = syncData.getList();

        //save sync list
        PhotoStore.insertSyncPhotos(context, syncPhotoList);

        // A zero date means no stored time yet, so the first page's newest modify time is kept;
        // later pages leave it unchanged.
        if (date == 0) {
            date = syncData.getMaxModifyTime();
        }

        // A full page of 1000, the page size the controller requests, also counts as more to come
        // even without the server's next flag; e.g. 1000 entries means next, while 999 with the
        // flag off means finish.
        boolean hasNext = syncData.isIfNext() || (syncPhotoList != null && syncPhotoList.size() >= 1000);
        syncQueue.add(hasNext ? PhotoTaskFactory.initNextMessage() : PhotoTaskFactory.initFinishMessage());
    }

    @Override
    public void onFailure(BusinessResponse response, Object syncData, String details) {
        handleFailure(response, (SyncPhotoData) syncData, details);
    }

    @Override
    public void onSuccess(BusinessResponse response, Object syncData, String syncMeta) {
        handleSuccess(response, (SyncPhotoData) syncData, syncMeta);
    }
}
