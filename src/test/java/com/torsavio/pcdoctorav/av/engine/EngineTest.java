/*
 * Tests the scanning engine on a signature database that lists two files: a plain file with
 * "malicious payload" and a PDF. initialize is given the database file, and load must succeed
 * before scanFile returns a malware name or null. The tests cover a direct match, zip entries
 * matched one by one (deflated and stored), clean, missing and PDF files, and an EICAR case known
 * by its folder name. They also cover the CRC-64 check value and load failing without a database
 * file.
 */
package com.torsavio.pcdoctorav.av.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torsavio.pcdoctorav.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    Context context;
    File dir, infected, pdf;
    Engine engine;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "samples");
        infected = Fixtures.write(new File(dir, "infected.bin"), "malicious payload");
        pdf = Fixtures.write(new File(dir, "listed.pdf"), "%PDF-1.4 listed");
        // The PDF is listed too, so its null result below shows that PDF files are skipped rather
        // than simply unmatched.
        Fixtures.signatureDb(new File(context.getFilesDir(), "android.db"), infected, pdf);
        engine = Engine.getInstance();
        engine.initialize(new File(context.getFilesDir(), "android.db"), context);
    }

    @Test
    public void findsAListedFileByItsCrc64() {
        assertTrue(engine.load());
        assertEquals("Trojan.Test1", engine.scanFile(infected));
    }

    @Test
    public void scansZipsEntryByEntryAndSkipsCleanAndPdfFiles() throws Exception {
        assertTrue(engine.load());
        File zip = Fixtures.zip(new File(dir, "app.apk"), "assets/payload", "malicious payload");
        assertEquals("Trojan.Test1", engine.scanFile(zip));
        assertNull(engine.scanFile(Fixtures.zip(new File(dir, "clean.apk"), "classes.dex", "clean")));
        assertNull(engine.scanFile(Fixtures.write(new File(dir, "clean.txt"), "nothing here")));
        assertNull(engine.scanFile(pdf));
        assertNull(engine.scanFile(new File(dir, "missing")));
        // This APK's entry matches no signature, so "Malware.Eicar" has to come from the package
        // folder name in its path.
        File eicar = Fixtures.zip(new File(dir, "com.zoner.android.eicar/base.apk"), "classes.dex", "eicar");
        assertEquals("Malware.Eicar", engine.scanFile(eicar));
    }

    @Test
    public void scansAZipOfStoredEntries() throws Exception {
        assertTrue(engine.load());
        File zip = new File(dir, "stored.zip");
        byte[] payload = "malicious payload".getBytes(StandardCharsets.UTF_8);
        ZipEntry entry = new ZipEntry("payload");
        // A stored entry must carry its size and CRC-32 before it is written, because
        // ZipOutputStream requires them for STORED entries.
        entry.setMethod(ZipEntry.STORED); // version needed to extract: 1.0
        entry.setSize(payload.length);
        CRC32 crc = new CRC32();
        crc.update(payload);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(entry);
            out.write(payload);
        }
        assertEquals("Trojan.Test1", engine.scanFile(zip));
    }

    @Test
    public void crc64IsEcma182() {
        CRC64 crc = new CRC64();
        crc.update("123456789".getBytes(StandardCharsets.US_ASCII));
        // 0x62EC59E3F1A4F00A is the standard check value of CRC-64/ECMA-182 for the ASCII string
        // "123456789".
        assertEquals(0x62EC59E3F1A4F00AL, crc.getValue());
    }

    @Test
    public void loadFailsWithoutDatabase() {
        // Pointing initialize at a file that does not exist must make load return false.
        engine.initialize(new File(context.getFilesDir(), "none.db"), context);
        assertFalse(engine.load());
    }
}
