/*
 * Registers the schema of calendar.db with the ORM: a single Configuration at version 1 that names
 * the five tables and the alerts view, built once when the class loads. CalendarDbHelper opens the
 * database through DATABASE_NAME.
 */
package com.alibaba.alimei.sdk.db.calendar;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.sdk.db.calendar.entry.AlertViews;
import com.alibaba.alimei.sdk.db.calendar.entry.Attendees;
import com.alibaba.alimei.sdk.db.calendar.entry.CalendarAttachment;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.db.calendar.entry.Reminders;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar database (calendar.db): calendars, their events with reminders, attendees and
 * attachments, and the alerts view.
 */
public final class CalendarConfigure {

    public static final String DATABASE_NAME = "calendar.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Sized for its one Configuration; getDatabaseConfigs hands out this same list on every call.
     */
    private static final ArrayList<Configuration> databaseConfigList = new ArrayList<Configuration>(1);

    static {
        Configuration configuration = new Configuration(DATABASE_NAME, DATABASE_VERSION);
        configuration.addTableEntry(Calendars.class);
        configuration.addTableEntry(Events.class);
        configuration.addTableEntry(Reminders.class);
        configuration.addTableEntry(Attendees.class);
        configuration.addTableEntry(CalendarAttachment.class);
        configuration.addViewEntry(AlertViews.class);
        databaseConfigList.add(configuration);
    }

    private CalendarConfigure() {
    }

    public static List<Configuration> getDatabaseConfigs() {
        return databaseConfigList;
    }
}
