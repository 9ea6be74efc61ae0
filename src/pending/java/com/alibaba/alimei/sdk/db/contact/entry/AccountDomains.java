/*
 * Maps the AccountDomains table, linking an account key to a domains string and a warning level.
 * The nested migration adds the warning_level column to an existing table.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import log.Logger2;

import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.migration.MigrationExecutor;
import com.alibaba.alimei.sdk.db.contact.columns.AccountDomainColumns;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteDataType;

/**
 * These annotation literals equal the AccountDomainColumns values the migration uses; change both
 * together or the added column and the mapped field diverge.
 */
@Table(name = "AccountDomains")
public class AccountDomains extends TableEntry {

    @Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    @Column(name = "domains", columnOrder = 1)
    public String domains;

    @Column(name = "account_key", columnOrder = 2)
    public long accountKey;

    @Column(name = "warning_level", columnOrder = 3)
    public int warningLevel;

    public static class WarningLevelMigration implements Migration {

        @Override
        public String getMigrationUUID() {
            return "add warning level column 2021-1-15";
        }

        @Override
        public void up(IDatabase database, int oldVersion, int newVersion) {
            // Adds warning_level as Integer whatever the version numbers; any Exception is caught
            // and logged at info level, not rethrown.
            try {
                MigrationExecutor.addColumn(database,
                        new SQLiteColumn(AccountDomainColumns.WARNING_LEVEL, SQLiteDataType.Integer),
                        AccountDomainColumns.TABLE_NAME
                );
            } catch (Exception e) {
                Logger2.i("add warning level column error");
            }
        }
    }
}
