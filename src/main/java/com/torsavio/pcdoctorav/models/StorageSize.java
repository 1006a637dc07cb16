/*
 * Holds a size as a float value and its unit suffix.
 */
package com.torsavio.pcdoctorav.models;

public class StorageSize {

    public float value;
    public String suffix;

}
