/*
 * Sugar ORM record for one infection, with its type, package and ignored state.
 */
package com.torsavio.pcdoctorav.database_tables;

import com.orm.SugarRecord;

public class InfectionsTable extends SugarRecord {

    public int type;
    public String infection;
    public String packa;
    public String date;
    public String ignored;

}
