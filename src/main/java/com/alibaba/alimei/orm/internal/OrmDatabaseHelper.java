/*
 * Opens and lays out one configured SQLite database. The onCreate, onUpgrade and onDowngrade
 * callbacks all run handleCreate, which creates each configured table with its indexes, then the
 * triggers, then runs the configured migrations, then the views. Each table, trigger and view
 * statement comes from DDLSQLGenerator applied to ModelConvertor's models, and a failing one is
 * logged and rethrown as AlimeiOrmException. The database handed to a callback or to onOpen is
 * stored, and both getters return it while it stays open. Two static helpers create or empty a
 * single table and need no instance.
 */
package com.alibaba.alimei.orm.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.alimei.orm.AlimeiOrmException;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.ViewEntry;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.migration.AlimeiMigrate4Droid;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.sql.DDLSQLGenerator;
import com.alibaba.alimei.orm.util.OrmLogger;
import com.alibaba.alimei.sqlite.SQLiteIndex;
import com.alibaba.alimei.sqlite.SQLiteTrigger;
import com.alibaba.alimei.sqlite.SQLiteView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OrmDatabaseHelper extends SQLiteOpenHelper {

    private final String mDatabaseName;

    /**
     * Configured schema version; onCreate passes it as both the old and the new version.
     */
    private int mCurrentVersion;

    /**
     * Trigger and view models from the configuration; null or empty means none are created.
     */
    private List<Class<? extends TriggerEntry>> mTriggerEntries;

    private List<Class<? extends ViewEntry>> mViewEntries;

    /**
     * Handed unchanged to AlimeiMigrate4Droid on every create, upgrade or downgrade.
     */
    private final List<Migration> mMigrations;

    /**
     * Supplies the table map for executeCreateTables.
     */
    private Configuration mConfiguration;

    //the database object of the current sqlite database
    private SQLiteDatabase mCurrentSQLiteDatabase;

    public OrmDatabaseHelper(Context context, Configuration configuration) {

        // No cursor factory is passed. The configured name and version decide whether the first
        // open runs onCreate, onUpgrade or onDowngrade.
        super(context, configuration.getDatabaseName(), null, configuration.getDatabaseVersion());
        mDatabaseName = configuration.getDatabaseName();
        mCurrentVersion = configuration.getDatabaseVersion();
        mTriggerEntries = configuration.getTriggerEntries();
        mViewEntries = configuration.getViewEntries();
        mMigrations = configuration.getMigrations();
        mCurrentVersion = configuration.getDatabaseVersion();
        // Set here, before any database is opened, so the first open already uses the chosen
        // journal mode.
        setWriteAheadLoggingEnabled(configuration.isEnableWAL());
        mConfiguration = configuration;
    }

    /**
     * 执行清理表数据
     *
     * @param db            sql数据库
     * @param tableName     表明
     * @param tableEntryClass 表对应类
     */
    public static final void executeClearTableData(SQLiteDatabase db, String tableName, Class<? extends TableEntry> tableEntryClass) {
        // A null or blank name, such as "  " which trims to length 0, falls back to the model's
        // default table name.
        TableInfo tableInfo = DatabaseModelInfoManager.getTableInfoByModel(tableEntryClass);
        if (tableName == null || tableName.trim().length() <= 0) {
            tableName = tableInfo.getDefaultTableName();
        }
        // Removes every row but keeps the table, its indexes and its triggers. A failure is logged
        // and rethrown with the SQL in the message.
        String clearTableSQL = DDLSQLGenerator.deleteAllDataStatement(tableName);
        try {
            db.execSQL(clearTableSQL);
        } catch (Throwable e) {
            OrmLogger.e("executeCleanTableData tableName error:" + tableName, e);
            throw new AlimeiOrmException("delet table-->>" + clearTableSQL, e);
        }
    }

    /**
     * 执行创建数据库表：逐个执行
     *
     * @param db 数据库
     */
    public static final void executeCreateTableAndRelationIndex(SQLiteDatabase db, String tableName, Class<? extends TableEntry> tableEntryClass) {
        // Uses the same name fallback as executeClearTableData. The table is created first, and
        // its indexes only once that succeeds, since an index needs its table.
        TableInfo tableInfo = DatabaseModelInfoManager.getTableInfoByModel(tableEntryClass);
        if (tableName == null || tableName.trim().length() <= 0) {
            tableName = tableInfo.getDefaultTableName();
        }
        // Splits the model into the table definition and its index list.
        ModelConvertor.TableIndexPair tableIndexPair = ModelConvertor.toSQLiteTable(tableName, tableInfo);
        String sql = DDLSQLGenerator.createTableStatement(tableIndexPair.table);
        try {
            db.execSQL(sql);
        } catch (Throwable e) {
            OrmLogger.e("executeCreateTable tableName error:" + tableName, e);
            throw new AlimeiOrmException("create table-->>" + sql, e);
        }
        executeCreateTableIndex(db, tableIndexPair.indexs);
    }

    protected static final void executeCreateTableIndex(SQLiteDatabase db, ArrayList<SQLiteIndex> indexs) {
        // A null list means no indexes. The first failing index stops the loop with an
        // AlimeiOrmException, leaving earlier indexes in place.
        if (indexs != null) {
            for (SQLiteIndex sqliteIndex : indexs) {
                String sql = DDLSQLGenerator.createIndexStatement(sqliteIndex);
                try {
                    OrmLogger.e("executeCreateTableIndex sql: " + sql);
                    db.execSQL(sql);
                } catch (Throwable e) {
                    OrmLogger.e("executeCreateTableIndex  errror index name:" + sqliteIndex.getName(), e);
                    throw new AlimeiOrmException("create table-->>" + sql, e);
                }
            }
        }
    }

    /**
     * 创建
     */
    private void handleCreate(SQLiteDatabase db, int oldVersion, int newVersion, boolean existing) {
        // Stored before any statement runs, so getWritableDatabase, and migrations reaching this
        // database through AlimeiOrm, get this same open connection during creation.
        mCurrentSQLiteDatabase = db;
        // Tables come first, then triggers that are ON those tables, then migrations, and views
        // last.
        executeCreateTables(db);
        executeCreateTriggers(db);
        // existing is false from onCreate and true from onUpgrade and onDowngrade.
        executeDatabaseMigrations(db, oldVersion, newVersion, true, existing);
        executeCreateViews(db);
    }

    protected void executeClearAllTablesData(SQLiteDatabase db) {
        // Uses the tables registered for this database name in DatabaseModelInfoManager, not the
        // configuration's map. If none are registered, it throws.
        Map<String, Class<? extends TableEntry>> tableMap = DatabaseModelInfoManager.getAllTablesByDatabaseName(mDatabaseName);
        if (tableMap == null || tableMap.size() <= 0) {
            throw new AlimeiOrmException("数据库[" + mDatabaseName + "]未配置任何表信息");
        }

        final int tableSize = tableMap.size();
        OrmLogger.d("execute create tables mDatabaseName:" + mDatabaseName + ", table size:" + tableSize);

        Set<String> tables = tableMap.keySet();
        for (String tableName : tables) {
            Class<? extends TableEntry> tableEntryClass = tableMap.get(tableName);
            executeClearTableData(db, tableName, tableEntryClass);
        }
    }

    /**
     * 执行创建数据库表：逐个执行
     *
     * @param db 数据库
     */
    protected void executeCreateTables(SQLiteDatabase db) {
        final long startTime = System.currentTimeMillis();
        // Every generated table, index, trigger and view statement uses IF NOT EXISTS. On upgrade,
        // existing objects are left as they are and only missing ones are added; changes to an
        // existing table's columns are not applied here.
        Map<String, Class<? extends TableEntry>> tableMap = mConfiguration.getAllTableEntrys();
        // A configuration without tables is rejected before anything is created.
        if (tableMap == null || tableMap.size() <= 0) {
            throw new AlimeiOrmException("数据库[" + mDatabaseName + "]未配置任何表信息");
        }

        final int tableSize = tableMap.size();
        OrmLogger.d("execute create tables mDatabaseName:" + mDatabaseName + ", table size:" + tableSize);

        Set<String> tables = tableMap.keySet();
        for (String tableName : tables) {
            Class<? extends TableEntry> tableEntryClass = tableMap.get(tableName);
            executeCreateTableAndRelationIndex(db, tableName, tableEntryClass);
        }
    }

    /**
     * 执行创建数据库触发器：逐个执行
     *
     * @param db 数据库
     */
    protected void executeCreateTriggers(SQLiteDatabase db) {
        if (this.mTriggerEntries == null || this.mTriggerEntries.size() <= 0) {
            return;
        }
        for (Class<? extends TriggerEntry> triggerEntryClass : mTriggerEntries) {
            SQLiteTrigger sqliteTrigger = ModelConvertor.toSQLiteTrigger(triggerEntryClass);
            // A class that ModelConvertor can't convert stops creation with an exception naming
            // it.
            if (sqliteTrigger == null) {
                throw new AlimeiOrmException(triggerEntryClass.getName() + " is not valid trigger entry!!");
            }
            String sql = DDLSQLGenerator.createTriggerStatement(sqliteTrigger);
            try {
                db.execSQL(sql);
            } catch (Throwable e) {
                OrmLogger.e("executeCreateTriggers  error trigger:" + sql, e);
                throw new AlimeiOrmException("create trigger-->>" + sql, e);
            }
        }
    }

    /**
     * 执行创建数据库视图：逐个执行
     *
     * @param db 数据库
     */
    protected void executeCreateViews(SQLiteDatabase db) {
        // Same rules as executeCreateTriggers: nothing happens when the list is empty, and an
        // unconvertible class throws.
        if (this.mViewEntries == null || this.mViewEntries.size() <= 0) {
            return;
        }

        for (Class<? extends ViewEntry> viewEntryClass : mViewEntries) {
            SQLiteView sqliteTrigger = ModelConvertor.toSQLiteView(viewEntryClass);
            if (sqliteTrigger == null) {
                throw new AlimeiOrmException(viewEntryClass.getName() + " is not valid view entry!!");
            }
            OrmLogger.d("create view " + sqliteTrigger.getViewName() + "...");
            String sql = DDLSQLGenerator.createViewStatement(sqliteTrigger);
            try {
                db.execSQL(sql);
            } catch (Throwable e) {
                OrmLogger.e("executeCreateViews  error view:" + sql, e);
                throw new AlimeiOrmException("create view-->>" + sql, e);
            }
        }
    }

    protected void executeDatabaseMigrations(SQLiteDatabase db,
                                             int oldVersion,
                                             int newVersion,
                                             boolean enableTransaction,
                                             boolean upgradeMode) {

        // Without a configuration, no migrations run.
        if (mConfiguration == null) {
            return;
        }

        // Runs on the database being created or upgraded: the pool's IDatabase of this name
        // returns it through getWritableDatabase.
        AlimeiMigrate4Droid.setup(AlimeiOrm.getDatabase(mDatabaseName), mMigrations, true, oldVersion, newVersion);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // While the connection stored by onOpen or handleCreate is still open, it is returned
        // directly, also during a create or upgrade callback. Otherwise the base class opens the
        // database and may run those callbacks.
        if (this.mCurrentSQLiteDatabase != null && this.mCurrentSQLiteDatabase.isOpen()) {
            return this.mCurrentSQLiteDatabase;
        }
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Follows the same reuse rule as getReadableDatabase, so read and write requests share one
        // connection.
        if (this.mCurrentSQLiteDatabase != null && this.mCurrentSQLiteDatabase.isOpen()) {
            return this.mCurrentSQLiteDatabase;
        }
        return super.getWritableDatabase();
    }

    protected String getDBName() {
        return this.mDatabaseName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets the configured version as both versions; for example, version 3
        // gives (3, 3).
        int toVersion = mCurrentVersion;
        handleCreate(db, toVersion, toVersion, false);
    }

    @TargetApi(11)
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade; without this override, the base class throws on
        // a version decrease.
        handleCreate(db, oldVersion, newVersion, true);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs after any create or upgrade callback and on every open, so both getters reuse this
        // connection.
        mCurrentSQLiteDatabase = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        handleCreate(db, oldVersion, newVersion, true);
    }
}
