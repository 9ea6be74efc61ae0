/*
 * Sends a crash message and its throwable to logcat when SDKLogger.DEBUG is on, and to a file
 * logger chosen by serviceType once that is set.
 */
package com.alibaba.alimei.framework.utils;

import android.util.Log;

import com.alibaba.alimei.framework.utils.log.FileLoggerFactory;

public class SDKCrashLogger {

    private static final String TAG = "AlimeilSDK";

    public static Class serviceType = null;

    /**
     * 判断是否开启日志，如需开启或关闭日志请修改此值
     */
    public static boolean isWarnEnabled() {
        return true;
    }

    public static void e(String msg, Throwable tr) {
        if (SDKLogger.DEBUG) {
            Log.e(TAG, nvl(msg), tr);
            tr.printStackTrace();
        }

        // Until serviceType is assigned, nothing reaches a file; the tag is prefixed to the
        // message with no separator.
        if (serviceType != null) {
            FileLoggerFactory.getInstance().getFileLoggerInstance(serviceType).log(TAG + nvl(msg), tr);
        }
    }


    /**
     * new 警告方法，传空对象进行判断
     */
    public static String nvl(String obj) {
        return obj == null ? "PARAM ERROR, MSG CANNOT BE NULL" : obj;
    }
}
