/*
 * Maintains the Reminders table and the hasAlarm flag of the owning events, and asks the helper to
 * reschedule alarms after each change. For local edits each change calls duplicateEvent and marks
 * the event dirty before the reminder row changes; sync mode skips both. Insert sets hasAlarm to
 * 1, and delete clears it once the event has no reminders left.
 */
package com.alibaba.alimei.sdk.calendar.operation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.alibaba.alimei.sdk.db.calendar.entry.Reminders;

public class ReminderOperation extends AbsOperation<Reminders> {

    private static final String TAG = "ReminderOperation";

    private static final String GENERIC_ID = "_id";
    private static final String GENERIC_EVENT_ID = "event_id";

    public ReminderOperation() {
        this(false);
    }

    public ReminderOperation(boolean isSync) {
        super(isSync);
    }

    @Override
    public long save(Reminders base) {
        ContentValues contentValues = getContentValues(base);
        return save(contentValues);
    }

    @Override
    public long save(ContentValues values) {
        // getAsLong gives null for a missing or non-numeric event_id, so both cases are rejected
        // here.
        Long eventId = values.getAsLong(GENERIC_EVENT_ID);
        if (eventId == null) {
            throw new IllegalArgumentException("Reminders values must contain a numeric event_id");
        }

        if (!this.isSync) {
            calendarDBHelper.duplicateEvent(eventId);

            // Setting dirty for the particular event.
            setEventDirty(eventId);
        }

        // Runs in both modes; the event's hasAlarm is then set to 1 whatever it was before.
        long res = calendarDBHelper.remindersInsert(values);

        setHasAlarm(eventId, 1);
        // Called after each change so that scheduling sees the new reminder rows.
        calendarDBHelper.scheduleNextAlarm(false);

        return res;
    }

    @Override
    public int update(long id, ContentValues values) {
        return updateRelativeTable(id, values, isSync);
    }

    @Override
    public int delete(long id) {
        // -1 stays when no reminder row matches id.
        long eventId = -1;
        Cursor c = null;
        try {
            c = db.query("Reminders", new String[] { GENERIC_EVENT_ID }, SQL_WHERE_ID, new String[] { String.valueOf(id) }, null, null, null);
            if (c != null && c.moveToFirst()) {
                eventId = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // An unknown reminder returns 0 with no writes and no rescheduling.
        if (eventId < 0) {
            Log.e(TAG, "no reminder found with id = " + id);
            return 0;
        }

        // If this is the sync adapter, we don't want to change the dirty
        // field
        if (!this.isSync) {
            ContentValues dirtyValues = new ContentValues();
            dirtyValues.put("dirty", "1");

            // duplicateEvent runs before the dirty flag is set, the same order used by save and
            // update.
            calendarDBHelper.duplicateEvent(eventId);

            db.update("Events", dirtyValues, SQL_WHERE_ID, new String[] { String.valueOf(eventId) });
        }

        // Deleted only after the event has been marked, so the event is already dirty when the row
        // disappears.
        int ret = db.delete("Reminders", SQL_WHERE_ID, new String[] { String.valueOf(id) });

        // Determine if the event still has reminders
        Cursor reminderCursor = db.query("Reminders", new String[] { GENERIC_ID }, SQL_WHERE_EVENT_ID, new String[] { String.valueOf(eventId) }, null,
                null, null);
        // Counts the reminders the event still has after this delete.
        int count = reminderCursor.getCount();
        reminderCursor.close();

        /*
         * Set HAS_ALARM = 0 if the modified event does not have reminder.
         */
        ContentValues event = new ContentValues();
        event.put("hasAlarm", 0);

        // hasAlarm is cleared only when none remain; otherwise it is left as is.
        if (count == 0) {
            db.update("Events", event, "_id=?", new String[] { String.valueOf(eventId) });
        }

        calendarDBHelper.scheduleNextAlarm(false);

        return ret;
    }

    private ContentValues getContentValues(Reminders base) {
        ContentValues contentValues = new ContentValues();

        // An event_Id of 0 or less is left out, so save then throws for missing event_id.
        if (base.event_Id > 0) {
            contentValues.put(GENERIC_EVENT_ID, base.event_Id);
        }

        contentValues.put("method", base.method);
        contentValues.put("minutes", base.minutes);

        return contentValues;
    }

    // Sets hasAlarm on the given event.
    private void setHasAlarm(long eventId, int hasAlarm) {
        ContentValues event = new ContentValues();
        event.put("hasAlarm", hasAlarm);

        int rows = db.update("Events", event, "_id" + "=?", new String[] { String.valueOf(eventId) });
        // Warns without failing when the count is not 1, for example 0 once the event is gone.
        if (rows != 1) {
            Log.w(TAG, "setHasAlarm on event " + eventId + " updated " + rows
                    + " rows (expected 1)");
        }

    }

    /**
     * Same merge-and-write loop as for attendees, without a status step; rescheduling runs in the
     * finally block.
     */
    private int updateRelativeTable(long id, ContentValues values, boolean isSync) {
        int retCount = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("Reminders",
                    null /* columns */,
                    GENERIC_ID + "=?",
                    new String[] { String.valueOf(id) },
                    null /* group */,
                    null /* having */,
                    null /* order */);
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "query reminder table failed for updateRelativeTable");
                return 0;
            }

            // Events touched by a local (non-sync) update are marked dirty.
            ContentValues updateValues = null;
            if (!isSync) {
                updateValues = new ContentValues();
                updateValues.put("dirty", "1");
            }

            int idIndex = cursor.getColumnIndex(GENERIC_ID);
            int eventIdIndex = cursor.getColumnIndex(GENERIC_EVENT_ID);
            if (idIndex < 0 || eventIdIndex < 0) {
                throw new RuntimeException("Lookup on _id/event_id failed updateRelativeTable");
            }

            while (cursor.moveToNext()) {
                ContentValues merge = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, merge);
                // New values replace the stored columns of the same name; other columns keep their
                // stored values.
                merge.putAll(values);

                long oldId = cursor.getLong(idIndex);
                long eventId = cursor.getLong(eventIdIndex);

                if (!isSync) {
                    calendarDBHelper.duplicateEvent(eventId);
                }

                db.update("Reminders", merge, SQL_WHERE_ID, new String[] { String.valueOf(oldId) });

                if (!isSync) {
                    // mark the event dirty
                    db.update("Events", updateValues, GENERIC_ID + "=?", new String[] { String.valueOf(eventId) });
                }

                retCount++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Inside finally, so alarms are rescheduled on every exit, including the zero-row
            // return and thrown exceptions.
            calendarDBHelper.scheduleNextAlarm(false);
        }

        return retCount;
    }
}
