/*
 * Keeps the album-photo relation table in step with the server by paging requests of 1000 items,
 * driven by step numbers that arrive as queue tasks from the listeners and the broadcast receiver.
 * Until "relation_init" is stored it runs a full sync with InitialRelationListener; afterwards it
 * asks only for changes since modifyTime through IncrementalRelationListener. Time, offset and the
 * init flag live in SyncPreferences, so progress survives a restart of the task. syncInProgress
 * allows one request at a time and is cleared by every step that answers a request.
 */
package com.solsator.server.relation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.model.SyncAlbumRelationData;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.SyncPreferences;
import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;
import com.solsator.server.TaskHandler;

import java.util.HashMap;
import java.util.concurrent.DelayQueue;

public final class RelationSyncTask implements TaskHandler {

    private boolean needIncrement = false;//是否需要增量
    private boolean networkOk; //网络是否可用
    private boolean syncInProgress = false;//是否正在处理请求数据
    private boolean initFinished = false;
    private long modifyTime;//最近一次同步时间点
    private int offset;//多次请求时 开始点
    private Context context;//上下文
    private StorageApi relationApi;//接口
    private final DelayQueue<DownloadTask> queue;
    //广播监听
    private RelationReceiverRegistrar connectionReceiver;
    //请求回调
    private BaseApi.BusinessCallback<SyncAlbumRelationData> listener = null;

    public RelationSyncTask(Context context,DelayQueue<DownloadTask> queue) {
        this.context = context;
        this.queue = queue;
        networkOk = NetworkUtils.isNetworkConnected(context);
        relationApi = new StorageApi();
        connectionReceiver = new RelationReceiverRegistrar(context,queue);
        SharedPreferences pref = SyncPreferences.getPrefs(context);
        // The stored init flag picks the listener here and the API call in requestRelations, so
        // both switch together.
        initFinished = pref.getBoolean("relation_init", false);
        //是否 全量同步
        listener = initFinished ? new IncrementalRelationListener(context,this.queue)
                : new InitialRelationListener(context, this.queue);
        //增量同步 开始的时间和多次同步时 开始点
        modifyTime = pref.getLong("relation_time", 0L);
        offset = pref.getInt("relation_offset", 0);
    }

    @Override
    public void execute(HashMap<String, Object> payload) {
        // A task with no step, such as the delayed tick from scheduleSync, just tries a request.
        Object relation = payload.get("relation");
        if (relation == null){
            requestRelations();
            return;
        }
        switch ((Integer) relation){
            case 1:
                nextPage();
                break;
            case 2:
                onNetworkChanged();
                break;
            case 3:
                // Full sync done: the flag is persisted and the listener swapped before
                // restartSync stores the server time and resets the offset.
                SyncPreferences.putBoolean(context, "relation_init", true);
                initFinished = true;
                listener = new IncrementalRelationListener(context, queue);
                Log.e("RelationData", "AlbumRelation全量同步成功，" + toString());
                restartSync((Long) payload.get("modify_time"));
                break;
            case 4:
                onNetworkChanged();
                break;
            case 5:
                restartSync((Long) payload.get("modify_time"));
                break;
            case 6:
                // Persists the offset of the page just applied, then moves on by 1000.
                SyncPreferences.putInt(context, "relation_offset", offset);
                nextPage();
                break;
            case 7:
                needIncrement = true;
                requestRelations();
                break;
            case 8:
                // Stopping only clears the flag; a request already sent still completes, but later
                // scheduleSync calls do nothing.
                needIncrement = false;
                break;
            case 9:
                networkOk = NetworkUtils.isNetworkConnected(context);
                requestRelations();
                break;
            default:
                throw new IllegalArgumentException("step not find:" +  relation);
        }
    }

    private void restartSync(long date) {
        syncInProgress = false;
        modifyTime = date;
        offset = 0;
        saveProgress();
        // Queues a plain tick with a delay of 90 * 1000 = 90000, but only if increments are wanted
        // and the network is up.
        scheduleSync(90 * 1000);
    }

    private void requestRelations() {
        if (!networkOk)//网络不可用
            return;
        if (syncInProgress)//是否处于请求状态
            return;
        Log.e("RelationData", "AlbumRelation Sync, mDate=" + modifyTime + ", mOffset=" + offset
                + ", mNeedIncrement=" + needIncrement + ", mInitFinish=" + initFinished);
        // With a saved time, requests happen only while increments are wanted; a time of 0, the
        // default when none is stored, lets the request go ahead regardless.
        if (modifyTime == 0 || needIncrement) {
            syncInProgress = true;
            if (initFinished) {
                relationApi.getAlbumRelationSync(
                        modifyTime, offset, 1000, listener);
            } else {
                relationApi.getAlbumRelationList(
                        modifyTime, offset, 1000, listener);
            }
        }

    }

    private void scheduleSync(long delayed) {
        if (!needIncrement || !networkOk)
            return;
        DownloadTask msg = MessageFactory.createMessage("sync_relation");
        msg.setDelay(delayed);
        queue.add(msg);
    }

    private void nextPage() {
        syncInProgress = false;
        // Offsets step through 0, 1000, 2000, matching the page size of 1000 passed in
        // requestRelations.
        offset += 1000;
        requestRelations();
    }

    private void onNetworkChanged() {
        syncInProgress = false;
        networkOk = NetworkUtils.isNetworkConnected(context);
        if (needIncrement) {
            // Failures retry after 180 * 1000 = 180000 only in increment mode; otherwise the next
            // attempt waits for another task such as a connectivity or start broadcast.
            scheduleSync(180 * 1000);
        }
    }

    private void saveProgress() {
        SharedPreferences.Editor prefs = SyncPreferences.getPrefs(context).edit();
        prefs.putLong("relation_time", modifyTime);
        prefs.putInt("relation_offset", offset);
        // Time and offset are written together in one edit.
        prefs.apply();
    }

    @Override
    public void release() {
        if (connectionReceiver != null){
            connectionReceiver.unregister(context);
            connectionReceiver = null;
        }
    }

    @Override
    public String toString() {
        return "mNeedIncrement=" + needIncrement + ", mNetworkOk=" + networkOk + ", mIsHappen=" +
                syncInProgress + ", mDate=" + modifyTime + ", mOffset=" + offset;
    }
}
