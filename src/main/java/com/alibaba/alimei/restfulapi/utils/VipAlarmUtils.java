package com.alibaba.alimei.restfulapi.utils;

import com.alibaba.alimei.restfulapi.support.ARFLogger;

/**
 * Alarms of failures a user sees (login, mail sync, mail detail, preview). There is no alarm
 * service here, so each alarm goes to the client's log.
 */
public final class VipAlarmUtils {

    private VipAlarmUtils() {
    }

    public static void alarm(String api, Throwable e) {
        ARFLogger.e("vipAlarm " + api, e);
    }

    public static void alarm(String point, String errorCode, String errorMessage, String extra) {
        ARFLogger.e("vipAlarm " + point + " " + errorCode + " " + errorMessage + " " + extra);
    }
}
