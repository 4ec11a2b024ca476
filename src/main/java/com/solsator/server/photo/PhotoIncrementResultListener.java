/*
 * Handles one page of the incremental photo sync: it writes the page to the local photo store and
 * queues either increment_next, when the server says more pages follow, or increment_finish with
 * the page's newest modify time and whether any row changed. Failures queue increment_fail. The
 * controller installs it once the first full sync is done and uses the finish values to decide the
 * next start time and polling delay.
 */
package com.solsator.server.photo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncPhoto;
import com.solsator.sdk.model.SyncPhotoData;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.server.DownloadTask;

import java.util.ArrayList;
import java.util.concurrent.DelayQueue;

final class PhotoIncrementResultListener implements PhotoResultCallback {
    private final DelayQueue<DownloadTask> syncQueue;
    private final Context context;

    public PhotoIncrementResultListener(Context context, DelayQueue<DownloadTask> queue) {
        this.syncQueue = queue;
        this.context = context;
    }

    private boolean savePhotos(ArrayList<SyncPhoto> syncPhotoList) {
        ArrayList<Photo> deleteList = new ArrayList<>();
        ArrayList<SyncPhoto> insertList = new ArrayList<>();
        for (SyncPhoto syncPhoto : syncPhotoList) {
            // Entries without a cloud key are skipped entirely, neither inserted nor deleted.
            if (TextUtils.isEmpty(syncPhoto.cloudKey)) {
                continue;
            }
            if (syncPhoto.getStatus() == 1) {
                insertList.add(syncPhoto);
                continue;
            }
            deleteList.add(syncPhoto);
        }

        // Both store calls return row counts, and the page counts as having data when at least one
        // delete or insert took effect; e.g. 0 deleted plus 3 inserted gives true.
        int count = PhotoStore.deletePhotosBatch(context, deleteList) + PhotoStore.insertSyncPhotos(context, insertList);
        return count > 0;
    }

    @Override
    public long getStartDate() {
        // Incremental results never supply a start time; the controller only asks for one during
        // the initial sync.
        return 0;
    }

    public void handleFailure(BusinessResponse bizResponse, SyncPhotoData syncData, String details) {
        Log.e("PhotoResultListener", "onFailure, bizResponse=" + bizResponse.toString());
        syncQueue.add(PhotoTaskFactory.incrementFailMessage());
    }

    public void handleSuccess(BusinessResponse bizResponse, SyncPhotoData syncData, String details) {
        ArrayList<SyncPhoto> syncPhotoList = syncData.getList();
        boolean result = savePhotos(syncPhotoList);
        if (syncData.isIfNext()) {
            syncQueue.add(PhotoTaskFactory.incrementNextMessage());
        } else {
            syncQueue.add(PhotoTaskFactory.incrementFinishMessage(syncData.getMaxModifyTime(), result));
        }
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
