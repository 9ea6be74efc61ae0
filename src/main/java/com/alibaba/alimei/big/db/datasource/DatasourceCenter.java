/*
 * Central lookup for this module's datasources: each static getter asks FrameworkDatasourceCenter
 * for the instance matching a concrete Impl class. It returns that instance typed as the matching
 * interface, so callers depend only on the interfaces. getBigDatabaseName supplies the fixed
 * database file name.
 */
package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.db.datasource.impl.FileDatasourceImpl;
import com.alibaba.alimei.big.db.datasource.impl.FolderDatasourceImpl;
import com.alibaba.alimei.big.db.datasource.impl.NoteDatasourceImpl;
import com.alibaba.alimei.big.db.datasource.impl.ProjectDatasourceImpl;
import com.alibaba.alimei.big.db.datasource.impl.SpaceDatasourceImpl;
import com.alibaba.alimei.big.db.datasource.impl.TodoCategoryDatasourceImpl;
import com.alibaba.alimei.big.db.datasource.impl.TodoDatasourceImpl;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;

public class DatasourceCenter {
	/**
	 * Initialization-on-demand holder: the singleton is created the first time getInstance touches
	 * Holder, and JVM class initialization ensures it is built once.
	 */
	private static class Holder {
		private static DatasourceCenter sInstance = new DatasourceCenter();
	}

	private DatasourceCenter() {}

	public static final String getBigDatabaseName() {
		return "almbig.db";
	}

	public static FileDatasource getFileDatasource() {
		return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(FileDatasourceImpl.class);
	}

	public static FolderDatasource getFolderDatasource() {
		return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(FolderDatasourceImpl.class);
	}

	/**
	 * The datasource getters are all static and never read this instance.
	 */
	public static DatasourceCenter getInstance() {
		return Holder.sInstance;
	}

	public static NoteDatasource getNoteDatasource() {
		return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(NoteDatasourceImpl.class);
	}

	public static ProjectDatasource getProjectDatasource() {
		return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(
				ProjectDatasourceImpl.class);
	}

	public static SpaceDatasource getSpaceDatasource() {
		return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SpaceDatasourceImpl.class);
	}

	public static TodoCategoryDatasource getTodoCategoryDatasource() { return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(TodoCategoryDatasourceImpl.class); }
	public static TodoDatasource getTodoDatasource() { return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(TodoDatasourceImpl.class); }
}
