/*
 * Maps the mimetypes table, pairing an auto-increment _id with a mimetype string, and takes both
 * names from MimetypesColumns.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.contact.columns.MimetypesColumns;

@Table(name = MimetypesColumns.TABLE_NAME)
public class Mimetypes extends TableEntry {

    @Column(name = MimetypesColumns.ID, columnOrder = 0,isPrimaryKey=true, isAutoincrement = true)
    public long _id;
    @Column(name = MimetypesColumns.MIMETYPE, columnOrder = 1)
    public String mimetype;
}
