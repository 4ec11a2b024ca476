/*
 * Handles each page of the first, full relation sync: a successful page is inserted as returned
 * and either the next page (step 1) or completion (step 3, with the server time) is queued.
 * Failures queue step 2, which lets RelationSyncTask reset its in-progress flag. As with the
 * incremental listener, a collected context drops the page and queues nothing.
 */
package com.solsator.server.relation;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncAlbumRelation;
import com.solsator.sdk.model.SyncAlbumRelationData;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.server.DownloadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.DelayQueue;

public class InitialRelationListener implements BaseApi.BusinessCallback {

    /**
     * Held weakly so pending requests do not keep the context alive.
     */
    private final WeakReference<Context> contextRef;
    private final DelayQueue<DownloadTask> queue;

    public InitialRelationListener(Context context,DelayQueue<DownloadTask> queue){
        this.contextRef = new WeakReference<>(context);
        this.queue = queue;
    }

    @Override
    public void onFailure(BusinessResponse bizResponse, Object resultBean, String errMsg) {
        handleFailure(bizResponse,(SyncAlbumRelationData) resultBean,errMsg);
    }

    public void handleFailure(BusinessResponse bizResponse, SyncAlbumRelationData resultBean, String errMsg) {
        Log.e("InitListener", "onFailure, bizResponse=" + bizResponse.toString());
        queue.add(RelationMessages.createMessage(2));
    }

    @Override
    public void onSuccess(BusinessResponse response,
                          Object resultBean, String requestId) {
        handleSuccess(response,(SyncAlbumRelationData) resultBean,requestId);
    }

    public void handleSuccess(BusinessResponse response,
                          SyncAlbumRelationData resultBean, String requestId) {
        Context cxt = contextRef.get();
        if (cxt == null) {
            return;
        }

        ArrayList<SyncAlbumRelation> list = resultBean.getLists();
        // Unlike the incremental path, no status split is done here; every returned relation goes
        // to insertSyncRelations.
        AlbumPhotoRelationDao.insertSyncRelations(cxt, list);
        boolean hasMore = true;
        // hasMore is true when more pages remain: either the server reports a next page or it
        // returned a full page. For example, 1000 items with no next-page flag still request
        // another page. 999 items end the sync.
        if (!resultBean.isIfNext()
                && (list == null || list.size() < 1000)) {
            hasMore = false;
        }

        if (hasMore) {
            // Step 1 advances the offset by 1000 and requests again; step 3 switches
            // RelationSyncTask to incremental mode.
            queue.add(RelationMessages.createMessage(1));
        } else {
            //完成
            queue.add(RelationMessages.createMessageWithTime(
                    3,resultBean.getTime()));
        }
    }
}
