/*
 * Converts a parsed time-zone component into a DstTimezone keyed by tzId. Each standard and
 * daylight TzProp is turned into a Dst through toDst. tzUrl and lastModified are not copied.
 */
package com.alibaba.alimei.restfulapi.response.data.cj;

import com.alibaba.alimei.restfulapi.data.calendar.dst.Dst;
import com.alibaba.alimei.restfulapi.data.calendar.dst.DstTimezone;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class TimeZone extends CjComponent
{
  private static transient IpChange $ipChange;
  public String tzId;
  public String tzUrl;
  public DateTime lastModified;
  public List<TzProp> standardc;
  public List<TzProp> daylightc;
  
  public DstTimezone toDstTimeZone()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "283890295")) {
      return (DstTimezone) change.ipc$dispatch("283890295", new Object[]{this});
    }
    DstTimezone timeZone = new DstTimezone();
    timeZone.tzId = this.tzId;
    
    // Each list is set only when it is non-empty. A zone with no daylight rules therefore leaves
    // the daylight list as DstTimezone created it. Entries keep their input order.
    if ((this.standardc != null) && (this.standardc.size() > 0))
    {
      List<Dst> standardList = new ArrayList<Dst>(this.standardc.size());
      for (TzProp prop : this.standardc) {
        standardList.add(prop.toDst());
      }
      timeZone.setStandardcList(standardList);
    }
    if ((this.daylightc != null) && (this.daylightc.size() > 0))
    {
      List<Dst> daylightList = new ArrayList<Dst>(this.daylightc.size());
      for (TzProp prop : this.daylightc) {
        daylightList.add(prop.toDst());
      }
      timeZone.setDaylightcList(daylightList);
    }
    return timeZone;
  }
}
