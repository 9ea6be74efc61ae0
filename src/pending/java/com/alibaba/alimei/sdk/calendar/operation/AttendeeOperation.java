/*
 * Inserts, updates and deletes Attendees rows and keeps the parent event in step. For local edits
 * each change calls duplicateEvent on the helper for the event and marks that Events row dirty; in
 * sync mode the attendee row changes without touching the dirty flag, and a delete removes the row
 * directly. After an insert or update, updateEventAttendeeStatus finds the event's calendar owner
 * and, when the attendee's email equals the owner's, copies the attendee status into the event's
 * selfAttendeeStatus.
 */
package com.alibaba.alimei.sdk.calendar.operation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.sdk.db.calendar.entry.Attendees;

public class AttendeeOperation extends AbsOperation<Attendees> {

    private static final String TAG = "AttendeeOperation";

    /**
     * Column positions inside ID_PROJECTION, used by deleteFromEventRelatedTable.
     */
    private static final int ID_INDEX = 0;
    private static final int EVENT_ID_INDEX = 1;

    private static final String GENERIC_ID = "_id";
    private static final String GENERIC_EVENT_ID = "event_id";

    private static final String[] ID_PROJECTION = new String[] { GENERIC_ID, GENERIC_EVENT_ID };

    private static final boolean MULTIPLE_ATTENDEES_PER_EVENT = true;

    public AttendeeOperation() {
        this(false);
    }

    public AttendeeOperation(boolean isSync) {
        super(isSync);
    }

    @Override
    public long save(Attendees base) {
        // Converts the entity and then shares the ContentValues insert path.
        ContentValues contentValues = getContentValues(base);
        return save(contentValues);
    }

    @Override
    public long save(ContentValues values) {
        // Only the presence of the key is checked here, not that its value is a number.
        if (!values.containsKey(GENERIC_EVENT_ID)) {
            throw new IllegalArgumentException("Attendees values must contain an event_id");
        }

        Long eventId = values.getAsLong(GENERIC_EVENT_ID);

        // Local edits call duplicateEvent and set dirty before the attendee row is inserted.
        if (!isSync) {
            calendarDBHelper.duplicateEvent(eventId);

            setEventDirty(eventId);
        }

        // The helper's insert result is returned after the status update below.
        long res = calendarDBHelper.attendeesInsert(values);

        // Runs in both sync and local mode.
        updateEventAttendeeStatus(db, values);
        return res;
    }

    @Override
    public int update(long id, ContentValues values) {
        return updateRelativeTable(id, values, isSync);
    }

    @Override
    public int delete(long id) {
        if (isSync) {
            return db.delete("Attendees", SQL_WHERE_ID, new String[] { String.valueOf(id) });
        } else {
            return deleteFromEventRelatedTable(id);
        }
    }

    /**
     * Null or empty strings are left out, so those columns are not set; the numeric fields and
     * event_id are always put.
     */
    private ContentValues getContentValues(Attendees base) {
        ContentValues contentValues = new ContentValues();

        if (!TextUtils.isEmpty(base.attendeeEmail)) {
            contentValues.put("attendeeEmail", base.attendeeEmail);
        }

        if (!TextUtils.isEmpty(base.attendeeIdentity)) {
            contentValues.put("attendeeIdentity", base.attendeeIdentity);
        }

        if (!TextUtils.isEmpty(base.attendeeIdNamespace)) {
            contentValues.put("attendeeIdNamespace", base.attendeeIdNamespace);
        }

        if (!TextUtils.isEmpty(base.attendeeName)) {
            contentValues.put("attendeeName", base.attendeeName);
        }

        contentValues.put("attendeeRelationship", base.attendeeRelationship);
        contentValues.put("attendeeStatus", base.attendeeStatus);
        contentValues.put("attendeeType", base.attendeeType);
        contentValues.put(GENERIC_EVENT_ID, base.event_id);

        return contentValues;
    }

