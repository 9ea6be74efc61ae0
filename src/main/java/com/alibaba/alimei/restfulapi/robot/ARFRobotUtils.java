package com.alibaba.alimei.restfulapi.robot;

import com.alibaba.alimei.restfulapi.support.ARFLogger;

import alarm2.AlarmListener;
import app.context2.ArtifactRegistry;

/**
 * Alarms of the REST client and the SDK: logged, and handed to the app's alarm listener when
 * the app has registered one.
 */
public final class ARFRobotUtils {

    private ARFRobotUtils() {
    }

    /** A failure of a core path (sync, send, token refresh). */
    public static void coreAlarm(String point, String errorCode, String errorMessage, String extra) {
        ARFLogger.e("coreAlarm " + point + " " + errorCode + " " + errorMessage);
        AlarmListener listener = listener();
        if (listener != null) {
            listener.robotCoreAlarm(point, errorCode, errorMessage, extra);
        }
    }

    public static void alarm(String point, String errorCode, String errorMessage, String extra) {
        ARFLogger.e("alarm " + point + " " + errorCode + " " + errorMessage);
        AlarmListener listener = listener();
        if (listener != null) {
            listener.robotAlarm(point, errorCode, errorMessage, extra);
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
