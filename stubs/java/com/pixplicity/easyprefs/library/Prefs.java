/*
 * Stand-in for EasyPrefs' com.pixplicity.easyprefs.library.Prefs, which no registry serves:
 * only the calls this app makes, on the app's default SharedPreferences.
 */
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {

    private static SharedPreferences preferences;

    private Prefs() {
    }

    // the one set-up call, made by the app's start
    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