    /**
     * Handles an update to the attendees table. Attendees info must always be
     * associated with an event, so it needs a valid event ID here. We verify
     * that the corresponding event belongs to a valid calendar, and then we
     * find the calendar owner and update the event's self-attendee status.
     */
    private void updateEventAttendeeStatus(SQLiteDatabase db, ContentValues values) {
        // getAsLong also returns null for a value that is not numeric, which ends the method here.
        Long eventIdObj = values.getAsLong(GENERIC_EVENT_ID);
        if (eventIdObj == null) {
            Log.w(TAG, "Attendee update values don't include an event_id");
            return;
        }
        long eventId = eventIdObj;

        // Grab the CALENDAR_ID from the event so we can find the owner email
        Cursor eventCursor = null;
        long calendarId;
        try {
            eventCursor = db.query("Events",
                    new String[] { "calendar_id" },
                    GENERIC_ID + "=?",
                    new String[] { String.valueOf(eventId) },
                    null /* groupBy */,
                    null /* having */,
                    null /* sortOrder */);
            // A missing event returns quietly, leaving selfAttendeeStatus unchanged.
            if (eventCursor == null || !eventCursor.moveToFirst()) {
                // Event might have been deleted since we got the ID, so don't crash.
                Log.d(TAG, "Couldn't find " + eventId + " in Events table");
                return;
            }
            // Column 0 is calendar_id, the only column in the projection.
            calendarId = eventCursor.getLong(0);
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

        // Grab the owner email from the calendar so we can compare
        Cursor calCursor = null;
        String ownerEmail;
        try {
            calCursor = db.query("Calendars",
                    new String[] { "ownerAccount" },
                    GENERIC_ID + "=?",
                    new String[] { String.valueOf(calendarId) },
                    null /* groupBy */,
                    null /* having */,
                    null /* sortOrder */);
            if (calCursor == null || !calCursor.moveToFirst()) {
                // Calendar doesn't exist, so there is nothing to update.
                Log.d(TAG, "Couldn't find " + calendarId + " in Calendars table");
                return;
            }
            ownerEmail = calCursor.getString(0);
        } finally {
            if (calCursor != null) {
                calCursor.close();
            }
        }

        // If this attendee isn't the owner, we don't need to touch the Events
        // table.
        if (ownerEmail == null ||
                !ownerEmail.equals(
                        values.containsKey("attendeeEmail") ?
                                values.getAsString("attendeeEmail") : null)) {
            // A null owner, a missing attendeeEmail or a different address leaves Events
            // unchanged; String.equals compares case-sensitively.
            return;
        }

        // This is the owner. Figure out what response the user (who owns this
        // calendar) had.
        Integer relationshipObj = values.getAsInteger("attendeeRelationship");
        // relationship 2: organizer
        boolean isOrganizer = relationshipObj != null &&
                relationshipObj == 2;

        // An explicit status wins; otherwise an organizer gets 1 and anyone else 0. Example:
        // relationship 2 with no status gives 1, while relationship 1 with no status gives 0.
        Integer attendeeStatusObj = values.getAsInteger("attendeeStatus");
        int attendeeStatus;
        if (attendeeStatusObj != null) {
            attendeeStatus = attendeeStatusObj;
        } else {
            // 1: accepted, 0: no response
            attendeeStatus = isOrganizer ?
                    1 : 0;
        }

        ContentValues eventValues = new ContentValues();
        eventValues.put("selfAttendeeStatus", attendeeStatus);
        // Writes only selfAttendeeStatus; this step never sets dirty.
        db.update("Events", eventValues, GENERIC_ID + "=?", new String[] { String.valueOf(eventId) });
    }

    /**
     * Reads the rows matching id, overlays the new values on each stored row and writes it back;
     * for local edits it also calls duplicateEvent and marks the event dirty. Returns the number
     * of rows rewritten.
     */
    private int updateRelativeTable(long id, ContentValues values, boolean isSync) {
        int retCount = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("Attendees",
                    null /* columns */,
                    GENERIC_ID + "=?",
                    new String[] { String.valueOf(id) },
                    null /* group */,
                    null /* having */,
                    null /* order */);
            // No matching row returns 0 with no writes.
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "updateRelativeTable query failed");
                return 0;
            }

            ContentValues updateValues = null;
            if (!isSync) {
                updateValues = new ContentValues();
                // Built once and reused for every event touched in the loop.
                updateValues.put("dirty", "1");
            }

            int idIndex = cursor.getColumnIndex(GENERIC_ID);
            int eventIdIndex = cursor.getColumnIndex(GENERIC_EVENT_ID);
            if (idIndex < 0 || eventIdIndex < 0) {
                throw new RuntimeException("Lookup on _id/event_id failed updateRelativeTable");
            }

            while (cursor.moveToNext()) {
                ContentValues merge = new ContentValues();
                // The whole stored row is copied first, so merge still carries event_id and
                // attendeeEmail when values lacks them, and updateEventAttendeeStatus needs both.
                DatabaseUtils.cursorRowToContentValues(cursor, merge);
                // putAll replaces stored columns with the new values. Example: a stored status of
                // 0 with values status 1 writes 1.
                merge.putAll(values);

                long oldId = cursor.getLong(idIndex);
                long eventId = cursor.getLong(eventIdIndex);

                if (!isSync) {
                    calendarDBHelper.duplicateEvent(eventId);
                }

                // Writes every merged column back, including the unchanged _id.
                db.update("Attendees", merge, SQL_WHERE_ID, new String[] { String.valueOf(oldId) });

                if (!isSync) {
                    db.update("Events", updateValues, GENERIC_ID + "=?", new String[] { String.valueOf(eventId) });
                }

                retCount++;
                // Uses the merged row, so the owner status follows the state just written.
                updateEventAttendeeStatus(db, merge);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retCount;
    }

    /**
     * Local delete path: the dirty flag is always set and duplicateEvent always called, whatever
     * isSync holds.
     */
    private int deleteFromEventRelatedTable(long id) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("dirty", "1");

        int retCount = 0;
        // A null cursor is treated as nothing deleted.
        Cursor cursor = db.query("Attendees", ID_PROJECTION, SQL_WHERE_ID, new String[] { String.valueOf(id) }, null, null, null);
        if (cursor == null) {
            return 0;
        }

        try {
            long prevEventId = -1;
            while (cursor.moveToNext()) {
                long attendeeId = cursor.getLong(ID_INDEX);
                long eventId = cursor.getLong(EVENT_ID_INDEX);

                // Consecutive rows of the same event call duplicateEvent and set dirty once.
                // Example: event ids 7, 7, 9 run each step once for 7 and once for 9.
                boolean newEvent = eventId != prevEventId;
                if (newEvent) {
                    calendarDBHelper.duplicateEvent(eventId);
                    prevEventId = eventId;
                }

                db.delete("Attendees", SQL_WHERE_ID, new String[] { String.valueOf(attendeeId) });
                if (newEvent) {
                    // The dirty flag is set after the first attendee of that event has been
                    // deleted.
                    db.update("Events", updateValues, GENERIC_ID + "=?", new String[] { String.valueOf(eventId) });
                }

                retCount++;
            }
        } finally {
            cursor.close();
        }

        return retCount;
    }
}
