/*
 * Static helpers over the sync shared preferences. One group keeps the finished and total download
 * counts shown in the progress notification. Another keeps the push and finish timestamps that
 * decide when a mobile-data prompt is due.
 */
package com.solsator.server.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.util.SyncPreferences;
import com.solsator.server.notification.DownloadNotifier;
import com.solsator.server.notification.TransferNotification;

final class DownloadPrefs {

    public static long getUploadAllowTime(Context context) {
        SharedPreferences sharedPreferences = SyncPreferences.getPrefs(context);
        return sharedPreferences.getLong("upload_allow_time", 0L);
    }

    public static void setUploadAllowTime(Context context, long value) {
        SyncPreferences.putLong(context, "upload_allow_time", value);
    }

    /**
     * Both counters are reset in a single apply, and the progress notification is cancelled.
     */
    public static void clearDownloadStats(Context context) {
        SharedPreferences.Editor editor = SyncPreferences.getPrefs(context).edit();
        editor.putInt("download_all_size", 0);
        editor.putInt("download_finish_size", 0);
        editor.apply();

        TransferNotification.cancelNotification(context);
    }

    public static int getDownloadAllSize(Context context) {
        return SyncPreferences.getPrefs(context).getInt("download_all_size", 0);
    }

    /**
     * The total is finished plus queued. For example, 3 finished and 7 queued give 10. It is
     * stored and shown only when it changed and both counts are positive, so with nothing finished
     * the stored total stays as it was.
     */
    public static void syncDownloadAllSize(Context context) {
        int finishSize = getDownloadFinishSize(context);
        int pendingSize = TransferDao.countQueued(context);
        int allSize = finishSize + pendingSize;

        boolean needSync = allSize != getDownloadAllSize(context);

        if (needSync && allSize > 0 && finishSize > 0) {
            TransferNotification.showProgress(context, finishSize, allSize);
            SyncPreferences.putInt(context, "download_all_size", allSize);
        }
    }

    public static int getDownloadFinishSize(Context context) {
        return SyncPreferences.getPrefs(context).getInt("download_finish_size", 0);
    }

    /**
     * The notification shows the new count before it is stored. It is skipped while no total is
     * known.
     */
    public static void incrementFinishSize(Context context) {
        int size = getDownloadFinishSize(context) + 1;
        int allSize = getDownloadAllSize(context);
        if (size > 0 && allSize > 0) {
            TransferNotification.showProgress(context, size, allSize);
        }

        SyncPreferences.putInt(context, "download_finish_size", size);
    }

    /**
     * Seeds the push time on first use, so the first push day check does not count it as due.
     */
    public static void initPushTimeIfAbsent(Context context) {
        long time = getPushTime(context);
        if (time == 0) {
            recordPushTime(context);
        }
    }

    /**
     * Not due on the first call, which records now, and not due when the last push came after the
     * last finish. Otherwise it is due once the push day is no longer today by
     * DownloadNotifier.isSameDay.
     */
    public static boolean isDownloadPushDue(Context context) {
        SharedPreferences sharedPreferences = SyncPreferences.getPrefs(context);
        long pushTime = sharedPreferences.getLong("download_push_time", 0L);
        if (pushTime == 0) {
            recordPushTime(context);
            return false;
        }
        long finishTime = sharedPreferences.getLong("download_finish_time", 0L);
        if (finishTime != 0 && pushTime > finishTime) {
            return false;
        }

        boolean isSameDay = DownloadNotifier.isSameDay(pushTime);
        return !isSameDay;
    }

    public static void recordPushTime(Context context) {
        SyncPreferences.putLong(context, "download_push_time", System.currentTimeMillis());
    }

    public static long getPushTime(Context context) {
        return SyncPreferences.getPrefs(context).getLong("download_push_time", 0L);
    }

    public static void recordFinishTime(Context context) {
        SyncPreferences.putLong(context, "download_finish_time", System.currentTimeMillis());
    }

}
