/*
 * Turns calendar operations into JSON request bodies and hands each to a ServiceClientProxy
 * created for one OpenApiMethods value, returning the ticket that proxy gives back. Every method
 * except queryCalendarSchedules goes through the private post helper, which wraps the body with
 * the access token via ServiceRequestsBuilder and sends it with doPost. queryCalendarSchedules
 * instead uses GatewayRequestBuilder and doGatewayPost. Account name, asynchronous flag and token
 * all come from BaseService at call time. The class holds no mutable fields, so its methods can be
 * called in any order.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import java.util.Map;
import java.util.HashMap;
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleResult;
import com.alibaba.alimei.restfulapi.response.data.CalendarParseICSResult;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncCalendarsResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemsupdate.CalendarsUpdateParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.FolderCanModifyRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemsRequestData;
import com.alibaba.alimei.restfulapi.response.data.FolderCanModifyResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Calendar sync and update: an items sync of the calendar folder (or of a calendar another user
 * shares), and an items update carrying {"calendars":[...]}.
 */
public class RpcCalendarServiceImpl extends BaseService implements RpcCalendarService {

    /**
     * Folder id used by both calendar syncs; the shared-calendar sync keeps this same id and
     * narrows the request by owner instead of naming another folder.
     */
    private static final String CALENDAR_FOLDER_ID = "calendar";

    public RpcCalendarServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    /**
     * Shared sender for the non-gateway calls, with the fourth proxy argument true. A new proxy is
     * made per call, so a parser or method set for one request is never seen by another.
     */
    private <T> RpcServiceTicket post(OpenApiMethods method, String data, HttpResponseParser<?> parser,
                                      RpcCallback<T> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true);
        // A null parser means setHttpResponseParser is not called at all. folderCanModify and
        // parseICSContent take this path.
        if (parser != null) {
            proxy.setHttpResponseParser(parser);
        }
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data),
                callback);
    }

    /**
     * Builds an items-sync body holding exactly one folder entry, made from the sync key and
     * folder id. Each call gets a fresh SyncCalendarsResponseParser.
     */
    private RpcServiceTicket syncFolder(String folderId, String syncKey, RpcCallback<SyncCalendarResult> callback) {
        SyncItemBaseRequestData folder = new SyncItemBaseRequestData(syncKey);
        folder.setFolderId(folderId);
        SyncItemsRequestData data = new SyncItemsRequestData();
        data.addFolder(folder);
        return post(OpenApiMethods.METHOD_SYNC_ITEMS, data.toJson(), new SyncCalendarsResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket syncCalendar(String syncKey, RpcCallback<SyncCalendarResult> callback) {
        return syncFolder(CALENDAR_FOLDER_ID, syncKey, callback);
    }

    /**
     * Same one-folder body as syncFolder plus setFilterAccount with the owner. The folder id stays
     * "calendar", so the filter account is the only thing that sets this request apart from
     * syncCalendar.
     */
    @Override
    public RpcServiceTicket syncSharedCalendar(String sharedCalendarOwner, String syncKey, String activateSync,
                                               RpcCallback<SyncCalendarResult> callback) {
        SyncItemBaseRequestData folder = new SyncItemBaseRequestData(syncKey);
        folder.setFolderId(CALENDAR_FOLDER_ID);
        folder.setFilterAccount(sharedCalendarOwner);
        SyncItemsRequestData data = new SyncItemsRequestData();
        data.addFolder(folder);
        return post(OpenApiMethods.METHOD_SYNC_ITEMS, data.toJson(), new SyncCalendarsResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket syncUpdateCalendar(List<Calendar> calendarItems, RpcCallback<CalendarsUpdateResult> callback) {
        // The whole list is serialized by the shared Gson instance into a JSON array, and the
        // reply is read by a new CalendarsUpdateParser.
        JsonObject data = new JsonObject();
        data.add("calendars", GsonTools.getGsonInstance().toJsonTree(calendarItems));
        return post(OpenApiMethods.METHOD_UPDATE_ITEMS, data.toString(), new CalendarsUpdateParser(), callback);
    }

    /**
     * Sends the user's answer (status) to an invitation; the server answers with the changed
     * calendar items in the sync form.
     */
    @Override
    public RpcServiceTicket uploadCalendarStatus(String clientItemId, String localCalendarId, int status,
                                                 RpcCallback<SyncCalendarResult> callback) {
        // The keys do not match the parameter names: clientItemId goes out as "clientId" and
        // localCalendarId as "itemId". For example ("c1", "42", 2) gives
        // {"clientId":"c1","itemId":"42","status":2}.
        JsonObject data = new JsonObject();
        data.addProperty("clientId", clientItemId);
        data.addProperty("itemId", localCalendarId);
        data.addProperty("status", status);
        return post(OpenApiMethods.METHOD_CALENDAR_STATUS, data.toString(), new SyncCalendarsResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket folderCanModify(List<String> folderIds, RpcCallback<FolderCanModifyResult> callback) {
        // FolderCanModifyRequestData turns the id list into the body. No parser is passed, so none
        // is installed on the proxy.
        return post(OpenApiMethods.METHOD_FOLDER_CAN_MODIFY, new FolderCanModifyRequestData(folderIds).toJson(), null,
                callback);
    }

    @Override
    public RpcServiceTicket parseICSContent(String icsContent, RpcCallback<CalendarParseICSResult> callback) {
        // The whole ICS text travels as one JSON string property, so its line breaks are escaped
        // by the JSON encoding rather than sent raw.
        JsonObject data = new JsonObject();
        data.addProperty("ics", icsContent);
        return post(OpenApiMethods.METHOD_CALENDAR_PARSE_ICS, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket queryCalendarSchedules(List<String> emails, String startTime, String endTime,
                                                   String[] ignoreEventIds, RpcCallback<ScheduleResult> callback) {
        // A HashMap gives no fixed key order in the serialized body. The start and end times are
        // forwarded as the strings given, without parsing.
        Map<String, Object> body = new HashMap<>();
        body.put("emails", emails);
        body.put("startTime", startTime);
        body.put("endTime", endTime);
        // When ignoreEventIds is null, the key is left out of the map entirely rather than sent as
        // an empty array.
        if (ignoreEventIds != null) {
            body.put("ignoreEventIds", ignoreEventIds);
        }
        // Built here rather than through post: the fourth argument is false, no parser is set, and
        // the request goes out through doGatewayPost.
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_CALENDAR_SCHEDULES, false);
        return proxy.doGatewayPost(GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(),
                GsonTools.getGsonInstance().toJson(body)), callback);
    }
}
