/*
 * expand reads calendar.db in two passes: first the exception rows, to learn which master starts
 * they take, then every non-deleted event that starts before the range end, and it returns plain
 * Instance objects. query writes those into the temp table inside one transaction, joins them with
 * Events and Calendars under the caller's selection, and maps each row to an EventInstanceModel
 * with local day and minute fields. durationMillis is shared with CalendarDbHelper for rows that
 * store a duration instead of an end. Each query call rebuilds the table, so its rows hold only
 * the latest range.
 */
package com.alibaba.alimei.sdk.calendar.helper;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.sdk.calendar.common.DateException;
import com.alibaba.alimei.sdk.calendar.common.RecurrenceRule;
import com.alibaba.alimei.sdk.model.EventInstanceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import duration.DurationParser;
import recurrence.RecurrenceExpander;

/**
 * Turns the events of calendar.db into their instances in a time range: a single event is one
 * instance, a recurring one is expanded by its rule, an exception row (original_id set) replaces
 * the master's instance at its originalInstanceTime, and a cancelled exception removes it. The
 * instances go into the temporary table Instances (event_id, begin, end), so callers select them
 * with SQL on begin, end and the Events columns.
 */
public class CalendarInstancesHelper {
    /**
     * An exception row with this eventStatus is left out of the result, yet its
     * originalInstanceTime still removes the master's instance, so the occurrence disappears.
     */
    private static final int STATUS_CANCELED = 2;
    private final CalendarDbHelper dbHelper;

