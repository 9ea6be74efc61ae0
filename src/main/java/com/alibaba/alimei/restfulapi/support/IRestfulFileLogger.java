/*
 * Logging contract for the restful layer: tagged messages, optionally with a throwable.
 */
package com.alibaba.alimei.restfulapi.support;

public interface IRestfulFileLogger {
    void log(String tag, String log);

    void log(String tag, String log, Throwable throwable);
}
