/*
 * Keeps an in-memory map of upload or download transfers keyed by cloud key, plus a count of
 * transfers per status, and keeps both in step with database change notifications while started.
 * start loads the rows through reload. It then registers a ContentObserver whose onChange applies
 * add, update or remove notifications to the map and counts. It also hooks listeners on the
 * matching receiver singleton, which copy the current transfer's percent and speed onto the cached
 * object. Callers hear of changes through the Callback and ChangeListener set on the cache, and
 * while stopped most getters reload from the database on each call.
 */
package me.velvofen.cache;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.broadcast.ProgressReceiver;
import com.solsator.sdk.broadcast.TransferReceiver;
import com.solsator.sdk.broadcast.UploadProgressReceiver;
import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Transfer;
import com.solsator.sdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the upload or download transfer list together with its status counts.
 */
public class TransferCache {
    /**
     * True when the constructor was given type 0; it picks the content URI, the receiver singleton
     * and the push setting read in updateRetryState.
     */
    private boolean upload;
    private Context context;
    /**
     * Last network type read by refreshNetwork; isNetworkReady and updateRetryState use this
     * stored value rather than asking again.
     */
    private int networkType;
    private Uri contentUri;
    /**
     * Starts true so the first start call proceeds; while true, notifications and progress
     * callbacks are ignored and getters reload on each call.
     */
    private boolean stopped = true;
    /**
     * Passed to TransferDao.queryTransfers by reload; start sets it from its argument and stop
     * resets it to true, so reloads done while stopped use true.
     */
    private boolean loadAll = true;
    /**
     * Recomputed by updateRetryState on each reload or network refresh; hasPending treats false as
     * pending work on its own.
     */
    private boolean retryable;

    /**
     * Number of cached transfers per status, indexed by the status value, so every stored status
     * must be below Transfer.STATUS_SIZE. Stays null until the first reload.
     */
    private int[] statusCounts;
    /**
     * Cached transfers keyed by cloud key; null until the first reload allocates it, which is why
     * removeTransfers checks for null.
     */
    private HashMap<String, Transfer> transfersByKey = null;

    private DbObserver observer;
    private CloudUpdateListener progressListener;
    private CloudStatusListener stateListener;

    private boolean observeChanges = false;
    /**
     * The cached object last matched to the receiver's current transfer, kept so it can be cleared
     * once the receiver reports none.
     */
    private Transfer currentTransfer;

    private Callback statusListener;
    private ChangeListener changeListener;

    /**
     * Orders transfers by ascending date, so getTransferList puts the oldest first; equal dates
     * compare as 0.
     */
    private static final Comparator<Transfer> dateComparator = new Comparator<Transfer>() {
        public int compareDate(Transfer transfer, Transfer transfer1) {
            return transfer.date > transfer1.date ? 1 : (transfer.date == transfer1.date ? 0 : -1);
        }

        @Override
        public int compare(Transfer lhs, Transfer rhs) {
            return compareDate(lhs, rhs);
        }
    };

    /**
     * Progress ticks refresh the percent and speed of the current transfer, then fire the status
     * Callback; ignored while stopped.
     */
    private class CloudUpdateListener implements TransferReceiver.ProgressListener {

        @Override
        public void onProgressChanged() {
            if (!stopped) {
                syncCurrentTransfer();
                notifyStatus();
            }
        }
    }

    /**
     * Created and registered only when observeChanges is true; a state change re-syncs the current
     * transfer and fires the ChangeListener rather than the status Callback.
     */
    private class CloudStatusListener implements TransferReceiver.StateListener {

        @Override
        public void onStateChanged() {
            if (!stopped) {
                syncCurrentTransfer();
                notifyChangeListener();
            }
        }
    }

    /**
     * onChange is dispatched on the main-looper Handler given by the constructor, so map and count
     * changes made here happen on the main thread.
     */
    private class DbObserver extends ContentObserver {
        public DbObserver(Handler handler) {
            super(handler);
        }

