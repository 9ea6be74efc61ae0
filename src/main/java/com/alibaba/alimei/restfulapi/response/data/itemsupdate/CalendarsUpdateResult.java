package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

import java.util.List;

/**
 * Answer of a calendar items update: the whole call's result code and one result per calendar
 * item, in the order sent.
 */
public class CalendarsUpdateResult {

    private int resultCode;

    private List<SingleCalendarUpdateResult> calendarsResult;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<SingleCalendarUpdateResult> getCalendarsResult() {
        return calendarsResult;
    }

    public void setCalendarsResult(List<SingleCalendarUpdateResult> calendarsResult) {
        this.calendarsResult = calendarsResult;
    }
}
