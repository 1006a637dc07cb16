package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

/**
 * Table that stores app hashes by path, together with whether the app is infected.
 */
public class ApkHashes extends SugarRecord {

    public String hash;
    public String path;
    /**
     * Infection state is stored as a string rather than a boolean.
     */
    public String infected;

}
