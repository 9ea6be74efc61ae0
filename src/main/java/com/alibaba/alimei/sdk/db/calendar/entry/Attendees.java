/*
 * Maps the Attendees table, with one row for each person invited to an event.
 */
package com.alibaba.alimei.sdk.db.calendar.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * An attendee of an event, with its type, relationship and answer status.
 */
@Table(name = "Attendees")
public class Attendees extends TableEntry {

    @Table.Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    /**
     * Indexed because CalendarDbHelper reads an event's attendees by event_id.
     */
    @Table.Column(name = "event_id", columnOrder = 1, index = true)
    public long event_id;

    @Table.Column(name = "attendeeName", columnOrder = 2)
    public String attendeeName;

    @Table.Column(name = "attendeeEmail", columnOrder = 3)
    public String attendeeEmail;

    /**
     * Status, type and relationship are read back as plain ints into AttendeeModel; their codes
     * are not defined here.
     */
    @Table.Column(name = "attendeeStatus", columnOrder = 4)
    public int attendeeStatus;

    @Table.Column(name = "attendeeType", columnOrder = 5)
    public int attendeeType;

    @Table.Column(name = "attendeeRelationship", columnOrder = 6)
    public int attendeeRelationship;

    @Table.Column(name = "attendeeIdentity", columnOrder = 7)
    public String attendeeIdentity;

    @Table.Column(name = "attendeeIdNamespace", columnOrder = 8)
    public String attendeeIdNamespace;
}
