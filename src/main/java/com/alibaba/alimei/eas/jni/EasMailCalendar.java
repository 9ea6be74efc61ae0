/*
 * Mutable meeting-invitation record that EasMail.meetingInfo holds and respondToMeeting takes
 * together with a response. Its public fields start at neutral defaults: empty strings, zero
 * times, a zero responseRequested, the INVITE method, and null addresses and attendee lists.
 * toString, after first letting the IpChange hook take the call, prints every field.
 */
package com.alibaba.alimei.eas.jni;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;

import app.model2.EasAddress;

public final class EasMailCalendar {

    private static transient IpChange $ipChange;
    public boolean allday = false;
    public String descriptions = "";
    public long dtend = 0;
    public long dtstamp = 0;
    public long dtstart = 0;
    public EasAddress from;
    public String location = "";
    /**
     * A new record counts as an incoming invitation until the service sets another method.
     */
    public EasMailCalendarIncomingMethod method = EasMailCalendarIncomingMethod.INVITE;
    public ArrayList<EasAddress> optional;
    public EasAddress organizer;
    public ArrayList<EasAddress> required;
    /**
     * Kept as an int, not a boolean, and starts at 0.
     */
    public int responseRequested = 0;
    public String rrule = "";
    public String subject = "";
    public String uid = "";

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        // An unset organizer, from, required or optional prints as null rather than as an empty
        // value.
        return AndroidInstantRuntime.support(ipChange, "-772381096") ? (String) ipChange.ipc$dispatch("-772381096", new Object[]{this}) : "EasMailCalendar{dtstamp=" + this.dtstamp + ",uid=" + this.uid + ",organizer=" + this.organizer + ",dtstart=" + this.dtstart + ",dtend=" + this.dtend + ",subject=" + this.subject + ",location=" + this.location + ",responseRequested=" + this.responseRequested + ",allday=" + this.allday + ",rrule=" + this.rrule + ",from=" + this.from + ",descriptions=" + this.descriptions + ",method=" + this.method + ",required=" + this.required + ",optional=" + this.optional + "}";
    }
}
