/*
 * Runs one of two local reminder checks on the IntentService worker thread, chosen by the "type"
 * extra: 0 checks storage, 2 checks for photos not yet backed up, and other values do nothing.
 * Each check returns early unless all its conditions hold. When they do, it posts a notification
 * and records the time in preferences, which limits how often that reminder repeats.
 */
package me.velvofen.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;

import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.MediaStoreUtils;
import com.solsator.sdk.util.NotificationUtils;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.StorageUtil;

import java.util.Calendar;

import me.velvofen.R;
import me.velvofen.album.TabsActivity;

/**
 * 处理客户端拉起的消息推送
 */
public class ClientPushService extends IntentService {

    public ClientPushService() {
        // The name labels the IntentService worker thread.
        super("ClientPushService");
    }

    /**
     * Notifies only when at least 500 MB is in use, at most 500 MB is free, and no storage push
     * happened within a week. For example, 2 GB used, 300 MB free and a last push eight days ago
     * passes all three checks, while 600 MB free stops at the second. The limit is computed in int
     * arithmetic and fits as 524,288,000 bytes.
     */
    private void notifyLowStorage() {
        long usedSpace = StorageUtil.getTotalUsedSpace();
        //暂规定用量大于500MB才会推送
        if (usedSpace < 500 * 1024 * 1024)
            return;

        long free = StorageUtil.getTotalUsableSpace();
        if (free > 500 * 1024 * 1024)
            return;

        //每周推送一次即可
        long last = PreferenceUtil.getLong("last_push_storage_time");
        if (System.currentTimeMillis() - last < DateUtils.WEEK_IN_MILLIS)
            return;

        Intent intent = new Intent("me.velvofen.notify.tabs");
        NotificationUtils.showNotification(12036, getApplicationContext(),
                getString(R.string.push_title_storage_not_enough, 500L),
                getString(R.string.push_content_storage_not_enough), intent);
        // Recording the time after showing keeps the next storage reminder at least a week away.
        PreferenceUtil.putLong("last_push_storage_time", System.currentTimeMillis());
    }

    /**
     * Skips when auto upload is on, when the app was opened today, or when this reminder ran
     * within the last 24 hours. The last check is a rolling 24 hours, not a calendar day.
     */
    private void notifyBackupReminder() {
        //开启自动备份就不推荐手动备份
        boolean isAutoUploadEnabled = PushSettings.isAutoUploadEnabled(this);
        if (isAutoUploadEnabled) {
            return;
        }

        //当天打开过app就不推送
        long lastAppOpen = PreferenceStore.getLong("last_start_up_time", 0L);
        if (DateUtils.isToday(lastAppOpen)) {
            return;
        }

        //每天最多推送一次
        long last = PreferenceUtil.getLong("last_push_back_time");
        if (System.currentTimeMillis() - last < DateUtils.DAY_IN_MILLIS)
            return;

        //查询从当天零点起录入的照片数
        Calendar calendar = Calendar.getInstance();
        // Truncates the current time to local midnight, so the query covers images added since the
        // start of today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long lastDay = calendar.getTimeInMillis();
        Cursor cursor = MediaStoreUtils.queryImagesAfter(getApplicationContext(), lastDay);
        if (cursor == null) {
            return;
        }
        int count = cursor.getCount();
        // With no images today nothing is shown and the timestamp is left unchanged, so the next
        // call checks again.
        if (count > 0) {
            // Reads the path from the first row, so the query's order decides which image becomes
            // the cover.
            cursor.moveToNext();
            int dataIndex = cursor.getColumnIndexOrThrow("_data");
            String imagePath = cursor.getString(dataIndex);
            //读取第一张图片作为推送封面
            Intent intent = new Intent(getApplicationContext(), TabsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 decodes at one eighth of each dimension, so a 4000x3000 photo
            // becomes 500x375, about one sixty-fourth of the pixels.
            options.inSampleSize = 8;
            options.inPreferQualityOverSpeed = false;
            Bitmap imageAtPath =
                    BitmapFactory.decodeFile(imagePath, options);
            NotificationUtils.showNotificationWithImage(12035,
                    this, getString(R.string.push_title_not_backup, count),
                    getString(R.string.push_content_not_backup, count), intent,
                    imageAtPath);
            //新增该推送的记录
            PreferenceUtil.putLong("last_push_back_time", System.currentTimeMillis());
        }
        // Closed after both the empty and non-empty branches.
        cursor.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This is -1 when no type is sent, which falls to the default branch.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 0:
                //空间不足
                notifyLowStorage();
                break;
            case 2:
                //备份提醒
                notifyBackupReminder();
                break;
            default:
                break;
        }
    }
}
