package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for VARIABLE, keyed by a generated integer _id.
 */
public class VariableDao extends a.a.a.a_2 {

    public static final String TABLENAME = "VARIABLE";

    public static class Properties {
        /**
         * Indexes 0 to 3 must stay in step with the columns, bind positions and cursor offsets.
         */
        public final static a.a.a.g  id = new a.a.a.g(0, Long.class, "id", true, "_id");
        public final static a.a.a.g  value = new a.a.a.g(1, String.class, "value", false, "VALUE");
        public final static a.a.a.g  name = new a.a.a.g(2, String.class, "name", false, "NAME");
        public final static a.a.a.g  context = new a.a.a.g(3, String.class, "context", false, "CONTEXT");
    }


    public VariableDao(a.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VARIABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VALUE\" TEXT NOT NULL ," + // 1: value
                "\"NAME\" TEXT NOT NULL ," + // 2: name
                "\"CONTEXT\" TEXT NOT NULL );"); // 3: context
        // One row per NAME and CONTEXT pair; inserting a duplicate pair fails on this index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VARIABLE_NAME_CONTEXT ON VARIABLE" +
                " (\"NAME\",\"CONTEXT\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VARIABLE\"";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long keyOf(VariableEntry entity) {
        return entity != null ? entity.getVariableId() : null;
    }

    /**
     * Stores the new rowid in the entity after an insert.
     */
    protected Long assignKey(VariableEntry entity, long rowId) {
        entity.setVariableId(rowId);

        return rowId;
    }

    @Override
    public Object a(Object entity) {
        return keyOf((VariableEntry) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return assignKey((VariableEntry) entity, rowId);
    }

    protected void bindValues(SQLiteStatement stmt, VariableEntry entity) {
        stmt.clearBindings();

        Long id = entity.getVariableId();
        // A null id lets SQLite generate the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Position 2 is VALUE but receives getName, and position 3 is NAME but receives getValue;
        // getType fills CONTEXT.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getValue());
        stmt.bindString(4, entity.getType());
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (VariableEntry) entity);
    }

    public VariableEntry readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: id, VALUE, NAME, CONTEXT.
        VariableEntry entity = new VariableEntry( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // value
                cursor.getString(offset + 2), // name
                cursor.getString(offset + 3) // context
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
