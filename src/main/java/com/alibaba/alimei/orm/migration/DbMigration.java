/*
 * Row type of the migration bookkeeping table, with one row per applied migration. The row is
 * keyed by the migration's UUID string, which as primary key must be non-null and unique.
 */
package com.alibaba.alimei.orm.migration;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

@Table(name = "db_migrations")
class DbMigration extends TableEntry {
    public static final String TABLE = "db_migrations";

    public static final String COLUMN_MIGRATION = "migration";

    @Table.Column(name = COLUMN_MIGRATION, isPrimaryKey = true, nullable = false)
    public String migration;

    public String getMigration() {
        return migration;
    }

    public void setMigration(String applicationUuid) {
        this.migration = applicationUuid;
    }
}
