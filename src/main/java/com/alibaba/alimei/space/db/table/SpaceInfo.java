/*
 * ORM row for the spaceInfo table, holding one storage usage record (used size, real capacity and
 * displayed capacity) keyed by account and target.
 */
package com.alibaba.alimei.space.db.table;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.space.db.columns.SpaceInfoColumns;

/**
 *  SpaceInfoTable 表
 *
 */

@Table(name = SpaceInfoColumns.TABLE_NAME)
public class SpaceInfo extends TableEntry{

    /**
     * 自增id
     */
    @Table.Column(name = SpaceInfoColumns.ID, isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long mId;

    @Table.Column(name = SpaceInfoColumns.ACCOUNT_KEY, columnOrder = 1)
    public long mAccountKey;

    @Table.Column(name = SpaceInfoColumns.TARGET, columnOrder = 2)
    public String mTarget;

    @Table.Column(name = SpaceInfoColumns.USED_SIZE, columnOrder = 3)
    public long mUsedSize;

    /**
     * Displayed and real capacity are stored in separate columns, so the value shown can differ
     * from mCapacitySize.
     */
    @Table.Column(name = SpaceInfoColumns.DISPLAY_CAPACITY_SIZE, columnOrder = 4)
    public long mDisplayCapacitySize;

    @Table.Column(name = SpaceInfoColumns.CAPACITY_SIZE, columnOrder = 5)
    public long mCapacitySize;

}
