package com.alibaba.alimei.restfulapi.utils;

import com.alibaba.alimei.restfulapi.support.ARFLogger;

import alarm2.AlarmListener;
import app.context2.ArtifactRegistry;

/**
 * Alarms of failures a user sees (login, mail sync, mail detail, preview): logged, and handed
 * to the app's alarm listener when the app has registered one.
 */
public final class VipAlarmUtils {

    private VipAlarmUtils() {
    }

    public static void alarm(String api, Throwable e) {
        ARFLogger.e("vipAlarm " + api, e);
        AlarmListener listener = listener();
        if (listener != null) {
            listener.vipAlarm(api, e == null ? "" : String.valueOf(e.getMessage()), e);
        }
    }

    public static void alarm(String point, String errorCode, String errorMessage, String extra) {
        ARFLogger.e("vipAlarm " + point + " " + errorCode + " " + errorMessage);
        AlarmListener listener = listener();
        if (listener != null) {
            listener.vipAlarm(point, errorCode, extra == null || extra.isEmpty()
                    ? errorMessage : errorMessage + "\n" + extra);
        }
    }

    private static AlarmListener listener() {
        try {
            return ArtifactRegistry.getAlarm();
        } catch (RuntimeException e) {
            // the registry is not set up yet (early start, tests)
            return null;
        }
    }
}
