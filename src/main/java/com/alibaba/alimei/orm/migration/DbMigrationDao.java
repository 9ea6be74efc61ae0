/*
 * Records which migrations have run as rows of DbMigration.TABLE, keyed by the migration's UUID in
 * COLUMN_MIGRATION. find looks a row up and save adds one, both through the IDatabase given at
 * construction.
 */
package com.alibaba.alimei.orm.migration;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.alimei.orm.IDatabase;

/**
 * Reads and writes the db_migrations rows that record which migrations have run.
 */
class DbMigrationDao {

    private final IDatabase mDatabase;

    DbMigrationDao(IDatabase database) {
        mDatabase = database;
    }

    /**
     * The recorded migration, or null when it has not run.
     */
    DbMigration find(String migrationUUID) {
        // Only the migration column is selected, so column index 0 below reads it.
        Cursor cursor = mDatabase.query(DbMigration.TABLE, new String[]{DbMigration.COLUMN_MIGRATION},
                DbMigration.COLUMN_MIGRATION + "=?", new String[]{migrationUUID}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                DbMigration migration = new DbMigration();
                migration.setMigration(cursor.getString(0));
                return migration;
            }
            return null;
        } finally {
            // Closing in finally releases the cursor on the found path and the not-found path
            // alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    void save(DbMigration migration) {
        ContentValues values = new ContentValues();
        values.put(DbMigration.COLUMN_MIGRATION, migration.getMigration());
        mDatabase.insert(DbMigration.TABLE, null, values);
    }
}
