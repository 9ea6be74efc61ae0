/*
 * Reads and writes the device's calendars, event occurrences and events through Android's calendar
 * provider, and maps cursor rows into CalendarModel, EventInstanceModel and EventDetailModel.
 * Every read goes through query, which returns null when there is no Context or the provider
 * throws; each caller then returns an empty list or null. Writes go through update or through
 * guarded resolver calls that log and swallow RuntimeException. The projection arrays fix the
 * column order that the mapping code reads by index, so each array and its reader must change
 * together. Two write methods, whatever their names, end in setSelfStatus, which reads the event
 * back to find its owner account before it touches an attendee row.
 */
package mail.datasource;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.account.api.FrameworkFacade;
import app.log3.CMailLogger;
import app.mail.api.CalendarDataService;

/**
 * The phone's own (system) calendars, read and written through Android's calendar provider
 * (CalendarContract). CalendarApiImpl reaches it through DatasourceManager.getSettingDatasource
 * for calendars and events marked isSystem. Without the provider or the calendar permission every
 * query answers empty and every write does nothing.
 */
public class SettingDatasource extends BaseDatasource implements CalendarDataService {

    private static final String TAG = "SettingDatasource";

    /**
     * toCalendar reads these columns by position: 0 is the id, 1 the account, 2 the display name,
     * 3 VISIBLE and 4 the access level. Inserting a column shifts every later index.
     */
    private static final String[] CALENDAR_PROJECTION = {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.VISIBLE,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
    };

    /**
     * toInstance reads indexes 0 to 19 in this order. EVENT_ID sits at 0 and becomes the model id,
     * so every occurrence of one event carries the same id.
     */
    private static final String[] INSTANCE_PROJECTION = {
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.START_DAY,
            CalendarContract.Instances.END_DAY,
            CalendarContract.Instances.START_MINUTE,
            CalendarContract.Instances.END_MINUTE,
            CalendarContract.Instances.HAS_ALARM,
            CalendarContract.Instances.RRULE,
            CalendarContract.Instances.ORGANIZER,
            CalendarContract.Instances.GUESTS_CAN_MODIFY,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.DISPLAY_COLOR,
            CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
            CalendarContract.Instances.OWNER_ACCOUNT,
            CalendarContract.Instances.STATUS,
    };

    /**
     * getEventDetailById reads indexes 0 to 16 positionally in this order.
     */
    private static final String[] EVENT_PROJECTION = {
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.ORGANIZER,
            CalendarContract.Events.GUESTS_CAN_MODIFY,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.DISPLAY_COLOR,
            CalendarContract.Events.SELF_ATTENDEE_STATUS,
            CalendarContract.Events.STATUS,
            CalendarContract.Events.OWNER_ACCOUNT,
    };

    @Override
    protected String getDatabaseName() {
        // Returns null because this source keeps no database of its own; all its data comes from
        // the content resolver.
        return null;
    }

    private static ContentResolver resolver() {
        Context context = FrameworkFacade.getContext();
        // Null before the framework has a Context; each caller treats that like an unavailable
        // provider.
        return context == null ? null : context.getContentResolver();
    }

