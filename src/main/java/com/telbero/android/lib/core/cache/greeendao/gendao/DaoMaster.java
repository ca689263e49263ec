/*
 * Central registry for the six cache tables. The static helpers create or drop every table through
 * each DAO's own DDL. The constructor registers each DAO class against the open database, and
 * newSession hands the collected configs to a DaoSession. The open helpers call createAllTables
 * and dropAllTables, so both lists must stay in step with the registered classes.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper through DatabaseOpenHelper; raising it makes an existing database
     * run onUpgrade, which in DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ResourceDao.createTable(db, ifNotExists);
        PageDao.createTable(db, ifNotExists);
        DataResponseDao.createTable(db, ifNotExists);
        WebStorageDao.createTable(db, ifNotExists);
        VariableDao.createTable(db, ifNotExists);
        StringResourceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ResourceDao.dropTable(db, ifExists);
        PageDao.dropTable(db, ifExists);
        DataResponseDao.dropTable(db, ifExists);
        WebStorageDao.dropTable(db, ifExists);
        VariableDao.dropTable(db, ifExists);
        StringResourceDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ResourceDao.class);
        registerDaoClass(PageDao.class);
        registerDaoClass(DataResponseDao.class);
        registerDaoClass(WebStorageDao.class);
        registerDaoClass(VariableDao.class);
        registerDaoClass(StringResourceDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
