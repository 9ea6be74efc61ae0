package com.alibaba.alimei.eas.jni;

/**
 * Method of an incoming meeting mail (EasMailCalendar.method).
 */
public enum EasMailCalendarIncomingMethod {

    INVITE,
    CANCEL;
}
