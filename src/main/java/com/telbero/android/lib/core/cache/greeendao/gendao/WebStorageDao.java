/*
 * Maps StorageEntry objects to WEB_STORAGE rows keyed by a cache key text taken from getKey. The
 * static helpers manage the four-column table, and bindValues writes key, value, creation time and
 * expiry. The readEntity pair reads those four columns back from a cursor offset. Because the key
 * is text, updateKeyAfterInsert returns the entity's key and ignores the rowid.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class WebStorageDao extends AbstractDao<StorageEntry, String> {

    public static final String TABLENAME = "WEB_STORAGE";

    public static class Properties {
        public final static Property cacheKey = new Property(0, String.class, "cacheKey", true, "CACHE_KEY");
        public final static Property value = new Property(1, String.class, "value", false, "VALUE");
        /**
         * CREATED and VALID_UNTIL are both stored as primitive longs, so neither can be null in
         * Java or in the table.
         */
        public final static Property created = new Property(2, long.class, "created", false, "CREATED");
        public final static Property validUntil = new Property(3, long.class, "validUntil", false, "VALID_UNTIL");
    }


    public WebStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is NOT NULL, so a row needs a key, a value and both timestamps.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_STORAGE\" (" + //
                "\"CACHE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: cacheKey
                "\"VALUE\" TEXT NOT NULL ," + // 1: value
                "\"CREATED\" INTEGER NOT NULL ," + // 2: created
                "\"VALID_UNTIL\" INTEGER NOT NULL );"); // 3: validUntil
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected String getKey(StorageEntry entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(StorageEntry entity, long rowId) {
        return keyOfWithId(entity, rowId);
    }

    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a plain query uses 0.
        return !cursor.isNull(offset + 0) ? cursor.getString(offset + 0) : null;
    }

    public String keyOf(StorageEntry entity) {
        return entity != null ? entity.getKey() : null;
    }

    protected String keyOfWithId(StorageEntry entity, long rowId) {
        // The rowid is not used, because the primary key is the text from getKey.
        return entity.getKey();
    }

    protected void bindValues(SQLiteStatement stmt, StorageEntry entity) {
        stmt.clearBindings();

        String cacheKey = entity.getKey();
        // A null key is left unbound and the NOT NULL primary key rejects the row.
        if (cacheKey != null) {
            stmt.bindString(1, cacheKey);
        }
        stmt.bindString(2, entity.getValue());
        // getCreatedAt fills CREATED and getExpiresAt fills VALID_UNTIL, matching positions 3 and
        // 4 in the table.
        stmt.bindLong(3, entity.getCreatedAt());
        stmt.bindLong(4, entity.getExpiresAt());
    }

    public StorageEntry readEntity(Cursor cursor, int offset) {
        // Only the key is null-checked; VALUE and both timestamps are NOT NULL.
        StorageEntry entity = new StorageEntry( //
                !cursor.isNull(offset + 0) ? cursor.getString(offset + 0) : null, // cacheKey
                cursor.getString(offset + 1), // value
                cursor.getLong(offset + 2), // created
                cursor.getLong(offset + 3) // validUntil
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class update rows by cache key.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, StorageEntry entity, int offset) {
        // Refills an existing object from the same four columns, sending VALID_UNTIL to
        // setExpiresAt.
        entity.setKey(!cursor.isNull(offset + 0) ? cursor.getString(offset + 0) : null);
        entity.setValue(cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
        entity.setExpiresAt(cursor.getLong(offset + 3));
    }

}
