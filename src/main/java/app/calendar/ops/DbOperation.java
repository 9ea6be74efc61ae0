/*
 * Base for calendar table operations, holding the local-only flag, the ORM database and the
 * CalendarDbHelper singleton that subclasses use.
 */
package app.calendar.ops;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.sdk.calendar.helper.CalendarDbHelper;

public abstract class DbOperation<T> {
    protected boolean localOnly;
    protected IDatabase database;
    protected CalendarDbHelper dbHelper;

    protected DbOperation(boolean localOnly) {
        this.localOnly = localOnly;
        this.database = AlimeiOrm.getDatabase(getDatabaseName());
        this.dbHelper = CalendarDbHelper.getInstance();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field is initialized
     * and must not depend on one.
     */
    protected String getDatabaseName() {
        return "calendar.db";
    }

    protected void markEventDirty(long eventId) {
        database.execRawSQL("UPDATE Events SET dirty=1 WHERE _id=?", new Object[]{eventId});
    }
}
