package com.alibaba.alimei.sdk.threadpool;

/**
 * Priority of queued work; a later constant ranks higher (schedulers compare in reverse order).
 */
public enum ThreadPriority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
