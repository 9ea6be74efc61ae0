package com.alibaba.alimei.sdk.calendar.common;

/**
 * A date, duration or recurrence value that cannot be read or expanded.
 */
public class DateException extends Exception {
    public DateException(String message) {
        super(message);
    }
}
