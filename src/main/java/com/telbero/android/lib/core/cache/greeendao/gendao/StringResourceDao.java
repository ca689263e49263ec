package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for STRING_RESOURCE, whose key is a generated integer _id rather than a text key.
 */
public class StringResourceDao extends a.a.a.a_2 {

    public static final String TABLENAME = "STRING_RESOURCE";

    public static class Properties {
        /**
         * Indexes 0 to 3 must match the table columns, bind positions minus one and readEntity
         * offsets.
         */
        public final static a.a.a.g  id = new a.a.a.g(0, Long.class, "id", true, "_id");
        public final static a.a.a.g  value = new a.a.a.g(1, String.class, "value", false, "VALUE");
        public final static a.a.a.g  stringId = new a.a.a.g(2, String.class, "stringId", false, "STRING_ID");
        public final static a.a.a.g  localization = new a.a.a.g(3, String.class, "localization", false, "LOCALIZATION");
    }


    public StringResourceDao(a.a.a.b.a_2 config, DaoSession daoSession) {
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
        // The unique index allows only one row per string id and localization pair; a duplicate
        // insert fails.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_STRING_RESOURCE_STRING_ID_LOCALIZATION ON STRING_RESOURCE" +
                " (\"STRING_ID\",\"LOCALIZATION\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STRING_RESOURCE\"";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long keyOf(StringResource entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Writes the rowid from the insert back into the entity so later updates and deletes can find
     * it.
     */
    protected Long assignKey(StringResource entity, long rowId) {
        entity.setId(rowId);

        return rowId;
    }

    @Override
    public Object a(Object entity) {
        return keyOf((StringResource) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return assignKey((StringResource) entity, rowId);
    }

    protected void bindValues(SQLiteStatement stmt, StringResource entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound so SQLite generates one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Value, string id and localization must be non-null; bindString rejects null.
        stmt.bindString(2, entity.getValue());
        stmt.bindString(3, entity.getStringId());
        stmt.bindString(4, entity.getLocalization());
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (StringResource) entity);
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
