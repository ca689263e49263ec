/*
 * Maps VariableEntry objects to VARIABLE rows keyed by a numeric _id stored through getVariableId
 * and setVariableId. The _id column is the SQLite rowid, so a null id is generated on insert and
 * copied back to the entity by assignKey. A unique index on NAME and CONTEXT allows at most one
 * row per name and context pair. bindValues writes columns in table order, and the readEntity
 * methods read them back from a cursor offset.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class VariableDao extends AbstractDao<VariableEntry, Long> {

    public static final String TABLENAME = "VARIABLE";

    public static class Properties {
        /**
         * The table columns run _id, VALUE, NAME, CONTEXT, giving ordinals 0 to 3.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property context = new Property(3, String.class, "context", false, "CONTEXT");
    }


    public VariableDao(DaoConfig config, DaoSession daoSession) {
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
        // Inserting a second row with the same NAME and CONTEXT violates this index and is
        // rejected.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VARIABLE_NAME_CONTEXT ON VARIABLE" +
                " (\"NAME\",\"CONTEXT\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VARIABLE\"";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long keyOf(VariableEntry entity) {
        return entity != null ? entity.getVariableId() : null;
    }

    protected Long assignKey(VariableEntry entity, long rowId) {
        // The generated rowid is stored on the entity so that later calls keyed by getVariableId
        // hit the inserted row.
        entity.setVariableId(rowId);

        return rowId;
    }

    @Override
    protected Long getKey(VariableEntry entity) {
        return keyOf(entity);
    }

    @Override
    protected Long updateKeyAfterInsert(VariableEntry entity, long rowId) {
        return assignKey(entity, rowId);
    }

    protected void bindValues(SQLiteStatement stmt, VariableEntry entity) {
        stmt.clearBindings();

        Long id = entity.getVariableId();
        // A null id leaves position 1 as NULL, so SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Position 2 is VALUE and position 3 is NAME; getContext fills CONTEXT.
        stmt.bindString(2, entity.getValue());
        stmt.bindString(3, entity.getName());
        stmt.bindString(4, entity.getContext());
    }

    public VariableEntry readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order: id, NAME, VALUE, CONTEXT.
        VariableEntry entity = new VariableEntry( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 2), // name
                cursor.getString(offset + 1), // value
                cursor.getString(offset + 3) // context
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true allows updates by _id once the key is set.
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, VariableEntry entity, int offset) {
        // The setter path reads each column by its table position: 1 into setValue, 2 into setName
        // and 3 into setContext.
        entity.setVariableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setContext(cursor.getString(offset + 3));
    }

}
