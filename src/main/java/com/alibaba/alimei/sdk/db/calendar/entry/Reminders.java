package com.alibaba.alimei.sdk.db.calendar.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * A reminder of an event: minutes before its start, by method (1: alert).
 */
@Table(name = "Reminders")
public class Reminders extends TableEntry {

    @Table.Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    @Table.Column(name = "event_id", columnOrder = 1, index = true)
    public long event_Id;

    @Table.Column(name = "minutes", columnOrder = 2)
    public long minutes;

    @Table.Column(name = "method", columnOrder = 3)
    public long method;
}
