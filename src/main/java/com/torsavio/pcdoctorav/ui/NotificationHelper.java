/*
 * Builds one low-importance progress notification on its own channel and posts it again each time
 * update is called, so the same entry in the shade changes in place; createNotif just posts it at
 * zero percent.
 */
package com.torsavio.pcdoctorav.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The notification of the apps scan, with its progress bar.
 */
public class NotificationHelper {

    /**
     * Every notify uses this fixed id, so each update replaces the earlier notification instead of
     * adding another.
     */
    public static final String CHANNEL_ID = "scan";
    public static final int NOTIFICATION_ID = 1;

    NotificationManager manager;
    NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels only exist from Android O on, and older versions ignore the channel id given to
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Scan", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Scanning apps")
                .setOnlyAlertOnce(true);
    }

    public void createNotif() {
        update(0);
    }

    public void update(int percent) {
        // The maximum is 100, so percent is read directly as a share of it; 42 gives a bar at 42
        // of 100 and the text "42%".
        builder.setProgress(100, percent, false).setContentText(percent + "%");
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
