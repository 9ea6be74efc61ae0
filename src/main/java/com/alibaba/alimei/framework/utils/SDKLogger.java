/*
 * Wraps Android's Log with one method per level. Each method first hands the message, and any
 * throwable, to FileLogger, then sends it to logcat under a single tag only when DEBUG is true.
 * Null messages are replaced through nvl in both places, and each method returns logcat's result,
 * or 0 when DEBUG is off.
 */
package com.alibaba.alimei.framework.utils;

import android.util.Log;

import com.alibaba.alimei.framework.utils.log.FileLogger;

public class SDKLogger {

    private static final String TAG = "AlimeilSDK";

    /**
     * Constant true, so every call reaches FileLogger whatever DEBUG is.
     */
    private static final boolean FILE_LOG_SWITCHER = true;

    public static Class serviceType = null;

    /**
     * Public and mutable; setting it false silences logcat but not the file log, and makes every
     * level method return 0.
     */
    public static boolean DEBUG = true;


    /**
     * 判断是否开启日志，如需开启或关闭日志请修改此值
     */
    public static boolean isWarnEnabled() {
        return true;
    }

    /**
     * FileLogger is passed no level, only the tag and the message.
     */
    public final static int d(String msg) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg));
        }
        return DEBUG ? Log.d(TAG, nvl(msg)) : 0;
    }

    public static int d(String msg, Throwable tr) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg), tr);
        }
        return DEBUG ? Log.d(TAG, nvl(msg), tr) : 0;
    }

    public final static int e(String msg) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg));
        }
        return DEBUG ? Log.e(TAG, nvl(msg)) : 0;
    }

    public static int e(String msg, Throwable tr) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg), tr);
        }
        return DEBUG ? Log.e(TAG, nvl(msg), tr) : 0;
    }

    public static int w(String msg) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg));
        }
        return DEBUG ? Log.w(TAG, nvl(msg)) : 0;
    }

    public static int w(String msg, Throwable tr) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg), tr);
        }
        return DEBUG ? Log.w(TAG, nvl(msg), tr) : 0;
    }

    public static int v(String msg) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg));
        }
        return DEBUG ? Log.v(TAG, nvl(msg)) : 0;
    }

    public static int v(String msg, Throwable tr) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg), tr);
        }
        return DEBUG ? Log.v(TAG, nvl(msg), tr) : 0;
    }

    /**
     * new 警告方法，传空对象进行判断
     */
    public static String nvl(String obj) {
        return obj == null ? "PARAM ERROR, MSG CANNOT BE NULL" : obj;
    }

    public static int i(String msg) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg));
        }
        return DEBUG ? Log.i(TAG, nvl(msg)) : 0;
    }

    public static int i(String msg, Throwable tr) {
        if (FILE_LOG_SWITCHER) {
            FileLogger.log(TAG, nvl(msg), tr);
        }
        return DEBUG ? Log.i(TAG, nvl(msg), tr) : 0;
    }
}
