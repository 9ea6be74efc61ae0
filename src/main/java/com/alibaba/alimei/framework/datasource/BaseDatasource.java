/*
 * Base datasource that, on construction, fetches the ORM database named by the subclass and keeps
 * its SQLiteDatabase for getDefaultSQLiteDatabase. Static helpers convert int columns to booleans
 * and back, and turn null strings into empty ones.
 */
package com.alibaba.alimei.framework.datasource;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;

public abstract class BaseDatasource implements IDatasource {

	private SQLiteDatabase mSQLiteDatabase;

	public BaseDatasource() {
		super();
		// getDatabaseName is called from this constructor before any subclass field initializers
		// run, so an override must not read subclass instance fields.
		IDatabase iDB = AlimeiOrm.getDatabase(getDatabaseName());
		mSQLiteDatabase = iDB.getSQLiteDatabase();
	}

	@Override
	public void beginTransaction() {}

	@Override
	public void setTransactionSuccessful() {}

	@Override
	public void endTransaction() {}

	@Override
	public boolean inTransaction() {
		return false;
	}

	@Override
	public SQLiteDatabase getDefaultSQLiteDatabase() {
		return mSQLiteDatabase;
	}

	protected abstract String getDatabaseName();

	public static final boolean getIntBooleanValue(int value) {
		// Only exactly 1 yields true; 0, 2 or -1 all yield false.
		return (1 == value) ? true : false;
	}
	
	public static final int getBooleanIntValue(boolean value) {
		return value ? 1 : 0;
	}

	public static final String nvl(String value) {
		return value == null ? "" : value;
	}
}
