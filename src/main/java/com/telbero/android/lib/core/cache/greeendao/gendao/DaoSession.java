/*
 * Builds one database session that owns a DAO for each of six cache tables and hands them out
 * through getters. The constructor copies each table's config from the shared map, gives the copy
 * the requested identity scope, then builds the DAOs from those copies and registers each DAO
 * under an entity class. Configs must exist before their DAOs, and DAOs before registration, so
 * the constructor keeps that order. Every field is final and set once, so each getter returns the
 * same DAO instance for the life of the session.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master access class to the database; hands out the DAO for each table.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the table configs; each carries the identity scope passed to the
     * constructor.
     */
    private final DaoConfig resourceDaoConfig;
    private final DaoConfig pageDaoConfig;
    private final DaoConfig dataResponseDaoConfig;
    private final DaoConfig webStorageDaoConfig;

    private final DaoConfig variableDaoConfig;
    private final DaoConfig stringResourceDaoConfig;

    /**
     * Built once in the constructor from the matching config above and this session; the getters
     * below return these instances.
     */
    private final ResourceDao resourceDao;
    private final PageDao pageDao;
    private final DataResponseDao dataResponseDao;
    private final WebStorageDao webStorageDao;

    private final VariableDao variableDao;
    private final StringResourceDao stringResourceDao;

    public DaoSession(final SQLiteDatabase db, final IdentityScopeType identityScope,
            final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning lets this session set its own identity scope without touching the config held in
        // the shared map; a missing map entry makes get return null and clone throw
        // NullPointerException.
        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).clone();
        resourceDaoConfig.initIdentityScope(identityScope);

        pageDaoConfig = daoConfigMap.get(PageDao.class).clone();
        pageDaoConfig.initIdentityScope(identityScope);

        dataResponseDaoConfig = daoConfigMap.get(DataResponseDao.class).clone();
        dataResponseDaoConfig.initIdentityScope(identityScope);

        webStorageDaoConfig = daoConfigMap.get(WebStorageDao.class).clone();
        webStorageDaoConfig.initIdentityScope(identityScope);

        variableDaoConfig = daoConfigMap.get(VariableDao.class).clone();
        variableDaoConfig.initIdentityScope(identityScope);

        stringResourceDaoConfig = daoConfigMap.get(StringResourceDao.class).clone();
        stringResourceDaoConfig.initIdentityScope(identityScope);

        // Each DAO is passed this session and a config that already has its identity scope, so the
        // configs must be finished before this point.
        resourceDao = new ResourceDao(resourceDaoConfig, this);
        pageDao = new PageDao(pageDaoConfig, this);
        dataResponseDao = new DataResponseDao(dataResponseDaoConfig, this);
        webStorageDao = new WebStorageDao(webStorageDaoConfig, this);
        variableDao = new VariableDao(variableDaoConfig, this);
        stringResourceDao = new StringResourceDao(stringResourceDaoConfig, this);

        // registerDao keys the session's entity-to-DAO lookup: ResponseEntry goes to pageDao and
        // PageEntry to dataResponseDao. A lookup by entity class reaches exactly the DAO given
        // here.
        registerDao(WebEntry.class, resourceDao);
        registerDao(ResponseEntry.class, pageDao);
        registerDao(PageEntry.class, dataResponseDao);
        registerDao(StorageEntry.class, webStorageDao);
        registerDao(VariableEntry.class, variableDao);
        registerDao(StringResource.class, stringResourceDao);

    }

    /**
     * Returns the DAO that registerDao filed under WebEntry.
     */
    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public PageDao getPageDao() {
        return pageDao;
    }

    public DataResponseDao getDataResponseDao() {
        return dataResponseDao;
    }

    public WebStorageDao getWebStorageDao() {
        return webStorageDao;
    }

    public VariableDao getVariableDao() {
        return variableDao;
    }

    public StringResourceDao getStringResourceDao() {
        return stringResourceDao;
    }
}
