/*
 * Calendar entry from sync: an item id, a method, a sequence number and a list of events. dump
 * logs the scalar fields and then each event under the shared TAG. getMeetingInfo reads only the
 * first event and flattens its time, organizer, location, title and body into one PackedString
 * text.
 */
package com.alibaba.almpush.syncapi.entity.calendar;

import android.util.Log;

import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.almpush.syncapi.entity.Item;
import com.android.emailcommon.mail.PackedString;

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

    public void dump() {
        Log.d(TAG, "itemId   = " + itemId);
        Log.d(TAG, "method   = " + method);
        Log.d(TAG, "sequence = " + sequence);
        // Expects eventList to have been set, because the loop reads it without a null check.
        for (Event item : eventList) {
            item.dump();
        }
        Log.d(CalendarItem.TAG, "-------------");
    }

    /**
     * Returns null for a null or empty list; with several events, only index 0 is packed.
     */
    public String getMeetingInfo() {
        if (eventList == null || eventList.size() == 0) {
            return null;
        }
        // Key/value packing of the first event's meeting fields
        PackedString.Builder b = new PackedString.Builder();
        Event e = eventList.get(0);
        // Numeric times are turned into decimal text, for example a startTime of 1500 is stored as
        // "1500".
        b.put("DTSTART", String.valueOf(e.startTime));
        b.put("DTEND", String.valueOf(e.endTime));
        b.put("ORGNAME", e.organizerName);
        b.put("ORGMAIL", e.organizerEmail);
        b.put("LOC", e.location);
        b.put("TITLE", e.subject);
        b.put("DESCRIPTION", e.body);
        // ALLDAY is written only when true, so a reader sees a missing key for a timed event,
        // never "0".
        if (e.allDayEvent) {
            b.put("ALLDAY", "1");
        }
        return b.toString();
    }
}
