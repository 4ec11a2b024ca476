/*
 * Handles each page of the incremental relation sync: on success it applies the page to the local
 * relation store and queues the next step, on failure it queues step 4. The context is held
 * weakly; if it has been collected, a successful page is dropped without queuing anything, so the
 * sync chain stops there. Results are cast to SyncAlbumRelationData before handling.
 */
package com.solsator.server.relation;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncAlbumRelation;
import com.solsator.sdk.model.SyncAlbumRelationData;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.model.AlbumRelation;
import com.solsator.server.DownloadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.DelayQueue;

final class IncrementalRelationListener implements BaseApi.BusinessCallback {

    private final WeakReference<Context> contextRef;
    private final DelayQueue<DownloadTask> queue;

    public IncrementalRelationListener(Context context,DelayQueue<DownloadTask> queue) {
        this.contextRef = new WeakReference<>(context);
        this.queue = queue;
    }

    @Override
    public void onFailure(BusinessResponse bizResponse,
                          Object resultBean, String errMsg) {
        handleFailure(bizResponse,(SyncAlbumRelationData) resultBean,errMsg);
    }

    public void handleFailure(BusinessResponse bizResponse,
                          SyncAlbumRelationData resultBean, String errMsg) {
        Log.e("RelationResultListener", "onFailure, " + "bizResponse="
                + bizResponse.toString());
        // Step 4 makes RelationSyncTask clear its in-progress flag and, if increments are wanted,
        // retry after a delay.
        queue.add(RelationMessages.createMessage(4));
    }

    @Override
    public void onSuccess(BusinessResponse bizResponse,
                          Object resultBean, String requestId) {
        handleSuccess(bizResponse,(SyncAlbumRelationData) resultBean,requestId);
    }

    public void handleSuccess(BusinessResponse bizResponse,
                          SyncAlbumRelationData resultBean, String requestId){
        Context cxt = contextRef.get();
        if (cxt == null) {
            return;
        }
        // Status 1 marks a relation added on the server; every other status is treated as a
        // deletion.
        ArrayList<SyncAlbumRelation> list = resultBean.getLists();
        ArrayList<AlbumRelation> remoteDelete = new ArrayList<>();
        ArrayList<AlbumRelation> remoteAdd = new ArrayList<>();
        for (SyncAlbumRelation relation : list) {
            if (relation.getStatus() == 1) {
                remoteAdd.add(relation);
            } else {
                remoteDelete.add(relation);
            }
        }
        AlbumPhotoRelationDao.deleteRelations(cxt, remoteDelete);
        AlbumPhotoRelationDao.insertRelations(cxt, remoteAdd);
        // Step 6 saves the offset and requests the next page; step 5 carries the server's time so
        // the task restarts from it.
        if (resultBean.isIfNext()) {
            queue.add(RelationMessages.createMessage(6));
        } else {
            //完成
            queue.add(RelationMessages.createMessageWithTime(
                    5,resultBean.getTime()));
        }
    }
}
