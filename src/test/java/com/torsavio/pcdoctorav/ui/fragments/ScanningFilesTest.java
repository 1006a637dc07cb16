/*
 * Runs the file scan from the home screen against fake external storage holding three files. The
 * file in Download and photo.jpg hold the same bytes, and the signature database is built from a
 * sample with those bytes. MIME types are registered only for jpg and txt. The tests check that a
 * detection is recorded once across two scans, that a stop click lands while the engine is held,
 * and that the update screen is shown when no signature database exists.
 */
package com.torsavio.pcdoctorav.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.torsavio.pcdoctorav.Fixtures;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.av.engine.Engine;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanningFilesTest {

    Application app;
    File storage, infected;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // storage/emulated/0 under the cache folder follows the phone's primary storage path.
        storage = new File(app.getCacheDir(), "storage/emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        // Only this extensionless file is expected to be reported: photo.jpg holds identical
        // bytes, yet the threat count stays 1.
        infected = Fixtures.write(new File(storage, "Download/deep/payload"), "malicious payload");
        Fixtures.write(new File(storage, "DCIM/photo.jpg"), "malicious payload");
        Fixtures.write(new File(storage, "Documents/notes.txt"), "nothing here");
    }

    @Test
    public void scanFilesRecordsEachThreatOnce() throws Exception {
        // android.db in the files folder is built from a sample file whose bytes match the
        // payload.
        Fixtures.signatureDb(new File(app.getFilesDir(), "android.db"), Fixtures.write(new File(app.getCacheDir(), "sig"), "malicious payload"));
        MainActivity activity = Fixtures.scanFiles(Fixtures.startApp());

        assertEquals("1", ((TextView) activity.findViewById(R.id.txtThreatsNumber)).getText().toString());
        assertEquals("Delete Threats", ((TextView) activity.findViewById(R.id.btnStopScan)).getText().toString());
        // A second scan of the same storage must not add a row: the single-row check below covers
        // both runs.
        Fixtures.scanFiles(Fixtures.startApp());

        List<InfectionsTable> infections = InfectionsTable.listAll(InfectionsTable.class);
        assertEquals(1, infections.size());
        // Type 1 is a file detection whose packa holds the absolute path; ThreatsTest uses type 2
        // for apps.
        assertEquals(1, infections.get(0).type);
        assertEquals(infected.getAbsolutePath(), infections.get(0).packa);
        // ignored is stored as the text "false", not as a boolean.
        assertEquals("false", infections.get(0).ignored);
    }

    @Test
    public void stopEndsTheScanBeforeItScansOn() throws Exception {
        Fixtures.signatureDb(new File(app.getFilesDir(), "android.db"), Fixtures.write(new File(app.getCacheDir(), "sig"), "malicious payload"));
        MainActivity activity = Fixtures.startApp();
        activity.findViewById(R.id.btnScanFiles).performClick();
        final TextView scanned;
        synchronized (Engine.class) { // the scan waits here to take the engine, until it is stopped
            // Both idle calls run while the lock is held, so the stop click is handled while the
            // scan is still blocked and before it scans any file.
            Fixtures.idle(0);
            scanned = activity.findViewById(R.id.txtScanned);
            activity.findViewById(R.id.btnStopScan).performClick();
            Fixtures.idle(0);
        }
        // The scan runs on its own thread, so this waits until the label reads plain "Scanned"
        // before the checks below.
        Fixtures.waitUntil(() -> "Scanned".equals(scanned.getText().toString()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home);
        assertEquals(0, InfectionsTable.count(InfectionsTable.class));
    }

    @Test
    public void withoutDatabaseTheUpdateScreenIsShown() throws Exception {
        // No android.db is written in this test, so the scan leads to the Update screen and
        // records nothing.
        MainActivity activity = Fixtures.scanFiles(Fixtures.startApp());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Update);
        assertEquals(0, InfectionsTable.count(InfectionsTable.class));
    }
}
