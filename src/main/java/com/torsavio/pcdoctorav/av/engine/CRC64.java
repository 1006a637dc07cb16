/*
 * Computes a 64-bit CRC with a table-driven, MSB-first algorithm that starts from all ones and
 * complements the result. It exposes the value through the java.util.zip.Checksum interface, plus
 * a whole-file helper used for signature lookups.
 */
package com.torsavio.pcdoctorav.av.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Checksum;

public class CRC64 implements Checksum {

  private final static long[] CRC_TABLE = new long[256];

  // ECMA-182 polynomial, MSB first
  static {
    for (int i = 0; i < 256; i++) {
      // Each entry is the byte shifted into the top 8 bits and run through 8 shift steps; crc < 0
      // tests bit 63 before it is shifted out.
      long crc = (long) i << 56;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc << 1) ^ (crc < 0 ? 0x42F0E1EBA9EA3693L : 0);
      }
      CRC_TABLE[i] = crc;
    }
  }

  private final long INIT = 0xffff_ffff_ffff_ffffL;
  private final long XOROUT = 0xffff_ffff_ffff_ffffL;

  private long crc = INIT;

  @Override
  public void update(int b) {
    update((byte) (b & 0xFF));
  }

  public void update(byte b) {
    // crc >> 56 sign-extends, so & 0xff keeps only the top byte before it is XORed with the input
    // byte.
    int idx = (b ^ (int) (crc >> 56)) & 0xff;
    crc = CRC_TABLE[idx] ^ (crc << 8);
  }

  @Override
  public void update(byte[] b, int off, int len) {
    while (len > 0) {
      update(b[off]);
      len--;
      off++;
    }
  }

  /**
   * Reads the file in 1 MiB blocks. An IOException is swallowed and the checksum of the bytes read
   * so far is returned, which for a file that can't be opened is the empty-input value.
   */
  public static long getCrc64fromFile(File f)
  {
    CRC64 crc64 = new CRC64();
    int len = 0;
    byte[] buf = new byte[1024*1024];

    try (FileInputStream fs = new FileInputStream(f)) {
      while((len = fs.read(buf)) > 0) {
        for (int i = 0; i < len; i++) {
          crc64.update(buf[i]);
        }
      }
    } catch (IOException e) {
    }
    return crc64.getValue();
  }

  @Override
  public void update(byte[] b) {
    for (int i = 0; i < b.length; i++) update(b[i]);
  }

  @Override
  public long getValue() {
    // Complementing equals XOR with all ones, undoing the all-ones start.
    return ~crc;
  }

  @Override
  public void reset() {
    crc = INIT;
  }

}
