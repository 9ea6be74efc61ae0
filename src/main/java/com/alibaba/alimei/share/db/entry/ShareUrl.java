/*
 * ORM entity for one share link stored per account. Each public field maps to a column named in
 * ShareUrlColumns, and columnOrder fixes the column sequence from 0 to 6.
 */
package com.alibaba.alimei.share.db.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.share.db.columns.ShareUrlColumns;

/**
 * Share the table entity
 */

@Table(name = ShareUrlColumns.TABLE_NAME)
public class ShareUrl extends TableEntry {

    /**
     * The database fills this through autoincrement; entities built in code, such as those from
     * ShareApiImpl.buildShareUrl, keep the default 0.
     */
    @Column(name = ShareUrlColumns.ID, isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long id;

    @Column(name = ShareUrlColumns.NAME, columnOrder = 1)
    public String name;

    @Column(name = ShareUrlColumns.H5URL, columnOrder = 2)
    public String h5Url;

    @Column(name = ShareUrlColumns.ACCOUNT_ID, columnOrder = 3)
    public long accountKey;

    @Column(name = ShareUrlColumns.SHARE_URL, columnOrder = 4)
    public String shareUrl;

    @Column(name = ShareUrlColumns.ENDTIME, columnOrder = 5)
    public long endTime;

    /**
     * ShareApiImpl.buildShareUrl sets this to true for every entity it builds from a server
     * result.
     */
    @Column(name = ShareUrlColumns.NEW_FLAG, columnOrder = 6)
    public boolean isNew;
}
