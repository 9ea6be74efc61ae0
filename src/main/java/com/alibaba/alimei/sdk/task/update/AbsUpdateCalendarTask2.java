/*
 * Uploads one locally changed calendar event to the mail server and writes the server's answer
 * back into the local calendar database. execute resolves the account and calendar row, then
 * sendLocalChanges loads the dirty event, moves up to its master row and builds a Calendar
 * request. It uses fillCalendar, then either fillEvent (with reminders, attendees, recurrence
 * rules and attachments) or fillResponse for an attendee's reply, and adds exception dates and at
 * most one changed exception. executeUpload sends that single Calendar, and its callback hands a
 * successful reply to handleUpdateResult, which stores server ids, clears dirty flags or deletes
 * rows, and sets mSuccess, the value execute returns. The task's state lives in CalendarContext
 * and is serialized to JSON. getMaxTry reports MAX_CALENDAR_SEND_TIME as the try limit, and
 * subclasses supply the account, the calendar row and the fill and success hooks.
 */
package com.alibaba.alimei.sdk.task.update;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.annotation.NonNull;

import com.alibaba.alimei.contact.db.entry.ContactEntry;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.data.calendar.EventAlarmTime;
import com.alibaba.alimei.restfulapi.data.calendar.EventAttendee;
import com.alibaba.alimei.restfulapi.data.calendar.EventExceptionDate;
import com.alibaba.alimei.restfulapi.data.calendar.EventRecurId;
import com.alibaba.alimei.restfulapi.data.calendar.EventRecurRule;
import com.alibaba.alimei.restfulapi.data.calendar.EventWeekDay;
import com.alibaba.alimei.restfulapi.data.calendar.dst.Dst;
import com.alibaba.alimei.restfulapi.data.calendar.dst.DstTimezone;
import com.alibaba.alimei.restfulapi.data.calendar.dst.TimeDes;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.request.data.CalendarResponseData;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.BaseItemsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleCalendarUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils;
import com.alibaba.alimei.sdk.calendar.common.DateException;
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.alibaba.alimei.sdk.calendar.helper.CalendarDbHelper;
import com.alibaba.alimei.sdk.db.calendar.entry.Attendees;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.db.calendar.entry.Reminders;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import com.alibaba.alimei.sdk.attachment.AttachmentUploader;
import app.mail.api.DatasourceManager;
import duration.DurationParser;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import app.account4.MailFacade;
import app.calendar.ops.CalendarEventStore;
import app.util4.CollectionUtils2;
import app.util4.GsonProvider;
import app.util4.IoUtils;
import app.log3.StringConcat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public abstract class AbsUpdateCalendarTask2 extends AutoTryTask {
    /**
     * When AndroidInstantRuntime.support accepts a method's key, that method forwards its
     * arguments to ipc$dispatch on this field and returns that result instead of running its own
     * body; every method below starts with this check.
     */
    private static transient IpChange $ipChange;
    /**
     * Selects dirty exception rows (original_id set) of one calendar that may sync;
     * sendLocalChanges narrows it further to the task's event id.
     */
    private static final String DIRTY_EXCEPTION_IN_CALENDAR = "dirty=1 AND original_id NOTNULL AND calendar_id=? AND canSync=1";
    /**
     * Matches a master row only: the original_sync_id ISNULL test excludes exception rows, so the
     * lookup of an exception's parent finds nothing when that row is absent or is itself an
     * exception.
     */
    private static final String EVENT_ID_AND_CALENDAR_ID = "_id=? AND original_sync_id ISNULL AND calendar_id=?";
    /**
     * Column used as a sync marker: it is set to "1" on a master with pending exception changes
     * and back to "0" whenever dirty is cleared.
     */
    private static final String EVENT_SYNC_MARK = "sync_data8";
    public static final int MAX_CALENDAR_SEND_TIME = 10;
    /**
     * Finds the exceptions of a master, by server id or by local id, that are dirty or canceled
     * (eventStatus 2) and so must go out with the master.
     */
    private static final String ORIGINAL_EVENT_AND_CALENDAR = "(original_sync_id=? OR original_id=?) AND calendar_id=? AND (dirty=1 OR eventStatus=2)";
    /**
     * Several RRULE lines stored in one rrule column are separated by newlines and parsed one at a
     * time.
     */
    private static final String RULE_SEPARATOR = "\n";
    private static final String SQL_WHERE_EVENT_ID = "event_id=?";
    private static final String TAG = "AbsUpdateCalendarTask2";
    protected String mAccountName;
    /**
     * Action code chosen by fillCalendar; handleUpdateResult reads it to decide between updating
     * rows and deleting the event.
     */
    private int mAction;
    protected long mCalendarId;
    protected RpcCallback<CalendarsUpdateResult> mCallback;
    /**
     * Result code of the last server reply, set by handleUpdateResult and compared with 1201 by
     * sendLocalChanges.
     */
    private int mCurrentSyncResult;
    /**
     * Local id the task was created for, which may be an exception row; handleUpdateResult matches
     * rows by this id.
     */
    protected long mEventId;
    /**
     * Master row that was uploaded; handleUpdateResult reads its title and rrule for logging.
     */
    private Events mEvents;
    /**
     * Local id of the master row actually uploaded, which differs from mEventId when the task
     * started on an exception.
     */
    protected long mOriginEventId;
    /**
     * Outcome returned by execute; only handleUpdateResult and the local-only delete path in
     * sendLocalChanges set it to true.
     */
    protected boolean mSuccess;
    protected CalendarContext mCalendarContext;

    /**
     * Leaves account and event empty, for a task whose context is later replaced by
     * unserializeTaskContext.
     */
    protected AbsUpdateCalendarTask2() {
        this.mCalendarContext = createCalendarContext();
    }

    public AbsUpdateCalendarTask2(String accountName, long eventId) {
        CalendarContext context = createCalendarContext();
        this.mCalendarContext = context;
        context.accountName = accountName;
        context.eventId = eventId;
        // Synchronous account lookup; when no account has this name, setAccountId is skipped and
        // the account id keeps its default.
        UserAccountModel model = MailFacade.getAccountApi().queryAccountByNameSync(accountName);
        if (model != null) {
            setAccountId(model.getId());
        }
    }

    /**
     * Appends each int of values to list and creates the list only when there is something to add;
     * with null values the given list, possibly null, is returned unchanged. For example, values
     * {1, 15} with a null list give [1, 15].
     */
    private List<Integer> arrayToList(int[] values, List<Integer> list) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "25005588")) {
            return (List) change.ipc$dispatch("25005588", new Object[]{this, values, list});
        }
        if (values != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            for (int value : values) {
                list.add(Integer.valueOf(value));
            }
        }
        return list;
    }

    /**
     * Marks one event as synced by clearing dirty and the sync marker; ids of zero or below are
     * ignored, so no update is issued for a missing id.
     */
    private void cleanDirty(long eventId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "147871881")) {
            change.ipc$dispatch("147871881", new Object[]{this, eventId});
            return;
        }
        if (eventId <= 0L) {
            return;
        }
        Update update = new Update(Events.class, getDatabaseName(), "Events");
        update.addUpdateColumn("dirty", 0);
        update.addUpdateColumn(EVENT_SYNC_MARK, "0");
        update.columnAnd("_id", eventId);
        update.execute();
    }

    /**
     * Sends the given calendars in one request; the callback is built on the first call and reused
     * on later calls from the same task.
     */
    private void executeUpload(List<Calendar> list) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "837001889")) {
            change.ipc$dispatch("837001889", new Object[]{this, list});
            return;
        }
        if (this.mCallback == null) {
            // Either exception path records failure in mSuccess, and a success reply is handed to
            // handleUpdateResult before onUpdateSuccess.
            this.mCallback = new RpcCallback<CalendarsUpdateResult>() {
                private transient IpChange $ipChange;

                @Override
                public void onNetworkException(NetworkException networkException) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-493616670")) {
                        change.ipc$dispatch("-493616670", new Object[]{this, networkException});
                        return;
                    }
                    AlimeilLogger.logError("upload calendar network exception---> " + networkException);
                    AbsUpdateCalendarTask2.this.mSuccess = false;
                }

                @Override
                public void onServiceException(ServiceException serviceException) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "1482280752")) {
                        change.ipc$dispatch("1482280752", new Object[]{this, serviceException});
                        return;
                    }
                    AlimeilLogger.logError("upload calendar exception----> " + serviceException);
                    AbsUpdateCalendarTask2.this.mSuccess = false;
                }

                @Override
                public void onSuccess(CalendarsUpdateResult calendarsUpdateResult) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-1918129193")) {
                        change.ipc$dispatch("-1918129193", new Object[]{this, calendarsUpdateResult});
                        return;
                    }
                    AlimeilLogger.logDebug("upload calendar success");
                    AbsUpdateCalendarTask2.this.handleUpdateResult(calendarsUpdateResult);
                    // onUpdateSuccess runs for every reply that reaches onSuccess, whatever result
                    // code handleUpdateResult found in it.
                    AbsUpdateCalendarTask2.this.onUpdateSuccess();
                }

                @Override
                public void onPostExecute(CalendarsUpdateResult calendarsUpdateResult) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-1885660023")) {
                        change.ipc$dispatch("-1885660023", new Object[]{this, calendarsUpdateResult});
                    }
                }

                @Override
                public void onPreExecute(String str, Map map) throws IOException {
                    RpcCallbackHelper.handlePreExecute(this, str, map);
                }
            };
        }
        AlimeilLogger.logDebug("calendar upload size = " + list.size());
        // mAccountName must already be set, which execute does before calling sendLocalChanges.
        AlimeiResfulApi.getCalendarService(this.mAccountName, false).syncUpdateCalendar(list, this.mCallback);
    }

    /**
     * Uploads the event's local attachments, then sorts all of its attachments into plain and
     * inline lists on the Event. It returns false as soon as one upload fails, which makes
     * fillEvent fail and stops the whole upload.
     */
    private boolean fillAttachment(@NonNull Event event, long eventId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "16483376")) {
            return (Boolean) change.ipc$dispatch("16483376", new Object[]{this, event, eventId});
        }
        List<Attach> attachList = null;
        List<Attach> resourceList = null;
        for (CalendarAttachmentModel model : DatasourceManager.getCalendarDatasource().queryCalendarAttachments(getAccountId(), eventId)) {
            // Only local attachments need uploading; attachments already on the server go straight
            // to the lists below.
            if (AttachmentFileUtils.isLocalCalendarAttachment(model)) {
                File file = AttachmentFileUtils.getFileFromCalendarAttachment(model);
                // A local attachment whose file is gone is skipped altogether and is not added to
                // either list.
                if (file == null || !file.exists()) {
                    CMailLogger.warn(TAG, "Upload Attachment failure use a not exist file");
                    continue;
                }
                AlimeilLogger.logInfoTagged(TAG, StringConcat.concat("upload attachment file: ", file.getAbsolutePath()));
                AttachmentUploader uploader = new AttachmentUploader(this.mAccountName, true, file, model, null);
                if (!uploader.upload()) {
                    this.mSuccess = false;
                    // Posts a failure event carrying the uploader's exception so listeners can
                    // report it; the log tags network errors as 9000 and all others as 9001.
                    EventMessage message = new EventMessage("calendar_AttachmentUpload", this.mAccountName, 2);
                    message.exception = uploader.getSdkException();
                    MailFacade.getStorage().postEvent(message);
                    CMailLogger.warn(TAG,
                            "Upload attach error: " + (message.exception.isNetworkError() ? 9000 : 9001) + ", "
                            + message.exception.getErrorMsg() + ", attachmentId: " + model.mId + ", eventId["
                            + this.mCalendarContext.eventId + "]");
                    return false;
                }
            }
            // attachments without a content id are plain attachments, the others are inline resources
            if (TextUtils.isEmpty(model.mContentId)) {
                if (attachList == null) {
                    attachList = new ArrayList<>();
                }
                attachList.add(CalendarDbHelper.toAttach(model));
            } else {
                if (resourceList == null) {
                    resourceList = new ArrayList<>();
                }
                resourceList.add(CalendarDbHelper.toAttach(model));
            }
        }
        // A list stays null when the event has no attachments of that kind.
        event.setAttachList(attachList);
        event.setResourceList(resourceList);
        return true;
    }

    /**
     * Chooses the request action and iCalendar method for a master event. The action is 1 when the
     * row has no server id and 3 when it has one and is deleted; otherwise it is 2 for the
     * organizer and 7 for anyone else. An empty organizer counts as the organizer.
     */
    private void fillCalendar(Events events, Calendar calendar) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-172403110")) {
            change.ipc$dispatch("-172403110", new Object[]{this, events, calendar});
            return;
        }
        String organizer = events.organizer;
        boolean isOrganizer = TextUtils.isEmpty(organizer) || isSelf(organizer);
        String syncId = events._sync_id;
        boolean deleted = 1 == events.deleted;
        int action = 3;
        if (TextUtils.isEmpty(syncId)) {
            action = 1;
        } else if (!deleted) {
            action = isOrganizer ? 2 : 7;
        }
        // Stored for handleUpdateResult, which treats action 3 as a deletion.
        this.mAction = action;
        calendar.setAction(action);
        calendar.setItemId(syncId);
        CMailLogger.warn(TAG, "calendar event action: " + action);
        // Because && binds tighter than ||, this throws when dtstart is negative, or when dtend is
        // negative and no duration is set. For example, dtstart 0 and dtend -1 with an empty
        // duration throw, while the same times with a duration string pass.
        if (events.dtstart < 0L || events.dtend < 0L && TextUtils.isEmpty(events.duration)) {
            throw new IllegalStateException("error calendar dirtyEvent dtstart = " + events.dtstart + ", dtend = "
                    + events.dtend + ", duration = " + events.duration);
        }
        // Time zone rules are only attached for recurring events.
        if (!TextUtils.isEmpty(events.rrule)) {
            fillDstTimeZone(events.eventTimezone, calendar);
        }
        // The method stays null for an attendee's update (action 7) and for a deletion by someone
        // who is not the organizer.
        String method = null;
        if (TextUtils.isEmpty(organizer)) {
            method = "PUBLISH";
        } else if (action == 1) {
            method = "REQUEST";
        } else if (isOrganizer && deleted) {
            method = "CANCEL";
        } else if (action == 2) {
            method = "REQUEST";
        }
        calendar.setMethod(method);
        // The subclass hook runs last, after action, item id, zone list and method are set.
        onFillCalendar(calendar);
    }

    /**
     * Attaches a DST-aware time zone description to the calendar when the event's zone observes
     * daylight saving; zones without DST add nothing. An empty zone id falls back to the device's
     * current zone.
     */
    private void fillDstTimeZone(String tzId, Calendar calendar) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-113629865")) {
            change.ipc$dispatch("-113629865", new Object[]{this, tzId, calendar});
            return;
        }
        if (TextUtils.isEmpty(tzId)) {
            tzId = Time.getCurrentTimezone();
        }
        if (TimeZone.getTimeZone(tzId).useDaylightTime()) {
            Properties properties = loadProperties("timezone.properties");
            // A JSON description stored under the zone id in timezone.properties is used as it is.
            if (properties != null && !TextUtils.isEmpty(properties.getProperty(tzId))) {
                DstTimezone timezone = GsonProvider.getGson().fromJson(properties.getProperty(tzId), DstTimezone.class);
                calendar.timezoneList = new ArrayList<>(1);
                calendar.timezoneList.add(timezone);
            } else {
                // When no description is found, the fallback is a single standard entry whose
                // offsets both equal the zone's current UTC offset in seconds, e.g. 3600 for a
                // zone now at UTC+1, so no DST transitions are described.
                DstTimezone timezone = new DstTimezone();
                timezone.tzId = tzId;
                Time time = new Time(tzId);
                time.setToNow();
                timezone.standardcList = new ArrayList<>(1);
                Dst dst = new Dst();
                dst.tzoffsetTo = dst.tzoffsetFrom = (int) time.gmtoff;
                timezone.standardcList.add(dst);
                calendar.timezoneList = new ArrayList<>(1);
                calendar.timezoneList.add(timezone);
            }
        }
    }

    /**
     * Copies one event row into the request Event, reads its reminders and attendees from the
     * calendar database and parses its recurrence rules. It finishes with fillAttachment and
     * returns that result. isException marks an exception row, which gets a recurrence id instead
     * of zone-aware start and end fields.
     */
    private boolean fillEvent(Events events, Event event, boolean isException) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "148274222")) {
            return (Boolean) change.ipc$dispatch("148274222", new Object[]{this, events, event, isException});
        }
        event.setEventClass("PUBLIC");
        String rrule = events.rrule;
        boolean allDay = 1 == events.allDay;
        long dtstart = events.dtstart;
        long dtend = events.dtend;
        // A missing end is derived from the duration, or set one hour after the start when the
        // duration is empty or cannot be parsed. For example, dtstart 1,000,000 with no duration
        // gives dtend 4,600,000.
        if (dtend <= 0L) {
            String duration = events.duration;
            long durationMillis;
            if (!TextUtils.isEmpty(duration)) {
                DurationParser parser = new DurationParser();
                try {
                    parser.parse(duration);
                    durationMillis = parser.getMillis();
                } catch (DateException e) {
                    durationMillis = DateUtils.HOUR_IN_MILLIS;
                }
            } else {
                durationMillis = DateUtils.HOUR_IN_MILLIS;
            }
            dtend = durationMillis + dtstart;
        }
        event.setStartTime(dtstart);
        event.setEndTime(dtend);
        String eventEndTimezone = events.eventEndTimezone;
        if (TextUtils.isEmpty(eventEndTimezone)) {
            eventEndTimezone = Time.getCurrentTimezone();
        }
        // Only a recurring master also gets its start and end broken into wall-clock fields of the
        // end-time zone, flagged as UTC when that zone id is exactly "UTC".
        if (!isException && !TextUtils.isEmpty(rrule)) {
            boolean isUTC = "UTC".equals(eventEndTimezone);
            event.dtStart = getTimeDes(eventEndTimezone, isUTC, dtstart);
            event.dtEnd = getTimeDes(eventEndTimezone, isUTC, dtend);
        }
        // The recurrence id names the occurrence being replaced: the original instance time, or
        // dtstart when that time is negative. For all-day originals the time is first moved from
        // UTC midnight to local midnight. A time of exactly 0 is logged and still used.
        if (isException && event.recurId == null) {
            event.recurId = new EventRecurId();
            long originalInstanceTime = events.originalInstanceTime;
            if (originalInstanceTime > 0L) {
                if (1 == events.originalAllDay) {
                    originalInstanceTime = getLocalAllDayCalendarTime(originalInstanceTime, TimeZone.getDefault());
                }
            } else {
                AlimeilLogger.logError("exception event must has originalTime");
            }
            if (originalInstanceTime < 0L) {
                event.recurId.dateTime = dtstart;
            } else {
                event.recurId.dateTime = originalInstanceTime;
            }
        }
        event.setAllDayEvent(allDay);
        event.setSubject(events.title);
        event.setBody(events.description);
        String organizer = events.organizer;
        event.setOrganizerEmail(organizer);
        event.setLocation(events.eventLocation);
        List<EventAlarmTime> alarmList = new ArrayList<>();
        Select reminderSelect = new Select(Reminders.class, getDatabaseName(), "Reminders");
        reminderSelect.where(SQL_WHERE_EVENT_ID, new Object[]{Long.valueOf(events._id)});
        List reminderList = reminderSelect.execute();
        if (reminderList != null) {
            for (Reminders reminders : (List<Reminders>) reminderList) {
                EventAlarmTime time = new EventAlarmTime();
                // Reminder minutes become alarm offsets in seconds; for example, 15 minutes gives
                // 900.
                time.second = reminders.minutes * 60L;
                alarmList.add(time);
            }
        }
        event.setAlarmList(alarmList);
        List<EventAttendee> attendeeList = new ArrayList<>();
        Select attendeeSelect = new Select(Attendees.class, getDatabaseName(), "Attendees");
        attendeeSelect.where(SQL_WHERE_EVENT_ID, new Object[]{Long.valueOf(events._id)});
        String organizerName = events.organizer_name;
        // This is an exact, case-sensitive comparison with the account name, and only when it
        // holds are the other attendees marked to reply.
        boolean isAccountOrganizer = !TextUtils.isEmpty(organizer) && TextUtils.equals(organizer, this.mAccountName);
        List attendeesList = attendeeSelect.execute();
        if (attendeesList != null) {
            for (Attendees attendees : (List<Attendees>) attendeesList) {
                EventAttendee attendee = new EventAttendee();
                attendee.address = attendees.attendeeEmail;
                attendee.alias = attendees.attendeeName;
                // When the row has no organizer name, the name of the attendee whose address
                // matches the organizer, ignoring case, is used instead.
                if (TextUtils.isEmpty(organizerName) && !TextUtils.isEmpty(organizer)
                        && attendees.attendeeEmail.equalsIgnoreCase(organizer)
                        && !TextUtils.isEmpty(attendees.attendeeName)) {
                    organizerName = attendee.alias;
                }
                if (isAccountOrganizer && !attendees.attendeeEmail.equalsIgnoreCase(organizer)) {
                    attendee.rsvp = true;
                }
                // Attendee status codes 1, 2 and 4 map to the iCalendar values ACCEPTED, DECLINED
                // and TENTATIVE; any other code is sent as NEEDS-ACTION.
                switch (attendees.attendeeStatus) {
                    case 1:
                        attendee.status = "ACCEPTED";
                        break;
                    case 2:
                        attendee.status = "DECLINED";
                        break;
                    case 4:
                        attendee.status = "TENTATIVE";
                        break;
                    default:
                        attendee.status = "NEEDS-ACTION";
                        break;
                }
                // Types 1 and 2 map to required and optional participant; other types send no
                // role.
                int attendeeType = attendees.attendeeType;
                if (attendeeType == 1) {
                    attendee.role = "REQ-PARTICIPANT";
                } else if (attendeeType == 2) {
                    attendee.role = "OPT-PARTICIPANT";
                }
                attendeeList.add(attendee);
            }
        }
        event.setAttendeeList(attendeeList);
        event.setOrganizerName(organizerName);
        List<EventRecurRule> ruleList = new ArrayList<>();
        if (!TextUtils.isEmpty(rrule)) {
            // Each line is parsed separately and becomes its own EventRecurRule, so a row with two
            // rule lines yields two rules.
            for (String ruleText : rrule.split(RULE_SEPARATOR)) {
                EventRecurRule rule = new EventRecurRule();
                EventRecurrence recurrence = new EventRecurrence();
                recurrence.parse(ruleText);
                fillRecurRule(rule, recurrence);
                ruleList.add(rule);
            }
        }
        event.setRecurRuleList(ruleList);
        // Attachments are handled last, so a failed upload makes the caller drop the Event even
        // though all its other fields were filled.
        return fillAttachment(event, events._id);
    }

    /**
     * Copies a parsed RRULE into the request rule. freq codes 1 to 7 map to SECONDLY through
     * YEARLY, and any other code leaves freq unset. A count of zero or below, a zero interval and
     * a zero week start are left out.
     */
    private void fillRecurRule(EventRecurRule rule, EventRecurrence recurrence) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1621786233")) {
            change.ipc$dispatch("1621786233", new Object[]{this, rule, recurrence});
            return;
        }
        switch (recurrence.freq) {
            case 1:
                rule.freq = "SECONDLY";
                break;
            case 2:
                rule.freq = "MINUTELY";
                break;
            case 3:
                rule.freq = "HOURLY";
                break;
            case 4:
                rule.freq = "DAILY";
                break;
            case 5:
                rule.freq = "WEEKLY";
                break;
            case 6:
                rule.freq = "MONTHLY";
                break;
            case 7:
                rule.freq = "YEARLY";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(recurrence.until)) {
            String until = recurrence.until;
            // a 15 character date-time has no zone designator, treat it as UTC
            String untilText = until.length() == 15 ? until + "Z" : until;
            Time time = new Time();
            time.parse(untilText);
            // The parsed instant is kept while the zone is switched, so rule.until is the end time
            // in epoch milliseconds; toMillis(true) ignores the DST flag.
            time.switchTimezone(Time.getCurrentTimezone());
            rule.until = time.toMillis(true);
        }
        int count = recurrence.count;
        if (count > 0) {
            rule.count = count;
        }
        int interval = recurrence.interval;
        if (interval != 0) {
            rule.interval = interval;
        }
        int weekStart = recurrence.wkst;
        if (weekStart != 0) {
            rule.weekStart = EventRecurrence.day2String(weekStart);
        }
        // The by-lists are appended to whatever the rule already holds, except week numbers, which
        // go through parseWeekList and drop zeros.
        rule.byDayListOfMonth = arrayToList(recurrence.bymonthday, rule.byDayListOfMonth);
        rule.byDayListOfYear = arrayToList(recurrence.byyearday, rule.byDayListOfYear);
        rule.byMonthListOfYear = arrayToList(recurrence.bymonth, rule.byMonthListOfYear);
        rule.byWeekListOfYear = parseWeekList(recurrence.byweekno, rule.byWeekListOfYear);
        rule.bySetPosList = arrayToList(recurrence.bysetpos, rule.bySetPosList);
        if (recurrence.byday != null) {
            if (rule.byDayListOfWeek == null) {
                rule.byDayListOfWeek = new ArrayList<>();
            }
            // Only the first bydayCount entries of byday are used, each converted to a day name by
            // day2String.
            int byDayCount = recurrence.bydayCount;
            for (int i = 0; i < byDayCount; i++) {
                EventWeekDay day = new EventWeekDay();
                day.weekday = EventRecurrence.day2String(recurrence.byday[i]);
                rule.byDayListOfWeek.add(day);
            }
        }
    }

    /**
     * Builds an attendee reply instead of a full event, for action 7: the account's own attendee
     * status, found through isSelf, with notification requested. Nothing is done when the calendar
     * already has a response, and when no attendee belongs to the account the status stays unset.
     */
    private void fillResponse(Events events, Calendar calendar, boolean isException) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "876757719")) {
            change.ipc$dispatch("876757719", new Object[]{this, events, calendar, isException});
            return;
        }
        if (calendar.getResponse() == null) {
            CalendarResponseData data = new CalendarResponseData();
            data.setShouldNotify(true);
            Select select = new Select(Attendees.class, getDatabaseName(), "Attendees");
            select.where(SQL_WHERE_EVENT_ID, new Object[]{Long.valueOf(events._id)});
            List list = select.execute();
            if (list != null) {
                for (Attendees attendees : (List<Attendees>) list) {
                    // The first attendee row that belongs to the account decides the status; later
                    // rows are not examined.
                    if (!isSelf(attendees.attendeeEmail)) {
                        continue;
                    }
                    int attendeeStatus = attendees.attendeeStatus;
                    String status = "NEEDS-ACTION";
                    if (attendeeStatus == 1) {
                        status = "ACCEPTED";
                    } else if (attendeeStatus == 2) {
                        status = "DECLINED";
                    } else if (attendeeStatus == 4) {
                        status = "TENTATIVE";
                    }
                    data.setStatus(status);
                    break;
                }
            }
            // For an exception reply, the occurrence is identified by the exception's own dtstart.
            if (isException) {
                EventRecurId recurId = new EventRecurId();
                recurId.dateTime = events.dtstart;
                calendar.setRecurId(recurId);
            }
            calendar.setResponse(data);
        }
    }

    /**
     * Builds a local server id for an exception from the master's item id; for example, "abc"
     * becomes "abc_" followed by the current time in milliseconds.
     */
    private String generateExceptionSyncId(String syncId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-832113568")) {
            return (String) change.ipc$dispatch("-832113568", new Object[]{this, syncId});
        }
        return syncId + "_" + System.currentTimeMillis();
    }

    /**
     * Breaks an instant into wall-clock fields in zone tzId. The month is shifted by one because
     * Time counts months from 0, so Time month 0 is sent as 1.
     */
    private TimeDes getTimeDes(String tzId, boolean isUTC, long millis) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-439159724")) {
            return (TimeDes) change.ipc$dispatch("-439159724", new Object[]{this, tzId, isUTC, millis});
        }
        TimeDes des = new TimeDes();
        Time time = new Time(tzId);
        time.set(millis);
        des.isUTC = isUTC;
        des.year = time.year;
        des.month = time.month + 1;
        des.day = time.monthDay;
        des.hour = time.hour;
        des.minute = time.minute;
        des.second = time.second;
        des.tzId = tzId;
        return des;
    }

    /**
     * Tells whether an address belongs to this account: a case-insensitive match with the account
     * name, or an exact match with a contact's serverId, its email or one of its
     * semicolon-separated aliases. The LIKE query only narrows the candidates; for example,
     * aliases "one;two" match "two" but not "tw", although LIKE finds the contact for both.
     */
    private boolean isSelf(String email) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1703570364")) {
            return (Boolean) change.ipc$dispatch("1703570364", new Object[]{this, email});
        }
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String accountName = getAccountName();
        if (email.equalsIgnoreCase(accountName)) {
            return true;
        }
        // Contacts are read directly from a separate database, contacts2.db.
        Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
        select.addColumns("serverId", "email", "aliases");
        select.where("aliases like ?", new Object[]{"%" + email + "%"});
        List list = select.execute();
        if (list != null && !list.isEmpty()) {
            for (ContactEntry entry : (List<ContactEntry>) list) {
                if (email.equals(entry.serverId)) {
                    return true;
                }
                if (email.equals(entry.email)) {
                    return true;
                }
                String[] aliases = entry.aliases.split(";");
                if (aliases.length > 0) {
                    for (String alias : aliases) {
                        if (email.equals(alias)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return email.equalsIgnoreCase(accountName);
    }

    /**
     * Reads a properties file from the class loader's resources; returns null when there is no
     * loader, no such resource, or the read fails.
     */
    private static Properties loadProperties(String name) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "488367741")) {
            return (Properties) change.ipc$dispatch("488367741", new Object[]{name});
        }
        try {
            Properties properties = new Properties();
            ClassLoader classLoader = AbsUpdateCalendarTask.class.getClassLoader();
            if (classLoader == null) {
                return null;
            }
            InputStream resourceAsStream = classLoader.getResourceAsStream(name);
            if (resourceAsStream == null) {
                return null;
            }
            properties.load(resourceAsStream);
            IoUtils.closeQuietly(resourceAsStream);
            return properties;
        } catch (IOException e) {
            CMailLogger.warn(TAG, "loadProperties fail, error!!!!!!");
            return null;
        }
    }

    /**
     * Returns a new list of the non-zero values, or null when none remain; for example, {0, 5, 0,
     * -1} gives [5, -1], and {0, 0} gives null.
     */
    private List<Integer> parseWeekList(int[] values, List<Integer> list) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "633752039")) {
            return (List) change.ipc$dispatch("633752039", new Object[]{this, values, list});
        }
        if (values != null) {
            List<Integer> weekList = new ArrayList<>();
            for (int value : values) {
                if (value != 0) {
                    weekList.add(Integer.valueOf(value));
                }
            }
            if (weekList.size() > 0) {
                return weekList;
            }
        }
        return null;
    }

    /**
     * Builds and uploads the request for the task's event. Dirty exceptions are first flagged on
     * their master, and then the master row is loaded. Either a reply (action 7) or a full event
     * is built; deleted and canceled exceptions become exception dates, and the first other
     * changed exception is sent as its own event.
     */
    private void sendLocalChanges() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2037620348")) {
            change.ipc$dispatch("-2037620348", new Object[]{this});
            return;
        }
        long eventId = this.mCalendarContext.eventId;
        this.mEventId = eventId;
        // For each dirty exception with this id, the master is marked as having pending exception
        // changes.
        Select dirtySelect = new Select(Events.class, getDatabaseName(), "Events");
        dirtySelect.addColumns("original_id", "_id");
        dirtySelect.columnAnd("_id", eventId);
        dirtySelect.where(DIRTY_EXCEPTION_IN_CALENDAR, new Object[]{Long.valueOf(this.mCalendarId)});
        List dirtyList = dirtySelect.execute();
        if (dirtyList != null) {
            List<Long> orphanIds = new ArrayList<>();
            for (Events events : (List<Events>) dirtyList) {
                long originalId = events.original_id;
                Update update = new Update(Events.class, getDatabaseName(), "Events");
                update.addUpdateColumn(EVENT_SYNC_MARK, "1");
                // The update only matches when original_id names a master of this calendar, so its
                // affected-row count shows whether that master exists.
                update.where(EVENT_ID_AND_CALENDAR_ID,
                        new Object[]{Long.valueOf(originalId), Long.valueOf(this.mCalendarId)});
                // an exception whose original event is gone is deleted locally
                if (originalId > 0 && update.execute() == 0) {
                    orphanIds.add(Long.valueOf(events._id));
                }
            }
            // Rows are deleted after the loop, once all of them have been read.
            for (Long orphanId : orphanIds) {
                new CalendarEventStore(false).delete(orphanId);
            }
        }
        Select eventSelect = new Select(Events.class, getDatabaseName(), "Events");
        eventSelect.columnAnd("_id", eventId);
        Events events = (Events) eventSelect.executeSingle();
        if (events == null) {
            CMailLogger.warn(TAG, "dirty event not exisits, error!!!!!!");
            return;
        }
        // Exceptions are always uploaded through their master, so the task switches to the row
        // found by original_id.
        if (events.original_id > 0L || !TextUtils.isEmpty(events.original_sync_id)) {
            eventSelect.resetSelectAndKeepColumns();
            eventSelect.columnAnd("_id", events.original_id);
            events = (Events) eventSelect.executeSingle();
            if (events == null) {
                CMailLogger.warn(TAG, "origin dirty event not exisits, error!!!!!!");
                return;
            }
        }
        // A master deleted before it ever reached the server is only removed locally.
        if (TextUtils.isEmpty(events._sync_id) && 1 == events.deleted) {
            new CalendarEventStore(false).deleteEvent(events._id);
            this.mSuccess = true;
            return;
        }
        // Kept for handleUpdateResult, which logs fields of this row.
        this.mEvents = events;
        this.mOriginEventId = events._id;
        Calendar calendar = new Calendar();
        String syncId = events._sync_id;
        fillCalendar(events, calendar);
        List<Event> eventList = new ArrayList<>();
        Event event = new Event();
        // For action 7 only the reply is sent. An invalid reply clears the dirty flag and stops
        // without contacting the server, so execute returns whatever mSuccess already holds.
        if (calendar.getAction() == 7) {
            fillResponse(events, calendar, false);
            if (!calendar.getResponse().isReponseValid()) {
                cleanDirty(eventId);
                CMailLogger.warn(TAG, "mainItem response is not valid, so return");
                return;
            }
        } else if (!fillEvent(events, event, false)) {
            return;
        }
        // A new event is listed right away; for other actions the master is only added further
        // down, when no exception was listed.
        if (calendar.getAction() == 1) {
            eventList.add(event);
        }
        AlimeilLogger.logDebug("calendar upload mainItem action = " + calendar.getAction() + ", dirty = " + events.dirty
                + ", sync_data8 = " + events.sync_data8);
        Calendar exceptionCalendar = new Calendar();
        // Exceptions can only be linked once the master has a server id.
        if (syncId != null) {
            Select exceptionSelect = new Select(Events.class, getDatabaseName(), "Events");
            // Exceptions are matched by the master's server id or by the task's own event id,
            // within this calendar.
            exceptionSelect.where(ORIGINAL_EVENT_AND_CALENDAR,
                    new Object[]{syncId, Long.valueOf(eventId), Long.valueOf(this.mCalendarId)});
            List exceptionList = exceptionSelect.execute();
            List<EventExceptionDate> exceptionDates = new ArrayList<>();
            if (exceptionList != null) {
                HashSet<Long> exceptionTimes = new HashSet<>(exceptionList.size());
                for (Events exceptionEvent : (List<Events>) exceptionList) {
                    boolean deleted = 1 == exceptionEvent.deleted;
                    boolean canceled = 2 == exceptionEvent.eventStatus;
                    if (deleted || canceled) {
                        // A row whose exception date is already recorded is skipped, so duplicate
                        // deleted or canceled rows produce a single exception date.
                        if (exceptionTimes.contains(canceled ? exceptionEvent.originalInstanceTime : exceptionEvent.dtstart)) {
                            continue;
                        }
                        // Canceled exceptions are keyed by the occurrence they replace and deleted
                        // ones by their dtstart; for example, a canceled row with
                        // originalInstanceTime 5,000 adds the date 5,000 whatever its own dtstart
                        // is.
                        if (canceled) {
                            exceptionTimes.add(exceptionEvent.originalInstanceTime);
                        } else {
                            exceptionTimes.add(exceptionEvent.dtstart);
                        }
                        EventExceptionDate date = new EventExceptionDate();
                        if (canceled) {
                            date.dateTime = exceptionEvent.originalInstanceTime;
                        } else {
                            date.dateTime = exceptionEvent.dtstart;
                        }
                        exceptionDates.add(date);
                        continue;
                    }
                    // A changed exception is sent in place of the master, and the loop stops after
                    // the first such row; the exception dates gathered so far are only attached
                    // when the list is still empty.
                    Event exception = new Event();
                    if (exceptionCalendar.getAction() == 7) {
                        fillResponse(exceptionEvent, exceptionCalendar, true);
                    } else {
                        if (!fillEvent(exceptionEvent, exception, true)) {
                            return;
                        }
                        eventList.add(exception);
                    }
                    AlimeilLogger.logInfoTagged(TAG,
                            "upload exception calendar action: " + exceptionCalendar.getAction() + ", subject: " + exceptionEvent.title);
                    break;
                }
                // When no changed exception was listed, the master carries the collected exception
                // dates.
                if (eventList.isEmpty()) {
                    eventList.add(event);
                    if (!exceptionDates.isEmpty()) {
                        eventList.get(0).setExceptionDateList(exceptionDates);
                    }
                }
            }
        }
        // Makes sure the request holds at least one event, the master, e.g. when the master has no
        // server id and the action is not 1.
        if (eventList.isEmpty()) {
            eventList.add(event);
        }
        calendar.setEvent(eventList);
        executeUpload(Collections.singletonList(calendar));
        // This only sees a code if handleUpdateResult ran before syncUpdateCalendar returned; on
        // 1201 a calendar sync is started.
        if (this.mCurrentSyncResult == 1201) {
            MailFacade.getCalendarApi(getAccountName()).startSyncCalendar(false);
        }
    }

    /**
     * Keeps the calendar date of millis as seen in fromZone and returns midnight of that date in
     * toZone; for example, a UTC-midnight input moved to a UTC+8 zone comes back 28,800,000 ms
     * smaller.
     */
    private static long transposeAllDayTime(long millis, TimeZone fromZone, TimeZone toZone) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "689802847")) {
            return (Long) change.ipc$dispatch("689802847", new Object[]{millis, fromZone, toZone});
        }
        java.util.Calendar from = new GregorianCalendar(fromZone);
        from.setTimeInMillis(millis);
        java.util.Calendar to = new GregorianCalendar(toZone);
        to.set(from.get(java.util.Calendar.YEAR), from.get(java.util.Calendar.MONTH),
                from.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        // A new GregorianCalendar starts at the current time, so the milliseconds must be cleared
        // or they would carry into the result.
        to.set(java.util.Calendar.MILLISECOND, 0);
        return to.getTimeInMillis();
    }

    @Override
    protected boolean execute() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "681073781")) {
            return (Boolean) change.ipc$dispatch("681073781", new Object[]{this});
        }
        this.mAccountName = this.mCalendarContext.accountName;
        // When the subclass returns no calendar row, mCalendarId keeps its previous value, and the
        // calendar_id filters in sendLocalChanges use it.
        Calendars calendarAccount = getCalendarAccount();
        if (calendarAccount != null) {
            this.mCalendarId = calendarAccount._id;
        }
        sendLocalChanges();
        // mSuccess is set true in handleUpdateResult, or when a never-synced deleted master is
        // only removed locally.
        return this.mSuccess;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-357418606")) {
            return (AutoTryTaskPolicy.AutoTryHandler) change.ipc$dispatch("-357418606", new Object[]{this});
        }
        if (this.mCalendarContext == null) {
            return null;
        }
        return task -> EventLogger.logBizEvent("sendCalendar",
                this.mCalendarContext.accountName
                + "\u5b58\u5728\u4e00\u5c01\u65e5\u5386\u5728\u8fbe\u5230\u53d1\u9001\u7684\u6700\u5927\u6b21\u657010\u540e\u90fd\u6ca1\u6709\u53d1\u9001\u6210\u529f,msgId:"
                + this.mCalendarContext.eventId);
    }

    /**
     * Applies the server reply. Exactly one result is expected; an empty or longer list, or a null
     * entry, raises an alarm and leaves mSuccess unchanged. Code 200 stores the server ids and
     * clears dirty flags, 1202 only clears dirty flags, and for a deletion (action 3) both codes
     * delete the event locally. Any other code only records mCurrentSyncResult.
     */
    protected void handleUpdateResult(CalendarsUpdateResult calendarsUpdateResult) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1085588464")) {
            change.ipc$dispatch("1085588464", new Object[]{this, calendarsUpdateResult});
            return;
        }
        List<SingleCalendarUpdateResult> calendarsResult = calendarsUpdateResult.getCalendarsResult();
        if (!CollectionUtils2.isCollectionEmpty(calendarsResult) && calendarsResult.size() <= 1) {
            BaseItemsUpdateResult result = calendarsResult.get(0);
            if (result == null) {
                ARFRobotUtils.coreAlarm("update_calendar", "invalid_result", "result is null", "");
                return;
            }
            this.mCurrentSyncResult = result.getResultCode();
            // mEvents must have been set by sendLocalChanges before the upload, since this log
            // reads it.
            CMailLogger.warn(TAG,
                    "resultCode : " + result.getResultCode() + ", mAction: " + this.mAction + ", events subject: "
                    + this.mEvents.title + ", rule: " + this.mEvents.rrule);
            if (200 == result.getResultCode()) {
                String itemId = result.getItemId();
                if (this.mAction != 3) {
                    // Loads the task's row together with the rows whose original_id equals it.
                    Select select = new Select(Events.class, getDatabaseName(), "Events");
                    select.addColumn("_id");
                    select.addColumn("original_id");
                    select.addColumn("original_sync_id");
                    select.addColumn("_sync_id");
                    select.columnAnd("_id", this.mEventId);
                    select.columnOr("original_id", this.mEventId);
                    List list = select.execute();
                    // With no matching rows the method returns before setting mSuccess, so the
                    // task reports failure.
                    if (list == null || list.isEmpty()) {
                        CMailLogger.warn(TAG,
                                "returnCode = " + result.getResultCode() + ", returnItemId = " + result.getItemId());
                        return;
                    }
                    for (Events events : (List<Events>) list) {
                        if (events == null) {
                            continue;
                        }
                        Update update = new Update(Events.class, getDatabaseName(), "Events");
                        // A master row receives the returned item id as _sync_id, while an
                        // exception row receives it as original_sync_id plus a generated id of its
                        // own; ids already present are never overwritten.
                        if (events.original_id <= 0L && TextUtils.isEmpty(events.original_sync_id)) {
                            if (TextUtils.isEmpty(events._sync_id)) {
                                update.addUpdateColumn("_sync_id", itemId);
                            }
                        } else {
                            if (TextUtils.isEmpty(events.original_sync_id)) {
                                update.addUpdateColumn("original_sync_id", itemId);
                            }
                            if (TextUtils.isEmpty(events._sync_id)) {
                                update.addUpdateColumn("_sync_id", generateExceptionSyncId(itemId));
                            }
                        }
                        update.addUpdateColumn("dirty", 0);
                        update.addUpdateColumn(EVENT_SYNC_MARK, "0");
                        update.columnAnd("_id", events._id);
                        update.execute();
                    }
                } else {
                    // For a deletion, the local event is removed instead of updated.
                    new CalendarEventStore(true).delete(this.mEventId);
                }
                this.mSuccess = true;
            } else if (1202 == result.getResultCode()) {
                // With 1202 the rows are marked clean without storing any server id.
                if (this.mAction != 3) {
                    Select select = new Select(Events.class, getDatabaseName(), "Events");
                    select.addColumn("_id");
                    select.addColumn("original_id");
                    select.addColumn("original_sync_id");
                    select.addColumn("_sync_id");
                    select.columnAnd("_id", this.mEventId);
                    select.columnOr("original_id", this.mEventId);
                    List list = select.execute();
                    if (list == null || list.isEmpty()) {
                        CMailLogger.warn(TAG,
                                " returnCode = " + result.getResultCode() + ", returnItemId = " + result.getItemId());
                        return;
                    }
                    for (Events events : (List<Events>) list) {
                        if (events == null) {
                            continue;
                        }
                        cleanDirty(events._id);
                    }
                } else {
                    new CalendarEventStore(true).delete(this.mEventId);
                }
                this.mSuccess = true;
            }
            return;
        }
        // Reached for a null or empty result list, or for more than one result.
        ARFRobotUtils.coreAlarm("update_calendar", "invalid_result",
                "size:" + (calendarsResult != null ? calendarsResult.size() : 0), "");
    }

    /**
     * All event, reminder and attendee queries in this class use this database.
     */
    private String getDatabaseName() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "168359286")) {
            return (String) change.ipc$dispatch("168359286", new Object[]{this});
        }
        return "calendar.db";
    }

    /**
     * Converts an all-day time stored as UTC midnight into midnight of the same date in zone;
     * fillEvent uses it for the recurrence id of exceptions to all-day events.
     */
    public static long getLocalAllDayCalendarTime(long millis, TimeZone zone) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-526297435")) {
            return (Long) change.ipc$dispatch("-526297435", new Object[]{millis, zone});
        }
        return transposeAllDayTime(millis, TimeZone.getTimeZone("UTC"), zone);
    }

    /**
     * Called from both constructors; the returned object holds the account name and event id for
     * the task.
     */
    protected abstract CalendarContext createCalendarContext();

    /**
     * Used by isSelf and by the sync restart after a 1201 result; execute takes mAccountName from
     * the context instead.
     */
    protected abstract String getAccountName();

    /**
     * Its _id becomes mCalendarId, which limits the dirty and exception queries to that calendar.
     */
    protected abstract Calendars getCalendarAccount();

    @Override
    public int getMaxTry() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1778471956")) {
            return (Integer) change.ipc$dispatch("-1778471956", new Object[]{this});
        }
        return MAX_CALENDAR_SEND_TIME;
    }

    /**
     * Called at the end of fillCalendar to add subclass-specific fields.
     */
    protected abstract void onFillCalendar(Calendar calendar);

    protected abstract void onUpdateFinished();

    /**
     * Called after handleUpdateResult for every reply delivered to onSuccess.
     */
    protected abstract void onUpdateSuccess();

    @Override
    public String serializeTaskContext() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1437070586")) {
            return (String) change.ipc$dispatch("-1437070586", new Object[]{this});
        }
        // Only the context is saved, so a restored task rebuilds everything else in execute.
        return GsonProvider.getGson().toJson(this.mCalendarContext);
    }

    @Override
    public void unserializeTaskContext(String context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1445840405")) {
            change.ipc$dispatch("-1445840405", new Object[]{this, context});
            return;
        }
        // The restored object is a plain CalendarContext and replaces the one made by
        // createCalendarContext.
        this.mCalendarContext = GsonProvider.getGson().fromJson(context, CalendarContext.class);
    }

    /**
     * Serializable task state: the account name and the local id of the event to upload.
     */
    public static class CalendarContext {
        private static transient IpChange $ipChange;
        public String accountName;
        /**
         * Local _id of the event row the task was created for, which may be an exception row.
         */
        public long eventId;

        protected CalendarContext() {
        }

        public String getAccountName() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-605721397")) {
                return (String) change.ipc$dispatch("-605721397", new Object[]{this});
            }
            return accountName;
        }

        public long getEventId() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "35318860")) {
                return (Long) change.ipc$dispatch("35318860", new Object[]{this});
            }
            return eventId;
        }

        public void setAccountName(String accountName) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "397521931")) {
                change.ipc$dispatch("397521931", new Object[]{this, accountName});
                return;
            }
            this.accountName = accountName;
        }

        public void setEventId(long eventId) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-676820768")) {
                change.ipc$dispatch("-676820768", new Object[]{this, eventId});
                return;
            }
            this.eventId = eventId;
        }
    }
}
