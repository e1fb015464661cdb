/*
 * Builds the cache table's DAO from the config that DaoMaster registered, and exposes it; each
 * DaoMaster.newSession call makes a new session.
 */
package com.xk.span.zutuan.greendao.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO session holding the DAO of the cache table.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cacheTableDaoConfig;

    private final CacheTableDao cacheTableDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that each session gets its own identity scope and does not share
        // cached entities with other sessions.
        cacheTableDaoConfig = daoConfigMap.get(CacheTableDao.class).clone();
        cacheTableDaoConfig.initIdentityScope(type);

        cacheTableDao = new CacheTableDao(cacheTableDaoConfig, this);

        // Registration lets the session's generic insert, load and delete methods find this DAO by
        // entity class.
        registerDao(CacheEntity.class, cacheTableDao);
    }

    public CacheTableDao getCacheTableDao() {
        return cacheTableDao;
    }

}
