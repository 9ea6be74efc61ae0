/*
 * Converts a parsed calendar component into the app's Calendar model. Each CjEvent becomes an
 * Event through toEvent, the method string is copied, and each TimeZone becomes a DstTimezone
 * through toDstTimeZone.
 */
package com.alibaba.alimei.restfulapi.response.data.cj;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.data.calendar.dst.DstTimezone;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class CjCalendar extends CjComponent {
    private static transient IpChange $ipChange;
    public String method;
    public List<TimeZone> timeZone;
    public List<String> tagIdList;
    public List<CjEvent> event;
    
    public Calendar toCalendar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1504589313")) {
            return (Calendar) change.ipc$dispatch("1504589313", new Object[]{this});
        }
        Calendar calendar = new Calendar();
        
        // A null event list still yields an empty, non-null list, because capacity 1 only sizes
        // the backing array. The Calendar therefore always receives a list, and events keep their
        // order.
        List<Event> eventList = new ArrayList<Event>(event != null ? event.size() : 1);
        if (event != null) {
            for (CjEvent cjEvent : event) {
                eventList.add(cjEvent.toEvent());
            }
        }
        
        calendar.setEvent(eventList);
        calendar.setMethod(method);
        
        // As with events, a null timeZone list produces an empty list rather than null. The
        // tagIdList field is not copied into the Calendar.
        List<DstTimezone> timeZoneList = new ArrayList<DstTimezone>();
        if (this.timeZone != null) {
            for (TimeZone tz : this.timeZone) {
                timeZoneList.add(tz.toDstTimeZone());
            }
        }
        calendar.setTimezoneList(timeZoneList);
        
        return calendar;
    }
}
