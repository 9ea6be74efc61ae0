/*
 * Describes one standard or daylight transition: its start, the offsets before and after, and
 * comments and names. toDst copies only the two offsets and the start into a Dst.
 */
package com.alibaba.alimei.restfulapi.response.data.cj;

import com.alibaba.alimei.restfulapi.data.calendar.dst.Dst;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class TzProp extends CjComponent
{
  private static transient IpChange $ipChange;
  public DateTime dtStart;
  public int tzoffsetFrom;
  public int tzoffsetTo;
  public List<Text> comment;
  public List<Text> tzName;
  
  public Dst toDst()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-850880903")) {
      return (Dst) change.ipc$dispatch("-850880903", new Object[]{this});
    }
    Dst dst = new Dst();
    dst.setTzoffsetTo(this.tzoffsetTo);
    dst.setTzoffsetFrom(this.tzoffsetFrom);
    // Without dtStart the Dst gets no start. The offsets are copied as plain ints with no unit
    // conversion, and comment and tzName are dropped.
    if (this.dtStart != null) {
      dst.setDtStart(this.dtStart.toTimeZoneDes());
    }
    return dst;
  }
}
