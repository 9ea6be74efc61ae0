/*
 * Maps one row of the AccountDomains table through the ORM's column annotations. Each row holds a
 * generated key, a domains string, the owning account key and a warning level. The nested
 * migration adds the warning_level column to tables that were created without it, so that older
 * databases match the annotated layout.
 */
package com.alibaba.alimei.contact.db.entry;

import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.migration.MigrationExecutor;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteDataType;

import app.log3.CMailLogger;

@Table(name = "AccountDomains")
public class AccountDomains extends TableEntry {

    @Table.Column(
            name = "_id",
            isPrimaryKey = true,
            isAutoincrement = true,
            columnOrder = 0
    )
    public long _id;

    @Table.Column(
            name = "domains",
            columnOrder = 1
    )
    public String domains;

    @Table.Column(
            name = "account_key",
            columnOrder = 2
    )
    public long accountKey;

    @Table.Column(
            name = "warning_level",
            columnOrder = 3
    )
    public int warningLevel;

    /**
     * Adds warning_level as an INTEGER column to AccountDomains and ignores the version arguments.
     * Any exception from the add is caught and only logged, so the upgrade carries on past this
     * step.
     */
    public static class WarningLevelMigration implements Migration {

        @Override
        public void up(IDatabase db, int oldVersion, int newVersion) {
            try {
                SQLiteColumn column = new SQLiteColumn("warning_level", SQLiteDataType.Integer);
                MigrationExecutor.addColumn(db, column, "AccountDomains");
            } catch (Exception e) {
                CMailLogger.logInfo("add warning level column error");
            }
        }

        @Override
        public String getMigrationUUID() {
            // The returned text is this migration's identifier.
            return "add warning level column 2021-1-15";
        }
    }


}
