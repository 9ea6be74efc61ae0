/*
 * Route strings for the mail-detail and calendar-detail pages.
 */
package com.alibaba.alimei.lanucher.agoo;

public class AgooPageConstant {

    public static final String MAIL_DETAIL = "/maildetail";
    public static final String CALENDAR_DETAIL = "/calendardetail";
}
