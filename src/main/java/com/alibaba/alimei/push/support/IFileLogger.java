/*
 * Contract for logging a tagged message, with or without an attached throwable.
 */
package com.alibaba.alimei.push.support;

public interface IFileLogger {
    void log(String tag, String log);

    void log(String tag, String log, Throwable throwable);
}
