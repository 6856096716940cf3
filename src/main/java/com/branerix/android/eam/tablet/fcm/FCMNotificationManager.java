/*
 * Keeps one process-wide instance that posts each push message as an Android notification on the
 * eam_push channel. Every post gets a new id, so no notification replaces another.
 */
package com.branerix.android.eam.tablet.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.branerix.android.eam.tablet.connected.R;

/**
 * Posts push messages as Android notifications on the app's channel, each as its own.
 */
public class FCMNotificationManager {
    private static final String CHANNEL_ID = "eam_push";
    private static FCMNotificationManager instance;

    private final Context context;
    private int nextNotificationId = 1;

    private FCMNotificationManager(Context context) {
        // The application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FCMNotificationManager getInstance(Context context) {
        // The first caller's context builds the instance; contexts passed on later calls are
        // ignored.
        if (instance == null)
            instance = new FCMNotificationManager(context);
        return instance;
    }

    public synchronized void showNotification(String title, String message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .build();
        // The counter rises under the lock with each post, giving ids 1, 2, 3 and so on;
        // auto-cancel removes each notification when it is tapped.
        manager.notify(nextNotificationId++, notification);
    }
}
