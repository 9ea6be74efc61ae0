/*
 * Base entry for mail tables, supplying an autoincrement _id primary key column to subclasses.
 */
package com.alibaba.alimei.sdk.db.mail;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

public class MailTableEntry extends TableEntry {

    public static final int NOT_SAVED = -1;

    public static final String COLUMN_NAME_ID = "_id";
    @Table.Column(name = COLUMN_NAME_ID, columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long mId = NOT_SAVED;

    public MailTableEntry() {}

}
