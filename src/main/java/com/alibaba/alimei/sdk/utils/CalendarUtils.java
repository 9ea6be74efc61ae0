package com.alibaba.alimei.sdk.utils;

import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;

public class CalendarUtils {
    //this string defines the attendee types that the connector can handle
    private static final String ALLOWED_ATTENDEE_TYPES = "0,1,2";
    // this string defines all the availaibilities that the connector can handle
    private static final String ALLOWED_AVAILABILITIES = "0,1,2";
    //this string defines all the reminder types that the connector can handle
    private static final String ALLOWED_REMINDER_TYPES = "0,1";
    public static final String SYNC_TYPE = "com.alibaba.alimei.push";

    /**
     * Builds an unsaved calendar row for the account. It allows at most one reminder, and the
     * allowed-type strings list what the connector handles. The owner is the account itself and
     * the time zone is the device's current one.
     */
    private static Calendars getCalendarInfo(String account, String calendarDisplayName) {
        Calendars calendar = new Calendars();
        calendar.account_name = account;
        calendar.calendar_displayName = calendarDisplayName;
        calendar.account_type = SYNC_TYPE;
        calendar.sync_events = 1;
        calendar.visible = 1;
        calendar.canOrganizerRespond = 0;
        calendar.canModifyTimeZone = 0;
        calendar.maxReminders = 1;
        calendar.allowedReminders = ALLOWED_REMINDER_TYPES;
        calendar.allowedAttendeeTypes = ALLOWED_ATTENDEE_TYPES;
        calendar.allowedAvailability = ALLOWED_AVAILABILITIES;
        calendar.calendar_access_level = 700;
        calendar.calendar_timezone = Time.getCurrentTimezone();
        calendar.ownerAccount = account;
        return calendar;
    }

    /**
     * Returns whatever save() reports for the new row.
     */
    public static long createCalendar(String account, String calendarDisplayName) {
        Calendars calendar = getCalendarInfo(account, calendarDisplayName);
        return calendar.save();
    }

    /**
     * Uses the same defaults as a local calendar, plus the parent id and the server id.
     */
    public static long createSharedCalendar(String account, String calendarDisplayName, String server_id, long parentId) {
        Calendars calendar = getCalendarInfo(account, calendarDisplayName);
        calendar.parentId = parentId;
        calendar.server_id = server_id;

        return calendar.save();
    }

    /**
     * Any one non-empty field is enough to return true. Null and "" both count as empty, so false
     * only when all four are empty. A rule or date list marks a recurring event, and an original
     * event id or sync id marks an exception to one.
     */
    public static boolean isRecurrenceEvent(String strRecurrenceRule, String strRecurrenceDate, String originalId, String originalSyncId) {
        if (!TextUtils.isEmpty(strRecurrenceRule)) {
            return true;
        }

        if (!TextUtils.isEmpty(strRecurrenceDate)) {
            return true;
        }

        if (!TextUtils.isEmpty(originalId)) {
            return true;
        }

        if (!TextUtils.isEmpty(originalSyncId)) {
            return true;
        }

        return false;
    }
}
