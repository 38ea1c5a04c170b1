/*
 * Shows, updates and removes a single low-importance notification, either as a plain message or as
 * a determinate progress bar. Every call uses one channel and one notification id. Each new
 * notification therefore replaces the last, and cancelNotification clears whichever one is
 * showing.
 */
package com.renvimex.io.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 描述：更新通知
 */
public class UPDATENotificationUtils {
    private static final String CHANNEL_ID = "update";
    private static final int NOTIFICATION_ID = 1;

    public static void showNotification(Context context, int icon, String title, String content) {
        notify(context, builder(context, icon, title, content));
    }

    public static void showProgressNotification(Context context, int icon, String title, String content, int max, int progress) {
        // Alerts only once, so repeated progress updates such as 10 of 100 and then 20 of 100
        // refresh silently.
        notify(context, builder(context, icon, title, content).setProgress(max, progress, false).setOnlyAlertOnce(true));
    }

    public static void cancelNotification(Context context) {
        manager(context).cancel(NOTIFICATION_ID);
    }

    private static NotificationCompat.Builder builder(Context context, int icon, String title, String content) {
        // Channels exist only from Android 8.0 onward; creating the same channel again on every
        // build leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(icon).setContentTitle(title).setContentText(content);
    }

    private static void notify(Context context, NotificationCompat.Builder builder) {
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
