/*
 * Drives the Cleaner/Booster area in Robolectric. The main activity's navigation opens a tabbed
 * host whose rows launch JunkFiles, BatterySaver and RunningApps. Each of those activities is then
 * started on its own with faked platform state: junk files under a private external-storage
 * folder, processes injected into the shadow ActivityManager, and Wi-Fi and Bluetooth turned on
 * through their shadows. Results are read back through views, the intents that were started, and
 * the BoostedTable and LastJunkCleaned rows.
 */
package com.torsavio.pcdoctorav.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.pcdoctorav.Fixtures;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.database_tables.BoostedTable;
import com.torsavio.pcdoctorav.database_tables.LastJunkCleaned;
import com.torsavio.pcdoctorav.ui.fragments.Booster;
import com.torsavio.pcdoctorav.ui.fragments.CleanerBooster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CleanerBoosterTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pops the next intent the activity started, so each call consumes one launch; if nothing was
     * started the null intent makes this throw.
     */
    static String opened(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsAndRowsOpenTheirScreens() {
        MainActivity activity = Fixtures.startApp();
        activity.findViewById(R.id.navCleanerBooster).performClick();
        Fixtures.idle(1);
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        // Robolectric only records the intents these clicks start, and opened() reads each one
        // back in order.
        activity.findViewById(R.id.relTransitionSystemJunk).performClick();
        assertEquals(JunkFiles.class.getName(), opened(activity));
        activity.findViewById(R.id.relTransitionBatterySaver).performClick();
        assertEquals(BatterySaver.class.getName(), opened(activity));
        activity.findViewById(R.id.relTransitionRunningApps).performClick();
        assertEquals(RunningApps.class.getName(), opened(activity));
        // activity.findViewById returns the first matching view, so the Booster page's own battery
        // saver row is reached through its fragment view to cover that copy as well.
        CleanerBooster host = (CleanerBooster) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (android.support.v4.app.Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof Booster) {
                f.getView().findViewById(R.id.relTransitionBatterySaver).performClick();
                assertEquals(BatterySaver.class.getName(), opened(activity));
            }
        }
    }

    @Test
    public void aClosedScreenLeavesNoPagesBehindAndReopens() {
        MainActivity activity = Fixtures.startApp();
        activity.findViewById(R.id.navCleanerBooster).performClick();
        Fixtures.idle(1);
        activity.findViewById(R.id.navHome).performClick();
        Fixtures.idle(2);
        // After going Home only one fragment may remain, so the closed host must not leave its
        // pages attached.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        activity.findViewById(R.id.navCleanerBooster).performClick();
        Fixtures.idle(1);
        // Reopening must rebuild the host so that its rows launch again.
        activity.findViewById(R.id.relTransitionSystemJunk).performClick();
        assertEquals(JunkFiles.class.getName(), opened(activity));
    }

    @Test
    public void junkFilesFindsAndCleansAppCaches() throws Exception {
        File storage = new File(app.getCacheDir(), "storage");
        // External storage points at a folder in the app cache, so the cache folders below sit at
        // Android/data/<package>/cache under it.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Two installed packages with cache folders give the 2 list rows asserted below.
        Fixtures.installApp("com.one.app", "/data/app/one.apk");
        Fixtures.installApp("com.two.app", "/data/app/two.apk");
        File cacheOne = new File(storage, "Android/data/com.one.app/cache");
        File cacheTwo = new File(storage, "Android/data/com.two.app/cache");
        // The 10 bytes here and the 40 bytes below add up to the 50.0 B total; this file sits in a
        // subfolder, so the size must be summed recursively.
        Fixtures.write(new File(cacheOne, "img/thumb.tmp"), "0123456789");
        Fixtures.write(new File(cacheTwo, "log.tmp"), "0123456789012345678901234567890123456789");

        JunkFiles junk = Robolectric.setupActivity(JunkFiles.class);
        assertEquals(2, ((ListView) junk.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Junk files: 50.0 B", ((TextView) junk.findViewById(R.id.txtTotal)).getText().toString());

        junk.findViewById(R.id.btnAction).performClick();
        // listFiles() would return null for a removed folder, so cleaning must empty both cache
        // folders but keep the folders themselves.
        assertEquals(0, cacheOne.listFiles().length);
        assertEquals(0, cacheTwo.listFiles().length);
        // One LastJunkCleaned row is written per cleaned app, and the list is left empty.
        assertEquals(2, LastJunkCleaned.count(LastJunkCleaned.class));
        assertEquals(0, ((ListView) junk.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void runningAppsListsAndBoostsTheOtherApps() {
        ActivityManager.RunningAppProcessInfo one = new ActivityManager.RunningAppProcessInfo("com.one.app", 11, new String[]{"com.one.app"});
        ActivityManager.RunningAppProcessInfo two = new ActivityManager.RunningAppProcessInfo("com.two.app", 12, new String[]{"com.two.app"});
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 10, new String[]{app.getPackageName()});
        // The app's own process is listed too, but the list holds only 2 rows, so it is left out.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(self, one, two));

        RunningApps running = Robolectric.setupActivity(RunningApps.class);
        assertEquals(2, ((ListView) running.findViewById(R.id.list)).getAdapter().getCount());
        running.findViewById(R.id.btnAction).performClick();
        // Each listed process is saved once, and the first row holds com.one.app.
        assertEquals(2, BoostedTable.count(BoostedTable.class));
        assertEquals("com.one.app", BoostedTable.first(BoostedTable.class).mPackage);
    }

    @Test
    public void batterySaverTurnsWifiAndBluetoothOffWithTheScreen() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Both radios start on, so turning them off can be seen.
        wifi.setWifiEnabled(true);
        shadowOf(bluetooth).setEnabled(true);

        BatterySaver saver = Robolectric.setupActivity(BatterySaver.class);
        // While neither switch is on, screen-off changes nothing.
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());

        // With the Wi-Fi switch on, screen-off turns off Wi-Fi only, and screen-on turns it back
        // on.
        saver.findViewById(R.id.switchWifi).performClick();
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());

        // Turning on the Bluetooth switch makes screen-off turn off Bluetooth as well.
        saver.findViewById(R.id.switchBluetooth).performClick();
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(bluetooth.isEnabled());
    }

    /**
     * Broadcasts a screen event, then runs Fixtures.idle(0) before the caller checks the radios.
     */
    void screen(String action) {
        app.sendBroadcast(new Intent(action));
        Fixtures.idle(0);
    }
}
