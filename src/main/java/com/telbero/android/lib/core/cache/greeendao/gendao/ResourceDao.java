/*
 * Maps WebEntry objects to the three-column RESOURCE table, keyed by a cache key string.
 * createTable and dropTable manage the schema, and bindValues writes the key, expiry and DATA_URL
 * in that column order. The readEntity methods read the columns back from a cursor at the given
 * offset. Because the key is text and not the rowid, updateKeyAfterInsert returns the entity's own
 * key unchanged.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the RESOURCE table, mapping WebEntry objects keyed by cache key.
 */
public class ResourceDao extends AbstractDao<WebEntry, String> {

    public static final String TABLENAME = "RESOURCE";

    public static class Properties {
        /**
         * Unlike the other cache tables, VALID_UNTIL sits before DATA_URL here, so ordinal 1 is
         * the expiry and ordinal 2 the text column.
         */
        public final static Property cacheKey = new Property(0, String.class, "cacheKey", true, "CACHE_KEY");
        public final static Property validUntil = new Property(1, long.class, "validUntil", false, "VALID_UNTIL");
        public final static Property dataUrl = new Property(2, String.class, "dataUrl", false, "DATA_URL");
    }


    public ResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All three columns are NOT NULL, so every insert must supply a key, an expiry and the
        // DATA_URL text.
        db.execSQL("CREATE TABLE " + constraint + "\"RESOURCE\" (" + //
                "\"CACHE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: cacheKey
                "\"VALID_UNTIL\" INTEGER NOT NULL ," + // 1: validUntil
                "\"DATA_URL\" TEXT NOT NULL );"); // 2: dataUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected String getKey(WebEntry entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(WebEntry entity, long rowId) {
        return keyOfWithId(entity, rowId);
    }

    public String readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor; with offset 0 the key is column
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public String keyOf(WebEntry entity) {
        return entity != null ? entity.getCacheKey() : null;
    }

    /**
     * The row id is unused because the key is the cache key string.
     */
    protected String keyOfWithId(WebEntry entity, long rowId) {
        return entity.getCacheKey();
    }

    protected void bindValues(SQLiteStatement stmt, WebEntry entity) {
        // Clearing keeps an earlier value out of position 1 when the cache key is null.
        stmt.clearBindings();

        String cacheKey = entity.getCacheKey();
        if (cacheKey != null) {
            stmt.bindString(1, cacheKey);
        }
        // Position 2 carries the long expiry and position 3 the text, mirroring the column order
        // declared in createTable.
        stmt.bindLong(2, entity.getValidUntil());
        stmt.bindString(3, entity.getKey());
    }

    public WebEntry readEntity(Cursor cursor, int offset) {
        // Only the key is null-checked, because VALID_UNTIL and DATA_URL are NOT NULL.
        WebEntry entity = new WebEntry( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // cacheKey
                cursor.getLong(offset + 1), // validUntil
                cursor.getString(offset + 2) // dataUrl
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class update rows in place by cache key.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, WebEntry entity, int offset) {
        // Refills an existing object from the same three columns, in the same order as the
        // constructor path.
        entity.setCacheKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValidUntil(cursor.getLong(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
    }

}