    /**
     * Package-private: CalendarDbHelper creates it and passes itself for database access.
     */
    CalendarInstancesHelper(CalendarDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** One instance of an event. */
    public static final class Instance {
        public final long eventId;
        /**
         * begin and end are UTC millis; end is begin plus the event's length.
         */
        public final long begin;
        public final long end;

        Instance(long eventId, long begin, long end) {
            this.eventId = eventId;
            this.begin = begin;
            this.end = end;
        }
    }

    /** The instances that overlap [begin, end), of events not deleted. */
    public List<Instance> expand(long begin, long end) {
        IDatabase db = dbHelper.database();
        List<Instance> result = new ArrayList<>();
        // Master instance times replaced or cancelled by an exception row.
        Map<Long, Set<Long>> replaced = new HashMap<>();
        // Only deleted rows are filtered here, so cancelled exceptions are collected too, and that
        // is what removes their master occurrence; keys are master ids, values the exact start
        // millis replaced.
        Cursor c = db.rawQuery("SELECT original_id, originalInstanceTime FROM Events"
                + " WHERE IFNULL(deleted,0)=0 AND original_id>0", null);
        try {
            while (c.moveToNext()) {
                // A master with several exceptions keeps one set holding all their times.
                Set<Long> times = replaced.get(c.getLong(0));
                if (times == null) {
                    times = new HashSet<>();
                    replaced.put(c.getLong(0), times);
                }
                times.add(c.getLong(1));
            }
        } finally {
            c.close();
        }
        // Only the start is bounded here: events ending before begin are dropped later by
        // overlaps, and a series that started long ago is still read and expanded.
        c = db.rawQuery("SELECT _id, dtstart, dtend, duration, rrule, eventTimezone, allDay, eventStatus, original_id"
                + " FROM Events WHERE IFNULL(deleted,0)=0 AND dtstart<?", new String[]{String.valueOf(end)});
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                long dtstart = c.getLong(1);
                long dtend = c.getLong(2);
                String duration = c.getString(3);
                String rrule = c.getString(4);
                String zone = c.getString(5);
                boolean allDay = c.getInt(6) == 1;
                // Column 8 is original_id, so only exception rows are skipped for being cancelled;
                // a master with status 2 still yields instances.
                if (c.getLong(8) > 0 && c.getInt(7) == STATUS_CANCELED) {
                    continue;
                }
                if (TextUtils.isEmpty(rrule)) {
                    // Without dtend the end comes from the duration; a timed event with neither
                    // gets dtstart plus 3,600,000.
                    long stop = dtend > 0 ? dtend : dtstart + durationMillis(duration, allDay);
                    if (overlaps(dtstart, stop, begin, end)) {
                        result.add(new Instance(id, dtstart, stop));
                    }
                    continue;
                }
                // For a series the duration wins over dtend, and a dtend before dtstart gives
                // length 0 rather than a negative one.
                long length = !TextUtils.isEmpty(duration) ? durationMillis(duration, allDay)
                        : Math.max(0, dtend - dtstart);
                // All-day series expand in UTC and timed ones in the event's zone, or the device
                // default when that is missing, so the rule's days and hours follow that zone.
                Time start = new Time(allDay ? Time.TIMEZONE_UTC : (TextUtils.isEmpty(zone) ? TimeZone.getDefault().getID() : zone));
                start.set(dtstart);
                // Window example: with a length of one hour and begin at 10:00 the expander is
                // asked from 9:00, so a 9:30 instance ending at 10:30 is kept.
                long[] starts;
                try {
                    // Instances that start before the range may still reach into it.
                    starts = new RecurrenceExpander().expand(start, new RecurrenceRule(rrule, null, null, null),
                            begin - length, end);
                } catch (DateException | RuntimeException e) {
                    // A rule that cannot be parsed or expanded drops only this series; the other
                    // events still come out.
                    continue;
                }
                // Skips need exact millis equality, so an exception's originalInstanceTime must
                // equal the expanded start to hide it.
                Set<Long> skip = replaced.get(id);
                for (long s : starts) {
                    if ((skip == null || !skip.contains(s)) && overlaps(s, s + length, begin, end)) {
                        result.add(new Instance(id, s, s + length));
                    }
                }
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The instances in [begin, end) that match [selection] (SQL on the Instances columns begin
     * and end and the Events columns), in start order.
     */
    public List<EventInstanceModel> query(long begin, long end, String selection, String[] selectionArgs) {
        IDatabase db = dbHelper.database();
        // Expansion runs before the transaction opens, so its reads are not part of it.
        List<Instance> instances = expand(begin, end);
        List<EventInstanceModel> models = new ArrayList<>();
        db.beginTransaction();
        try {
            // A temp table lives on the database connection, so later calls find it already there.
            db.execRawSQL("CREATE TEMP TABLE IF NOT EXISTS Instances (event_id INTEGER, begin INTEGER, end INTEGER)");
            // Clears the rows of an earlier call, which would otherwise mix in instances of
            // another range.
            db.execRawSQL("DELETE FROM Instances");
            for (Instance instance : instances) {
                db.execRawSQL("INSERT INTO Instances (event_id, begin, end) VALUES (?,?,?)",
                        new Object[]{instance.eventId, instance.begin, instance.end});
            }
            // selection is spliced into the SQL as written, with selectionArgs bound to its ?
            // marks; an empty selection returns every expanded instance.
            String where = TextUtils.isEmpty(selection) ? "" : " WHERE " + selection;
            Cursor c = db.rawQuery("SELECT Instances.begin, Instances.end, Events._id, title, eventLocation, allDay,"
                    + " hasAlarm, rrule, selfAttendeeStatus, organizer, organizer_name, guestsCanModify,"
                    + " message_server_id, message_account_id, _sync_id, original_sync_id, original_id, dirty,"
                    + " eventStatus, calendar_id, Calendars.ownerAccount, Calendars.calendar_displayName,"
                    + " Calendars.parentId, Calendars.server_id, Calendars.canOrganizerRespond"
                    + " FROM Instances JOIN Events ON (Instances.event_id=Events._id)"
                    + " LEFT JOIN Calendars ON (Events.calendar_id=Calendars._id)" + where
                    + " ORDER BY Instances.begin", selectionArgs);
            try {
                while (c.moveToNext()) {
                    models.add(toModel(c));
                }
            } finally {
                c.close();
            }
            // Marked only when all steps ran; after a thrown exception endTransaction rolls the
            // temp rows back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return models;
    }

    private static EventInstanceModel toModel(Cursor c) {
        EventInstanceModel m = new EventInstanceModel();
        m.startMillis = c.getLong(0);
        m.endMillis = c.getLong(1);
        m.id = c.getLong(2);
        m.title = c.getString(3);
        m.location = c.getString(4);
        m.allDay = c.getInt(5) == 1;
        m.hasAlarm = c.getInt(6) == 1;
        m.rrule = c.getString(7);
        m.isRepeating = !TextUtils.isEmpty(m.rrule);
        m.selfAttendeeStatus = c.getInt(8);
        m.organizer = c.getString(9);
        m.organizerName = c.getString(10);
        m.guestsCanModify = c.getInt(11) == 1;
        m.messageServerId = c.getString(12);
        m.messageAccountId = c.getLong(13);
        m.syncId = c.getString(14);
        m.originSyncId = c.getString(15);
        m.originId = c.getLong(16);
        m.dirty = c.getInt(17);
        m.eventStatus = c.getInt(18);
        m.calendarId = c.getLong(19);
        m.owerAccount = c.getString(20);
        m.displayName = c.getString(21);
        m.parentCalendarId = c.getLong(22);
        m.folderServerId = c.getString(23);
        m.canOrganizerResponse = c.getInt(24);
        // One id per occurrence: the event and the start of this instance.
        m.instanceId = m.id + "_" + m.startMillis;
        // All-day instances are read in UTC and others in the device's current zone, so an all-day
        // event keeps its calendar date.
        Time t = new Time(m.allDay ? Time.TIMEZONE_UTC : Time.getCurrentTimezone());
        t.set(m.startMillis);
        // startDay is the Julian day under that offset and startTime the minutes since midnight:
        // 9:30 local gives 570.
        m.startDay = Time.getJulianDay(m.startMillis, t.gmtoff);
        m.startTime = t.hour * 60 + t.minute;
        // t is set again for the end, so its offset fits the end instant, which can differ across
        // a daylight-saving change.
        t.set(m.endMillis);
        m.endDay = Time.getJulianDay(m.endMillis, t.gmtoff);
        m.endTime = t.hour * 60 + t.minute;
        return m;
    }

    /**
     * Worked case for the range [100, 200): start 150 with stop 150 is kept, start 100 with stop
     * 100 is kept by the zero-length branch, start 50 with stop 100 is not because its end equals
     * begin, and start 200 is not.
     */
    private static boolean overlaps(long start, long stop, long begin, long end) {
        // A zero-length event still shows at its start.
        return start < end && (stop > begin || (stop == start && start >= begin));
    }

    /** An unreadable or missing duration is one day for an all-day event, else one hour. */
    static long durationMillis(String duration, boolean allDay) {
        if (!TextUtils.isEmpty(duration)) {
            try {
                DurationParser parser = new DurationParser();
                parser.parse(duration);
                return parser.getMillis();
            } catch (DateException ignored) {
                // falls back below
            }
        }
        // The 24L keeps the product in long: all-day falls back to 86,400,000 ms, timed to
        // 3,600,000.
        return allDay ? 24L * 3600 * 1000 : 3600L * 1000;
    }
}
