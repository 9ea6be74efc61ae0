package com.alibaba.almpush.syncapi.entity.calendar;

import android.util.Log;

import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.almpush.syncapi.entity.Item;
import com.android.emailcommon.mail.j;

import java.util.List;

public class CalendarItem extends Item {
    public final static String TAG = "Calendar";

    public String itemId;
    public String method;
    public int sequence;
    public List<Event> eventList;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<Event> getEvent() {
        return eventList;
    }

    public void setEvent(List<Event> eventList) {
        this.eventList = eventList;
    }

    /**
     * Logs the item fields, then each event in list order, then a separator. eventList must be
     * non-null here.
     */
    public void dump() {
        Log.d(TAG, "itemId   = " + itemId);
        Log.d(TAG, "method   = " + method);
        Log.d(TAG, "sequence = " + sequence);
        for (Event item : eventList) {
            item.dump();
        }
        Log.d(CalendarItem.TAG, "-------------");
    }

    /**
     * Returns null when there are no events. Otherwise only the first event is packed and later
     * events are ignored.
     */
    public String getMeetingInfo() {
        if (eventList == null || eventList.size() == 0) {
            return null;
        }
        // Key/value packing of the first event's meeting fields
        j.a b = new j.a();
        Event e = eventList.get(0);
        b.a("DTSTART", String.valueOf(e.startTime));
        b.a("DTEND", String.valueOf(e.endTime));
        b.a("ORGNAME", e.organizerName);
        b.a("ORGMAIL", e.organizerEmail);
        b.a("LOC", e.location);
        b.a("TITLE", e.subject);
        b.a("DESCRIPTION", e.body);
        // ALLDAY is written only for all-day events; otherwise the key is absent rather than "0".
        if (e.allDayEvent) {
            b.a("ALLDAY", "1");
        }
        return b.toString();
    }
}
