package com.alibaba.alimei.restfulapi.robot;

import com.alibaba.alimei.restfulapi.support.ARFLogger;

/**
 * Alarms of the REST client and the SDK. There is no alarm robot here, so each alarm goes to the
 * client's log.
 */
public final class ARFRobotUtils {

    private ARFRobotUtils() {
    }

    /** A failure of a core path (sync, send, token refresh). */
    public static void coreAlarm(String point, String errorCode, String errorMessage, String extra) {
        ARFLogger.e("coreAlarm " + point + " " + errorCode + " " + errorMessage + " " + extra);
    }

    public static void alarm(String point, String errorCode, String errorMessage, String extra) {
        ARFLogger.e("alarm " + point + " " + errorCode + " " + errorMessage + " " + extra);
    }
}
