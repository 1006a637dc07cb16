/*
 * Sugar ORM record pairing a scan time with a package name, both stored as strings.
 */
package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

public class LastJunkCleaned extends SugarRecord {

    public String mScanTime;
    public String mPackageName;

    /**
     * Needed by Sugar ORM to create instances when reading rows.
     */
    public LastJunkCleaned(){}

    public LastJunkCleaned(String mScanTime, String mPackageName) {
        this.mScanTime = mScanTime;
        this.mPackageName = mPackageName;
    }
}
