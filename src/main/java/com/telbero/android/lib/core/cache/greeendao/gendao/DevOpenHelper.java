/*
 * Handles a schema version change by discarding every cached row. It drops all six tables and then
 * rebuilds them through the inherited onCreate.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/** WARNING: Drops all tables on upgrade. */
public class DevOpenHelper extends DatabaseOpenHelper {
    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // ifExists is true so a table missing from the old version does not abort the upgrade;
        // onCreate must follow, or the database would be left with no tables.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
