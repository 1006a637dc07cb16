/*
 * Sugar ORM record pairing a name with a long date value.
 */
package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

public class UpdateTable extends SugarRecord {

    public String name;
    public long date;

}
