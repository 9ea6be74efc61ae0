/*
 * Updates one shared calendar through AbsUpdateCalendarTask2. It keeps the shared account name and
 * server id both in fields and in a SharedCalendarContext, so a task rebuilt from JSON can restore
 * them. The constructor copies the two values into both places. unserializeTaskContext parses the
 * JSON into a SharedCalendarContext and copies the values back into the fields. Serialization
 * itself is left to the base class.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;

import app.mail.api.DatasourceManager;
import app.util4.GsonProvider;

public class UpdateSharedCalendarTask2 extends AbsUpdateCalendarTask2 {

    private String mServerId;
    private String mSharedAccountName;

    public UpdateSharedCalendarTask2(String accountName, String sharedAccountName, String serverId,
                                     long tryCount) {
        super(accountName, tryCount);

        mSharedAccountName = sharedAccountName;
        mServerId = serverId;

        // Writes the values into the context only if mCalendarContext holds a
        // SharedCalendarContext, the type createCalendarContext returns; otherwise only the fields
        // hold them.
        if (mCalendarContext instanceof SharedCalendarContext) {
            SharedCalendarContext sharedCalendarContext = (SharedCalendarContext) mCalendarContext;
            sharedCalendarContext.setSharedAccountName(sharedAccountName);
            sharedCalendarContext.setServerId(serverId);
        }
    }

    public UpdateSharedCalendarTask2() {
    }

    @Override
    protected AbsUpdateCalendarTask2.CalendarContext createCalendarContext() {
        return new SharedCalendarContext();
    }

    @Override
    protected Calendars getCalendarAccount() {
        return DatasourceManager.getCalendarDatasource().queryCalendars(mAccountName, mSharedAccountName, mServerId);
    }

    @Override
    protected String getAccountName() {
        return mSharedAccountName;
    }

    @Override
    protected void onFillCalendar(Calendar calendar) {
        calendar.setMyFolderId(mServerId);
    }

    @Override
    protected void onUpdateSuccess() {
    }

    @Override
    protected void onUpdateFinished() {
    }

    @Override
    public String serializeTaskContext() {
        return super.serializeTaskContext();
    }

    @Override
    public void unserializeTaskContext(String json) {
        // Replaces the whole context with the parsed object; if parsing yields null,
        // mCalendarContext becomes null and the fields keep their previous values.
        mCalendarContext = GsonProvider.getGson().fromJson(json,
                SharedCalendarContext.class);

        if (mCalendarContext != null) {
            mSharedAccountName = ((SharedCalendarContext) mCalendarContext).getSharedAccountName();
            mServerId = ((SharedCalendarContext) mCalendarContext).getServerId();
        }
    }

    /**
     * Public fields and a private no-argument constructor suit Gson, which reads and builds this
     * class by reflection.
     */
    public static class SharedCalendarContext extends CalendarContext {

        public String serverId;

        public String sharedAccountName;

        private SharedCalendarContext() {
        }

        public String getServerId() {
            return serverId;
        }

        public String getSharedAccountName() {
            return sharedAccountName;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public void setSharedAccountName(String sharedAccountName) {
            this.sharedAccountName = sharedAccountName;
        }
    }
}