        /**
         * Fetches the rows named by the notification's row id and caches those that are neither
         * already present nor finished, adding one to their status count. Returns whether anything
         * was added, so duplicates or finished rows alone trigger no notifyStatus.
         */
        private boolean addTransfers(String rowId) {
            if (TextUtils.isEmpty(rowId)) return false;
            boolean changed = false;
            List<Transfer> keyList = TransferDao.findByRowIds(context,
                    contentUri, rowId);

            for (Transfer transfer : keyList) {
                Transfer inCache = transfersByKey.get(transfer.cloudKey);
                if (inCache != null || transfer.status == Transfer.STATUS_FINISH)
                    continue;

                statusCounts[transfer.status]++;
                transfersByKey.put(transfer.cloudKey, transfer);
                changed = true;
            }
            return changed;
        }

        /**
         * For each cached key in the result, moves one count from the old status to the new one. A
         * row that became error or finished is dropped from the map with only its old count
         * removed, and keys not in the cache are skipped. Example: a cached transfer going from
         * pause to loading lowers the pause count by one and raises the loading count by one.
         */
        private boolean updateTransfers(String whereValue) {
            if (TextUtils.isEmpty(whereValue)) return false;

            // A one-character value reloads the whole list.
            if (whereValue.length() == 1) {
                reload();
                return true;
            }

            boolean changed = false;
            List<Transfer> keyList = TransferDao.findByCloudKeys(context,
                    contentUri, whereValue);

            for (Transfer update : keyList) {
                Transfer transfer = transfersByKey.get(update.cloudKey);
                if (transfer == null) {
                    continue;
                }
                statusCounts[transfer.status]--;
                if (update.status == Transfer.STATUS_ERROR || update.status == Transfer.STATUS_FINISH) {
                    transfersByKey.remove(update.cloudKey);
                } else {
                    statusCounts[update.status]++;
                    transfer.status = update.status;
                }
                changed = true;
            }
            return changed;
        }

        /**
         * Drops the listed keys from the map and their status counts. The value is a
         * comma-separated list of quoted keys, and a one-character value goes to handleCodeChange
         * instead.
         */
        private boolean removeTransfers(String whereValue) {
            if (TextUtils.isEmpty(whereValue) || transfersByKey == null) {
                return false;
            }

            // A one-character value is a status code.
            if (whereValue.length() == 1) {
                return handleCodeChange(Integer.parseInt(whereValue));
            }

            String[] keyList = whereValue.split(",");
            for (String value : keyList) {
                // Strip the surrounding quotes.
                String key = value.substring(1, value.length() - 1);
                Transfer transfer = transfersByKey.get(key);
                if (transfer != null) {
                    statusCounts[transfer.status]--;
                    transfersByKey.remove(key);
                }
            }

            // Reports a change whenever the list was non-empty, even if none of its keys were
            // cached.
            return keyList.length > 0;
        }

        /**
         * Any code other than finish reloads the whole list; a finish code leaves the cache as it
         * is yet still returns true, so notifyStatus fires.
         */
        private boolean handleCodeChange(int code) {
            if (code != Transfer.STATUS_FINISH) {
                reload();
            }
            return true;
        }


        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Notifications that arrive after stop are dropped; the next start reloads everything
            // anyway.
            if (stopped) return;
            // The operation comes from the db_operation query parameter; URIs without it are
            // ignored.
            String operation = uri.getQueryParameter("db_operation");
            if (TextUtils.isEmpty(operation)) {
                return;
            }

