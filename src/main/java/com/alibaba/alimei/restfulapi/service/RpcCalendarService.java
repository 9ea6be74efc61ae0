package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.response.data.CalendarParseICSResult;
import com.alibaba.alimei.restfulapi.response.data.FolderCanModifyResult;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;

import java.util.List;

/**
 * 阿里日程的同步服务，需要采用的是part sync的机制
 */
public interface RpcCalendarService {

    /**
     * 拉取日程
     * @param syncKey 切分key, 如果是第一次拉取，赋值""即可
     * @param callback
     */
    RpcServiceTicket syncCalendar(String syncKey, RpcCallback<SyncCalendarResult> callback);

    /**
     * 拉取共享日程
     * @param sharedCalendarOwner 被共享者
     * @param syncKey 切分key
     * @param activateSync
     * @param callback
     */
    RpcServiceTicket syncSharedCalendar(String sharedCalendarOwner, String syncKey, String activateSync, RpcCallback<SyncCalendarResult> callback);

    /**
     * 缓存日程删除/创建
     * @param calendarItems
     * @param callback
     */
    RpcServiceTicket syncUpdateCalendar(List<Calendar> calendarItems, RpcCallback<CalendarsUpdateResult> callback);

    /**
     * 上传日程的状态
     * @param clientItemId 集团日程的itemid
     * @param localCalendarId 集团日程的calendarid
     * @param status
     * @param callback
     */
    RpcServiceTicket uploadCalendarStatus(String clientItemId, String localCalendarId, int status,
                                          RpcCallback<SyncCalendarResult> callback);

    /**
     * 共享日历 可写判定
     * @param folderIds 文件夹id列表
     * @param callback
     */
    RpcServiceTicket folderCanModify(List<String> folderIds, RpcCallback<FolderCanModifyResult> callback);

    /** The calendar item an iCalendar text describes, as the server reads it. */
    RpcServiceTicket parseICSContent(String icsContent, RpcCallback<CalendarParseICSResult> callback);

    /**
     * The free/busy times of the people between start and end (server time texts), leaving out
     * the events named (the one being edited).
     */
    RpcServiceTicket queryCalendarSchedules(List<String> emails, String startTime, String endTime,
                                            String[] ignoreEventIds, RpcCallback<ScheduleResult> callback);
}
