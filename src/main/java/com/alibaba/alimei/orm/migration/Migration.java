/*
 * One schema change step, identified by a UUID that is recorded once it has run.
 */
package com.alibaba.alimei.orm.migration;

import com.alibaba.alimei.orm.IDatabase;

public interface Migration {

    public void up(IDatabase db, int oldVersion, int newVersion);

    public String getMigrationUUID();
}
