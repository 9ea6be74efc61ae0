package com.alibaba.alimei.orm.internal;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.ViewEntry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal use only. Registry of which database and table each model class belongs to, and the
 * cached column mapping of each table and view model.
 */
public final class DatabaseModelInfoManager {

    /** database name -> (table name -> model class), in registration order. */
    private static final Map<String, Map<String, Class<? extends TableEntry>>> sTablesByDatabase =
            new ConcurrentHashMap<String, Map<String, Class<? extends TableEntry>>>();
    /** model class -> database name. */
    private static final Map<Class<?>, String> sDatabaseByModel = new ConcurrentHashMap<Class<?>, String>();
    private static final Map<Class<?>, TableInfo> sTableInfos = new ConcurrentHashMap<Class<?>, TableInfo>();
    private static final Map<Class<?>, ViewInfo> sViewInfos = new ConcurrentHashMap<Class<?>, ViewInfo>();

    private DatabaseModelInfoManager() {
    }

    /**
     * Registers the model under its default table name (its @Table name).
     */
    public static void registerDatabaseAndOrmModel(Class<? extends TableEntry> clazz, String databaseName) {
        registerDatabaseAndOrmModel(clazz, databaseName, getTableInfoByModel(clazz).getDefaultTableName());
    }

    public static synchronized void registerDatabaseAndOrmModel(Class<? extends TableEntry> clazz, String databaseName,
                                                                String tableName) {
        Map<String, Class<? extends TableEntry>> tables = sTablesByDatabase.get(databaseName);
        if (tables == null) {
            tables = new LinkedHashMap<String, Class<? extends TableEntry>>();
            sTablesByDatabase.put(databaseName, tables);
        }
        tables.put(tableName, clazz);
        sDatabaseByModel.put(clazz, databaseName);
    }

    public static synchronized void registerViewEntry(String databaseName, Class<? extends ViewEntry> viewClass) {
        sDatabaseByModel.put(viewClass, databaseName);
    }

    public static Map<String, Class<? extends TableEntry>> getAllTablesByDatabaseName(String databaseName) {
        return sTablesByDatabase.get(databaseName);
    }

    public static String getDatabaseNameByModel(Class<?> clazz) {
        return sDatabaseByModel.get(clazz);
    }

    /**
     * The table the model was registered under in that database; its default name when it was
     * registered under several or none.
     */
    public static synchronized String getTableNameByDatabaseAndModel(String databaseName, Class<? extends TableEntry> clazz) {
        Map<String, Class<? extends TableEntry>> tables = databaseName == null ? null : sTablesByDatabase.get(databaseName);
        String found = null;
        if (tables != null) {
            for (Map.Entry<String, Class<? extends TableEntry>> entry : tables.entrySet()) {
                if (entry.getValue() == clazz) {
                    if (found != null) {
                        found = null;
                        break;
                    }
                    found = entry.getKey();
                }
            }
        }
        return found != null ? found : getTableInfoByModel(clazz).getDefaultTableName();
    }

    public static TableInfo getTableInfoByModel(Class<? extends TableEntry> clazz) {
        TableInfo info = sTableInfos.get(clazz);
        if (info == null) {
            info = TableInfo.newTableInfo(clazz);
            sTableInfos.put(clazz, info);
        }
        return info;
    }

    /**
     * Null for a class without @View.
     */
    public static ViewInfo getViewInfo(Class<? extends ViewEntry> clazz) {
        ViewInfo info = sViewInfos.get(clazz);
        if (info == null) {
            info = ViewInfo.newViewInfo(clazz, sDatabaseByModel.get(clazz));
            if (info != null) {
                sViewInfos.put(clazz, info);
            }
        }
        return info;
    }
}
