package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;

/**
 * The server's reading of an iCalendar text (a meeting invitation attached to a mail): the
 * calendar item it describes.
 */
public class CalendarParseICSResult {

    public Calendar calendar;

    public Calendar toCalendar() {
        return calendar;
    }
}
