/*
 * Holds a date-time as separate year-to-second fields plus a zone id. It turns them either into an
 * epoch-millisecond instant or into a TimeZoneDes copy of the raw fields.
 */
package com.alibaba.alimei.restfulapi.response.data.cj;

import com.alibaba.alimei.restfulapi.data.calendar.dst.TimeZoneDes;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Calendar;

public class DateTime extends CjProperty
{
  private static transient IpChange $ipChange;
  public boolean isUtc;
  public String tzId;
  public int year;
  public int month;
  public int day;
  public int hour;
  public int minute;
  public int second;
  
  public long toMiliseconds()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-1787657255")) {
      return (Long) change.ipc$dispatch("-1787657255", new Object[]{this});
    }
    // java.util.TimeZone.getTimeZone falls back to GMT for an id it does not recognise. An unknown
    // tzId therefore reads the fields as GMT wall-clock time.
    java.util.TimeZone timezone = java.util.TimeZone.getTimeZone(this.tzId);
    Calendar c = timezone != null ? Calendar.getInstance(timezone) : Calendar.getInstance();
    // month is 1-based here, Calendar expects 0-based
    c.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
    // clear milliseconds
    c.set(14, 0);
    
    return c.getTimeInMillis();
  }
  
  public TimeZoneDes toTimeZoneDes()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "698527203")) {
      return (TimeZoneDes) change.ipc$dispatch("698527203", new Object[]{this});
    }
    // The fields are copied unchanged, month still 1-based, and tzId is not carried over, so the
    // result holds no zone of its own.
    TimeZoneDes des = new TimeZoneDes();
    des.year = this.year;
    des.month = this.month;
    des.day = this.day;
    des.hour = this.hour;
    des.minute = this.minute;
    des.second = this.second;
    
    return des;
  }
}
