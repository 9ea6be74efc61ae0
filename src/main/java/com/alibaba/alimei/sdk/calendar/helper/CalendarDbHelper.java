/*
 * Gives the app one shared entry to calendar.db: raw inserts of attendee and reminder rows, reads
 * of one event with its attendees, reminders and attachments into an EventDetailModel, and
 * conversions between the stored attachment row, the app model and the server's Attach. The
 * lookups by account, by id and by sync id all build a where clause for queryEventDetail; the
 * by-id and by-sync-id forms then move the start and end to one occurrence. Instance queries go to
 * CalendarInstancesHelper and alarm work to AlarmScheduler. Both are built with this helper, so
 * they reach its package-private database() and context(). Every read closes its cursor in a
 * finally block before the next query starts.
 */
package com.alibaba.alimei.sdk.calendar.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.sdk.db.calendar.entry.CalendarAttachment;
import com.alibaba.alimei.sdk.model.AttendeeModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.ReminderModel;
import com.alibaba.alimei.sdk.db.calendar.CalendarConfigure;
import com.alibaba.alimei.sdk.model.EventInstanceModel;

import java.util.ArrayList;
import java.util.List;

import app.account.api.FrameworkFacade;

/**
 * The calendar database's shared helper: inserts of reminders and attendees, the instances of
 * events in a time range ({@link CalendarInstancesHelper}) and the reminder alarms
 * ({@link AlarmScheduler}).
 */
public class CalendarDbHelper {
    /**
     * Created lazily by getInstance; every caller gets the same helper and so the same two
     * collaborators below.
     */
    private static CalendarDbHelper sInstance;

    /**
     * Built with this helper so expansion reads calendar.db through database(); it is created once
     * per helper, before any public call can run.
     */
    private final CalendarInstancesHelper instancesHelper = new CalendarInstancesHelper(this);
    private final AlarmScheduler alarmScheduler = new AlarmScheduler(this);

