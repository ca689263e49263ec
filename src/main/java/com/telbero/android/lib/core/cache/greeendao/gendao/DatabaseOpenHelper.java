/*
 * Creates all six tables when Android opens a database file that has none yet, passing DaoMaster's
 * schema version so that a version change routes to a subclass's onUpgrade.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + DaoMaster.SCHEMA_VERSION);
        // false is used because onCreate runs only on a new file, where none of the tables exist
        // yet.
        DaoMaster.createAllTables(db, false);
    }
}
