/*
 * A base calendar interface whose methods do nothing here. The static accessor returns whatever
 * implementation InterfaceFactory creates for this class.
 */
package com.alibaba.alimei.calendarinterface.library;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleResult;

import java.util.List;

import app.util4.Callback2;

public class AliMailCalendarInterface extends BaseInterface{
    public void nav2NewEventPage(Context context) {
    }
    public void dismissAlarm(Context context, long eventId, long alarmId,
                                      long alarmTime) {
    }
    public void nav2EventDetailForNotication(Context context,long accountId,
            long eventId, long beginTime) {
    }

    /**
     * Default start day when no implementation overrides it.
     */
    public int getStartDayOfWeek(Context context) {
        return 1;
    }

    public void saveStartDayOfWeek(Context context, int startDayOfWeek) {
    }

    /**
     * Returns the result of InterfaceFactory's createImpl for this class; callers should go
     * through this, not construct the base directly.
     */
    public static AliMailCalendarInterface getInteraceImpl(){
        return InterfaceFactory.getInstance().createImpl(AliMailCalendarInterface.class);
    }

    /**
     * The base version never invokes the callback, so callers waiting on it receive nothing unless
     * an implementation overrides this.
     */
    public void queryCalendarSchedules(String accountName, List<String> centerCalendarIds,
            String startDate, String endDate,
            String[] calDavCalendarIds, Callback2<ScheduleResult> callback) {
    }

    @Override
    public void init(Application application) {
    }
}
