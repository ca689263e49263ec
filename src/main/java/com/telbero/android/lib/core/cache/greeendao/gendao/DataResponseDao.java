/*
 * Maps PageEntry objects to DATA_RESPONSE rows. createTable and dropTable issue the DDL, and
 * bindValues writes an entity into a statement by 1-based position. The two readEntity methods
 * rebuild or refill an entity from cursor columns starting at offset. The key is the
 * caller-supplied cache key text, so getKey, updateKeyAfterInsert and keyOfWithId return it
 * unchanged and the rowid never reaches the entity. Column order in createTable, the Properties
 * ordinals, the bind positions and the cursor offsets must all change together.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the DATA_RESPONSE table, mapping PageEntry objects; rows are keyed by the entity's
 * cache key string.
 */
public class DataResponseDao extends AbstractDao<PageEntry, String> {

    public static final String TABLENAME = "DATA_RESPONSE";

    /**
     * Each ordinal is the column's cursor position relative to offset, and the true flag marks
     * CACHE_KEY as the primary key.
     */
    public static class Properties {
        public final static Property cacheKey = new Property(0, String.class, "cacheKey", true, "CACHE_KEY");
        public final static Property serial = new Property(1, String.class, "serial", false, "SERIAL");
        public final static Property bodyContentType = new Property(2, String.class, "bodyContentType", false, "BODY_CONTENT_TYPE");
        public final static Property dataUrl = new Property(3, String.class, "dataUrl", false, "DATA_URL");
        public final static Property bucket = new Property(4, String.class, "bucket", false, "BUCKET");
        public final static Property status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property validUntil = new Property(6, long.class, "validUntil", false, "VALID_UNTIL");
    }


    public DataResponseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has the table throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_RESPONSE\" (" + //
                "\"CACHE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: cacheKey
                "\"SERIAL\" TEXT NOT NULL ," + // 1: serial
                "\"BODY_CONTENT_TYPE\" TEXT NOT NULL ," + // 2: bodyContentType
                "\"DATA_URL\" TEXT NOT NULL ," + // 3: dataUrl
                "\"BUCKET\" TEXT," + // 4: bucket
                "\"STATUS\" INTEGER," + // 5: status
                "\"VALID_UNTIL\" INTEGER NOT NULL );"); // 6: validUntil
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_RESPONSE\"";
        db.execSQL(sql);
    }

    @Override
    protected String getKey(PageEntry entity) {
        return keyOf(entity);
    }

    @Override
    protected String updateKeyAfterInsert(PageEntry entity, long rowId) {
        return keyOfWithId(entity, rowId);
    }

    /**
     * offset is where this entity's columns begin in the cursor; a plain query over this table
     * uses 0.
     */
    public String readKey(Cursor cursor, int offset) {
        return !cursor.isNull(offset + 0) ? cursor.getString(offset + 0) : null;
    }

    public String keyOf(PageEntry entity) {
        return entity != null ? (entity.getCacheKey()) : null;
    }

    /**
     * The row id is ignored because the key is the cache key text, not a generated rowid.
     */
    protected String keyOfWithId(PageEntry entity, long rowId) {
        return entity.getCacheKey();
    }

    protected void bindValues(SQLiteStatement stmt, PageEntry entity) {
        stmt.clearBindings();

        String cacheKey = entity.getCacheKey();
        // An unbound position 1 is NULL after clearBindings, which the NOT NULL primary key
        // rejects.
        if (cacheKey != null) {
            stmt.bindString(1, cacheKey);
        }
        // bindString rejects null, so a null serial, body content type or key fails here instead of
        // reaching the NOT NULL column.
        stmt.bindString(2, entity.getSerial());
        stmt.bindString(3, entity.getBodyContentType());
        // getKey fills DATA_URL with the path of the file holding the body.
        stmt.bindString(4, entity.getKey());

        // BUCKET and STATUS are nullable, so each is bound only when set and otherwise stays NULL.
        String dataUrl = entity.getBucket();
        if (dataUrl != null) {
            stmt.bindString(5, dataUrl);
        }

        Integer status = entity.getStatusCode();
        if (status != null) {
            // The Integer is unboxed and widened to long; a status of 404 is stored as INTEGER
            // 404.
            stmt.bindLong(6, status);
        }
        stmt.bindLong(7, entity.getValidUntil());
    }

    /**
     * Only CACHE_KEY, BUCKET and STATUS are null-checked, because the remaining columns are
     * declared NOT NULL.
     */
    public PageEntry readEntity(Cursor cursor, int offset) {
        PageEntry entity = new PageEntry( //
                !cursor.isNull(offset + 0) ? cursor.getString(offset + 0) : null, // cacheKey
                cursor.getString(offset + 1), // serial
                cursor.getString(offset + 2), // bodyContentType
                cursor.getString(offset + 3), // dataUrl
                !cursor.isNull(offset + 4) ? cursor.getString(offset + 4) : null, // bucket
                !cursor.isNull(offset + 5) ? cursor.getInt(offset + 5) : null, // status
                cursor.getLong(offset + 6) // validUntil
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows rather than only insert them.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, PageEntry entity, int offset) {
        // Refills an existing object in place from the same seven columns, so references held
        // elsewhere see the stored values.
        entity.setCacheKey(!cursor.isNull(offset + 0) ? cursor.getString(offset + 0) : null);
        entity.setSerial(cursor.getString(offset + 1));
        entity.setBodyContentType(cursor.getString(offset + 2));
        entity.setKey(cursor.getString(offset + 3));
        entity.setBucket(!cursor.isNull(offset + 4) ? cursor.getString(offset + 4) : null);
        entity.setStatusCode(!cursor.isNull(offset + 5) ? cursor.getInt(offset + 5) : null);
        entity.setValidUntil(cursor.getLong(offset + 6));
    }

}
