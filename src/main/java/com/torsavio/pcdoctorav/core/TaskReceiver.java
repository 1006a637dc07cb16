/*
 * Handles alarms set by ScheduleManager, choosing the action by the "id" extra. The update task
 * calls Prefs.setUpdateTime only when Utils.isWifiAvailable returns true. Any other id, including
 * SCAN_INTENT_ID, matches no case and nothing happens.
 */
package com.torsavio.pcdoctorav.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsavio.pcdoctorav.utils.Prefs;
import com.torsavio.pcdoctorav.utils.Utils;

/**
 * class for handling scheduled tasks
 */
public class TaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", -1);
        // -1 is the default when the extra is absent.
        if (id == -1) return;

        switch (id) {
            case ScheduleManager.UPDATE_INTENT_ID:
                if (!Utils.isWifiAvailable(context)) {
                    return;
                }
                Prefs.setUpdateTime(context);
                break;
        }
    }
}
