/*
 * Wraps the session's cache table so that each request key maps to one stored response. insert
 * removes the key's old rows and then writes the new one, both under a class-wide lock, while
 * queryByKey reads without taking that lock. The constructor takes the session from
 * MainApplication, so it needs MainApplication.onCreate to have run.
 */
package com.xk.span.zutuan.greendao.gen;

import com.xk.span.zutuan.MainApplication;

import java.util.List;

/**
 * Response cache keyed by the request bytes (as a String), over the session's {@link CacheTableDao}.
 */
public class CacheDao {
    private final CacheTableDao tableDao;

    public CacheDao() {
        this.tableDao = MainApplication.getInstance().getDaoSession().getCacheTableDao();
    }

    /** Stores the entity as the only row of its key (older rows of that key are removed). */
    public void insert(CacheEntity entity) {
        synchronized (CacheDao.class) {
            List<CacheEntity> old = tableDao.queryBuilder()
                    .where(CacheTableDao.Properties.Key.eq(entity.getKey()))
                    .list();
            if (!old.isEmpty()) {
                tableDao.deleteInTx(old);
            }
            // A null id makes the row get a new id; an id that is set overwrites the row with that
            // id.
            tableDao.insertOrReplace(entity);
        }
    }

    /** Rows stored under the key, or null when there is none. */
    public List<CacheEntity> queryByKey(String key) {
        List<CacheEntity> list = tableDao.queryBuilder()
                .where(CacheTableDao.Properties.Key.eq(key))
                .list();
        return list.isEmpty() ? null : list;
    }
}
