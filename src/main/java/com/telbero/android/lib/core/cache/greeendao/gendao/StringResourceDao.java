/*
 * Maps StringResource objects to STRING_RESOURCE rows keyed by a numeric _id. INTEGER PRIMARY KEY
 * makes _id the SQLite rowid, so an entity inserted with a null id gets one generated, and
 * updateKeyAfterInsert writes it back through assignKey. A unique index over STRING_ID and
 * LOCALIZATION allows at most one row per string id and localization pair. bindValues and both
 * readEntity methods use the column order _id, VALUE, STRING_ID, LOCALIZATION.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class StringResourceDao extends AbstractDao<StringResource, Long> {

    public static final String TABLENAME = "STRING_RESOURCE";

    public static class Properties {
        /**
         * Ordinal 0 is the Long key, nullable on the Java side until an insert assigns it.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property stringId = new Property(2, String.class, "stringId", false, "STRING_ID");
        public final static Property localization = new Property(3, String.class, "localization", false, "LOCALIZATION");
    }


    public StringResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STRING_RESOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VALUE\" TEXT NOT NULL ," + // 1: value
                "\"STRING_ID\" TEXT NOT NULL ," + // 2: stringId
                "\"LOCALIZATION\" TEXT NOT NULL );"); // 3: localization
        // A second row with the same STRING_ID and LOCALIZATION, such as two rows for one id and
        // localization, violates this index and is rejected.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_STRING_RESOURCE_STRING_ID_LOCALIZATION ON STRING_RESOURCE" +
                " (\"STRING_ID\",\"LOCALIZATION\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STRING_RESOURCE\"";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id is returned as null rather than 0, so a missing key stays distinguishable.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long keyOf(StringResource entity) {
        return entity != null ? entity.getId() : null;
    }

    protected Long assignKey(StringResource entity, long rowId) {
        // Stores the generated rowid on the entity, so a later update or delete finds the row; for
        // example, a first insert into an empty table gives id 1.
        entity.setId(rowId);

        return rowId;
    }

    @Override
    protected Long getKey(StringResource entity) {
        return keyOf(entity);
    }

    @Override
    protected Long updateKeyAfterInsert(StringResource entity, long rowId) {
        return assignKey(entity, rowId);
    }

    protected void bindValues(SQLiteStatement stmt, StringResource entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving position 1 unbound for a null id lets SQLite pick the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // VALUE, STRING_ID and LOCALIZATION are NOT NULL, so these three must be set before
        // insert.
        stmt.bindString(2, entity.getValue());
        stmt.bindString(3, entity.getStringId());
        stmt.bindString(4, entity.getLocalization());
    }

    public StringResource readEntity(Cursor cursor, int offset) {
        StringResource entity = new StringResource( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // value
                cursor.getString(offset + 2), // stringId
                cursor.getString(offset + 3) // localization
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true allows updates by _id after the key has been assigned.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, StringResource entity, int offset) {
        // Refills an existing object in place, including its id, from the same four columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
        entity.setStringId(cursor.getString(offset + 2));
        entity.setLocalization(cursor.getString(offset + 3));
    }

}
