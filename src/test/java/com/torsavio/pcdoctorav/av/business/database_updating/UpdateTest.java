/*
 * Tests the signature update path against an FTP server (Apache FtpServer) started by UpdateServer
 * over a folder of signatures-N.db files. An update is driven through the Update screen and
 * awaited until its info label reads "UPDATE FINISHED". The tests then check the installed
 * android.db, the UpdateTable rows kept for each downloaded file, the last-update label and the
 * toast. They also check that a file scan afterwards uses the downloaded signatures. Any server
 * still running is stopped after each test.
 */
package com.torsavio.pcdoctorav.av.business.database_updating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.torsavio.pcdoctorav.Fixtures;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.database_tables.UpdateTable;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import avupdates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    Application app;
    File served, storage, listed;
    FtpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storage = new File(app.getCacheDir(), "storage");
        // External storage points into the cache folder, so the file scan walks only the files
        // laid out here.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        listed = Fixtures.write(new File(storage, "Download/payload"), "malicious payload");
        served = new File(app.getCacheDir(), "served");
        served.mkdirs();
        // The first served database lists Download/payload, which the final scan must report.
        Fixtures.signatureDb(new File(served, "signatures-1.db"), listed);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    static MainActivity update(MainActivity activity) throws Exception {
        activity.findViewById(R.id.navUpdate).performClick();
        Fixtures.idle(0);
        activity.findViewById(R.id.btnUpdate).performClick();
        TextView info = activity.findViewById(R.id.info);
        Fixtures.waitUntil(() -> "UPDATE FINISHED".equals(info.getText().toString()));
        return activity;
    }

    @Test
    public void updatesDownloadTheSignaturesThatScansThenUse() throws Exception {
        server = UpdateServer.start(served);
        MainActivity activity = update(Fixtures.startApp());

        assertTrue(new File(app.getFilesDir(), "android.db").exists());
        assertEquals(1, UpdateTable.count(UpdateTable.class));
        assertEquals("signatures-1.db", UpdateTable.first(UpdateTable.class).name);
        assertTrue(((TextView) activity.findViewById(R.id.txtAboutUpdate)).getText().toString().startsWith("Last update:"));
        assertEquals("Database successfully updated", ShadowToast.getTextOfLatestToast());

        File second = Fixtures.write(new File(storage, "Documents/locker"), "ransom locker");
        // A second database, listing a new file under Documents, is served next to the first;
        // after the second update the row count goes from 1 to 2.
        Fixtures.signatureDb(new File(served, "signatures-2.db"), second);
        update(activity);
        assertEquals(2, UpdateTable.count(UpdateTable.class));

        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        List<UpdateTable> updates = UpdateTable.listAll(UpdateTable.class);
        // Both rows get fixed dates a week apart, each at midnight because parse sets no time of
        // day. After a restart the label must show the second row's date in dd-MM-yyyy HH:mm form.
        updates.get(0).date = day.parse("01-12-2025").getTime();
        updates.get(0).save();
        updates.get(1).date = day.parse("08-12-2025").getTime();
        updates.get(1).save();
        activity = Fixtures.startApp();
        activity.findViewById(R.id.navUpdate).performClick();
        Fixtures.idle(0);
        assertEquals("Last update: \n08-12-2025 00:00", ((TextView) activity.findViewById(R.id.txtAboutUpdate)).getText().toString());

        activity.findViewById(R.id.navHome).performClick();
        Fixtures.idle(0);
        Fixtures.scanFiles(activity);
        // Each listed file must be recorded once, showing that the scan uses both the first and
        // the second signature sets.
        assertEquals(1, InfectionsTable.count(InfectionsTable.class, "packa = ?", new String[]{listed.getAbsolutePath()}));
        assertEquals(1, InfectionsTable.count(InfectionsTable.class, "packa = ?", new String[]{second.getAbsolutePath()}));
    }

    @Test
    public void nothingNewAndServerDown() throws Exception {
        // An UpdateTable row for signatures-1.db makes the served file count as known: the update
        // must report up to date and add no row.
        UpdateTable known = new UpdateTable();
        known.name = "signatures-1.db";
        known.date = System.currentTimeMillis();
        known.save();
        server = UpdateServer.start(served);
        update(Fixtures.startApp());
        assertEquals("Your database is up to date", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UpdateTable.count(UpdateTable.class));

        // With the server stopped and no known updates, the update still finishes but must store
        // no row and leave no android.db.
        server.stop();
        server = null;
        UpdateTable.deleteAll(UpdateTable.class);
        update(Fixtures.startApp());
        assertEquals(0, UpdateTable.count(UpdateTable.class));
        assertFalse(new File(app.getFilesDir(), "android.db").exists());
    }
}
