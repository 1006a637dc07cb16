/*
 * Schedules repeating alarms that broadcast to TaskReceiver, and cancels them. Each task is keyed
 * by an int id: the id is the PendingIntent request code, the "id" intent extra, and the key of a
 * boolean in the "msecure_preferences" file. isTaskScheduled reads only that boolean, so it
 * reflects the last call to setScheduleTask or cancelScheduledTask, not what AlarmManager holds.
 */
package com.torsavio.pcdoctorav.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsavio.pcdoctorav.R;

import java.util.Calendar;

public class ScheduleManager {

    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;

    /**
     * Task ids: TaskReceiver switches on these values, and each is also the request code and the
     * preferences key.
     */
    public static final int SCAN_INTENT_ID = 741882;
    public static final int UPDATE_INTENT_ID = 852963;

    private ScheduleManager() {

    }

    /**
     * A second call with the same id builds a matching PendingIntent, so AlarmManager replaces the
     * earlier alarm for that id.
     */
    public static void setScheduleTask(Context context, String frequency, int id) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TaskReceiver.class);
        intent.putExtra("id", id);
        alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);


        Calendar calendar = Calendar.getInstance();
        // The first run is due at once. RTC_WAKEUP wakes the device, and the inexact repeat lets
        // the system batch alarms.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getFrequency(context, frequency), alarmIntent);
        SharedPreferences.Editor editor = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean(String.valueOf(id), true);
        // apply writes the flag to disk in the background, so this method does not wait for the
        // write.
        editor.apply();
    }

    /**
     * The intent and request code must match those used in setScheduleTask, or cancel would not
     * find the alarm.
     */
    public static void cancelScheduledTask(Context context, int id) {
        Intent intent = new Intent(context, TaskReceiver.class);
        intent.putExtra("id", id);
        alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        // alarmMgr is static and stays null until a method in this process fetches it, so
        // cancelling before any scheduling still works.
        if (alarmMgr == null) {
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
            SharedPreferences.Editor editor = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean(String.valueOf(id), false);
            // Unlike setScheduleTask, commit writes synchronously before returning.
            editor.commit();
        }
    }

    /**
     * Returns false for an id that has never been stored.
     */
    public static boolean isTaskScheduled(Context context, int id) {
        final SharedPreferences prefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean(String.valueOf(id),false);
    }

    /**
     * Matches the text against localized string resources, so it must be the exact resource text.
     * Any other text falls back to weekly. Example: the "second day" string gives 2 × 86,400,000 =
     * 172,800,000 ms. A null frequency throws NullPointerException.
     */
    private static long getFrequency(Context context, String frequency) {
        long freq;
        if (frequency.equals(context.getString(R.string.frequency_twice_a_day))) {
            freq = AlarmManager.INTERVAL_HALF_DAY;
        } else if (frequency.equals(context.getString(R.string.frequency_day))) {
            freq = AlarmManager.INTERVAL_DAY;
        } else if (frequency.equals(context.getString(R.string.frequency_second_day))) {
            freq = AlarmManager.INTERVAL_DAY * 2;
        } else if (frequency.equals(context.getString(R.string.frequency_week))) {
            freq = AlarmManager.INTERVAL_DAY * 7;
        } else {
            freq = AlarmManager.INTERVAL_DAY * 7;
        }
        return freq;
    }
}
