/*
 * Drives the app-scanning path end to end under Robolectric. Two fake packages whose APKs are zip
 * files are installed, one of them with an entry that matches a signature. Tests check the screen,
 * the notification and the database after a scan, and that collection skips some packages. They
 * also check that the static Scanner.running flag is cleared after a failed or refused scan, and
 * that stopping halts the changing label. The scanning service is started by hand from the intent
 * the activity issued, because Robolectric records started services instead of running them.
 */
package com.torsavio.pcdoctorav.av.business.antivirus_scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.torsavio.pcdoctorav.Fixtures;
import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.av.CollectPackages;
import com.torsavio.pcdoctorav.av.engine.Engine;
import com.torsavio.pcdoctorav.database_tables.ApkHashes;
import com.torsavio.pcdoctorav.database_tables.InfectionsTable;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ScanAppsTest {

    Application app;
    File apps, infectedApk, cleanApk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // APKs are laid out under the cache folder at data/app/<package>/base.apk.
        apps = new File(app.getCacheDir(), "data/app");
        infectedApk = Fixtures.zip(new File(apps, "com.bad.app/base.apk"), "classes.dex", "malicious payload");
        cleanApk = Fixtures.zip(new File(apps, "com.good.app/base.apk"), "classes.dex", "clean code");
        Fixtures.installApp("com.bad.app", infectedApk.getPath());
        Fixtures.installApp("com.good.app", cleanApk.getPath());
    }

    /** Home > SCAN APPS, with the service run as the phone would run the started one. */
    private MainActivity scan(MainActivity activity) throws Exception {
        activity.findViewById(R.id.btnScanApps).performClick();
        Fixtures.idle(0);
        // The activity must have issued a ScannerService start; that intent is replayed into a
        // service built by Robolectric, and startCommand with flags 0 and start id 1 runs its
        // onStartCommand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScannerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ScannerService.class, started).create().startCommand(0, 1);
        return activity;
    }

    @Test
    public void scanAppsRecordsTheThreatAndRemembersCleanApps() throws Exception {
        // The signature is taken from a loose file with the same text as the infected APK's only
        // entry, so it matches that entry's CRC-64 and not the APK file itself; the clean APK's
        // entry has different text.
        Fixtures.signatureDb(new File(app.getFilesDir(), "android.db"), Fixtures.write(new File(apps, "sig"), "malicious payload"));
        MainActivity activity = scan(Fixtures.startApp());
        TextView scanned = activity.findViewById(R.id.txtScanned);
        // The scan ends on other threads; the label reads "Scanned" only once the end has reached
        // the screen.
        Fixtures.waitUntil(() -> "Scanned".equals(scanned.getText().toString()));

        assertEquals("100%", ((TextView) activity.findViewById(R.id.progress)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.txtThreatsNumber)).getText().toString());
        Button button = activity.findViewById(R.id.btnStopScan);
        assertEquals("Delete Threats", button.getText().toString());
        assertEquals("threats", button.getTag());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must show progress 100 at the end.
        assertEquals(100, shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getProgress());

        List<InfectionsTable> infections = InfectionsTable.listAll(InfectionsTable.class);
        assertEquals(1, infections.size());
        assertEquals(2, infections.get(0).type);
        // App threats are stored with type 2 and packa as package;path, the form RecAdapter splits
        // for display.
        assertEquals("com.bad.app;" + infectedApk.getPath(), infections.get(0).packa);
        assertEquals("Trojan.Test1", infections.get(0).infection);
        String clean = "com.good.app;" + cleanApk.getPath();
        // The clean APK is kept in ApkHashes under the same package;path key with infected set to
        // "0".
        assertEquals(1, ApkHashes.find(ApkHashes.class, "path = ? and infected = ?", clean, "0").size());

        // a second scan leaves the clean app out
        scan(Fixtures.startApp());
        // The second scan is awaited until the scanner has stopped and two rows have infected "1";
        // the clean app must still have exactly one row, so it was not stored again.
        Fixtures.waitUntil(() -> !Scanner.running && ApkHashes.find(ApkHashes.class, "infected = ?", "1").size() == 2);
        assertEquals(1, ApkHashes.find(ApkHashes.class, "path = ?", clean).size());
    }

    @Test
    public void collectionLeavesOutWellKnownSystemAndCleanApps() throws Exception {
        // A package named com.whatsapp and one installed under /system/app are added; neither may
        // appear in the collected list.
        Fixtures.installApp("com.whatsapp", Fixtures.zip(new File(apps, "wa.apk"), "a", "a").getPath());
        Fixtures.installApp("com.vendor.tool", "/system/app/tool.apk");
        ApkHashes known = new ApkHashes();
        known.path = "com.good.app;" + cleanApk.getPath();
        known.infected = "0";
        // A row with infected "0" marks com.good.app as already known to be clean, so collection
        // must leave it out.
        known.save();

        AtomicBoolean done = new AtomicBoolean();
        CollectPackages collect = new CollectPackages(app, () -> done.set(true));
        collect.writePackagesToFile();
        // writePackagesToFile reports through the callback, and the list is read back only after
        // the flag is set.
        Fixtures.waitUntil(done::get);
        List<String> packages = collect.getPackagesFromFile();
        // Each collected line is package;path, the same key ApkHashes uses.
        assertTrue(packages.contains("com.bad.app;" + infectedApk.getPath()));
        for (String line : packages) {
            assertFalse(line, line.startsWith("com.whatsapp;") || line.startsWith("com.vendor.tool;") || line.startsWith("com.good.app;"));
        }
    }

    @Test
    public void stopEndsTheScanningDots() {
        MainActivity activity = Fixtures.startApp();
        activity.findViewById(R.id.btnScanApps).performClick();
        Fixtures.idle(1);
        TextView scanned = activity.findViewById(R.id.txtScanned);
        activity.findViewById(R.id.btnStopScan).performClick();
        Fixtures.idle(0);
        String shown = scanned.getText().toString();
        Fixtures.idle(1);
        assertEquals(shown, scanned.getText().toString());
    }

    @Test
    public void aScanThatFailsLetsTheNextOneStart() throws Exception {
        // The only queue entry lacks the package;path separator, so the scanner thread fails;
        // running must still be false after join so that a later scan can start.
        Scanner scanner = new Scanner(Engine.getInstance(), new ConcurrentLinkedDeque<>(Collections.singleton("no separator")), null);
        scanner.start();
        scanner.join();
        assertFalse(Scanner.running);
    }

    @Test
    public void withoutDatabaseTheScanDoesNotStart() throws Exception {
        MainActivity activity = scan(Fixtures.startApp());
        File packages = new File(app.getCacheDir(), "packages");
        // No android.db is laid out, so collection still writes the packages file, but the scan
        // must not run.
        Fixtures.waitUntil(() -> packages.length() > 0);
        // The half-second sleep and the extra idle give a scan time to set running or write rows
        // before the checks.
        Thread.sleep(500);
        Fixtures.idle(1);
        assertFalse(Scanner.running);
        assertEquals(0, ApkHashes.count(ApkHashes.class));
        // The stop button keeps its "working" tag, since no end of scan reached the screen.
        assertEquals("working", activity.findViewById(R.id.btnStopScan).getTag());
    }
}
