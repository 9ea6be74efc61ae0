/*
 * Connects the mail app's calendar entry points to the calendar module. `init` installs one fresh
 * provider of each kind and a date-range callback on the shared `CalendarHolder`, then registers a
 * reminder receiver with the in-process broadcast manager. The other methods forward to calendar
 * navigation, alarm dismissal and an account's `CalendarApi` schedule query. `getStartDayOfWeek`
 * and `saveStartDayOfWeek` read and write one integer under the same preference file and key.
 */
package com.alibaba.alimei.ui.calendar.library;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.util.MailUtils;

import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleResult;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.ui.calendar.library.alerts.AlertReceiver;
import com.alibaba.alimei.ui.calendar.library.alerts.AlarmDismisser;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

import app.calendar.CalendarHolder;

import calendar.data.EventNavigation;

import app.util4.PreferenceStore;
import app.util4.Callback2;

import app.calendar.ui.CalendarTextProvider;
import app.calendar.ui.HolidayModeProvider;
import app.calendar.ui.IconFontProvider;
import app.calendar.ui.LunarTextProvider;
import app.calendar.ui.DateRangeCallback;
import app.calendar.ui.DefaultCalendarAdapter;

import calendar.params.EventParams;

import app.account4.MailFacade;

public class CalendarInterfaceImpl extends AliMailCalendarInterface {
    /**
     * Hook checked at the top of every method: when `AndroidInstantRuntime.support` accepts the
     * method key, the receiver and boxed arguments go to `ipc$dispatch` and the local body is
     * skipped.
     */
    private static transient IpChange $ipChange;

    @Override
    public void init(Application application) {
        if(AndroidInstantRuntime.support($ipChange, "1229011681")){
            $ipChange.ipc$dispatch("1229011681", new Object[]{this, application});
            return;
        }
        // Each setter below gets a newly created instance, so every call to init builds a new set
        // of providers and hands them to `CalendarHolder`.
        CalendarHolder.setApplication(application);
        CalendarHolder.setPrimaryProvider(new CalendarTextProvider());

        CalendarHolder.setHolidayProvider(new HolidayModeProvider());

        CalendarHolder.setEventCallback(new DateRangeCallback());

        CalendarHolder.setDayDecorator(new LunarTextProvider());

        CalendarHolder.setWeatherProvider(new DefaultCalendarAdapter());

        CalendarHolder.setFontProvider(new IconFontProvider());

        //日历app的事件提醒
        IntentFilter intentFilter = new IntentFilter("alibaba.alimei.action.event.reminder");
        // A new `AlertReceiver` is created and registered on every init call and is not
        // unregistered here, so calling init twice leaves two receivers for the same action.
        AlertReceiver alertReceiver = new AlertReceiver();
        // `LocalBroadcastManager` delivers only broadcasts sent through it inside this process, so
        // system-wide broadcasts with this action do not reach the receiver.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(application);
        localBroadcastManager.registerReceiver(alertReceiver, intentFilter);
    }

    @Override
    public void nav2EventDetailForNotication(Context context, long eventId, long beginTime, long endTime) {
        if(AndroidInstantRuntime.support($ipChange, "-1690623659")){
            $ipChange.ipc$dispatch("-1690623659", new Object[]{this, context, new Long(eventId), new Long(beginTime), new Long(endTime)});
            return;
        }
        // The event id and the instance's begin and end times come from the notification; the last
        // two arguments are fixed at 0 and false for every call.
        EventParams param = new EventParams(eventId, beginTime, endTime, 0, false);
        EventNavigation.openEventInfoScreen(context, param);
    }

    @Override
    public void queryCalendarSchedules(String accountName, List<String> calendarIds, String beginDate, String endDate, final String[] fields, final Callback2<ScheduleResult> callback) {
        if(AndroidInstantRuntime.support($ipChange, "450232705")){
            $ipChange.ipc$dispatch("450232705", new Object[]{this, accountName, calendarIds, beginDate, endDate, fields, callback});
            return;
        }
        // A null or empty account name falls back to the current account, so callers may pass ""
        // to mean the active account.
        if (TextUtils.isEmpty(accountName)) {
            accountName = MailUtils.getCurrentAccountName2();
        }
        // For an invalid account the method returns without calling either callback method, so
        // callers get no result and no error.
        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }
        // Adapts the SDK callback to the caller's Callback2. A null callback is allowed, and then results
        // and errors are discarded.
        ResultCallback<ScheduleResult> callback2 = new ResultCallback<ScheduleResult>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(ScheduleResult result) {
                if(AndroidInstantRuntime.support($ipChange, "2046293553")){
                    $ipChange.ipc$dispatch("2046293553", new Object[]{this, result});
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if(AndroidInstantRuntime.support($ipChange, "654242132")){
                    $ipChange.ipc$dispatch("654242132", new Object[]{this, e});
                    return;
                }
                if (callback != null) {
                    // The RPC result code is turned into a string with `String.valueOf` before it
                    // goes to the `Callback2` error method, together with the SDK's error message.
                    callback.onException(String.valueOf(e.getRpcResultCode()), e.getErrorMsg());
                }
            }
        };
        // The query runs against the `CalendarApi` of the resolved account, not of the current
        // account, whenever a name was passed in.
        CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
        calendarApi.queryCalendarSchedules(calendarIds, beginDate, endDate, fields, callback2);
    }

    @Override
    public void dismissAlarm(Context context, long eventId, long beginTime, long endTime) {
        if(AndroidInstantRuntime.support($ipChange, "711406979")){
            $ipChange.ipc$dispatch("711406979", new Object[]{this, context, new Long(eventId), new Long(beginTime), new Long(endTime)});
            return;
        }
        // Delegates entirely to `AlarmDismisser`, passing the same event id and instance time
        // range.
        AlarmDismisser.dismiss(context, eventId, beginTime, endTime);
    }

    @Override
    public int getStartDayOfWeek(Context context) {
        if(AndroidInstantRuntime.support($ipChange, "-1830457894")){
            return ((Integer)$ipChange.ipc$dispatch("-1830457894", new Object[]{this, context})).intValue();
        }
        // Returns 1 when nothing has been saved yet; the file name and key must stay in step with
        // `saveStartDayOfWeek`.
        return PreferenceStore.getInt(context, "alm_calendar", "start_day_of_week", 1);
    }

    @Override
    public void nav2NewEventPage(Context context) {
        if(AndroidInstantRuntime.support($ipChange, "1215763410")){
            $ipChange.ipc$dispatch("1215763410", new Object[]{this, context});
            return;
        }
        // Opens event creation with -1 as the time argument and "shortcut" as the source tag.
        EventNavigation.createEventAt(context, -1L, "shortcut");
    }

    @Override
    public void saveStartDayOfWeek(Context context, int weekStartDay) {
        if(AndroidInstantRuntime.support($ipChange, "-32352953")){
            $ipChange.ipc$dispatch("-32352953", new Object[]{this, context, new Integer(weekStartDay)});
            return;
        }
        // Writes the value unchecked, so whatever integer is stored here is what
        // `getStartDayOfWeek` later returns.
        PreferenceStore.putInt(context, "alm_calendar", "start_day_of_week", weekStartDay);
    }
    
}
