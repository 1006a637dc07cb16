/*
 * Sugar ORM record pairing a package with a time string.
 */
package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

public class OptimizedTable extends SugarRecord {

    public String mPackage;
    public String mTtime;

}
