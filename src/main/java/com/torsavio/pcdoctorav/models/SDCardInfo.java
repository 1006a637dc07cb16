/*
 * Holds total and free sizes of external storage as plain public fields.
 */
package com.torsavio.pcdoctorav.models;

public class SDCardInfo {
    public long total, free;
}
