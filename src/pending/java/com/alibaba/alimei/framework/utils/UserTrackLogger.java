/*
 * Sends tagged events to the TBS statistics API, with one event ID for each category: account,
 * business, push and common. Each public method builds the same property set through
 * getDefaultProperty. That set records the default account's name, the caller's event name and a
 * description prefixed with the local time from getCurrentTime.
 */
package com.alibaba.alimei.framework.utils;

import com.alibaba.alimei.framework.auth.AlimeiAuthStore;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.taobao.statistic.TBS;

import java.util.Calendar;
import java.util.Properties;

public class UserTrackLogger {

    private static final String EVENT_ACCOUNT_LOG = "event_account_log";

    private static final String EVENT_BIZ_LOG = "event_biz_log";

    private static final String EVENT_PUSH_LOG = "event_push_log";

    private static final String EVENT_COMMON_LOG = "event_common_log";

    private static final String KEY_EVENT_NAME = "event_name";
    private static final String KEY_DESC = "desc";
    private static final String KEY_EMAIL = "email";

    //log account management
    public static void logAccount(String eventName, String desc) {
        Properties properties = getDefaultProperty(eventName, desc);
        TBS.Ext.commitEvent(EVENT_ACCOUNT_LOG, properties);
    }

    public static void logBiz(String eventName, String desc) {
        Properties properties = getDefaultProperty(eventName, desc);
        TBS.Ext.commitEvent(EVENT_BIZ_LOG, properties);
    }

    public static void logPush(String eventName, String desc) {
        Properties properties = getDefaultProperty(eventName, desc);
        TBS.Ext.commitEvent(EVENT_PUSH_LOG, properties);
    }

    public static void logCommon(String eventName, String desc) {
        Properties properties = getDefaultProperty(eventName, desc);
        TBS.Ext.commitEvent(EVENT_COMMON_LOG, properties);
    }

    private static Properties getDefaultProperty(String eventName, String desc) {
        Properties properties = new Properties();
        // A new AlimeiAuthStore is created on every call to look up the default account; with no
        // account, the email property is the literal text null.
        AlimeiAuthStore store = new AlimeiAuthStore();
        UserAccountModel account = store.getDefaultAccount();
        if (account != null) {
            properties.setProperty(KEY_EMAIL, account.accountName);
        } else {
            properties.setProperty(KEY_EMAIL, "null");
        }
        String curTime = getCurrentTime();
        // Properties rejects null values, so a null eventName throws NullPointerException, while a
        // null desc just becomes the text null after the arrow.
        properties.setProperty(KEY_EVENT_NAME, eventName);
        properties.setProperty(KEY_DESC, curTime + "->" + desc);
        return properties;
    }

    /**
     * Formats the local time as year-MM-dd HH-mm-ss, with dashes in the time part too.
     * Calendar.MONTH counts from 0, hence the +1, and each field below 10 gets a leading zero, so
     * 9:07:03 renders as 09-07-03.
     */
    public static final String getCurrentTime() {
        long time = System.currentTimeMillis();
        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int mYear = mCalendar.get(Calendar.YEAR);
        int mMonth = mCalendar.get(Calendar.MONTH) + 1;
        int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = mCalendar.get(Calendar.MINUTE);
        int mSecond = mCalendar.get(Calendar.SECOND);
        StringBuilder sb = new StringBuilder();
        sb.append(mYear).append("-");
        if (mMonth < 10) {
            sb.append("0");
        }
        sb.append(mMonth).append("-");
        if (mDay < 10) {
            sb.append("0");
        }
        sb.append(mDay).append(" ");
        if (mHour < 10) {
            sb.append("0");
        }
        sb.append(mHour).append("-");
        if (mMinute < 10) {
            sb.append("0");
        }
        sb.append(mMinute).append("-");
        if (mSecond < 10) {
            sb.append("0");
        }
        sb.append(mSecond);
        return sb.toString();
    }
}
