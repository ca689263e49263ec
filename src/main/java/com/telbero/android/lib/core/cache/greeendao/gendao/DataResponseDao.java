package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for the DATA_RESPONSE table, mapping PageEntry objects; rows are keyed by the entity's URL
 * string.
 */
public class DataResponseDao extends a.a.a.a_2 {

    public static final String TABLENAME = "DATA_RESPONSE";

    public static class Properties {
        /**
         * Property indexes 0 to 6 must match the column order in createTable, the bind positions
         * minus one and the cursor offsets in readEntity.
         */
        public final static a.a.a.g  cacheKey = new a.a.a.g(0, String.class, "cacheKey", true, "CACHE_KEY");
        public final static a.a.a.g  serial = new a.a.a.g(1, String.class, "serial", false, "SERIAL");
        public final static a.a.a.g  bodyContentType = new a.a.a.g(2, String.class, "bodyContentType", false, "BODY_CONTENT_TYPE");
        public final static a.a.a.g  dataUrl = new a.a.a.g(3, String.class, "dataUrl", false, "DATA_URL");
        public final static a.a.a.g  bucket = new a.a.a.g(4, String.class, "bucket", false, "BUCKET");
        public final static a.a.a.g status = new a.a.a.g(5, Integer.class, "status", false, "STATUS");
        public final static a.a.a.g validUntil = new a.a.a.g(6, long.class, "validUntil", false, "VALID_UNTIL");
    }


    public DataResponseDao(a.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CACHE_KEY, SERIAL, BODY_CONTENT_TYPE, DATA_URL and VALID_UNTIL are NOT NULL; only BUCKET
        // and STATUS may hold null.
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
    public Object a(Object entity) {
        return keyOf((PageEntry) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return keyOfWithId((PageEntry) entity, rowId);
    }

    public String readKey(Cursor cursor, int offset) {
        return !cursor.isNull(offset + 0) ? cursor.getString(offset + 0) : null;
    }

    public String keyOf(PageEntry entity) {
        return entity != null ? (entity.getUrl()) : null;
    }

    /**
     * The row id is ignored because the key is the URL text, not a generated rowid.
     */
    protected String keyOfWithId(PageEntry entity, long rowId) {
        return entity.getUrl();
    }

    protected void bindValues(SQLiteStatement stmt, PageEntry entity) {
        // Clearing first keeps values from a previous entity out of positions skipped below, which
        // then bind as SQL null.
        stmt.clearBindings();

        String cacheKey = entity.getUrl();
        if (cacheKey != null) {
            stmt.bindString(1, cacheKey);
        }
        // bindString rejects null, so a null etag, mime type or key fails here instead of reaching
        // the NOT NULL column.
        stmt.bindString(2, entity.getEtag());
        stmt.bindString(3, entity.getMimeType());
        // getKey fills DATA_URL and getBody fills BUCKET, so entity getter names do not match the
        // column names.
        stmt.bindString(4, entity.getKey());

        String dataUrl = entity.getBody();
        if (dataUrl != null) {
            stmt.bindString(5, dataUrl);
        }

        Integer status = entity.getStatusCode();
        if (status != null) {
            // The boxed status is unboxed to a long; a null status leaves STATUS as SQL null.
            stmt.bindLong(6, status);
        }
        stmt.bindLong(7, entity.getTimestamp());
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (PageEntry) entity);
    }

    public PageEntry readEntity(Cursor cursor, int offset) {
        // Only columns that allow null are tested with isNull; the others are read directly, since
        // the schema keeps them non-null.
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
