/*
 * Shared checks for values bound for the Events table. scrubEventData edits a ContentValues in
 * place, dropping fields that conflict with the kind of event, and records each drop as a null in
 * an optional second set so an update also clears the stored column. validateEventData throws when
 * required fields are missing or when dtend and duration are both present or both absent. Both
 * methods use validateRecurrenceRule, and failures log a dump of timing and id fields. getOwner
 * reads a calendar's ownerAccount through an ORM select.
 */
package com.alibaba.alimei.sdk.calendar.operation;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.alibaba.alimei.sdk.calendar.helper.CalendarInstancesHelper;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;

public abstract class AbsEventOperation extends AbsOperation<Events> {

    private static final String TAG = "AbsEventOperation";

    /**
     * Matches the Calendars row by its _id; getOwner binds a calendar id to it.
     */
    private static final String SQL_WHERE_ACCOUNT_ID = "_id=?";

    /**
     * Same text as the inherited constant, which it hides inside this class and its subclasses.
     */
    protected static final String SQL_WHERE_ID = "_id=?";

    protected CalendarInstancesHelper mInstancesHelper;

    protected AbsEventOperation() {
        this(false);
    }

    protected AbsEventOperation(boolean isSync) {
        super(isSync);
        // Runs after the super constructor has set calendarDBHelper, which this call depends on.
        mInstancesHelper = calendarDBHelper.getInstanceHelper();
    }

