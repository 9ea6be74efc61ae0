/*
 * Applies a list of Migration steps to an IDatabase so that each runs at most once, keeping the
 * UUID of every applied step in a bookkeeping table that later runs check. The static setup copies
 * the list into a new instance. That instance first runs M00_Setup to create the bookkeeping
 * table, then runs the given migrations in list order, each in its own transaction.
 */
package com.alibaba.alimei.orm.migration;

import com.alibaba.alimei.orm.IDatabase;

import com.alibaba.alimei.orm.util.OrmLogger;

import java.util.ArrayList;
import java.util.List;

public class AlimeiMigrate4Droid {

    private final List<Migration> migrations            = new ArrayList<Migration>();
    private final IDatabase  database;
    private final DbMigrationDao  migrationDao;

    private final int             oldVersion;
    private final int             newVersion;

    private AlimeiMigrate4Droid(IDatabase database, List<Migration> migrations, int oldVersion, int newVersion){
        this.database = database;
        this.migrations.addAll(migrations);
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        migrationDao = new DbMigrationDao(database);
    }

    /**
     * A null or empty list returns before anything runs, so the bookkeeping table is not created
     * either.
     */
    public static void setup(IDatabase database, List<Migration> migrations, boolean doDatabaseChanges, int oldVersion, int newVersion){
        if (migrations == null || migrations.size() <= 0) {
            return ;
        }
        AlimeiMigrate4Droid migrator = new AlimeiMigrate4Droid(database, migrations, oldVersion, newVersion);
        migrator.setup(doDatabaseChanges, oldVersion, newVersion);
    }

    private void runMigration(Migration migration, boolean doDatabaseChanges) {
        boolean isMigrateNeeded;
        try {
            // A failed lookup, such as one made before the bookkeeping table exists, counts as a
            // step that still has to run.
            isMigrateNeeded = migrationDao.find(migration.getMigrationUUID()) == null;
        }
        catch (Throwable e) {
            isMigrateNeeded = true;
        }

        if (!isMigrateNeeded) {
            OrmLogger.d(migration.getClass().getSimpleName() + " with uuid[ " + migration.getMigrationUUID() + "] has been executed");
            return;
        }

        OrmLogger.d(migration.getClass().getSimpleName() + " with uuid[ " + migration.getMigrationUUID() + "] will be migrate");
        IDatabase db = database;
        db.beginTransaction();
        try {
            // With doDatabaseChanges false, the transaction is still opened and marked successful,
            // but neither up nor markAsMigrated runs, so the step stays unrecorded and is tried
            // again on the next run.
            if (doDatabaseChanges) {
                migration.up(db, oldVersion, newVersion);
                // The record is written in the same transaction, after up returns. An exception
                // from up skips both the record and setTransactionSuccessful, and it is rethrown,
                // which stops the remaining migrations in the list.
                markAsMigrated(migration);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            OrmLogger.e("Exception when migrating " + migration.getClass().getName(), e);
            throw new RuntimeException("Exception when migrating " + migration.getClass().getName(), e);
        } finally {
            db.endTransaction();
        }
    }

    /** Marks the migration as migrated. This will be stored into the special table. */
    public void markAsMigrated(Migration migration) {
        DbMigration mig = new DbMigration();
        mig.setMigration(migration.getMigrationUUID());
        migrationDao.save(mig);
    }

    public void setup(boolean doDatabaseChanges, int oldVerion, int newVersion) {
        // The setup step always runs with changes enabled, because every later lookup and record
        // needs its table.
        runMigration(new M00_Setup(), true);
        List<Migration> ms = getMigrations();
        for (Migration m : ms) {
            runMigration(m, doDatabaseChanges);
        }
    }

    public List<Migration> getMigrations() {
        return migrations;
    }
}
