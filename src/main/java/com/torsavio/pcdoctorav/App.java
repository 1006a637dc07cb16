package com.torsavio.pcdoctorav;

import android.content.Intent;
import android.content.IntentFilter;

import com.orm.SugarApp;
import com.pixplicity.easyprefs.library.Prefs;
import com.torsavio.pcdoctorav.receivers.ScreenOnOffReceiver;

/**
 * The app's start: Sugar ORM (through SugarApp), the preferences, and the screen on/off receiver,
 * which can't be declared in the manifest.
 */
public class App extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenOnOffReceiver(), screenFilter);
    }
}