    /**
     * values is changed in place; updateValues may be null, and then only values changes. The
     * branch is chosen by whether rrule or rdate is present, then by whether original_sync_id or
     * originalInstanceTime marks an exception.
     */
    protected void scrubEventData(ContentValues values, ContentValues updateValues) {
        boolean hasDuration = !TextUtils.isEmpty(values.getAsString("duration"));
        boolean hasDtend = values.getAsLong("dtend") != null;
        boolean hasRrule = !TextUtils.isEmpty(values.getAsString("rrule"));
        boolean hasRdate = !TextUtils.isEmpty(values.getAsString("rdate"));
        boolean hasOriginalEvent = !TextUtils.isEmpty(values.getAsString("original_sync_id"));
        boolean hasOriginalInstanceTime = values.getAsLong("originalInstanceTime") != null;

        // No recurrence: either a single event or an exception to a recurring one.
        if (!hasRrule && !hasRdate) {
            if (hasOriginalEvent || hasOriginalInstanceTime) {
                // This is a recurrence exception. Exceptions should have
                // DTEND, ORIGINAL_SYNC_ID, ORIGINAL_INSTANCE_TIME and not
                // DURATION
                if (!hasDtend || hasDuration || !hasOriginalEvent || !hasOriginalInstanceTime) {
                    Log.d(TAG, "Scrubbing DURATION");
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Invalid values for recurrence exception: " + values);
                    }
                    // Only duration is ever removed in this branch. Example: an exception with
                    // original_sync_id but no originalInstanceTime loses duration and keeps its
                    // other fields.
                    values.remove("duration");
                    if (updateValues != null) {
                        // putNull, not remove, so that an update writes NULL to the stored column
                        // instead of leaving its old value.
                        updateValues.putNull("duration");
                    }
                }
            } else {
                // Normal non-recurring event: only DTEND is kept, DURATION is scrubbed
                if (!hasDtend || hasDuration) {
                    // Runs when dtend is missing as well as when duration is present; in both
                    // cases only duration is removed.
                    Log.d(TAG, "Scrubbing DURATION");
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Invalid values for event: " + values);
                    }
                    values.remove("duration");
                    if (updateValues != null) {
                        updateValues.putNull("duration");
                    }
                }
            }
        } else {
            // Recurring event must have a valid rrule
            if (!validateRecurrenceRule(values)) {
                // Thrown before anything is removed, so values stays unchanged when the rule does
                // not parse.
                throw new IllegalArgumentException("Invalid recurrence rule: "
                        + values.getAsString("rrule"));
            }
            // Recurring events should have a DURATION, not a DTEND
            if (!hasDtend && hasDuration && !hasOriginalEvent && !hasOriginalInstanceTime) {
                // Everything's ok
            } else {
                // Any deviation removes dtend and both original fields; duration is never added.
                // Example: an rrule event with dtend and duration keeps only duration, and one
                // with only dtend ends up with neither.
                Log.d(TAG, "Scrubbing DTEND, ORIGINAL_SYNC_ID, ORIGINAL_INSTANCE_TIME");
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Invalid values for recurrence: " + values);
                }
                values.remove("dtend");
                values.remove("original_sync_id");
                values.remove("originalInstanceTime");

                if (updateValues != null) {
                    updateValues.putNull("dtend");
                    updateValues.putNull("original_sync_id");
                    updateValues.putNull("originalInstanceTime");
                }
            }
        }
    }

    /**
     * This validates the event values that are being inserted in the Events
     * table.
     *
     * @throws IllegalArgumentException if any of the conditions are not met
     */
    protected void validateEventData(ContentValues values) {
        // getAsString turns a numeric calendar_id into text, so any present number passes; only a
        // missing or empty value fails.
        boolean hasCalendarId = !TextUtils.isEmpty(values.getAsString("calendar_id"));

        if (!hasCalendarId) {
            throw new IllegalArgumentException("Event values must include a calendar_id");
        }

        boolean hasTimezone = !TextUtils.isEmpty(values.getAsString("eventTimezone"));

        if (!hasTimezone) {
            throw new IllegalArgumentException("Event values must include an eventTimezone");
        }

        // getAsLong yields null when the key is absent or the value cannot be read as a number, so
        // such values count as missing.
        boolean hasDtstart = values.getAsLong("dtstart") != null;
        boolean hasDtend = values.getAsLong("dtend") != null;
        boolean hasDuration = !TextUtils.isEmpty(values.getAsString("duration"));
        boolean hasRrule = !TextUtils.isEmpty(values.getAsString("rrule"));
        boolean hasRdate = !TextUtils.isEmpty(values.getAsString("rdate"));

        // An rdate without an rrule passes, because validateRecurrenceRule parses only rrule.
        if (hasRrule || hasRdate) {
            if (!validateRecurrenceRule(values)) {
                throw new IllegalArgumentException("Invalid recurrence rule: "
                        + values.getAsString("rrule"));
            }
        }

        // The order of these checks decides which message is thrown when several fields are wrong.
        if (!hasDtstart) {
            dumpEventNoPII(values);
            throw new IllegalArgumentException("DTSTART cannot be empty.");
        }

        if (!hasDuration && !hasDtend) {
            dumpEventNoPII(values);
            throw new IllegalArgumentException("DTEND and DURATION cannot both be null for"
                    + " an event.");
        }

        // Together with the check above, exactly one of dtend and duration must be present.
        // Example: dtstart, dtend and duration P1H together fail here.
        if (hasDuration && hasDtend) {
            dumpEventNoPII(values);
            throw new IllegalArgumentException("Cannot have both DTEND and DURATION in" + " an event");
        }
    }

    protected boolean validateRecurrenceRule(ContentValues values) {
        String rrule = values.getAsString("rrule");
        if (!TextUtils.isEmpty(rrule)) {
            // Several rules can be given separated by newlines. Each is parsed with a fresh
            // EventRecurrence, and the first failure returns false.
            String[] rrules = rrule.split("\n");
            for (String singleRrule : rrules) {
                EventRecurrence er = new EventRecurrence();
                try {
                    er.parse(singleRrule);
                } catch (EventRecurrence.InvalidFormatException e) {
                    Log.w(TAG, "Invalid recurrence rule: " + singleRrule);
                    dumpEventNoPII(values);
                    return false;
                }
            }
        }
        // A missing or empty rrule counts as valid.
        return true;
    }

    /**
     * Does nothing for null values; otherwise logs one info line with each field on its own row,
     * printing null for absent keys.
     */
    private void dumpEventNoPII(ContentValues values) {
        if (values != null) {
            StringBuilder sb = new StringBuilder();
            // No PII values
            sb.append("dtStart:       ").append(values.getAsLong("dtstart"));
            sb.append("\ndtEnd:         ").append(values.getAsLong("dtend"));
            sb.append("\nall_day:       ").append(values.getAsInteger("allDay"));
            sb.append("\ntz:            ").append(values.getAsString("eventTimezone"));
            sb.append("\ndur:           ").append(values.getAsString("duration"));
            sb.append("\nrrule:         ").append(values.getAsString("rrule"));
            sb.append("\nrdate:         ").append(values.getAsString("rdate"));
            sb.append("\nlast_date:     ").append(values.getAsLong("lastDate"));
            sb.append("\nid:            ").append(values.getAsLong("_id"));
            sb.append("\nsync_id:       ").append(values.getAsString("_sync_id"));
            sb.append("\nori_id:        ").append(values.getAsLong("original_id"));
            sb.append("\nori_sync_id:   ").append(values.getAsString("original_sync_id"));
            sb.append("\nori_inst_time: ").append(values.getAsLong("originalInstanceTime"));
            sb.append("\nori_all_day:   ").append(values.getAsInteger("originalAllDay"));

            Log.i(TAG, sb.toString());
        }
    }

    protected String getOwner(long calId) {
        // Negative ids return null without a query; zero is still looked up.
        if (calId < 0) {
            Log.e(TAG, "Calendar Id is not valid: " + calId);
            return null;
        }

        Select sql = new Select(Calendars.class, getDatabaseName(), "Calendars");
        sql.addColumns("ownerAccount");
        sql.where(SQL_WHERE_ACCOUNT_ID, calId);

        // Only ownerAccount is selected; when no calendar row matches, the method returns null.
        Calendars calendars = sql.executeSingle();
        String email = calendars == null ? null : calendars.ownerAccount;
        return email;
    }
}
