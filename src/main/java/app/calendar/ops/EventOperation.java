/*
 * Shared base for event operations that check and normalize event ContentValues before they are
 * stored. validateValues demands a calendar_id, a timezone, a dtstart and exactly one of dtend or
 * duration, and rejects unparseable recurrence rules through isRecurrenceValid. sanitizeRecurrence
 * instead repairs inconsistent timing columns by removing them from one map and recording nulls in
 * a second. getCalendarOwner reads a calendar's ownerAccount. Subclasses inherit database,
 * dbHelper and localOnly from DbOperation and get an instances helper from the same
 * CalendarDbHelper singleton.
 */
package app.calendar.ops;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.alibaba.alimei.sdk.calendar.helper.CalendarDbHelper;
import com.alibaba.alimei.sdk.calendar.helper.CalendarInstancesHelper;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;

/**
 * Operation class for Calendar Event
 * It provides validation helpers for Calendar Events.
 */
public abstract class EventOperation extends DbOperation<Events> {
    /**
     * Taken from the CalendarDbHelper singleton at construction and not read anywhere in this
     * class.
     */
    protected CalendarInstancesHelper instancesHelper;
    private static final String TAG = "AbsEventOperation";

    protected EventOperation(boolean localOperation) {
        super(localOperation);

        instancesHelper = CalendarDbHelper.getInstance().getInstancesHelper();
    }

    /**
     * Helper method to build full details of event in contentValues.
     *
     * @param values the event details
     */
    private void logEventValues(ContentValues values) {
        // A null map yields nothing; otherwise each timing, recurrence and sync column is gathered
        // into one text, with null shown for absent keys.
        if (values == null) {
            return;
        }

        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("dtStart:       ").append(values.getAsLong("dtstart")).append("\n")
                .append("dtEnd:         ").append(values.getAsLong("dtend")).append("\n")
                .append("all_day:       ").append(values.getAsInteger("allDay")).append("\n")
                .append("tz:            ").append(values.getAsString("eventTimezone")).append("\n")
                .append("dur:           ").append(values.getAsString("duration")).append("\n")
                .append("rrule:         ").append(values.getAsString("rrule")).append("\n")
                .append("rdate:         ").append(values.getAsString("rdate")).append("\n")
                .append("last_date:     ").append(values.getAsLong("lastDate")).append("\n")
                .append("id:            ").append(values.getAsLong("_id")).append("\n")
                .append("sync_id:       ").append(values.getAsString("_sync_id")).append("\n")
                .append("ori_id:        ").append(values.getAsLong("original_id")).append("\n")
                .append("ori_sync_id:   ").append(values.getAsString("original_sync_id")).append("\n")
                .append("ori_inst_time: ")
                .append(values.getAsLong("originalInstanceTime")).append("\n")
                .append("ori_all_day:   ").append(values.getAsInteger("originalAllDay"));
    }

    /**
     * Returns the ownerAccount of the Calendars row with this id, or null when the id is negative,
     * no row matches, or that column is null; only ownerAccount is selected.
     */
    protected String getCalendarOwner(long id) {
        String emailAddress = null;
        if (id >= 0) {
            // Get the email address of this user from this row's Calendars row
            Select calQuery = new Select(Calendars.class, getDatabaseName(), "Calendars");
            calQuery.addColumns("ownerAccount");
            calQuery.where("_id=?", new Object[]{id});
            Calendars calendar = (Calendars) calQuery.executeSingle();

            if (calendar == null) {
                return null;
            } else {
                emailAddress = calendar.ownerAccount;
            }
        } else {
            Log.e(TAG, "Calendar Id is not valid: " + id);
        }
        return emailAddress;
    }

