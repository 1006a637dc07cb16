/*
 * Sugar ORM record holding an SMS backup entry's title and date.
 */
package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

public class SmsBackupTable extends SugarRecord {
    public String title;
    public String date;
}