    /**
     * Synchronized so that two threads calling at once cannot each create a helper; the first call
     * creates it and later calls return that one.
     */
    public static synchronized CalendarDbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CalendarDbHelper();
        }
        return sInstance;
    }

    /**
     * Looks the database up by name on each call instead of caching it, so each read or insert
     * uses what the ORM returns for calendar.db at that moment.
     */
    IDatabase database() {
        return AlimeiOrm.getDatabase(CalendarConfigure.DATABASE_NAME);
    }

    Context context() {
        return FrameworkFacade.getContext();
    }

    public CalendarInstancesHelper getInstancesHelper() {
        return instancesHelper;
    }

    public AlarmScheduler getAlarmScheduler() {
        return alarmScheduler;
    }

    /**
     * Returns the new row id from the ORM insert; the values must carry the Attendees columns,
     * event_id included, since nothing is added here.
     */
    public long insertAttendee(ContentValues values) {
        return database().insert("Attendees", null, values);
    }

    /**
     * Reminder rows need event_id set, as queryEventDetail later finds them by it and sorts them
     * by minutes.
     */
    public long insertReminder(ContentValues values) {
        return database().insert("Reminders", null, values);
    }

    /**
     * An event's times, rule or reminders changed: when it has reminders, the next alarm is
     * worked out again.
     */
    public void onEventModified(long eventId) {
        // Reads only the stored flag: an event whose hasAlarm is not exactly 1, or an id with no
        // row, leaves the alarm as it is.
        Cursor c = database().rawQuery("SELECT hasAlarm FROM Events WHERE _id=?", new String[]{String.valueOf(eventId)});
        boolean hasAlarm;
        try {
            hasAlarm = c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
        // false keeps the alarm set before while the next one is worked out.
        if (hasAlarm) {
            alarmScheduler.scheduleNextAlarm(false);
        }
    }

    /** See {@link CalendarInstancesHelper#query}. */
    public List<EventInstanceModel> queryInstances(long begin, long end, String selection, String[] selectionArgs) {
        return instancesHelper.query(begin, end, selection, selectionArgs);
    }

    /** The event with its attendees, reminders and attachments, if it is in one of the account's calendars. */
    public EventDetailModel queryEventDetailByAccount(String accountName, long eventId) {
        // The account filter runs on the joined Calendars row, so an event whose calendar row is
        // missing has no account_name and returns null here.
        return queryEventDetail("Events._id=? AND Calendars.account_name=?",
                new String[]{String.valueOf(eventId), accountName});
    }

    /** The event [eventId] with the bounds of the occurrence [begin, end] the caller shows (0: the event's own). */
    public EventDetailModel queryEventDetailByIds(long eventId, long begin, long end) {
        EventDetailModel m = queryEventDetail("Events._id=?", new String[]{String.valueOf(eventId)});
        // A begin of 0 or less keeps the stored dtstart and dtend; a positive begin replaces both
        // bounds, with end taken as given, while dtStart still holds the series start.
        if (m != null && begin > 0) {
            m.startMillis = begin;
            m.endMillis = end;
        }
        return m;
    }

    /** The event of this sync id; with a [startTime] (> 0) its occurrence starting then, of the event's length. */
    public EventDetailModel queryEventDetailBySyncId(String syncId, long startTime) {
        EventDetailModel m = queryEventDetail("Events._sync_id=?", new String[]{syncId});
        if (m != null && startTime > 0) {
            // A single event keeps its stored span: dtstart 9:00 and dtend 10:00 give a length of
            // 3,600,000, so a startTime of 14:00 gives 14:00 to 15:00.
            long length = m.endMillis - m.startMillis;
            // a recurring row keeps its length in duration and has no dtend
            if (m.endMillis <= 0) {
                // The duration column is read only when no dtend is stored; a missing row or text
                // falls back in durationMillis to one hour, or one day when all-day.
                Cursor c = database().rawQuery("SELECT duration FROM Events WHERE _id=?", new String[]{String.valueOf(m.id)});
                try {
                    length = CalendarInstancesHelper.durationMillis(c.moveToFirst() ? c.getString(0) : null, m.allDay);
                } finally {
                    c.close();
                }
            }
            // startMillis and endMillis move to the occurrence, while dtStart keeps the stored
            // series start.
            m.startMillis = startTime;
            m.endMillis = startTime + length;
        }
        return m;
    }

    private EventDetailModel queryEventDetail(String where, String[] args) {
        IDatabase db = database();
        EventDetailModel m;
        // where is appended as written and args are bound to its placeholders. The LEFT JOIN keeps
        // events whose calendar row is missing, with the Calendars columns then null. The indexes
        // below follow this select list, so adding a column means shifting every later index.
        Cursor c = db.rawQuery("SELECT Events._id, _sync_id, original_sync_id, original_id, calendar_id, title, description,"
                + " eventLocation, allDay, organizer, organizer_name, guestsCanModify, dtstart, dtend, hasAlarm,"
                + " eventTimezone, rrule, selfAttendeeStatus, eventStatus, message_account_id, message_server_id,"
                + " message_mailbox_id, canSync, Calendars.ownerAccount, Calendars.parentId, Calendars.server_id,"
                + " Calendars.canOrganizerRespond FROM Events LEFT JOIN Calendars ON (Events.calendar_id=Calendars._id)"
                + " WHERE " + where, args);
        try {
            // No match returns null before the child queries run; with several matches only the
            // first row is read.
            if (!c.moveToFirst()) {
                return null;
            }
            m = new EventDetailModel();
            m.id = c.getLong(0);
            m.syncId = c.getString(1);
            m.originalSyncId = c.getString(2);
            m.originalId = c.getLong(3);
            m.calendarId = c.getLong(4);
            m.title = c.getString(5);
            m.description = c.getString(6);
            m.location = c.getString(7);
            m.allDay = c.getInt(8) == 1;
            m.organizer = c.getString(9);
            m.organizerName = c.getString(10);
            m.guestsCanModify = c.getInt(11) == 1;
            m.dtStart = c.getLong(12);
            // dtstart fills both dtStart and startMillis, because the public callers may later
            // replace startMillis with one occurrence's start.
            m.startMillis = c.getLong(12);
            m.endMillis = c.getLong(13);
            m.hasAlarm = c.getInt(14) == 1;
            m.timezone = c.getString(15);
            m.rrule = c.getString(16);
            m.selfAttendeeStatus = c.getInt(17);
            m.status = c.getInt(18);
            m.messageAccountId = c.getLong(19);
            m.messageServerId = c.getString(20);
            m.messageMailboxId = c.getLong(21);
            m.canSync = c.getInt(22);
            m.owerAccount = c.getString(23);
            m.calendarParentId = c.getLong(24);
            m.folderServerId = c.getString(25);
            m.canOrganizerResponse = c.getInt(26);
        } finally {
            c.close();
        }
        // The child queries use the _id read from the row, not the caller's where, so the lookups
        // by sync id or by account reach the same children.
        String[] id = {String.valueOf(m.id)};
        m.attendeeList = new ArrayList<>();
        // Attendees come back in the order of their row ids.
        c = db.rawQuery("SELECT _id, attendeeEmail, attendeeName, attendeeStatus, attendeeRelationship, attendeeType"
                + " FROM Attendees WHERE event_id=? ORDER BY _id", id);
        try {
            while (c.moveToNext()) {
                AttendeeModel a = new AttendeeModel();
                a.id = c.getLong(0);
                a.eventId = m.id;
                a.attendeeEmail = c.getString(1);
                a.attendeeName = c.getString(2);
                a.attendeeStatus = c.getInt(3);
                a.attendeeRelationship = c.getInt(4);
                a.attendeeType = c.getInt(5);
                m.attendeeList.add(a);
            }
        } finally {
            c.close();
        }
        m.reminderList = new ArrayList<>();
        // Reminders are sorted by minutes ascending, so the one nearest the event's start comes
        // first.
        c = db.rawQuery("SELECT _id, minutes, method FROM Reminders WHERE event_id=? ORDER BY minutes", id);
        try {
            while (c.moveToNext()) {
                ReminderModel r = new ReminderModel();
                r.id = c.getLong(0);
                r.eventId = m.id;
                r.minutes = c.getInt(1);
                r.method = c.getInt(2);
                m.reminderList.add(r);
            }
        } finally {
            c.close();
        }
        // Attachments with a content id are inline resources of the description.
        m.attachmentList = new ArrayList<>();
        m.resourceList = new ArrayList<>();
        // Attachments are linked by eventKey rather than event_id; each takes the event's message
        // account as its account key.
        c = db.rawQuery("SELECT _id, attachmentId, name, size, contentId, content_uri FROM Attachments WHERE eventKey=?", id);
        try {
            while (c.moveToNext()) {
                CalendarAttachmentModel a = new CalendarAttachmentModel();
                a.mId = c.getLong(0);
                a.mEventKey = m.id;
                a.mAttachmentId = c.getString(1);
                a.mName = c.getString(2);
                a.mSize = c.getLong(3);
                a.mContentId = c.getString(4);
                a.mContentUri = c.getString(5);
                a.mAccountKey = m.messageAccountId;
                (a.mContentId == null || a.mContentId.isEmpty() ? m.attachmentList : m.resourceList).add(a);
            }
        } finally {
            c.close();
        }
        return m;
    }

    /** Sets the alarm of the next reminder; removeOld drops the one set before. */
    public void scheduleAlarm(boolean removeOld, boolean enable) {
        // With enable false the scheduler is not switched off; only the enable step is skipped.
        if (enable) {
            alarmScheduler.setEnabled(true);
        }
        alarmScheduler.scheduleNextAlarm(removeOld);
    }

    public void cancelAlarm() {
        alarmScheduler.cancel();
    }

    /** The stored attachment row as the app's model, or null for no row. */
    public static CalendarAttachmentModel toAttachmentModel(CalendarAttachment attachment, long accountId) {
        if (attachment == null) {
            return null;
        }
        CalendarAttachmentModel model = new CalendarAttachmentModel();
        model.mId = attachment._id;
        model.mEventKey = attachment.eventKey;
        model.mAttachmentId = attachment.attachmentId;
        model.mName = attachment.name;
        model.mSize = attachment.size;
        model.mContentId = attachment.contentId;
        model.mContentUri = attachment.content_uri;
        // The row has no account column, so the caller supplies the account key.
        model.mAccountKey = accountId;
        return model;
    }

    /** The model as a row to store (its event key is set by the caller), or null for none. */
    public static CalendarAttachment toAttachment(CalendarAttachmentModel model) {
        if (model == null) {
            return null;
        }
        CalendarAttachment attachment = new CalendarAttachment();
        // The model's id and account key are left out; the row carries only the event key and file
        // fields.
        attachment.eventKey = model.mEventKey;
        attachment.attachmentId = model.mAttachmentId;
        attachment.name = model.mName;
        attachment.size = model.mSize;
        attachment.contentId = model.mContentId;
        attachment.content_uri = model.mContentUri;
        return attachment;
    }

    /** The model as the server's attachment of an uploaded event. */
    public static Attach toAttach(CalendarAttachmentModel model) {
        // Carries the server attachment id and the upload's tempLocation; the local row id, event
        // key and content uri are not part of it.
        Attach attach = new Attach();
        attach.id = model.mAttachmentId;
        attach.name = model.mName;
        attach.size = model.mSize;
        attach.contentId = model.mContentId;
        attach.tempLocation = model.mTempLocation;
        return attach;
    }
}
