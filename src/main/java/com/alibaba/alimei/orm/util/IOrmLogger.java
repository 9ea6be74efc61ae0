/*
 * Contract for writing a tagged log line, optionally with a throwable.
 */
package com.alibaba.alimei.orm.util;

public interface IOrmLogger {

    void log(String tag, String logString);

    void log(String tag, String logString, Throwable throwable);
}
