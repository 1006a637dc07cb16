/*
 * Stores the current time in milliseconds under update_time in a private preferences file; apply
 * writes it to disk in the background.
 */
package com.torsavio.pcdoctorav.utils;

import android.content.Context;

public class Prefs {

    public static final String PREFERENCES = "msecure_preferences";
    public static final String UPDATE_TIME = "update_time";

    public static void setUpdateTime(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(UPDATE_TIME, System.currentTimeMillis()).apply();
    }
}