    /**
     * A non-null result must be closed by the caller. Null means either no resolver or a failed
     * query, and callers turn it into an empty list or null.
     */
    private static Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        ContentResolver resolver = resolver();
        if (resolver == null) {
            return null;
        }
        try {
            return resolver.query(uri, projection, selection, args, order);
        } catch (RuntimeException e) {
            // No calendar provider, or no calendar permission.
            CMailLogger.logErrorTaggedThrowable(TAG, "query " + uri + " failed", e);
            return null;
        }
    }

    /**
     * Returns the number of rows changed, or 0 when there is no resolver or the call throws.
     * Callers therefore cannot tell "nothing matched" from "write failed".
     */
    private static int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentResolver resolver = resolver();
        if (resolver == null) {
            return 0;
        }
        try {
            return resolver.update(uri, values, selection, args);
        } catch (RuntimeException e) {
            CMailLogger.logErrorTaggedThrowable(TAG, "update " + uri + " failed", e);
            return 0;
        }
    }

    private static CalendarModel toCalendar(Cursor cursor) {
        CalendarModel model = new CalendarModel();
        model.id = cursor.getLong(0);
        model.accountName = cursor.getString(1);
        model.displayName = cursor.getString(2);
        // serverId is the numeric id as text, so calendar 7 gets "7". Instances and details use
        // the same form in folderServerId.
        model.serverId = String.valueOf(model.id);
        // Only exactly 1 counts as visible.
        model.visible = cursor.getInt(3) == 1;
        model.isSystem = true;
        // Writable from contributor level upward: a read-only calendar (level 200) gives false,
        // and an owner calendar (700) gives true.
        model.canWrite = cursor.getInt(4) >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
        return model;
    }

    @Override
    public List<CalendarModel> getCalendars() {
        List<CalendarModel> result = new ArrayList<CalendarModel>();
        // No selection, so hidden calendars are returned too, unlike the instance reads filtered
        // by VISIBLE_ONLY.
        Cursor cursor = query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(toCalendar(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public CalendarModel getCalendar(long calendarId) {
        Cursor cursor = query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION,
                CalendarContract.Calendars._ID + "=?", new String[]{String.valueOf(calendarId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The id is unique, so only the first row is mapped; no row gives null.
            return cursor.moveToFirst() ? toCalendar(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the visibility the user chose for each system calendar. Returns false when one of
     * them could not be written.
     */
    @Override
    public boolean hasCalendarChanges(List<CalendarModel> calendars) {
        // A null list counts as saved. An empty list also returns true, because the loop never
        // runs.
        if (calendars == null) {
            return true;
        }
        boolean saved = true;
        for (CalendarModel calendar : calendars) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.VISIBLE, calendar.visible ? 1 : 0);
            // Each calendar is addressed by its id in the URI, and only its VISIBLE column is
            // written.
            Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendar.id);
            // The &= keeps looping after a failure, so every calendar is still attempted. One
            // zero-row update turns the result false: with three calendars where the second
            // updates 0 rows, the third is still written and the method returns false.
            saved &= update(uri, values, null, null) > 0;
        }
        return saved;
    }

    private static EventInstanceModel toInstance(Cursor cursor) {
        EventInstanceModel model = new EventInstanceModel();
        model.id = cursor.getLong(0);
        model.title = cursor.getString(1);
        model.location = cursor.getString(2);
        model.allDay = cursor.getInt(3) != 0;
        model.startMillis = cursor.getLong(4);
        model.endMillis = cursor.getLong(5);
        model.startDay = cursor.getInt(6);
        model.endDay = cursor.getInt(7);
        model.startTime = cursor.getInt(8);
        model.endTime = cursor.getInt(9);
        model.hasAlarm = cursor.getInt(10) != 0;
        model.rrule = cursor.getString(11);
        // An occurrence counts as repeating exactly when its rule text is non-empty.
        model.isRepeating = !TextUtils.isEmpty(model.rrule);
        model.organizer = cursor.getString(12);
        // organizerName is only a copy of the organizer address; no name lookup happens.
        model.organizerName = model.organizer;
        model.guestsCanModify = cursor.getInt(13) != 0;
        model.selfAttendeeStatus = cursor.getInt(14);
        model.calendarId = cursor.getLong(15);
        model.folderServerId = String.valueOf(model.calendarId);
        model.color = cursor.getInt(16);
        model.displayName = cursor.getString(17);
        model.owerAccount = cursor.getString(18);
        model.eventStatus = cursor.getInt(19);
        model.isSystem = true;
        // Event id plus begin time tells apart occurrences of a repeating event that share
        // EVENT_ID. Event 42 beginning at 86400000 gives "42_86400000".
        model.instanceId = model.id + "_" + model.startMillis;
        return model;
    }

    private static List<EventInstanceModel> readInstances(Uri uri, String selection, String[] args) {
        List<EventInstanceModel> result = new ArrayList<EventInstanceModel>();
        // Rows come back ordered by begin time ascending. A failed query gives an empty list,
        // never null.
        Cursor cursor = query(uri, INSTANCE_PROJECTION, selection, args,
                CalendarContract.Instances.BEGIN + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(toInstance(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Instances carry their calendar's VISIBLE column, so this keeps only occurrences of calendars
     * the user shows.
     */
    private static final String VISIBLE_ONLY = CalendarContract.Instances.VISIBLE + "=1";

    /**
     * Occurrences of the visible system calendars from a Julian day on, for the given number of
     * days.
     */
    @Override
    public List<EventInstanceModel> getEventInstancesInRange(int startJulianDay, int days) {
        // The by-day URI takes a first and a last Julian day, both inclusive.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, startJulianDay);
        // The last day is start + days - 1, and days below 1 count as 1. Start 2460000 with days 7
        // ends at 2460006; days 0 gives just 2460000.
        ContentUris.appendId(builder, startJulianDay + Math.max(days, 1) - 1);
        return readInstances(builder.build(), VISIBLE_ONLY, null);
    }

    private static Uri instancesUri(long start, long end) {
        // This URI takes begin and end in epoch milliseconds instead of Julian days.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, start);
        ContentUris.appendId(builder, end);
        return builder.build();
    }

    @Override
    public List<EventInstanceModel> queryEventInstances(long calendarId, long start, long end) {
        // No VISIBLE filter here, so occurrences of a hidden calendar are still returned when it
        // is asked for by id.
        return readInstances(instancesUri(start, end), CalendarContract.Instances.CALENDAR_ID + "=?",
                new String[]{String.valueOf(calendarId)});
    }

    @Override
    public Map<String, List<EventInstanceModel>> queryAllEventInstances(long start, long end) {
        // Groups occurrences by calendar id as text. Calendars with no occurrence get no key, and
        // each list keeps the ascending begin order because rows are appended in cursor order.
        Map<String, List<EventInstanceModel>> result = new HashMap<String, List<EventInstanceModel>>();
        for (EventInstanceModel instance : readInstances(instancesUri(start, end), VISIBLE_ONLY, null)) {
            String key = String.valueOf(instance.calendarId);
            List<EventInstanceModel> list = result.get(key);
            if (list == null) {
                list = new ArrayList<EventInstanceModel>();
                result.put(key, list);
            }
            list.add(instance);
        }
        return result;
    }

    /**
     * One event with the occurrence bounds the caller shows.
     */
    @Override
    public EventDetailModel getEventDetailById(long eventId, long start, long end) {
        // The event row is addressed by id in the URI, so no selection is needed.
        Cursor cursor = query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                EVENT_PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            EventDetailModel model = new EventDetailModel();
            model.id = cursor.getLong(0);
            model.calendarId = cursor.getLong(1);
            model.title = cursor.getString(2);
            model.description = cursor.getString(3);
            model.location = cursor.getString(4);
            model.allDay = cursor.getInt(5) != 0;
            model.dtStart = cursor.getLong(6);
            // A positive start or end replaces the stored DTSTART or DTEND, so a repeating event
            // shows the chosen occurrence. An event stored at 1000..2000 and asked for with 5000
            // and 6000 yields 5000..6000, while dtStart stays 1000. Zero falls back to the stored
            // values.
            model.startMillis = start > 0 ? start : model.dtStart;
            model.endMillis = end > 0 ? end : cursor.getLong(7);
            model.timezone = cursor.getString(8);
            model.rrule = cursor.getString(9);
            model.organizer = cursor.getString(10);
            model.organizerName = model.organizer;
            model.guestsCanModify = cursor.getInt(11) != 0;
            model.hasAlarm = cursor.getInt(12) != 0;
            model.color = cursor.getInt(13);
            model.selfAttendeeStatus = cursor.getInt(14);
            model.status = cursor.getInt(15);
            model.owerAccount = cursor.getString(16);
            model.folderServerId = String.valueOf(model.calendarId);
            model.isSystem = true;
            return model;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the columns shared by insert and update; the calendar id is added only by
     * insertEvent.
     */
    private static ContentValues toEventValues(EventDetailModel event) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.ALL_DAY, event.allDay ? 1 : 0);
        // DTSTART comes from startMillis, the shown occurrence start, not from dtStart.
        values.put(CalendarContract.Events.DTSTART, event.startMillis);
        values.put(CalendarContract.Events.EVENT_TIMEZONE,
                TextUtils.isEmpty(event.timezone) ? TimeZone.getDefault().getID() : event.timezone);
        // A one-off event gets DTEND and cleared RRULE and DURATION, so an event turned from
        // repeating into single leaves no series columns behind.
        if (TextUtils.isEmpty(event.rrule)) {
            values.put(CalendarContract.Events.DTEND, event.endMillis);
            values.putNull(CalendarContract.Events.RRULE);
            values.putNull(CalendarContract.Events.DURATION);
        } else {
            values.put(CalendarContract.Events.RRULE, event.rrule);
            // A repeating event gets a duration in seconds instead of DTEND. Start 0 and end
            // 5400000 give "P5400S", integer division drops leftover milliseconds, and an end
            // before the start gives "P0S".
            values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (event.endMillis - event.startMillis) / 1000) + "S");
        }
        return values;
    }

    @Override
    public void insertEvent(long calendarId, EventDetailModel event) {
        ContentResolver resolver = resolver();
        // With no resolver or no event, nothing is written and the event is left unchanged.
        if (resolver == null || event == null) {
            return;
        }
        ContentValues values = toEventValues(event);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        try {
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            // On success the new row id, parsed from the returned URI, is written back into event,
            // along with the calendar id. A null URI or an exception leaves event.id as it was.
            if (uri != null) {
                event.id = ContentUris.parseId(uri);
                event.calendarId = calendarId;
            }
        } catch (RuntimeException e) {
            CMailLogger.logErrorTaggedThrowable(TAG, "insert event failed", e);
        }
    }

    /**
     * Writes the edited event over the stored one (the system calendar keeps one row a series).
     */
    @Override
    public void updateEventSeries(EventDetailModel newEvent, EventDetailModel oldEvent, int mode) {
        if (newEvent == null) {
            return;
        }
        // The stored row is found by the old event's id when one is given, and otherwise by the
        // new event's own id.
        long eventId = oldEvent != null ? oldEvent.id : newEvent.id;
        // The whole row is overwritten with the new values, so times and rule change for every
        // occurrence of the series.
        update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                toEventValues(newEvent), null, null);
    }

    /**
     * Records the user's answer (accepted, declined, tentative) on the own attendee row.
     */
    @Override
    public void updateEventReminder(long eventId, long start, long end, int attendeeStatus) {
        // Sets the status on the user's own attendee row, not on the event row.
        setSelfStatus(eventId, attendeeStatus);
    }

    /**
     * The own attendee row is the one whose address is the calendar's owner account.
     */
    private void setSelfStatus(long eventId, int attendeeStatus) {
        // Reads the event back only to get its owner account; 0 and 0 keep the stored times. With
        // no event or no owner account, nothing is written.
        EventDetailModel event = getEventDetailById(eventId, 0, 0);
        if (event == null || TextUtils.isEmpty(event.owerAccount)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Attendees.ATTENDEE_STATUS, attendeeStatus);
        // Matches on event id and attendee email equal to the owner account. When no attendee row
        // carries that address, 0 rows change and nothing reports it.
        update(CalendarContract.Attendees.CONTENT_URI, values,
                CalendarContract.Attendees.EVENT_ID + "=? AND " + CalendarContract.Attendees.ATTENDEE_EMAIL + "=?",
                new String[]{String.valueOf(eventId), event.owerAccount});
    }

    /**
     * Deletes one system event (CalendarApiImpl's delete of an isSystem event).
     */
    @Override
    public void deleteCalendar(long eventId) {
        ContentResolver resolver = resolver();
        if (resolver == null) {
            return;
        }
        try {
            // The provider keeps one row per series, so deleting a repeating event removes all its
            // occurrences. A failure is only logged.
            resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        } catch (RuntimeException e) {
            CMailLogger.logErrorTaggedThrowable(TAG, "delete event failed", e);
        }
    }

    /**
     * Sets an event's status (tentative, confirmed, canceled).
     */
    @Override
    public void setCalendarVisibility(long eventId, int status) {
        ContentValues values = new ContentValues();
        // Writes only the event's STATUS column, leaving the calendar's visibility untouched.
        values.put(CalendarContract.Events.STATUS, status);
        update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), values, null, null);
    }

    @Override
    public void setCalendarSyncMode(long eventId, int selfAttendeeStatus) {
        // Same effect as updateEventReminder: the status goes onto the owner's attendee row of
        // that event.
        setSelfStatus(eventId, selfAttendeeStatus);
    }
}
