/*
 * Holds FormatException, a checked exception whose three constructors pass no arguments, a
 * message, or a message and cause to Exception.
 */
package com.alibaba.alimei.sdk.calendar.common;

public class ICalendar {
    /**
     * Format exception class
     *
     */
    public static class FormatException extends Exception {

        public FormatException() {
            super();
        }

        public FormatException(String msg) {
            super(msg);
        }

        public FormatException(String msg, Throwable t) {
            super(msg, t);
        }
    }

}
