/*
 * Starts MainActivity under Robolectric and checks that the Home fragment fills the container with
 * its two scan buttons and the safe-phone text. It then checks that the settings navigation swaps
 * Settings into the container. Each step is followed by pumping the main looper, because fragment
 * transactions and delayed start-up work run only when it is idled.
 */
package com.torsavio.pcdoctorav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.torsavio.pcdoctorav.ui.activities.MainActivity;
import com.torsavio.pcdoctorav.ui.fragments.Home;
import com.torsavio.pcdoctorav.ui.fragments.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndNavigationOpensSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Two seconds of queued work are run, as Fixtures.startApp does, before Home's views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home);
        assertEquals("SCAN APPS", ((Button) activity.findViewById(R.id.btnScanApps)).getText().toString());
        assertEquals("SCAN FILES", ((Button) activity.findViewById(R.id.btnScanFiles)).getText().toString());
        assertEquals(activity.getString(R.string.your_phone_nis_safe),
                ((TextView) activity.findViewById(R.id.txtSafe)).getText().toString());

        activity.findViewById(R.id.navSettings).performClick();
        // idle runs the fragment transaction the click queued; without it the container would
        // still hold Home.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Settings);
    }
}
