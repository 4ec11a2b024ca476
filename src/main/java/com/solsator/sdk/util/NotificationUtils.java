/*
 * Posts and cancels status-bar notifications that use the app launcher icon. Every public show
 * method funnels into postNotification, and they differ only in style, auto-cancel and sound
 * flags. Notifications are keyed by id, so posting with an existing id replaces that notification,
 * and cancelNotification removes it.
 */
package com.solsator.sdk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.solsator.AppResources;

/**
 * 通知栏封装类
 */
public class NotificationUtils {

    /**
     * Small icon used for every notification posted here.
     */
    public static int getAppIconResId() {
        return AppResources.drawable.ic_launcher;
    }

    /**
     * 发送一条通知
     *
     * @param id      id
     * @param context 上下文
     * @param title   标题
     * @param content 内容
     * @param intent  点击事件
     */
    public static void showNotification(int id, Context context, String title, String content, final Intent intent) {
        postNotification(id, context, title, content, intent, null, null, true, false);
    }

    /**
     * 发送一条通知，带图片
     *
     * @param id      id
     * @param context 上下文
     * @param title   标题
     * @param content 内容
     * @param intent  点击事件
     * @param bitmap  图片
     */
    public static void showNotificationWithImage(int id, Context context, String title, String content, final Intent intent, final Bitmap bitmap) {
        // The expanded view shows the bitmap, with content as its summary text.
        final NotificationCompat.BigPictureStyle b = new NotificationCompat.BigPictureStyle();
        b.bigPicture(bitmap);
        b.setSummaryText(content);
        postNotification(id, context, title, content, intent, null, b, true, false);
    }

    /**
     * remoteViews is null from every caller here. When autoCancel is false the notification is
     * marked ongoing. When hasSound is set, it is raised to high priority and gets default
     * vibration added after the build.
     */
    private static void postNotification(int id, Context context, String title, String content,
                                         final Intent intent, final RemoteViews remoteViews, final NotificationCompat.BigPictureStyle largeIcon,
                                         boolean autoCancel, boolean hasSound) {
        // dispatch the notification
        final NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setTicker(title);
        nb.setContentTitle(title);
        nb.setContentText(content);
        nb.setOngoing(!autoCancel);
        nb.setSmallIcon(getAppIconResId());

        if (hasSound) {
            nb.setAutoCancel(true);
            nb.setPriority(Notification.PRIORITY_HIGH);
        }

        if (null != intent) {
            // Each notification uses its id as request code with FLAG_UPDATE_CURRENT. A later intent that
            // matches an earlier one with the same id replaces its extras on the pending intent already shown.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(pendingIntent);
        }

        if (null != remoteViews) {
            nb.setContent(remoteViews);
        }

        if (null != largeIcon) {
            nb.setStyle(largeIcon);
        }
        final Notification notification = nb.build();
        if (hasSound) {
            // Defaults are OR-ed in after build, so vibration is kept alongside whatever defaults
            // the builder already set.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (autoCancel) {
            // The flag is set on the built notification as well, so a tap dismisses it even when
            // setAutoCancel was not called on the builder.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Looks up a field named extraNotification and calls setMessageCount(0) on it by
            // reflection. Where the field or method does not exist, the exception is ignored and
            // the notification is posted unchanged.
            final Object mN = notification.getClass().getDeclaredField("extraNotification")
                    .get(notification);
            mN.getClass().getDeclaredMethod(
                    "setMessageCount", int.class).invoke(mN, 0);
        } catch (Exception e) {
        }
        nm.notify(id, notification);
    }

    //发送一条通知，带附加属性
    public static void showNotificationWithFlag(int id, Context context, String title, String content, final Intent intent, boolean autoCancel) {
        postNotification(id, context, title, content, intent, null, null, autoCancel, false);
    }

    //清除指定通知
    public static void cancelNotification(Context context, int id) {
        // Id 0 is ignored, so a notification posted with id 0 cannot be cancelled through this
        // method.
        if (id != 0) {
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(id);
        }
    }

    //发送一条高优先级、带振动的通知
    public static void showPriorityNotification(int id, Context context, String title, String content, final Intent intent) {
        // Auto-cancelling, high-priority, vibrating variant of showNotification.
        postNotification(id, context, title, content, intent, null, null, true, true);
    }

}
