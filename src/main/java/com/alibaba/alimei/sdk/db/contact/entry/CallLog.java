/*
 * Maps one row of the callLog table onto public fields through the ORM's @Table and @Column
 * annotations, taking every name from CallLogColumns.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.contact.columns.CallLogColumns;

@Table(name = CallLogColumns.TABLE_NAME)
public class CallLog extends TableEntry {
    @Column(name = CallLogColumns.ID, columnOrder = 0,isPrimaryKey=true, isAutoincrement = true)
    public long _id;
    @Column(name = CallLogColumns.DISPLAY_NAME, columnOrder = 1)
    public String display_name;
    /**
     * phone_number, start_time, duration and type are declared not-null; display_name, new and
     * is_read carry no such constraint.
     */
    @Column(name = CallLogColumns.PHONE_NUMBER, columnOrder = 2, nullable = false)
    public String phone_number;
    @Column(name = CallLogColumns.START_TIME, columnOrder = 3, nullable = false)
    public long start_time;
    @Column(name = CallLogColumns.DURATION, columnOrder = 4, nullable = false)
    public long duration;
    @Column(name = CallLogColumns.TYPE, columnOrder = 5, nullable = false)
    public int type;
    /**
     * The column is named "new", but new is a Java keyword, so the field is called newFlag; the
     * annotation, not the field name, supplies the column name.
     */
    @Column(name = CallLogColumns.NEW, columnOrder = 6)
    public int newFlag;
    @Column(name = CallLogColumns.IS_READ, columnOrder = 7)
    public int is_read;
}
