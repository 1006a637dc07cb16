/*
 * Passes each broadcast it receives to MSNotificationManager.showPersistentNotification, which
 * acts only if the static infection flag is already set in this process.
 */
package com.torsavio.pcdoctorav.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class that receives boot signals
 */
public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MSNotificationManager.showPersistentNotification(context);
    }
}
