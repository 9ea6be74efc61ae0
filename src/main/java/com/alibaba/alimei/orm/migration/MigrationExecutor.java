package com.alibaba.alimei.orm.migration;

import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.internal.OrmDatabaseHelper;
import com.alibaba.alimei.orm.sql.DDLSQLGenerator;
import com.alibaba.alimei.sqlite.SQLiteColumn;

/**
 * Schema changes for use inside Migration.up.
 */
public final class MigrationExecutor {

    private MigrationExecutor() {
    }

    /**
     * ALTER TABLE ... ADD COLUMN; throws when the table already has the column.
     */
    public static void addColumn(IDatabase database, SQLiteColumn column, String tableName) {
        database.execRawSQL(DDLSQLGenerator.addColumnStatement(column, tableName));
    }

    /**
     * Creates the model's table under its default name, with its indexes.
     */
    public static void createTable(IDatabase database, Class<? extends TableEntry> tableClass) {
        OrmDatabaseHelper.executeCreateTableAndRelationIndex(database.getSQLiteDatabase(), null, tableClass);
    }
}
