package com.alibaba.alimei.orm.internal;

import android.content.Context;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.orm.IDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal use only. The opened databases, by name.
 */
public final class DatabasePool {

    private static final DatabasePool sInstance = new DatabasePool();

    private final Map<String, IDatabase> mDatabases = new ConcurrentHashMap<String, IDatabase>();

    private final IDatabase mNoDatabase = new DefaultDatabase();

    private DatabasePool() {
    }

    public static DatabasePool getInstance() {
        return sInstance;
    }

    /**
     * A database name already initialized keeps its first instance.
     */
    public synchronized void initializeDatabase(Context context, Configuration configuration) {
        if (mDatabases.containsKey(configuration.getDatabaseName())) {
            return;
        }
        IDatabase database = new DefaultDatabase();
        database.initialized(context, configuration);
        mDatabases.put(configuration.getDatabaseName(), database);
    }

    /**
     * A datasource that keeps no tables (its getDatabaseName() is null) gets a database that opens none.
     */
    public IDatabase getDatabase(String databaseName) {
        return databaseName == null ? mNoDatabase : mDatabases.get(databaseName);
    }
}
