/*
 * Reads the signature database through SQLiteDatabase for Engine. find maps a file's CRC-64 to a
 * category and a name, getCount counts signatures and getVersion returns the database's user
 * version.
 */
package com.torsavio.pcdoctorav.av.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SQLiteContainer implements IDatabaseContainer {
    private SQLiteDatabase db;

    public SQLiteContainer(String dbPath) {

        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void add(VirusDefinition def) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean find(VirusDefinition def) {
        // The CRC is bound as its signed decimal string, as Long.toString produces it, and only
        // the first matching row is used.
        Cursor cur = db.rawQuery("select meta from malware_signatures where signature=?",
                new String[] { Long.toString(def.crc64) });
        try {
            if (cur.moveToNext()) {
                int meta = cur.getInt(0);
                // meta packs the category id in the bits above 26 and the name id in the low 26
                // bits. For example, meta 201326597 is category 3, name id 5.
                int categoryId = meta >> 26;
                cur.close();

                cur = db.rawQuery("select name from malware_names where id=?", new String[] {Integer.toString(meta & 0x3FFFFFF)});
                // Missing names or categories fall back to ?, so a match can be named ?.?, and any
                // signature match returns true whatever the later lookups found.
                String name = "?";
                if (cur.moveToNext()){
                    name = cur.getString(0);
                }
                cur.close();

                String category = "?";
                cur = db.rawQuery("select name from malware_categories where id=?", new String[] {Integer.toString(categoryId)});
                if (cur.moveToNext()){
                    category = cur.getString(0);
                    cur.close();
                }

                def.name = String.format("%s.%s", category, name);
                return true;
            }
        } finally {
            // Closes whichever cursor is current on every path, including an exception in the
            // middle of the lookups.
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        SQLiteStatement st = db.compileStatement("select count(*) from malware_signatures");
        try {
            // The count is narrowed from long to int.
            return (int) st.simpleQueryForLong();
        } finally {
            st.close();
        }
    }

    @Override
    public int getVersion() {
        return db.getVersion();
    }
}
