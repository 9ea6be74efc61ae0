package com.alibaba.alimei.sdk.db.calendar.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * An attachment (or inline resource, with its contentId) of an event; content_uri is set once it is downloaded.
 */
@Table(name = "Attachments")
public class CalendarAttachment extends TableEntry {

    @Table.Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    @Table.Column(name = "eventKey", columnOrder = 1, index = true)
    public long eventKey;

    @Table.Column(name = "attachmentId", columnOrder = 2)
    public String attachmentId;

    @Table.Column(name = "name", columnOrder = 3)
    public String name;

    @Table.Column(name = "size", columnOrder = 4)
    public long size;

    @Table.Column(name = "contentId", columnOrder = 5)
    public String contentId;

    @Table.Column(name = "content_uri", columnOrder = 6)
    public String content_uri;
}
