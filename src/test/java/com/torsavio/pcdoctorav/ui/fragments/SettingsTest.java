/*
 * Walks the settings screen through the bottom navigation. A switch turned on there must stay on
 * after leaving and coming back, and must be saved in the default SharedPreferences under
 * "notifications". The test then checks the toast from the apply button, the About screen built
 * from the intent its row starts, and the store intent used for rating.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import com.torsavio.pcdoctorav.Fixtures;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.ui.activities.About;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks a navigation item and runs Fixtures.idle(0) before views are looked up; it returns
     * the activity so calls can be chained.
     */
    static MainActivity open(MainActivity activity, int navigationId) {
        activity.findViewById(navigationId).performClick();
        Fixtures.idle(0);
        return activity;
    }

    @Test
    public void switchesAreKeptAndRowsOpenAboutAndTheStore() {
        MainActivity activity = open(Fixtures.startApp(), R.id.navSettings);
        activity.findViewById(R.id.switch1).performClick();
        // Going Home and back shows settings again, so the checked state must come from the saved
        // preference rather than the old view.
        open(open(activity, R.id.navHome), R.id.navSettings);
        assertTrue(((Switch) activity.findViewById(R.id.switch1)).isChecked());
        // switch2 was not touched and stays off.
        assertTrue(!((Switch) activity.findViewById(R.id.switch2)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notifications", false));

        activity.findViewById(R.id.btnApplySettings).performClick();
        assertEquals("Your settings are saved now!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.relAbout).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        // Robolectric only records the started intent, so a new About activity is built from it.
        About screen = Robolectric.buildActivity(About.class, about).setup().get();
        assertEquals("Security", ((TextView) screen.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.txtVersion)).getText().toString());

        activity.findViewById(R.id.relRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // A market: URI with the app's package id, opened with ACTION_VIEW.
        assertEquals("market://details?id=com.torsavio.pcdoctorav", rate.getDataString());
    }
}
