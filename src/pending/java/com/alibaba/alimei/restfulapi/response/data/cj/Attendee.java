/*
 * A calendar address extended with participation details, which converts itself into the app's
 * EventAttendee.
 */
package com.alibaba.alimei.restfulapi.response.data.cj;

import com.alibaba.alimei.restfulapi.data.calendar.EventAttendee;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class Attendee extends CalAddress
{
  private static transient IpChange $ipChange;
  public String role;
  public String partStat;
  public String cuType;
  public boolean rsvp;
  public List<String> member;
  public List<String> delegatedTo;
  public List<String> delegatedFrom;
  
  public EventAttendee toAttendee()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1899231858")) {
      return (EventAttendee) change.ipc$dispatch("1899231858", new Object[]{this});
    }
    // Only address, commonName, role, rsvp and partStat are copied; commonName becomes alias and
    // partStat becomes status. cuType, member and the delegation lists are not carried over.
    EventAttendee attendee = new EventAttendee();
    attendee.address = this.address;
    attendee.alias = this.commonName;
    attendee.role = this.role;
    attendee.rsvp = this.rsvp;
    attendee.status = this.partStat;
    
    return attendee;
  }
}
