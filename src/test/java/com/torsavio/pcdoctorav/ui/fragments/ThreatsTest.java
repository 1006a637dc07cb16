/*
 * Seeds InfectionsTable with file threats (type 1, packa a path) and app threats (type 2, packa
 * "package;apk path"), then checks the home count, the threat list, deletion and the round trip
 * through the ignored list. Rows for a missing file and an uninstalled app are added too, and the
 * screens must leave them out, so only 2 of the 5 rows count on Home. Each test writes into its
 * own folder, named with nanoTime, which tearDown empties and deletes.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torsavio.pcdoctorav.Fixtures;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Threats live under /storage/ on a phone, as the screens expect: the test lays them out there. */
@RunWith(RobolectricTestRunner.class)
public class ThreatsTest {

    File dir, fileThreat, ignoredFile;
    InfectionsTable fileRow, appRow, ignoredRow;

    @Before
    public void setUp() throws Exception {
        // nanoTime keeps each test's folder apart; the path is absolute, outside the app's private
        // folders.
        dir = new File("/storage/emulated/0/pcdoctorav-test-" + System.nanoTime());
        fileThreat = Fixtures.write(new File(dir, "threat.bin"), "malicious payload");
        ignoredFile = Fixtures.write(new File(dir, "ignored.bin"), "malicious payload");
        Fixtures.installApp("com.bad.app", "/data/app/com.bad.app/base.apk");
        fileRow = infection(1, fileThreat.getPath(), "false");
        // An app row joins the package name and apk path with ';'; the package was installed just
        // above, so the row counts as present.
        appRow = infection(2, "com.bad.app;/data/app/com.bad.app/base.apk", "false");
        ignoredRow = infection(1, ignoredFile.getPath(), "true");
        // Neither gone.bin nor com.gone.app exists, so these rows must be left out of every count.
        infection(1, new File(dir, "gone.bin").getPath(), "false");
        infection(2, "com.gone.app;/data/app/com.gone.app/base.apk", "false");
    }

    @After
    public void tearDown() {
        // Only the direct children are deleted before dir itself, which works because every file
        // the tests write sits directly in dir.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /**
     * Saves a row with a fixed infection name and returns it so it can be reloaded by id later.
     */
    static InfectionsTable infection(int type, String packa, String ignored) {
        InfectionsTable row = new InfectionsTable();
        row.type = type;
        row.packa = packa;
        row.ignored = ignored;
        row.infection = "Trojan.Test1";
        row.save();
        return row;
    }

    /**
     * Runs Fixtures.idle(2) before looking up R.id.rec, so the adapter is read after that wait.
     */
    static RecyclerView list(MainActivity activity) {
        Fixtures.idle(2);
        return activity.findViewById(R.id.rec);
    }

    /**
     * The holder at that position must be laid out: findViewHolderForAdapterPosition returns null
     * otherwise, and this call then throws.
     */
    static void check(RecyclerView rec, int position) {
        rec.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chkThreat).performClick();
    }

    /**
     * A fresh read by id, where null means the row was deleted.
     */
    static InfectionsTable reload(InfectionsTable row) {
        return InfectionsTable.findById(InfectionsTable.class, row.getId());
    }

    @Test
    public void homeCountsTheThreatsThatStillExistAndOpensThem() {
        MainActivity activity = Fixtures.startApp();
        assertEquals(activity.getString(R.string.your_phone_may_be_dangerours),
                ((TextView) activity.findViewById(R.id.txtSafe)).getText().toString());
        assertEquals("2 threats revealed", ((TextView) activity.findViewById(R.id.txtThreats)).getText().toString());
        activity.findViewById(R.id.relThreats).performClick();
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void deleteThreatsDeletesEachCheckedFileAndUninstallsTheApp() throws Exception {
        File secondThreat = Fixtures.write(new File(dir, "second.bin"), "malicious payload");
        InfectionsTable secondRow = infection(1, secondThreat.getPath(), "false");
        MainActivity activity = Fixtures.startApp();
        activity.findViewById(R.id.relThreats).performClick();
        RecyclerView rec = list(activity);
        // With secondRow added, three rows are shown, so positions 0 to 2 check all of them in
        // whatever order they appear.
        check(rec, 0);
        check(rec, 1);
        check(rec, 2);
        activity.findViewById(R.id.btnDeleteThreats).performClick();
        assertFalse(fileThreat.exists());
        assertFalse(secondThreat.exists());
        // File rows are deleted together with their files.
        assertEquals(null, reload(fileRow));
        assertEquals(null, reload(secondRow));
        // the app's row stays while the app is installed
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // The app is not removed directly: the screen starts ACTION_UNINSTALL_PACKAGE with a
        // package: URI and keeps the row.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.bad.app", uninstall.getDataString());
    }

    @Test
    public void sendToIgnoredAndBackToThreats() {
        MainActivity activity = Fixtures.startApp();
        activity.findViewById(R.id.relThreats).performClick();
        // Only appRow becomes ignored below, so position 1 holds the app row here.
        check(list(activity), 1);
        activity.findViewById(R.id.btnSendToIgnore).performClick();
        assertEquals("true", reload(appRow).ignored);
        assertTrue(fileThreat.exists());
        assertEquals("false", reload(fileRow).ignored);

        activity.findViewById(R.id.navIgnored).performClick();
        RecyclerView rec = list(activity);
        // The ignored list now holds ignoredRow and appRow.
        assertEquals(2, rec.getAdapter().getItemCount());
        assertEquals("Send to Threats", ((TextView) activity.findViewById(R.id.btnDeleteThreats)).getText().toString());
        // No row is checked here, yet both ignored rows go back to the threats.
        activity.findViewById(R.id.btnDeleteThreats).performClick();
        assertEquals("false", reload(appRow).ignored);
        assertEquals("false", reload(ignoredRow).ignored);
    }
}
