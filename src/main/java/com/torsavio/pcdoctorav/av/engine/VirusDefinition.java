/*
 * Holds a file's CRC-64, computed when constructed, and the detection name SQLiteContainer.find
 * fills in on a match.
 */
package com.torsavio.pcdoctorav.av.engine;

import java.io.File;
import java.util.Locale;

final class VirusDefinition {
    public long crc64;
    public String name;

    public VirusDefinition(File file) {
        this.crc64 = CRC64.getCrc64fromFile(file);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s (%s)", name,
                Long.toHexString(crc64));
    }
}
