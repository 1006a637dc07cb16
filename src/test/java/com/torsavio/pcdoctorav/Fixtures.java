/*
 * Test helpers that build the state the app reads: a signature database listing chosen files,
 * plain and zipped files on disk, packages registered with Robolectric's package manager, and a
 * started MainActivity. The driver methods click through the UI and then pump the main looper,
 * because Robolectric runs queued main-thread work only when the looper is idled. waitUntil
 * alternates that pumping with sleeps, so work on background threads can post its results.
 */
package com.torsavio.pcdoctorav;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.torsavio.pcdoctorav.av.engine.CRC64;
import com.torsavio.pcdoctorav.av.engine.Engine;
import com.torsavio.pcdoctorav.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the tests lay out: signature databases, files, installed apps, and the started app. */
public class Fixtures {

    /** A signature database made from stubs/android.sql, listing each file's CRC-64 as "Trojan.TestN". */
    public static void signatureDb(File db, File... infected) throws IOException {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        // The schema script is split on semicolons, and blank pieces such as the one after the
        // last statement are skipped, because execSQL runs a single statement.
        for (String statement : new String(Files.readAllBytes(Paths.get("stubs/android.sql")), StandardCharsets.UTF_8).split(";")) {
            if (!statement.trim().isEmpty()) {
                database.execSQL(statement);
            }
        }
        database.execSQL("insert into malware_categories values (1, 'Trojan')");
        for (int i = 1; i <= infected.length; i++) {
            database.execSQL("insert into malware_names values (?, ?)", new Object[]{i, "Test" + i});
            // File N gets name id N and a signature value of 1 shifted left 26 bits ORed with N;
            // e.g. the first file stores 67108864 | 1 = 67108865. The tests read file N back as
            // "Trojan.TestN".
            database.execSQL("insert into malware_signatures values (?, ?)",
                    new Object[]{CRC64.getCrc64fromFile(infected[i - 1]), (1 << 26) | i});
        }
        database.close();
    }

    public static File write(File file, String content) throws IOException {
        // Parents are created first so tests can name nested paths; an existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static File zip(File file, String entryName, String content) throws IOException {
        file.getParentFile().mkdirs();
        // Writes a zip with one deflated entry holding the given text, so tests can make APK-like
        // files whose only entry matches or misses a signature.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entryName));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    public static void installApp(String packageName, String sourceDir) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.sourceDir = sourceDir;
        // Registers the package with Robolectric's shadow package manager, with sourceDir as the
        // APK path that tests expect in stored package;path keys.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** The app as a phone starts it, once Home's animation has ended. */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(2);
        return activity;
    }

    /** Home > SCAN FILES, until the scan has ended. */
    public static MainActivity scanFiles(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btnScanFiles).performClick();
        final TextView scanned;
        synchronized (Engine.class) { // the scan waits here to take the engine, so its screen is still shown
            // idleFor with zero time runs only the work already due, which is enough to show the
            // scan screen.
            idle(0);
            scanned = activity.findViewById(R.id.txtScanned);
        }
        // The scan's end is read from the txtScanned label that was fetched while the scan screen
        // was shown.
        waitUntil(() -> "Scanned".equals(scanned.getText().toString()));
        return activity;
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 1500 tries with 20 ms sleeps allow about 30 seconds, plus the time the condition checks
        // take, before the test fails.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
