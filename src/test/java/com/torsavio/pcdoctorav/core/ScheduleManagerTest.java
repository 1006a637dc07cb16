/*
 * Tests ScheduleManager's alarms under Robolectric, where the shadow AlarmManager records alarms
 * instead of firing them. Scheduling must leave one repeating alarm whose PendingIntent targets
 * TaskReceiver. The first test replays that saved intent as a broadcast, switching the active
 * network between deliveries, to see when the receiver records the update time. The other tests
 * check how frequency strings map to intervals and that a boot broadcast reaches RebootReceiver
 * through the manifest.
 */
package com.torsavio.pcdoctorav.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {

    Application app;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test reads intervals and PendingIntents from this shadow, since nothing is fired
        // for real.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type, so
     * the same intent can be delivered first on mobile and then on Wi-Fi.
     */
    void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void scheduledUpdateRecordsTheTimeOnWifiOnly() {
        // The frequency is passed as its resource text, and the interval is chosen by matching
        // that text.
        ScheduleManager.setScheduleTask(app, app.getString(R.string.frequency_day), ScheduleManager.UPDATE_INTENT_ID);
        assertTrue(ScheduleManager.isTaskScheduled(app, ScheduleManager.UPDATE_INTENT_ID));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The Intent saved in the alarm's PendingIntent is what the alarm would deliver, so
        // broadcasting it by hand stands in for the alarm going off.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TaskReceiver.class.getName(), intent.getComponent().getClassName());

        SharedPreferences prefs = app.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE);
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(intent);
        // The broadcast is queued on the main looper, so the receiver runs only after this idle;
        // without it the check below would run before the receiver.
        shadowOf(app.getMainLooper()).idle();
        assertFalse(prefs.contains(Prefs.UPDATE_TIME));
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(intent);
        shadowOf(app.getMainLooper()).idle();
        assertTrue(prefs.contains(Prefs.UPDATE_TIME));

        // Cancelling must both remove the alarm and make isTaskScheduled report false.
        ScheduleManager.cancelScheduledTask(app, ScheduleManager.UPDATE_INTENT_ID);
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(ScheduleManager.isTaskScheduled(app, ScheduleManager.UPDATE_INTENT_ID));
    }

    @Test
    public void frequencyStringsNameTheirIntervals() {
        // The two arrays are paired by index: twice a day is half a day, second day is 2 days,
        // week is 7 days.
        int[] names = {R.string.frequency_twice_a_day, R.string.frequency_day, R.string.frequency_second_day, R.string.frequency_week};
        long[] intervals = {AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY * 2, AlarmManager.INTERVAL_DAY * 7};
        for (int i = 0; i < names.length; i++) {
            ScheduleManager.setScheduleTask(app, app.getString(names[i]), ScheduleManager.SCAN_INTENT_ID);
            assertEquals(intervals[i], alarms.getNextScheduledAlarm().getIntervalMs());
        }
        // A string that matches no frequency name falls back to the weekly interval.
        ScheduleManager.setScheduleTask(app, "anything else", ScheduleManager.SCAN_INTENT_ID);
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void bootReachesRebootReceiverThroughTheManifest() {
        boolean found = false;
        // Receivers come from the manifest declarations for BOOT_COMPLETED, and |= keeps a match
        // once one is seen.
        for (Object receiver : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED))) {
            found |= receiver instanceof RebootReceiver;
        }
        assertTrue(found);
    }
}
