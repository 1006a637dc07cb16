/*
 * Sugar ORM record for a file backup entry with title and date.
 */
package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

public class FilesBackupTable extends SugarRecord {

    public String title;
    public String date;

    /**
     * Sugar ORM uses the no-argument constructor when loading rows.
     */
    public FilesBackupTable() {
    }

    public FilesBackupTable(String title, String date) {
        this.title = title;
        this.date = date;
    }
}
