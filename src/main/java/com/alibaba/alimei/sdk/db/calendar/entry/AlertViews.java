package com.alibaba.alimei.sdk.db.calendar.entry;

import com.alibaba.alimei.orm.ViewEntry;
import com.alibaba.alimei.orm.annotation.View;

/**
 * The alerts of calendar.db: each reminder with the event it belongs to (its times, place, text,
 * organizer and, for an invitation, the mail it came with).
 */
@View(name = AlertViews.VIEW_NAME, from = AlertViews.FROM)
public class AlertViews extends ViewEntry {

    static final String VIEW_NAME = "AlertViews";
    static final String FROM = "Reminders JOIN Events ON (Reminders.event_id=Events._id)";

    @View.ViewColumn(name = "_id", alias = "_id", tableName = "Reminders", columnOrder = 1)
    public long _id;

    @View.ViewColumn(name = "_id", alias = "event_id", tableName = "Events", columnOrder = 2)
    public long event_id;

    @View.ViewColumn(name = "dtstart", alias = "begin", columnOrder = 3)
    public long begin;

    @View.ViewColumn(name = "dtend", alias = "end", columnOrder = 4)
    public long end;

    @View.ViewColumn(name = "eventLocation", columnOrder = 5)
    public String eventLocation;

    @View.ViewColumn(name = "description", columnOrder = 6)
    public String description;

    @View.ViewColumn(name = "organizer", columnOrder = 7)
    public String organizer;

    @View.ViewColumn(name = "minutes", columnOrder = 8)
    public long minutes;

    @View.ViewColumn(name = "message_server_id", columnOrder = 9)
    public String message_server_id;
}
