package app.calendar.ops;

import android.content.ContentValues;

import com.alibaba.alimei.sdk.db.calendar.entry.Events;

/**
 * Writes rows of the Events table. A change made by the user (localOnly false) marks the event
 * dirty so that the next calendar upload sends it, and a delete then only marks the row deleted
 * until the server has it; a change that comes from the server (localOnly true) is written as is.
 * Every write sets the next reminder alarm again.
 */
public class CalendarEventStore extends EventOperation {

    public CalendarEventStore(boolean localOnly) {
        super(localOnly);
    }

    public long insert(ContentValues values) {
        validateValues(values);
        sanitizeRecurrence(values, null);
        if (!localOnly) {
            values.put("dirty", 1);
        }
        long id = database.insert("Events", null, values);
        dbHelper.scheduleAlarm(false, false);
        return id;
    }

    public int update(long eventId, ContentValues values) {
        if (!localOnly) {
            values.put("dirty", 1);
        }
        int count = database.update("Events", values, "_id=?", new String[]{String.valueOf(eventId)});
        dbHelper.scheduleAlarm(false, false);
        return count;
    }

    /** Saves a row read from the server. */
    public long saveEvent(Events event) {
        long id = event.save();
        dbHelper.scheduleAlarm(false, false);
        return id;
    }

    /**
     * A user's delete marks the event (and its exceptions) deleted and dirty for the upload; one
     * from the server removes it at once.
     */
    public int delete(long eventId) {
        if (localOnly) {
            return deleteEvent(eventId);
        }
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("dirty", 1);
        String[] args = {String.valueOf(eventId)};
        int count = database.update("Events", values, "_id=?", args);
        database.update("Events", values, "original_id=?", args);
        dbHelper.scheduleAlarm(false, false);
        return count;
    }

    /** Removes the event, its exceptions and their reminders, attendees and attachments. */
    public int deleteEvent(long eventId) {
        String[] args = {String.valueOf(eventId)};
        String[] childArgs = {String.valueOf(eventId), String.valueOf(eventId)};
        String exceptions = "(SELECT _id FROM Events WHERE original_id=?)";
        database.delete("Reminders", "event_id=? OR event_id IN " + exceptions, childArgs);
        database.delete("Attendees", "event_id=? OR event_id IN " + exceptions, childArgs);
        database.delete("Attachments", "eventKey=? OR eventKey IN " + exceptions, childArgs);
        database.delete("Events", "original_id=?", args);
        int count = database.delete("Events", "_id=?", args);
        dbHelper.scheduleAlarm(false, false);
        return count;
    }
}
