package com.alibaba.alimei.restfulapi.data.calendar.dst;

import java.util.List;

/** A time zone an event refers to: its id and its standard and daylight periods. */
public class DstTimezone {
    public String tzId;
    public List<Dst> standardcList;
    public List<Dst> daylightcList;

    public void setStandardcList(List<Dst> standardcList) {
        this.standardcList = standardcList;
    }

    public void setDaylightcList(List<Dst> daylightcList) {
        this.daylightcList = daylightcList;
    }
}
