/*
 * Stand-in for the Taobao user-track statistics SDK's TBS (com.taobao.statistic, a vendor SDK with no
 * public artifact). There is no statistics server here: between init() and uninit(), page and custom
 * events go to android.util.Log (tag "TBS") with the user account; app key, channel, environment and the
 * debug and crash switches have nothing to act on.
 */
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class TBS {

    private static final String TAG = "TBS";

    private static volatile boolean started;
    private static volatile String account;

    public static void setEnvironment(Context context) {
    }

    public static void setKey(String appKey, String appSecret) {
    }

    public static void setChannel(String channel) {
    }

    public static void turnDebug() {
    }

    public static void init() {
        started = true;
    }

    public static void uninit() {
        started = false;
    }

    public static void updateUserAccount(String userAccount) {
        account = userAccount;
    }

    private static void log(String what) {
        if (started) {
            Log.d(TAG, what + (account != null ? " [" + account + "]" : ""));
        }
    }

    public static class Page {

        public static void create(String pageName) {
            log("page create " + pageName);
        }

        public static void enter(String pageName) {
            log("page enter " + pageName);
        }

        public static void leave(String pageName) {
            log("page leave " + pageName);
        }

        public static void destroy(String pageName) {
            log("page destroy " + pageName);
        }
    }

    public static class Ext {

        public static void commitEvent(String eventName, Properties properties) {
            log("event " + eventName + " " + properties);
        }

        public static void commitEvent(int eventId, Object... args) {
            log("event " + eventId + " " + Arrays.toString(args));
        }

        public static void commitEvent(String page, int eventId, Object... args) {
            log("event " + page + " " + eventId + " " + Arrays.toString(args));
        }
    }

    public static class CrashHandler {

        public static void turnOff() {
        }
    }
}
