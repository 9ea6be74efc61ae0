/*
 * Declares the calendar store contract. It covers finding Calendars by id, key, name or account;
 * listing calendars and event instances; reading event details and Events records; saving
 * calendars and events; applying SyncCalendarResult data; updating, flagging and replacing events;
 * and clearing or deleting calendars. Save methods return long values and delete methods return
 * int values, while sync and update methods return nothing.
 */
package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;

import java.util.List;

/**
 * 日历中心数据操作接口
 */
public interface CalendarDatasource {

    /**
     * 获取日历对象
     * @param calendarId 日历ID
     * @return 日历对象
     */
    public Calendars getCalendarById(long calendarId);
    public Calendars getCalendarByKey(String key);
    public Calendars getCalendarByName(String name , String accountAddr, String eas);
    public Calendars getCalendarByAccount(String account, String isDefault, long unreadCount);
    /**
     * Returns the boxed Boolean type, so a caller that unboxes the result into a boolean throws
     * NullPointerException whenever an implementation returns null.
     */
    public Boolean isCalendarSynced(String eas, long lastSync);

    /**
     * 查询日历列表
     * @param eas 邮箱账号
     * @return 日历列表
     */
    public List<Calendars> listCalendars(String eas);
    public List<Calendars> listCalendarsByAccount(String account);
    /**
     * Takes a list of String keys and returns a List of Boolean, whose elements also need a null
     * check before unboxing.
     */
    public List<Boolean> checkCalendarsExist(List<String> keyList);
    public boolean isEventInCalendar(long calendarId, String uid);
    public int getEventStatus(EventDetailModel eventModel);
    public int getEventCount(long number);

    /**
     * 查询日历日程实体列表
     * @param eas 邮箱账号
     * @param offset 偏移
     * @param length 数量
     * @return 日历日程实体列表
     */
    public List<EventInstanceModel> listEventInstances(String eas, int offset, int length);
    /**
     * Unlike listEventInstances, this takes no offset or length parameters, only the account
     * string and the deleted flag.
     */
    public List<EventInstanceModel> listEventInstancesFiltered(String eas, boolean deleted);
    
    public EventDetailModel getEventDetail(long calendarId, long eventId, long beginTime);
    public Events getEventRecord(EventDetailModel eventModel);

    public List<Events> listEventRecords(String eas);

    /**
     * 保存日程到日历
     * @param calendarId 日历ID
     * @param calendar 日程实体
     */
    public long saveEventToCalendar(long calendarId, EventDetailModel calendar);
    /**
     * Also returns a boxed Boolean for the whole CalendarModel list, so the same null check
     * applies before unboxing.
     */
    public Boolean saveCalendars(List<CalendarModel> event);
    public long saveEvent(EventDetailModel eventModel);
    public long saveEventToAccount(String accountAddr, EventDetailModel eventModel);
    public void applyCalendarSync(String eas, SyncCalendarResult calendar);
    public void applyEventSync(String eas, String addr, long id, String displayName, SyncCalendarResult sync);
    public void updateEvent(EventDetailModel eventDetailModel, int updateFields);
    public void updateEventStatus(long eventId, int status);
    public void setEventFlag(long calendarId, int flag);

    /**
     * Takes two EventDetailModel values and an int replaceFields, in that order, so swapping the
     * two models compiles without error.
     */
    public void replaceEvent(EventDetailModel oentModel, EventDetailModel nentModel,
                             int replaceFields);

    /**
     * 清空日历
     */
    public void clearCalendars();

    /**
     * 删除日历
     * @param calendarId 日历ID
     */
    public int deleteCalendar(long calendarId);
    public int deleteCalendars(String accountAddr, String eas, String clientId);
    public int removeEvent(EventDetailModel eventModel);

}
