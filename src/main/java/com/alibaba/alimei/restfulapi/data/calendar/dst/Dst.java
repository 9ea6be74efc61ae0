package com.alibaba.alimei.restfulapi.data.calendar.dst;

/** One standard or daylight period of a time zone: when it starts and the UTC offsets. */
public class Dst {
    public TimeZoneDes dtStart;
    public int tzoffsetFrom;
    public int tzoffsetTo;

    public void setDtStart(TimeZoneDes dtStart) {
        this.dtStart = dtStart;
    }

    public void setTzoffsetFrom(int tzoffsetFrom) {
        this.tzoffsetFrom = tzoffsetFrom;
    }

    public void setTzoffsetTo(int tzoffsetTo) {
        this.tzoffsetTo = tzoffsetTo;
    }
}
