/*
 * Builds, when the class loads, the one ORM database configuration for "space.db" at version 1. It
 * registers the Space and SpaceInfo tables and one migration that adds the share list text column
 * to the space table. The static initializer fills the list before any caller can reach
 * getDatabaseConfigs, so the list already holds its single entry when it is returned.
 */
package com.alibaba.alimei.space.db;

import app.log4.Logger2;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.migration.MigrationExecutor;
import com.alibaba.alimei.space.db.columns.SpaceColumns;
import com.alibaba.alimei.space.db.table.Space;
import com.alibaba.alimei.space.db.table.SpaceInfo;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteDataType;

import java.util.ArrayList;
import java.util.List;

public class SpaceConfiguare {

    public static final String DATABASE_SPACE = "space.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Shared static list that holds exactly one configuration after class init; getDatabaseConfigs
     * hands out this list itself, not a copy.
     */
    private static final ArrayList<Configuration> sConfigurations = new ArrayList<>();

    static {
        Configuration spaceConfiguration = new Configuration(DATABASE_SPACE, DATABASE_VERSION);
        spaceConfiguration.addTableEntry(Space.class);
        spaceConfiguration.addTableEntry(SpaceInfo.class);

        spaceConfiguration.addMigration(new Migration() {
            @Override
            public void up(IDatabase database, int from, int to) {
                try {
                    // The new column is nullable plain text with no key or autoincrement, so rows
                    // that existed before the migration simply hold null.
                    SQLiteColumn shareListColumns = new SQLiteColumn(SpaceColumns.SHARE_LIST, SQLiteDataType.Text);
                    shareListColumns.setAutoincrement(false);
                    shareListColumns.setNullable(true);
                    shareListColumns.setPrimaryKey(false);
                    MigrationExecutor.addColumn(database, shareListColumns, SpaceColumns.TABLE_NAME);
                } catch (Throwable e) {
                    Logger2.info("add shareList error");
                }
            }

            @Override
            public String getMigrationUUID() {
                return "add share list column";
            }
        });
        sConfigurations.add(spaceConfiguration);
    }

    public static List<Configuration> getDatabaseConfigs() {
        return sConfigurations;
    }
}
