/*
 * Hashes a whole file with MD5 by streaming it through the digest in 8 KB chunks, then returns the
 * digest as hex text.
 */
package com.torsavio.pcdoctorav.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The file's MD5 as lowercase hex, or null when the file can't be read.
     */
    public static String calculateMD5(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reading stops at end of stream, where read returns -1.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, so each byte gives two characters and the result is
                // 32 long; byte 0x0a becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
