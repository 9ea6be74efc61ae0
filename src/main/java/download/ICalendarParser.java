/*
 * Contract for parsing ICS text into a Calendar that is passed to a Callback2.
 */
package download;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;

import app.account.api.Callback2;

public interface ICalendarParser {
    void parseICSContent(String icsContent, Callback2<Calendar> callback);

}
