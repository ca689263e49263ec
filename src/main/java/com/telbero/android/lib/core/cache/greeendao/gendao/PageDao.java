/*
 * Maps ResponseEntry objects to PAGE rows. Static DDL helpers build and remove the table,
 * bindValues fills positions 1 to 5 of a statement, and the readEntity pair copies columns back,
 * starting at a cursor offset. The cache key text is the primary key, so the rowid passed after
 * insert is ignored and the entity keeps its own key. BASE_URL, DATA_URL and VALID_UNTIL are NOT
 * NULL, while BUCKET may be null.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the PAGE table, mapping ResponseEntry objects keyed by their cache key.
 */
public class PageDao extends AbstractDao<ResponseEntry, String> {

    public static final String TABLENAME = "PAGE";

    /**
     * Ordinals 0 to 4 match the CREATE TABLE column order and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property cacheKey = new Property(0, String.class, "cacheKey", true, "CACHE_KEY");
        public final static Property baseUrl = new Property(1, String.class, "baseUrl", false, "BASE_URL");
        public final static Property dataUrl = new Property(2, String.class, "dataUrl", false, "DATA_URL");
        public final static Property bucket = new Property(3, String.class, "bucket", false, "BUCKET");
        public final static Property validUntil = new Property(4, long.class, "validUntil", false, "VALID_UNTIL");
    }


    public PageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes the statement fail if PAGE already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE\" (" + //
                "\"CACHE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: cacheKey
                "\"BASE_URL\" TEXT NOT NULL ," + // 1: baseUrl
                "\"DATA_URL\" TEXT NOT NULL ," + // 2: dataUrl
                "\"BUCKET\" TEXT," + // 3: bucket
                "\"VALID_UNTIL\" INTEGER NOT NULL );"); // 4: validUntil
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected String getKey(ResponseEntry entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(ResponseEntry entity, long rowId) {
        return keyOfWithId(entity, rowId);
    }

    public String readKey(Cursor cursor, int offset) {
        // offset lets this read the key from a cursor whose columns start past 0, such as one that
        // also carries other tables' columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public String keyOf(ResponseEntry entity) {
        return entity != null ? entity.getCacheKey() : null;
    }

    /**
     * The row id is ignored; the cache key itself is the primary key.
     */
    protected String keyOfWithId(ResponseEntry entity, long rowId) {
        return entity.getCacheKey();
    }

    protected void bindValues(SQLiteStatement stmt, ResponseEntry entity) {
        stmt.clearBindings();

        String cacheKey = entity.getCacheKey();
        // A null key leaves position 1 as NULL from clearBindings, and the NOT NULL primary key
        // then rejects the row.
        if (cacheKey != null) {
            stmt.bindString(1, cacheKey);
        }
        // A null base url or key makes bindString fail; getKey maps to DATA_URL, the path of the
        // file holding the content.
        stmt.bindString(2, entity.getBaseUrl());
        stmt.bindString(3, entity.getKey());

        // BUCKET is optional, so null is represented by leaving position 4 unbound.
        String dataUrl = entity.getBucket();
        if (dataUrl != null) {
            stmt.bindString(4, dataUrl);
        }
        // Position 5 is always bound, matching the NOT NULL VALID_UNTIL column.
        stmt.bindLong(5, entity.getValidUntil());
    }

    public ResponseEntry readEntity(Cursor cursor, int offset) {
        // Only the key and BUCKET are null-checked, since the other columns cannot hold NULL under
        // the table definition.
        ResponseEntry entity = new ResponseEntry( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // cacheKey
                cursor.getString(offset + 1), // baseUrl
                cursor.getString(offset + 2), // dataUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bucket
                cursor.getLong(offset + 4) // validUntil
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class issue updates against rows keyed by the cache key.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, ResponseEntry entity, int offset) {
        // Refreshes an existing object in place from the same five columns, in the same order as
        // the constructor path.
        entity.setCacheKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBaseUrl(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setBucket(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValidUntil(cursor.getLong(offset + 4));
    }

}
