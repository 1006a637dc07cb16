/*
 * Storage of signatures: count, version, add, and lookup filling a definition.
 */
package com.torsavio.pcdoctorav.av.engine;

public interface IDatabaseContainer {
    int getCount();
    int getVersion();
    void add(VirusDefinition def);
    boolean find(VirusDefinition def);
}
