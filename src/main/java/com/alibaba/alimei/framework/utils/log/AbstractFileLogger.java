package com.alibaba.alimei.framework.utils.log;

/**
 * A file logger that FileLogger hands its lines to once AlimeiFramework.setFileLogger has named
 * its class; FileLoggerFactory builds one per class through its no-argument constructor.
 */
public abstract class AbstractFileLogger {

    public abstract void log(String tag, String msg);

    public abstract void log(String tag, Throwable tr);
}
