package app.calendar.ops;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.sdk.db.calendar.entry.Attendees;

/**
 * Operation class for Attendees
 * It provides methods to insert and update attendees.
 */
public class AttendeeOperation extends DbOperation<Attendees> {
    private static final String[] PROJECTION = new String[]{
            "_id", "event_id"
    };

    /**
     * Create a ContentValues from Attendees object
     * It will be used in insertAttendee
     *
     * @param attendees the attendees object
     * @return ContentValues the ContentValues of attendees object
     */
    private ContentValues toContentValues(Attendees attendees) {
        // Empty strings are left out. Relationship, status, type and event_id are always written.
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(attendees.attendeeEmail)) {
            values.put("attendeeEmail", attendees.attendeeEmail);
        }

        if (!TextUtils.isEmpty(attendees.attendeeIdentity)) {
            values.put("attendeeIdentity", attendees.attendeeIdentity);
        }

        if (!TextUtils.isEmpty(attendees.attendeeIdNamespace)) {
            values.put("attendeeIdNamespace", attendees.attendeeIdNamespace);
        }

        if (!TextUtils.isEmpty(attendees.attendeeName)) {
            values.put("attendeeName", attendees.attendeeName);
        }

        values.put("attendeeRelationship", attendees.attendeeRelationship);
        values.put("attendeeStatus", attendees.attendeeStatus);
        values.put("attendeeType", attendees.attendeeType);
        values.put("event_id", attendees.event_id);

        return values;
    }

    /**
     * Helper method to set the global self attendee status based on response from RSVP.
     *
     * @param database the database
     * @param values   the updated values to check to see if it is a self attendee status change
     */
    private void updateSelfAttendeeStatus(IDatabase database, ContentValues values) {
        // Follows the event to its calendar and then to ownerAccount. Events.selfAttendeeStatus is
        // written only when attendeeEmail equals that owner exactly, case included. Any missing
        // link returns without writing.
        Long eventId = values.getAsLong("event_id");
        if (eventId == null) {
            return;
        }

        final String eventIdSrt = String.valueOf(eventId);
        // calendarId and email are assigned only on paths that do not return, so they are set when
        // read.
        long calendarId;
        String email;
        Cursor cursor = null;

        try {
            // Get the calendar_id for this event
            cursor = database.query("Events", new String[]{"calendar_id"},
                    "_id=?", new String[]{eventIdSrt}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            } else {
                StringBuilder msg = new StringBuilder();
                msg.append("Couldn't find ").append(eventId).append(" in Events table");
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Get the owner email for this Calendar
        cursor = null;
        try {
            cursor = database.query("Calendars",
                    new String[]{"ownerAccount"},
                    "_id=?", new String[]{String.valueOf(calendarId)}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                email = cursor.getString(0);
            } else {
                StringBuilder msg = new StringBuilder();
                msg.append("Couldn't find ").append(calendarId).append(" in Calendars table");
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If we don't have an owner email then nothing we can do.
        if (email == null) {
            return;
        }

        String attendeeEmail = null;
        if (values.containsKey("attendeeEmail")) {
            attendeeEmail = values.getAsString("attendeeEmail");
        }

        // Not the owner attendee so continue on.
        if (!email.equals(attendeeEmail)) {
            return;
        }

        int status;
        Integer relationship = values.getAsInteger("attendeeRelationship");
        // Default status comes from relationship: 2 gives 1, anything else gives 0. An explicit
        // attendeeStatus overrides it.
        if (relationship != null && relationship == 2) {
            status = 1;
        } else {
            status = 0;
        }

        Integer attendeeStatus = values.getAsInteger("attendeeStatus");
        if (attendeeStatus != null) {
            status = attendeeStatus;
        }

        ContentValues event = new ContentValues();
        event.put("selfAttendeeStatus", status);
        database.update("Events", event, "_id=?",
                new String[]{eventIdSrt});
    }

    /**
     * Update the value in Attendees table.
     * It will check the parameter of whether or not to set the row to "dirty".
     * Then it will update the value associated with the dirty eventId in Events table.
     *
     * @param rowId        the targeted row id
     * @param values       the new values to set
     * @param localOnly   if true, the related events are not marked dirty
     * @return number of rows updated.
     */
    private int updateRelativeTable(long rowId, ContentValues values, boolean localOnly) {
        // Reads the row, lays values over it, and writes the whole merged row back. Returns 0 when
        // no row matches.
        ContentValues updateValue = null;
        String rowIdStr = String.valueOf(rowId);
        Cursor cursor = null;

        try {
            cursor = database.query("Attendees", null, "_id=?",
                    new String[]{rowIdStr}, null, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                Log.e("AttendeeOperation", "updateRelativeTable query failed");
                return 0;
            }

            if (!localOnly) {
                updateValue = new ContentValues();
                updateValue.put("dirty", "1");
            }

            int idIndex = cursor.getColumnIndex("_id");
            int eventIdIndex = cursor.getColumnIndex("event_id");

            // The query selects all columns, so a missing _id or event_id column throws instead of
            // returning 0.
            if ((idIndex < 0) || (eventIdIndex < 0)) {
                throw new RuntimeException("Lookup on _id/event_id failed updateRelativeTable");
            }

            int count = 0;
            while (cursor.moveToNext()) {
                ContentValues current = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, current);

                // Caller values override stored ones. eventId below still comes from the cursor,
                // so if values changes event_id, the previous event is the one marked dirty.
                current.putAll(values);

                rowId = cursor.getLong(idIndex);
                long eventId = cursor.getLong(eventIdIndex);

                if (!localOnly) {
                    dbHelper.onEventModified(eventId);
                }

                database.update("Attendees", current, "_id=?",
                        new String[]{String.valueOf(rowId)});

                if (!localOnly) {
                    database.update("Events", updateValue, "_id=?",
                            new String[]{String.valueOf(eventId)});
                }

                count++;
                // The merged row is passed, so the owner check sees event_id and attendeeEmail
                // even when values omits them.
                updateSelfAttendeeStatus(database, current);
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public AttendeeOperation(boolean localOperation) {
        super(localOperation);
    }

    /**
     * Inserts an attendee. Unless the operation is local only, the event of the
     * attendee is marked dirty.
     *
     * @param values the values associated with attendee
     *
     * @return the rowId of the inserted attendee
     */
    public long insert(ContentValues values) {
        // Unless the operation is local only, the event is touched and marked dirty before the
        // insert. The self status is set after it.
        if (!values.containsKey("event_id")) {
            throw new IllegalArgumentException("Attendees values must contain an event_id");
        }

        Long eventId = values.getAsLong("event_id");
        if (!localOnly) {
            dbHelper.onEventModified(eventId);
            markEventDirty(eventId);
        }

        long id = dbHelper.insertAttendee(values);
        // Uses the caller's values, so the owner can match only if attendeeEmail is among them.
        updateSelfAttendeeStatus(database, values);
        return id;
    }

    /**
     * This method is used for inserting attendees data object into database.
     *
     * @param attendees the Attendees data object
     *
     * @return the rowId of inserted attendee
     */
    public long insertAttendee(Attendees attendees) {
        ContentValues values = toContentValues(attendees);
        return insert(values);
    }

    /**
     * To update a attendee in database
     *
     * @param updateRowId the targeted rowId of updated attendee
     * @param values      the values used to update the attendee in attendees table
     *
     * @return the number of rows updated in results set.
     */
    public int update(long updateRowId, ContentValues values) {
        return updateRelativeTable(updateRowId, values, localOnly);
    }
}
