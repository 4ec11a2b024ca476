/*
 * Shows download notifications under one shared notification id, and builds the intents that open
 * the transfer screen on its upload tab (0) or its download tab (1). Reminders are shown only
 * between 08:00 and 22:30 local time. The storage warning is further limited to once per calendar
 * day by storing the time it was last shown in sync preferences.
 */
package com.solsator.server.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.NotificationUtils;
import com.solsator.sdk.util.SyncPreferences;
import com.solsator.server.R;

import java.util.Calendar;

public class DownloadNotifier {
    public static Intent createUploadTabIntent() {
        Intent intent = new Intent("me.velvofen.notify.transfer");
        intent.putExtra("current_tab", 0);
        return intent;
    }

    public static void showDownloadReminder(Context context) {
        // The push flag is recorded even when the time check below keeps the notification from
        // showing.
        PushSettings.setDownloadPushFlag(context, 12437);
        if (isWithinNotifyHours()) {
            Resources resources = context.getResources();
            NotificationUtils.showPriorityNotification(12437, context, resources.getString(R.string.download_notify_title), resources.getString(R.string.transfer_notify_subtitle), createDownloadTabIntent());
        }
    }

    // Compares the calendar date of the given time with today's.
    public static boolean isSameDay(long timeMillis) {
        // Zero is the default when no reminder time was stored, so it never counts as today and
        // the first storage warning is not held back.
        if (timeMillis == 0) {
            return false;
        }
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int dayOfYear = instance.get(Calendar.DAY_OF_YEAR);
        instance.setTimeInMillis(timeMillis);
        // Year and day of year are both compared, so a time seven days back does not match.
        if (year == instance.get(Calendar.YEAR) && dayOfYear == instance.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    public static Intent createDownloadTabIntent() {
        Intent intent = new Intent("me.velvofen.notify.transfer");
        intent.putExtra("current_tab", 1);
        return intent;
    }

    public static void remindStorageNotEnough(Context context) {
        if (!isSameDay(SyncPreferences.getPrefs(context).getLong("last_remind_storage_fail", 0))) {
            if (isWithinNotifyHours()) {
                // The time is saved only when the warning is actually shown, so a warning held
                // back at night is tried again on the next call during allowed hours.
                SyncPreferences.putLong(context, "last_remind_storage_fail", System.currentTimeMillis());
                Resources resources = context.getResources();
                NotificationUtils.showNotification(12437, context, resources.getString(R.string.download_notify_title), resources.getString(R.string.at_space_not_enough), null);
            }
        }
    }

    // Between 08:00 and 22:30.
    private static boolean isWithinNotifyHours() {
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        if ((hour > 7 && hour < 22) || (hour == 22 && minute <= 30)) {
            return true;
        }
        return false;
    }
}
