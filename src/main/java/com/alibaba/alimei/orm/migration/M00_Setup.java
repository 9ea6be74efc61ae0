/*
 * First step run by the migrator, before any given migration: it creates the table that holds the
 * DbMigration records.
 */
package com.alibaba.alimei.orm.migration;

import com.alibaba.alimei.orm.IDatabase;

class M00_Setup implements Migration {

	@Override
	public void up(IDatabase db, int oldVersion, int newVersion) {
		MigrationExecutor.createTable(db, DbMigration.class);
	}
	
	@Override
	public String getMigrationUUID() {
		return "201412010101";
	}
}
