/*
 * Static front for file logging: each call is dropped until serviceType is set, and otherwise goes
 * to the single logger that FileLoggerFactory creates and caches for that class. The string
 * variants fold the tag into the message and pass an empty tag.
 */
package com.alibaba.alimei.framework.utils.log;

public class FileLogger {

    public static Class serviceType = null;

    /**
     * 写日志，当服务类型已设置时，记录日志到文件
     */
    public static void log(String tag, Object msg) {
        if (serviceType != null) {
            // A null msg leaves only the tag followed by a space.
            FileLoggerFactory.getInstance().getFileLoggerInstance(serviceType).log(""
                    , tag + " " + (msg == null ? "" : msg.toString()));
        }
    }

    public static void log(String tag, Throwable msg) {
        if (serviceType != null) {
            FileLoggerFactory.getInstance().getFileLoggerInstance(serviceType).log(tag, msg);
        }
    }

    public static synchronized void log(String tag, String msg, Throwable t) {
        if (serviceType != null) {
            FileLoggerFactory.getInstance().getFileLoggerInstance(serviceType).log(tag + " " + msg, t);
        }
    }

    public static void log(String tag, String msg) {
        if (serviceType != null) {
            FileLoggerFactory.getInstance().getFileLoggerInstance(serviceType).log("", tag + " " + msg);
        }
    }
}
