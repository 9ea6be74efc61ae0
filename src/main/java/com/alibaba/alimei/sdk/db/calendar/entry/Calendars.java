/*
 * Maps the Calendars table, the parent of each event through Events.calendar_id; event details and
 * instance queries LEFT JOIN it for owner, folder and response fields.
 */
package com.alibaba.alimei.sdk.db.calendar.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * One calendar of calendar.db: an account's main calendar (parentId 0) or a calendar shared with it
 * (parentId is the main calendar's _id, mailbox_server_id the shared mailbox).
 */
@Table(name = "Calendars")
public class Calendars extends TableEntry {

    @Table.Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    /**
     * Indexed; queryEventDetailByAccount matches events to an account through this column.
     */
    @Table.Column(name = "account_name", columnOrder = 1, index = true)
    public String account_name;

    @Table.Column(name = "account_type", columnOrder = 2)
    public String account_type;

    /**
     * Copied into the detail and instance models as owerAccount.
     */
    @Table.Column(name = "ownerAccount", columnOrder = 3)
    public String ownerAccount;

    /**
     * Read into the models as folderServerId.
     */
    @Table.Column(name = "server_id", columnOrder = 4)
    public String server_id;

    @Table.Column(name = "mailbox_server_id", columnOrder = 5)
    public String mailbox_server_id;

    /**
     * Read into the models as calendarParentId or parentCalendarId.
     */
    @Table.Column(name = "parentId", columnOrder = 6)
    public long parentId;

    @Table.Column(name = "calendar_displayName", columnOrder = 7)
    public String calendar_displayName;

    @Table.Column(name = "calendar_timezone", columnOrder = 8)
    public String calendar_timezone;

    @Table.Column(name = "calendar_access_level", columnOrder = 9)
    public int calendar_access_level;

    @Table.Column(name = "visible", columnOrder = 10)
    public int visible;

    @Table.Column(name = "sync_events", columnOrder = 11)
    public int sync_events;

    @Table.Column(name = "maxReminders", columnOrder = 12)
    public int maxReminders;

    @Table.Column(name = "allowedReminders", columnOrder = 13)
    public String allowedReminders;

    @Table.Column(name = "allowedAvailability", columnOrder = 14)
    public String allowedAvailability;

    @Table.Column(name = "allowedAttendeeTypes", columnOrder = 15)
    public String allowedAttendeeTypes;

    @Table.Column(name = "canModifyTimeZone", columnOrder = 16)
    public int canModifyTimeZone;

    /**
     * Read as an int into canOrganizerResponse of both the detail and the instance models.
     */
    @Table.Column(name = "canOrganizerRespond", columnOrder = 17)
    public int canOrganizerRespond;
}