            boolean changed;
            switch (operation) {
                case "1":
                    changed = addTransfers(BroadcastHelper.getRowId(uri));
                    break;
                case "2":
                    changed = updateTransfers(
                            BroadcastHelper.getWhereValue(uri));
                    break;
                case "3":
                    changed = removeTransfers(BroadcastHelper.getWhereValue(uri));
                    break;
                // Any operation value other than these three throws, so senders must stick to
                // them.
                default:
                    throw new IllegalArgumentException(
                            "TransferCache, error type, please check uri =" + uri);
            }
            // Only add, update or remove paths that actually changed the cache notify the status
            // Callback.
            if (changed) {
                notifyStatus();
            }
        }
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setStatusListener(Callback mStatusListener) {
        this.statusListener = mStatusListener;
    }

    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Builds the observer on the main looper and the listeners up front; nothing is loaded or
     * registered until start.
     */
    public TransferCache(Context context, int type, boolean observeChanges) {
        this.context = context;
        observer = new DbObserver(new Handler(context.getMainLooper()));
        // Type 0 is the upload list.
        this.upload = type == 0;
        this.contentUri = upload ? TransferDao.transferUri
                : TransferDao.syncUri;
        this.observeChanges = observeChanges;
        progressListener = new CloudUpdateListener();
        if (this.observeChanges) {
            stateListener = new CloudStatusListener();
        }
    }

    /**
     * The state defaults to 33 and is read from the push settings only on a mobile network with a
     * non-empty cache; 32 or 33 makes the cache retryable. Example: on a non-mobile network, or
     * with an empty map, retryable is always true.
     */
    private void updateRetryState() {
        boolean mobile = NetworkUtils.isMobileType(networkType);
        int state = 33;
        if (mobile && transfersByKey.size() > 0) {
            state = upload ? PushSettings.getUploadPushState(context)
                    : PushSettings.getDownloadPushState(context);
        }

        retryable = (state == 32) ||
                (state == 33);

    }

    /**
     * Allocates the map and counts on first use, then clears and refills both from the database so
     * the counts match the map contents. Ends by refreshing the network state and syncing the
     * current transfer.
     */
    private void reload() {
        if (transfersByKey == null) {
            transfersByKey = new HashMap<>();
            statusCounts = new int[Transfer.STATUS_SIZE];
        }
        transfersByKey.clear();
        for (int i = 0; i < statusCounts.length; ++i) {
            statusCounts[i] = 0;
        }

        List<Transfer> tempList = TransferDao.queryTransfers(context,
                contentUri, loadAll);
        for (Transfer item : tempList) {
            statusCounts[item.status]++;
            transfersByKey.put(item.cloudKey, item);
        }
        // Must follow the refill because updateRetryState reads the map size.
        refreshNetwork();
        syncCurrentTransfer();
    }

    private void refreshNetwork() {
        networkType = NetworkUtils.getNetworkType(context);
        updateRetryState();
    }

    private int getCloudState() {
        return upload ? UploadProgressReceiver.getInstance().getState()
                : ProgressReceiver.getInstance().getState();
    }

    /**
     * Copies percent and speed from the receiver's current transfer onto the cached object with
     * the same cloud key, so list items show live progress. When the receiver has none, the last
     * matched object is cleared. Does nothing while stopped.
     */
    private void syncCurrentTransfer() {
        if (stopped) return;
        Transfer progress = upload ?
                UploadProgressReceiver.getInstance().getCurrentTransfer() :
                ProgressReceiver.getInstance().getCurrentTransfer();

        if (progress != null) {
            Transfer transfer = transfersByKey.get(progress.getCloudKey());
            if (transfer != null) {
                currentTransfer = transfer;
                transfer.setPercent(progress.getPercent());
                transfer.setSpeed(progress.getSpeed());
            }
        } else if (currentTransfer != null) {
            currentTransfer.clear();
        }
    }

    private void notifyStatus() {
        if (statusListener != null) {
            statusListener.call();
        }
    }

    private void notifyChangeListener() {
        if (changeListener != null) {
            changeListener.onTransfersChanged();
        }
    }

    /**
     * Ignored if already started. Loads the list, then registers the database observer and
     * receiver listeners matching the upload flag.
     */
    public void start(boolean willLoadAll) {
        if (!stopped) {
            return;
        }
        // Cleared before reload because syncCurrentTransfer inside reload returns early while
        // stopped.
        stopped = false;
        loadAll = willLoadAll;
        reload();
        if (upload) {
            ContentObservers.registerUpLoadFileObserver(context, observer);
            UploadProgressReceiver.getInstance().addProgressListener(progressListener);
            if (observeChanges) {
                UploadProgressReceiver.getInstance().addStateListener(stateListener);
            }
        } else {
            ContentObservers.registerDownloadFileObserver(context, observer);
            ProgressReceiver.getInstance().addProgressListener(progressListener);
            if (observeChanges) {
                ProgressReceiver.getInstance().addStateListener(stateListener);
            }
        }
    }

