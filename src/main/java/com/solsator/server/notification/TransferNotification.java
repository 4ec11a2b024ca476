/*
 * Shows and cancels a single transfer progress notification under a fixed id, so each showProgress
 * call replaces the previous notification rather than adding another. The builder makes a
 * non-ongoing notification with the app icon and a tap action that opens the transfer screen, and
 * stripBadge finishes it before it is posted.
 */
package com.solsator.server.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solsator.sdk.util.NotificationUtils;
import com.solsator.server.R;

public class TransferNotification {
    /**
     * Builds the notification, sets FLAG_AUTO_CANCEL so it is removed when tapped, then sets
     * a message count of 0 through reflection.
     */
    private static Notification stripBadge(NotificationCompat.Builder builder) {
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        try {
            Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            extraNotification.getClass().getDeclaredMethod("setMessageCount", new Class[]{Integer.TYPE}).invoke(extraNotification, new Object[]{Integer.valueOf(0)});
        } catch (Exception e) {
            // Best effort; ignored where unavailable.
        }
        return notification;
    }

    private static NotificationCompat.Builder createBuilder(Context context, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setOngoing(false) lets the user swipe the notification away while a transfer is still
        // running.
        builder.setOngoing(false).setSmallIcon(NotificationUtils.getAppIconResId());
        if (intent != null) {
            // FLAG_UPDATE_CURRENT puts the new intent's extras into an existing PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder;
    }

    public static void cancelNotification(Context context) {
        // This uses the same id as showProgress, so it removes the progress notification.
        NotificationUtils.cancelNotification(context, 128082);
    }

    public static void showProgress(Context context, int progress, int max) {
        NotificationCompat.Builder builder = createBuilder(context, DownloadNotifier.createUploadTabIntent());
        // The progress bar is determinate: with progress 3 and max 10 it is drawn 30 percent full,
        // and the title ends in " : 3/10".
        builder.setProgress(max, progress, false);
        builder.setContentTitle(context.getString(R.string.upload_and_download_downloading) + " : " + progress + "/" + max);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(128082, stripBadge(builder));
    }
}
