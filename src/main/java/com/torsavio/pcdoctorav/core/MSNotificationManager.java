/*
 * Tracks whether an infection has been found in a static flag shared by every caller in the
 * process. onInfectionFound sets the flag and fetches the system NotificationManager.
 * showPersistentNotification acts only while the flag is set. onVirusesRemoved clears the flag
 * first, so its own call to showPersistentNotification does nothing.
 */
package com.torsavio.pcdoctorav.core;

import android.app.NotificationManager;
import android.content.Context;

public class MSNotificationManager {

    private static NotificationManager mNotifyManager;
    private static boolean foundViruses;

    public static void showPersistentNotification(Context context) {
        if (foundViruses) {
            onInfectionFound(context);
        }
    }

    public static void onInfectionFound(Context context) {
        foundViruses = true;
        mNotifyManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    }

    public static void onVirusesRemoved(Context context) {
        foundViruses = false;
        showPersistentNotification(context);
    }
}