    public boolean isUpload() {
        return upload;
    }

    public boolean isRetryable() {
        return retryable;
    }

    /**
     * Undoes the registrations start made for the same upload flag; afterwards getters reload on
     * each call.
     */
    public void stop() {
        if (stopped) return;
        stopped = true;
        loadAll = true;
        ContentObservers.unregisterObserver(context, observer);

        if (upload) {
            if (observeChanges) {
                UploadProgressReceiver.getInstance().removeStateListener(stateListener);
            }
            UploadProgressReceiver.getInstance().removeProgressListener(progressListener);
        } else {
            if (observeChanges) {
                ProgressReceiver.getInstance()
                        .removeStateListener(stateListener);
            }
            ProgressReceiver.getInstance().removeProgressListener(progressListener);
        }
    }

    /**
     * Uses the network type stored by the last refreshNetwork, not a fresh read.
     */
    public boolean isNetworkReady() {
        return upload ? NetworkUtils.isNetworkTypeUsable(context,
                networkType) : NetworkUtils.isWifiOrMobile(networkType);
    }

    public int getCount() {
        if (stopped) reload();
        return transfersByKey != null ? transfersByKey.size() : 0;
    }

    /**
     * Loading, filter, fail and no-network transfers all count as running.
     */
    public boolean hasRunning() {
        if (stopped) reload();
        return statusCounts[Transfer.STATUS_LOADING]
                + statusCounts[Transfer.STATUS_FILTER]
                + statusCounts[Transfer.STATUS_FAIL]
                + statusCounts[Transfer.STATUS_NO_NETOWK] > 0;
    }

    /**
     * Reads the counts as they stand, without reloading. Not being retryable counts as pending by
     * itself; otherwise paused, filter-paused, failed or no-network transfers make it true.
     */
    public boolean hasPending() {
        return !retryable ||
                statusCounts[Transfer.STATUS_PAUSE]
                + statusCounts[Transfer.STATUS_FILTER_PAUSE]
                + statusCounts[Transfer.STATUS_FAIL]
                + statusCounts[Transfer.STATUS_NO_NETOWK] > 0;
    }

    /**
     * Builds a new list each call, so callers can reorder or change it without touching the cached
     * map.
     */
    public ArrayList<Transfer> getTransferList() {
        if (stopped) reload();
        ArrayList<Transfer> tList = new ArrayList<>();
        for (Map.Entry<String, Transfer> entry : transfersByKey.entrySet()) {
            tList.add(entry.getValue());
        }
        Collections.sort(tList, dateComparator);
        return tList;
    }

    // Maps the cloud state code to the display state code.
    public int getDisplayState() {
        if (stopped) reload();
        int cloudState = getCloudState();
        if (cloudState == 16) {
            return 0;
        }
        if (cloudState == 32) {
            return 4;
        }
        // State 48 gives 1 when any transfer is cached, else 3.
        if (cloudState == 48) {

            return transfersByKey.size() > 0 ?
                    1 :
                    3;
        }
        // State 64 refreshes the network first so isNetworkReady sees the current type. Example:
        // network not usable with one loading transfer gives 2; with no loading or filter
        // transfers it gives 1; any state not listed gives 3.
        if (cloudState == 64) {
            refreshNetwork();
            int unfinished = statusCounts[Transfer.STATUS_LOADING]
                    + statusCounts[Transfer.STATUS_FILTER];

            if (!isNetworkReady()) {
                return unfinished > 0 ?
                        2 :
                        1;
            }
            return 1;
        }
        return 3;
    }

    /**
     * Fired by CloudStatusListener, so only caches built with observeChanges true ever call it.
     */
    public interface ChangeListener {
        void onTransfersChanged();
    }
}
