package app.calendar.ops;

import android.content.ContentValues;

import app.debug.MailLogUtils;
import com.alibaba.alimei.sdk.db.calendar.entry.Reminders;

/**
 * Operation class for Reminders
 * It provides methods to insert a reminder.
 */
public class ReminderOperation extends DbOperation<Reminders> {
    /**
     * Create a ContentValues from reminders object
     *
     * @param reminders the reminders object
     * @return ContentValues the ContentValues of reminders
     */
    private ContentValues toContentValues(Reminders reminders) {
        ContentValues values = new ContentValues();

        long eventId = reminders.event_Id;

        // A non-positive id leaves event_id out, so insert() rejects the reminder.
        if (eventId > 0) {
            values.put("event_id", eventId);
        }

        // method and minutes are stored as Long.
        values.put("method", Long.valueOf(reminders.method));
        values.put("minutes", Long.valueOf(reminders.minutes));

        return values;
    }

    /**
     * Sets the hasAlarm field for an event.
     *
     * @param eventId  The ID of the event to modify.
     * @param hasAlarm New value for hasAlarm field.
     */
    private void setHasAlarm(long eventId, int hasAlarm) {
        ContentValues values = new ContentValues();
        values.put("hasAlarm", hasAlarm);
        int count = database.update("Events", values, "_id=?",
                new String[]{String.valueOf(eventId)});
        if (count != 1) {
            StringBuilder msg = new StringBuilder();
            msg.append("setHasAlarm on event ").append(eventId)
                    .append(" updated ").append(count).append(" rows (expected 1)");

        }
    }

    public ReminderOperation(boolean localOperation) {
        super(localOperation);
    }

    /**
     * Order: mark the event dirty unless local only, insert, set hasAlarm to 1, then reschedule
     * alarms after the new reminder exists.
     */
    public long insert(ContentValues values) {
        Long eventId = values.getAsLong("event_id");
        // Missing or non-numeric event_id both read as null here.
        if (eventId == null) {
            throw new IllegalArgumentException("Reminders values must contain a numeric event_id");
        }

        if (!localOnly) {
            dbHelper.onEventModified(eventId);
            markEventDirty(eventId);
        }

        long id = dbHelper.insertReminder(values);
        setHasAlarm(eventId, 1);
        MailLogUtils.logMail("alarm", "RemindOperation->save()");
        dbHelper.scheduleAlarm(false, true);
        return id;
    }

    /**
     * insert a reminder
     *
     * @param reminder the reminder to be inserted
     *
     * @return rowId of inserted reminder
     */
    public long insertReminder(Reminders reminder) {
        ContentValues values = toContentValues(reminder);
        return insert(values);
    }

}
