/*
 * Maps one parsed event component to the app's Event. It copies the summary, sequence, location,
 * start and end instants, organizer, a body taken from the extension properties, and the
 * attendees. Fields that toEvent never reads, such as the recurrence rules, status and priority,
 * have no counterpart in the result.
 */
package com.alibaba.alimei.restfulapi.response.data.cj;

import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.data.calendar.EventAttendee;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class CjEvent extends CjComponent
{
  private static transient IpChange $ipChange;
  public boolean isOccurrence;
  public boolean isException;
  public DateTime lastModified;
  public String uid;
  public List<RStatus> rStatus;
  public Recurid recurid;
  public int seq;
  public List<Text> related;
  public List<RDate> rDate;
  public List<Recur> rRule;
  public List<Recur> exRule;
  public DateTime created;
  public DateTime dtStamp;
  public DateTime dtStart;
  public DateTime dtEnd;
  public Duration duration;
  public String status;
  public Text summary;
  public int priority;
  public Text location;
  public Organizer organizer;
  public Text description;
  public List<Text> resources;
  public List<Attendee> attendee;
  
  public Event toEvent()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "752275953")) {
      return (Event) change.ipc$dispatch("752275953", new Object[]{this});
    }
    Event appEvent = new Event();
    // Each nullable wrapper is checked before its value is read; when one is missing, that Event
    // field keeps whatever Event's constructor gave it.
    if (this.summary != null) {
      appEvent.subject = this.summary.value;
    }
    appEvent.sequence = this.seq;
    
    if (this.location != null) {
      appEvent.location = this.location.value;
    }
    // DateTime.toMiliseconds resolves the wall-clock fields in that property's own tzId. The same
    // 09:00 in two different zones therefore becomes two different instants.
    if (this.dtStart != null) {
      appEvent.startTime = this.dtStart.toMiliseconds();
    }
    if (this.dtEnd != null) {
      appEvent.endTime = this.dtEnd.toMiliseconds();
    }
    if (this.organizer != null)
    {
      appEvent.organizerEmail = this.organizer.address;
      appEvent.organizerName = this.organizer.commonName;
    }
    // the first extension property carries the event body
    if ((this.extProperties != null) && (this.extProperties.size() > 0)) {
      appEvent.body = this.extProperties.get(0).value;
    }
    // setAttendeeList is called only when at least one attendee exists, so a null or empty list
    // leaves the Event's attendee list as constructed. Each Attendee is converted through
    // toAttendee, in order.
    if ((this.attendee != null) && (this.attendee.size() > 0))
    {
      List<EventAttendee> attendeeList = new ArrayList<EventAttendee>(this.attendee.size());
      for (Attendee item : this.attendee) {
        attendeeList.add(item.toAttendee());
      }
      appEvent.setAttendeeList(attendeeList);
    }
    return appEvent;
  }
}
