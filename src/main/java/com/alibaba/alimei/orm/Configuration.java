/*
 * Holds the setup for one database that AlimeiOrm.initialize hands to DatabasePool: its name,
 * starting version, migrations, trigger and view classes, and WAL and cipher settings. Table
 * classes are not kept in this object. Instead, addTableEntry registers each one with
 * DatabaseModelInfoManager under this database name at call time, and getAllTableEntrys reads them
 * back from there. The reported version rises by one with each added migration.
 */
package com.alibaba.alimei.orm;

import com.alibaba.alimei.orm.internal.DatabaseModelInfoManager;
import com.alibaba.alimei.orm.migration.Migration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Configuration {

    private final String mDatabaseName;

    /**
     * Keeps migrations in the order they were added; each one counts as one version step above
     * mInitDatabaseVersion.
     */
    private ArrayList<Migration> mMigrations = new ArrayList<Migration>();

    /**
     * The trigger and view lists stay null until the first add, so their getters return null, not
     * an empty list, for a database without any.
     */
    private ArrayList<Class<? extends TriggerEntry>> mTriggerEntries;

    private ArrayList<Class<? extends ViewEntry>> mViewEntries;

    private final int mInitDatabaseVersion;

    private boolean mEnableWAL = false;

    private boolean mCipher = false;

    private CipherGenerator mCipherGenerator;

    public Configuration(final String databaseName, final int initDatabaseVersion) {
        mDatabaseName = databaseName;
        mInitDatabaseVersion = initDatabaseVersion;
    }

    public void addTableEntry(Class<? extends TableEntry> tableClass) {
        // Nothing is stored in this object; the class is registered statically with
        // DatabaseModelInfoManager under this database name.
        DatabaseModelInfoManager.registerDatabaseAndOrmModel(tableClass,this.getDatabaseName());
    }

    public void addTableEntry(String tableName,Class<? extends TableEntry> tableClass) {
        // The explicit table name is what TableEntry.save later looks up by database name and
        // class.
        DatabaseModelInfoManager.registerDatabaseAndOrmModel(tableClass,this.getDatabaseName(),tableName);
    }

    public Map<String,Class<? extends TableEntry>> getAllTableEntrys() {
    	return DatabaseModelInfoManager.getAllTablesByDatabaseName(mDatabaseName);
    }
    
    public void addTriggerEntry(Class<? extends TriggerEntry> triggerClass) {
        if (mTriggerEntries == null) {
            mTriggerEntries = new ArrayList<Class<? extends TriggerEntry>>();
        }
        mTriggerEntries.add(triggerClass);
    }

    public List<Class<? extends TriggerEntry>> getTriggerEntries() {
        return mTriggerEntries;
    }

    public void addViewEntry(Class<? extends ViewEntry> viewClass) {
        if (mViewEntries == null) {
            mViewEntries = new ArrayList<Class<? extends ViewEntry>>();
        }
        mViewEntries.add(viewClass);
        // Unlike triggers, views are also registered with DatabaseModelInfoManager under this
        // database name.
        DatabaseModelInfoManager.registerViewEntry(mDatabaseName,viewClass);
    }

    public List<Class<? extends ViewEntry>> getViewEntries() {
        return mViewEntries;
    }

    public void addMigration(final Migration migration) {
        mMigrations.add(migration);
    }

    public List<Migration> getMigrations() {
        return mMigrations;
    }
    
    public boolean isEnableWAL() {
        return mEnableWAL;
    }

    public void setCipher(boolean cipher) {
        mCipher = cipher;
    }

    public void setCipherGenerator(CipherGenerator cipherGenerator) {
        mCipherGenerator = cipherGenerator;
    }

    public String getDatabaseName() {
    	return mDatabaseName;
    }
    
    public final int getDatabaseVersion() {
    	// Example: initial version 1 with two migrations added gives version 3.
    	return mMigrations == null ? mInitDatabaseVersion : mInitDatabaseVersion + mMigrations.size();
    } 
}
