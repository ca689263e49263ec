package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for the PAGE table, mapping ResponseEntry objects keyed by their URL.
 */
public class PageDao extends a.a.a.a_2 {

    public static final String TABLENAME = "PAGE";

    public static class Properties {
        /**
         * Indexes 0 to 4 must line up with the createTable column order, bind positions minus one
         * and readEntity offsets.
         */
        public final static a.a.a.g  cacheKey = new a.a.a.g(0, String.class, "cacheKey", true, "CACHE_KEY");
        public final static a.a.a.g  baseUrl = new a.a.a.g(1, String.class, "baseUrl", false, "BASE_URL");
        public final static a.a.a.g  dataUrl = new a.a.a.g(2, String.class, "dataUrl", false, "DATA_URL");
        public final static a.a.a.g  bucket = new a.a.a.g(3, String.class, "bucket", false, "BUCKET");
        public final static a.a.a.g  validUntil = new a.a.a.g(4, long.class, "validUntil", false, "VALID_UNTIL");
    }


    public PageDao(a.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BUCKET is the only column that may be null.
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
    public Object a(Object entity) {
        return keyOf((ResponseEntry) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return keyOfWithId((ResponseEntry) entity, rowId);
    }

    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public String keyOf(ResponseEntry entity) {
        return entity != null ? entity.getUrl() : null;
    }

    /**
     * The row id is ignored; the URL itself is the primary key.
     */
    protected String keyOfWithId(ResponseEntry entity, long rowId) {
        return entity.getUrl();
    }

    protected void bindValues(SQLiteStatement stmt, ResponseEntry entity) {
        // Clearing keeps a skipped position from carrying an older value; it binds as null
        // instead.
        stmt.clearBindings();

        String cacheKey = entity.getUrl();
        if (cacheKey != null) {
            stmt.bindString(1, cacheKey);
        }
        // A null mime type or key makes bindString fail; getKey maps to DATA_URL and getBody to
        // BUCKET.
        stmt.bindString(2, entity.getMimeType());
        stmt.bindString(3, entity.getKey());

        String dataUrl = entity.getBody();
        if (dataUrl != null) {
            stmt.bindString(4, dataUrl);
        }
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (ResponseEntry) entity);
    }

    public ResponseEntry readEntity(Cursor cursor, int offset) {
        // Non-null columns are read without an isNull check because the schema forbids null there.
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
    protected boolean a() {
        return true;
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

}