    /**
     * Repairs timing columns in toValues according to the event's kind rather than rejecting it;
     * each removed key is also written as null into updatedValues when that map is given, so a
     * later update clears the stored column. Only an unparseable rrule throws.
     */
    protected void sanitizeRecurrence(ContentValues toValues, ContentValues updatedValues) {
        boolean hasDtend = toValues.getAsLong("dtend") != null;
        boolean hasDuration = !TextUtils.isEmpty(toValues.getAsString("duration"));
        boolean hasRrule = !TextUtils.isEmpty(toValues.getAsString("rrule"));
        boolean hasRdate = !TextUtils.isEmpty(toValues.getAsString("rdate"));
        boolean hasOrigSyncId = !TextUtils.isEmpty(toValues.getAsString("original_sync_id"));
        boolean hasOrigInstanceTime =
                toValues.getAsLong("originalInstanceTime") != null;

        if (hasRrule || hasRdate) {
            if (!isRecurrenceValid(toValues)) {
                throw new IllegalArgumentException("Invalid recurrence rule: "
                        + toValues.getAsString("rrule"));
            }

            // A recurrence keeps duration and must not carry dtend or exception fields; if any is
            // present, or duration is missing, dtend, original_sync_id and originalInstanceTime
            // are all dropped. For an rrule with both dtend and duration, dtend goes and duration
            // stays.
            if (hasDtend || !hasDuration || hasOrigSyncId || hasOrigInstanceTime) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Invalid values for recurrence: ");
                    msg.append(toValues);
                }
                toValues.remove("dtend");
                toValues.remove("original_sync_id");
                toValues.remove("originalInstanceTime");
                if (updatedValues != null) {
                    updatedValues.putNull("dtend");
                    updatedValues.putNull("original_sync_id");
                    updatedValues.putNull("originalInstanceTime");
                }
            }
        } else if (!hasOrigSyncId && !hasOrigInstanceTime) {
            // Event is not a recurrence or a recurrence exception
            if (!hasDtend || hasDuration) {
                // A plain event keeps dtend only, so duration is dropped whenever dtend is missing
                // or duration is present; dtend plus duration leaves just dtend.
                StringBuilder msg = new StringBuilder();
                msg.append("Invalid values for event: ");
                msg.append(toValues);
                toValues.remove("duration");
                if (updatedValues != null) {
                    updatedValues.putNull("duration");
                }
            }
        } else {
            // Event is a recurrence exception
            if (!hasDtend || hasDuration || !hasOrigSyncId || !hasOrigInstanceTime) {
                // An exception instance, having an original_sync_id or originalInstanceTime but no
                // recurrence, also keeps dtend only; duration is dropped when any expected field
                // is off.
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Invalid values for recurrence exception: ");
                    msg.append(toValues);
                }
                toValues.remove("duration");
                if (updatedValues != null) {
                    updatedValues.putNull("duration");
                }
            }
        }
    }

    /**
     * Performs simple validation of an event to ensure that certain values are
     * present and it doesn't violate any basic rules.
     *
     * @param values the values of the event
     */
    protected void validateValues(ContentValues values) {
        // Checks run in a fixed order, so the first failing rule decides the exception message;
        // calendar_id is read as a string, so a numeric value also passes.
        if (TextUtils.isEmpty(values.getAsString("calendar_id"))) {
            throw new IllegalArgumentException("Event values must include a calendar_id");
        }

        if (TextUtils.isEmpty(values.getAsString("eventTimezone"))) {
            throw new IllegalArgumentException("Event values must include an eventTimezone");
        }

        boolean hasDtstart = values.getAsLong("dtstart") != null;
        boolean hasDtend = values.getAsLong("dtend") != null;
        boolean hasDuration = !TextUtils.isEmpty(values.getAsString("duration"));
        boolean hasRrule = !TextUtils.isEmpty(values.getAsString("rrule"));
        boolean hasRdate = !TextUtils.isEmpty(values.getAsString("rdate"));

        // Only rrule is parsed; an rdate alone passes here because isRecurrenceValid ignores it.
        if (hasRrule || hasRdate) {
            if (!isRecurrenceValid(values)) {
                throw new IllegalArgumentException("Invalid recurrence rule: "
                        + values.getAsString("rrule"));
            }
        }

        if (!hasDtstart) {
            logEventValues(values);
            throw new IllegalArgumentException("DTSTART cannot be empty.");
        }

        if (!hasDuration && !hasDtend) {
            logEventValues(values);
            throw new IllegalArgumentException("DTEND and DURATION cannot both be null for an " +
                    "event.");
        }

        // dtend is removed from the caller's map before the exception is thrown, so that map no
        // longer holds it even though the call fails.
        if (hasDuration && hasDtend) {
            values.remove("dtend");
            logEventValues(values);
            throw new IllegalArgumentException("Cannot have both DTEND and DURATION in an event");
        }
    }

    /**
     * Verify the recurrences in the event are valid.
     *
     * @param values the values of the event
     * @return true if the recurrence rule is valid, false otherwise
     */
    protected boolean isRecurrenceValid(ContentValues values) {
        // Each newline-separated line of rrule is parsed as its own rule, and the first one that
        // fails returns false at once; an empty or absent rrule counts as valid. With two lines
        // where only the second fails, one parse succeeds and the result is false.
        String rrule = values.getAsString("rrule");

        if (!TextUtils.isEmpty(rrule)) {
            for (String r : rrule.split("\n")) {
                EventRecurrence recur = new EventRecurrence();
                try {
                    recur.parse(r);
                } catch (EventRecurrence.InvalidFormatException ife) {
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append("Invalid recurrence rule: ")
                            .append(r);

                    logEventValues(values);
                    return false;
                }
            }
        }
        return true;
    }
}
