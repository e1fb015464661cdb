/*
 * Runs once per process before any activity starts. It stores itself in static fields, so code
 * without a Context can reach the app and its cache session, and then opens the database session
 * for the whole process. CacheDao takes the session through getInstance, so it works only after
 * onCreate has run.
 */
package com.xk.span.zutuan;

import android.app.Application;
import android.content.Context;

import com.xk.span.zutuan.greendao.gen.DaoMaster;
import com.xk.span.zutuan.greendao.gen.DaoSession;

import org.xutils.x;

/**
 * Application entry: keeps the app context and the greenDAO session, and initialises xUtils.
 */
public class MainApplication extends Application {
    private static final String DB_NAME = "zutuan-cache.db";

    public static Context context;
    private static MainApplication instance;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        // The helper opens the file at DaoMaster's schema version, and getWritableDb creates the
        // cache table on the first run.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        x.Ext.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
