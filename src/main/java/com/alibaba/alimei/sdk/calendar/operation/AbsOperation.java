/*
 * Base class for calendar table operations. The constructor opens the calendar database through
 * the ORM and fetches the shared helper, so subclasses can use db and calendarDBHelper as soon as
 * construction ends. Subclasses implement the save, update and delete entry points, and isSync
 * tells them whether a change comes from sync or is a local edit.
 */
package com.alibaba.alimei.sdk.calendar.operation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.sdk.calendar.helper.CalendarDbHelper;

public abstract class AbsOperation<T> {

    private static final String SQL_UPDATE_EVENT_SET_DIRTY = "UPDATE Events SET dirty=1 WHERE _id=?";

    protected static final String SQL_WHERE_EVENT_ID = "event_id=?";

    protected static final String SQL_WHERE_ID = "_id=?";

    protected SQLiteDatabase db;
    protected CalendarDbHelper calendarDBHelper;

    protected boolean isSync;

    protected AbsOperation() {
        this(false);
    }

    protected AbsOperation(boolean isSync) {
        this.isSync = isSync;

        // getDatabaseName runs from this constructor, so an override executes before subclass
        // fields are initialised and must not read them.
        db = AlimeiOrm.getDatabase(getDatabaseName()).getSQLiteDatabase();
        calendarDBHelper = CalendarDbHelper.getInstance();
    }

    protected String getDatabaseName() {
        return "calendar.db";
    }

    public abstract long save(T base);

    public abstract long save(ContentValues contentValues);

    public abstract int update(long id, ContentValues values);

    public abstract int delete(long id);

    /**
     * Sets dirty to 1 on the Events row with this _id; when no row has that id, nothing changes.
     */
    protected void setEventDirty(long eventId) {
        db.execSQL(SQL_UPDATE_EVENT_SET_DIRTY, new Object[] { eventId });
    }
}
