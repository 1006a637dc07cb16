/*
 * Sugar ORM record: each public field is stored as a column.
 */
package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

public class BoostedTable extends SugarRecord {

    public String mPackage;
    public String mScanTime;

}
