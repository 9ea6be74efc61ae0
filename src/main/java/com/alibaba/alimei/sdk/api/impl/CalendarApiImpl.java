/*
 * Exposes calendar reads and writes for the current mail account by sending each call to one of
 * two local stores: the calendar datasource for the account's own and shared calendars, or the
 * setting datasource for device calendars, chosen by an isSystem flag. Most methods wrap their
 * work in an AccountCheckRunnable bound to getAccountName(), run it through executeInAnAsyncTask,
 * and hand the filled ApiResult to the callback. Writes to user calendars then start an upload
 * command: UpdateCalendarCommand, or UpdateCalendarCommand2 or UpdateSharedCalendarCommand2 picked
 * by the calendar's parentId. Most writes also dispatch "basic_UpdateAddCalendar" on the sync
 * policy bus. ICS parsing and schedule lookups go to the server through AlimeiResfulApi, and the
 * sync... queries run on the caller's thread.
 */
package com.alibaba.alimei.sdk.api.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.framework.api.RpcCallbackAdapter;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.CalendarParseICSResult;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.calendar.helper.AlarmScheduler;
import com.alibaba.alimei.sdk.calendar.helper.CalendarDbHelper;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncCalendarCommand;
import com.alibaba.alimei.sdk.task.cmmd.UpdateCalendarCommand2;
import com.alibaba.alimei.sdk.task.cmmd.UpdateSharedCalendarCommand2;
import com.alibaba.alimei.sdk.task.update.command.UpdateCalendarCommand;
import com.alibaba.alimei.sdk.task.update.command.UpdateCalendarStatusCommand;

import app.mail.api.CalendarDatasource;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;

import com.alibaba.alimei.framework.ResultCallback;
import app.account.api.FrameworkFacade;

import app.event.EventBus;
import app.event.EventMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;

import app.util6.CalendarUtils;

public class CalendarApiImpl extends AbsApiImpl implements CalendarApi {
    /**
     * Passed to AbsApiImpl by the public constructor and used as the log tag for every CMailLogger
     * call in this class.
     */
    private static final String TAG = "CalendarApiImpl";

    public CalendarApiImpl() {
        super(TAG);
    }

    /**
     * Package-private, so code in the same package can give AbsApiImpl another name; the log calls
     * below still use the TAG constant.
     */
    CalendarApiImpl(String tag) {
        super(tag);
    }

    @Override
    public void queryAccount(long accountId, ResultCallback<CalendarModel> callback) {
        // Defaults isSystem to false, so the lookup goes to the calendar datasource and the row is
        // converted by buildCalendarModel.
        queryAccount(accountId, false, callback);
    }

    @Override
    public void queryAccount(long accountId, boolean isSystem, ResultCallback<CalendarModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<CalendarModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // With isSystem the setting datasource already returns a CalendarModel for
                // accountId; otherwise the Calendars row is converted, which yields null when no
                // row exists.
                result.result = isSystem ?
                        DatasourceManager.getSettingDatasource().getCalendar(accountId) :
                        buildCalendarModel(DatasourceManager.getCalendarDatasource().queryAccount(accountId));
            }
        }, callback);
    }

    /**
     * Maps one Calendars row to a CalendarModel; a null row gives null, which
     * buildCalendarModelList relies on to skip entries.
     */
    public static CalendarModel buildCalendarModel(Calendars calender) {
        if (null == calender) {
            return null;
        }
        CalendarModel calendarModel = new CalendarModel();
        calendarModel.id = calender._id;
        calendarModel.accountName = calender.account_name;
        // Only the stored value 1 counts as visible; 0 or any other value, for example 2, gives
        // false.
        calendarModel.visible = calender.visible == 1;
        calendarModel.displayName = calender.calendar_displayName;
        // Rows from this datasource are never marked as system calendars; system ones arrive as
        // ready models from the setting datasource.
        calendarModel.isSystem = false;
        // A positive parentId marks a calendar shared into this account, and 0 or a negative value
        // marks an own calendar; the update and add paths below use the same test to choose their
        // upload command.
        calendarModel.sharedAccount = (calender.parentId > 0);
        // Threshold test: an access level of 500 or more allows writing, so 700 gives true and 200
        // gives false.
        calendarModel.canWrite = calender.calendar_access_level >= 500;
        calendarModel.parentId = calender.parentId;
        calendarModel.serverId = calender.server_id;
        return calendarModel;
    }

    @Override
    public void queryMainAccount(String accountName, ResultCallback<CalendarModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<CalendarModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The account check is made for getAccountName(), not for the accountName
                // argument; the result is null when that name has no main calendar row.
                result.result = buildCalendarModel(DatasourceManager.getCalendarDatasource().queryMainAccount(accountName));
            }
        }, callback);
    }

    @Override
    public CalendarModel queryMainAccount(String accountName) {
        // Runs on the caller's thread with no account check; returns null when there is no main
        // calendar row for the name.
        return buildCalendarModel(DatasourceManager.getCalendarDatasource().queryMainAccount(accountName));
    }

    @Override
    public List<CalendarModel> queryMainAccountWithShared(String accountName) {
        // Defaults isSystem to false, so device calendars are left out.
        return queryMainAccountWithShared(accountName, false);
    }

    @Override
    public List<CalendarModel> queryMainAccountWithShared(String accountName, boolean isSystem) {
        // Own and shared calendars come first and system calendars are appended after them. For
        // example, 2 rows plus 3 system calendars give 5 entries with the system ones last. The
        // list is never null but may be empty.
        List<Calendars> calendarsList = DatasourceManager.getCalendarDatasource().queryMainAccountWithShared(accountName);
        List<CalendarModel> calendarModelList = new ArrayList<CalendarModel>();
        if (calendarsList != null && calendarsList.size() > 0) {
            calendarModelList.addAll(buildCalendarModelList(calendarsList));
        }
        if (isSystem) {
            List<CalendarModel> calendarModels = DatasourceManager.getSettingDatasource().getCalendars();
            if (calendarModels != null && calendarModels.size() > 0) {
                calendarModelList.addAll(calendarModels);
            }
        }

        return calendarModelList;
    }

    @Override
    public List<CalendarModel> querySharedAccount(String accountName) {
        List<Calendars> calendarsList = DatasourceManager.getCalendarDatasource().querySharedAccount(accountName);
        // Never null, because buildCalendarModelList returns an empty list for a null or empty
        // datasource result.
        return buildCalendarModelList(calendarsList);
    }

    /**
     * Converts in input order and drops entries whose conversion is null, so 3 rows with one null
     * give 2 models; null or empty input gives a new empty list.
     */
    private List<CalendarModel> buildCalendarModelList(List<Calendars> mainAccountList) {
        if (mainAccountList != null && mainAccountList.size() > 0) {
            List<CalendarModel> calenderModelList = new ArrayList<CalendarModel>(mainAccountList.size());
            for (Calendars account : mainAccountList) {
                CalendarModel accountModel = buildCalendarModel(account);
                if (null != accountModel) {
                    calenderModelList.add(accountModel);
                }
            }
            return calenderModelList;
        }
        return new ArrayList<CalendarModel>(0);
    }

    @Override
    @NonNull
    public List<CalendarModel> querySystemFolders() {
        // A new list is returned, so adding or removing entries does not change the datasource's
        // list; null or empty from the datasource gives an empty list, which keeps the @NonNull
        // promise.
        List<CalendarModel> calendarModelList = new ArrayList<CalendarModel>();
        List<CalendarModel> calendarModels = DatasourceManager.getSettingDatasource().getCalendars();
        if (calendarModels != null && calendarModels.size() > 0) {
            calendarModelList.addAll(calendarModels);
        }
        return calendarModelList;
    }

    @Override
    public void queryToadyEvents(final boolean top, ResultCallback<List<EventInstanceModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<EventInstanceModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // top is passed through unchanged. Unlike the range queries, the datasource list
                // is assigned as is, so a null from it reaches the callback as null.
                List<EventInstanceModel> datas = DatasourceManager.getCalendarDatasource().queryEventInstancesForAccount(CalendarApiImpl.this.getAccountName(), top);
                result.result = datas;
            }
        }, callback);
    }

    @Override
    public void deleteEvent(long eventId, ResultCallback<Integer> callback) {
        // Defaults isSystem to false.
        deleteEvent(eventId, false, callback);
    }

    @Override
    public void deleteEvent(final long eventId, final boolean isSystem, ResultCallback<Integer> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The system branch deletes through the setting datasource and leaves
                // result.result unset. The user branch sets it to countEventsInAccount(eventId)
                // and then starts the upload for the account.
                if (isSystem) {
                    DatasourceManager.getSettingDatasource().deleteCalendar(eventId);
                } else {
                    result.result = DatasourceManager.getCalendarDatasource().countEventsInAccount(eventId);
                    executeUpload();
                }
                // Sent in both branches after the datasource call, so the change is already made
                // when the message goes out.
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void updateCalendarVisible(final List<CalendarModel> calendarList, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // A null or empty list returns before any result is set and before the
                // folder-update message is dispatched.
                if (null == calendarList || calendarList.isEmpty()) {
                    return;
                }

                List<CalendarModel> userCalendarModelList = new ArrayList<CalendarModel>(calendarList.size());
                List<CalendarModel> settingCalendarModelList = new ArrayList<CalendarModel>(calendarList.size());
                // Models are split by their isSystem flag because each group is saved through its
                // own datasource.
                for (CalendarModel model : calendarList) {
                    if (model.isSystem) {
                        settingCalendarModelList.add(model);
                    } else {
                        userCalendarModelList.add(model);
                    }
                }
                // Starts at true so that a group with no entries does not count as a failure.
                Boolean saveResult = true;
                if (userCalendarModelList.size() > 0) {
                    saveResult = DatasourceManager.getCalendarDatasource().saveCalendars(userCalendarModelList);
                }
                if (settingCalendarModelList.size() > 0) {
                    // The && short-circuits: if saving the user calendars returned false,
                    // hasCalendarChanges is never called for the system calendars and the result
                    // stays false. It is true only when every group that is present reports true.
                    saveResult = saveResult && DatasourceManager.getSettingDatasource().hasCalendarChanges(settingCalendarModelList);
                }
                result.result = saveResult;
                // Uses its own event name and carries the whole input list, both groups, as data.
                EventMessage data = new EventMessage("calendar_folder_data_update", accountModel.accountName, 1);
                data.data = calendarList;
                FrameworkFacade.getSyncPolicy().dispatch(data);
            }
        }, callback);
    }

    @Override
    public void queryAllLocalEvents(int startJulianDay, int nums, ResultCallback<List<EventInstanceModel>> callback) {
        // Defaults chain through the overloads: getSysCal becomes true here, and isHandleShare
        // becomes true in the next one.
        queryAllLocalEvents(startJulianDay, nums, true, callback);
    }

    @Override
    public void queryAllLocalEvents(final int startJulianDay, final int nums, final boolean getSysCal, ResultCallback<List<EventInstanceModel>> callback) {
        queryAllLocalEvents(startJulianDay, nums, getSysCal, true, callback);
    }

    @Override
    public void queryAllLocalEvents(final int startJulianDay, final int nums, final boolean getSysCal, final boolean isHandleShare, ResultCallback<List<EventInstanceModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<EventInstanceModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                List<EventInstanceModel> eventInstanceModelList = new ArrayList<EventInstanceModel>();
                // startJulianDay, nums and isHandleShare are passed unchanged; the datasource
                // decides which days the range covers.
                List<EventInstanceModel> userCalendars = DatasourceManager.getCalendarDatasource().queryEventInstancesInDay(CalendarApiImpl.this.getAccountName(),
                        startJulianDay, nums, isHandleShare);
                if (null != userCalendars) {
                    eventInstanceModelList.addAll(userCalendars);
                }
                // System instances are appended after user instances with no sorting or
                // de-duplication, so 4 user and 2 system instances give 6 entries in that order.
                if (getSysCal) {
                    List<EventInstanceModel> eventInstanceModels = DatasourceManager.getSettingDatasource().getEventInstancesInRange(startJulianDay, nums);
                    if (null != eventInstanceModels) {
                        eventInstanceModelList.addAll(eventInstanceModels);
                    }
                }
                result.result = eventInstanceModelList;
            }
        }, callback);
    }

    @Override
    public void queryAllLocalEvents(final long startMillis, final long endMillis, ResultCallback<List<EventInstanceModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<EventInstanceModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                List<EventInstanceModel> eventInstanceModelList = new ArrayList<EventInstanceModel>();
                // This overload queries by accountModel.accountName from the check rather than
                // getAccountName(), and it never adds system calendars.
                List<EventInstanceModel> userCalendars = DatasourceManager.getCalendarDatasource().queryEventInstancesInRange(accountModel.accountName, startMillis, endMillis);
                if (null != userCalendars) {
                    eventInstanceModelList.addAll(userCalendars);
                }
                result.result = eventInstanceModelList;
            }
        }, callback);

    }

    @Override
    public void queryAllLocalEvents(int startJulianDay, int nums, boolean includeSelf, boolean getSysCal, List<String> accounts, List<String> sharedIds, ResultCallback<List<EventInstanceModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<EventInstanceModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                List<EventInstanceModel> eventInstanceModelList = new ArrayList<EventInstanceModel>();
                // includeSelf, accounts and sharedIds only filter the user calendar query; system
                // instances are added by getSysCal alone and are not filtered by those lists.
                List<EventInstanceModel> userCalendars = DatasourceManager.getCalendarDatasource()
                        .queryEventInstancesByRange(CalendarApiImpl.this.getAccountName(), startJulianDay, nums, includeSelf, accounts, sharedIds);
                if (null != userCalendars) {
                    eventInstanceModelList.addAll(userCalendars);
                }
                if (getSysCal) {
                    List<EventInstanceModel> eventInstanceModels = DatasourceManager.getSettingDatasource()
                            .getEventInstancesInRange(startJulianDay, nums);
                    if (null != eventInstanceModels) {
                        eventInstanceModelList.addAll(eventInstanceModels);
                    }
                }
                result.result = eventInstanceModelList;
            }
        }, callback);
    }

    @Override
    public List<EventInstanceModel> syncQueryLocalEvents(final long startMillis, final long endMillis, final String email) {
        // Runs on the caller's thread with no account check, and never returns null; email is
        // passed together with the current account name.
        List<EventInstanceModel> eventInstanceModelList = new ArrayList<EventInstanceModel>();
        List<EventInstanceModel> userCalendars = DatasourceManager.getCalendarDatasource().queryEventInstances(getAccountName(), email, startMillis, endMillis);
        if (null != userCalendars) {
            eventInstanceModelList.addAll(userCalendars);
        }
        return eventInstanceModelList;
    }

    @Override
    public Map<String, List<EventInstanceModel>> syncQueryAllSystemEvents(final long startMillis, final long endMillis) {
        // Entries are copied into a new HashMap, so a null from the setting datasource gives an
        // empty map; the keys are whatever that datasource uses.
        Map<String, List<EventInstanceModel>> resultMap = new HashMap<String, List<EventInstanceModel>>();
        Map<String, List<EventInstanceModel>> settingResultMap = DatasourceManager.getSettingDatasource().queryAllEventInstances(startMillis, endMillis);
        if (null != settingResultMap) {
            resultMap.putAll(settingResultMap);
        }
        return resultMap;
    }

    @Override
    public List<EventInstanceModel> syncQuerySystemEvents(final long startMillis, final long endMillis, final long calendarId) {
        // The same pattern for one system calendar: an empty list when the setting datasource
        // returns null.
        List<EventInstanceModel> resultList = new ArrayList<EventInstanceModel>();
        List<EventInstanceModel> settingResult = DatasourceManager.getSettingDatasource().queryEventInstances(calendarId, startMillis, endMillis);
        if (null != settingResult) {
            resultList.addAll(settingResult);
        }
        return resultList;
    }

    @Override
    public void queryAttachment(final long calendarId, final long eventId, final long parentId,
                                ResultCallback<CalendarAttachmentModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<CalendarAttachmentModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The three ids are passed unchanged, and the datasource result, which may be
                // null, goes to the callback.
                result.result = DatasourceManager.getCalendarDatasource().queryEventAttachment(calendarId, eventId, parentId);
            }
        }, callback);
    }

    @Override
    public void createCalendarIfNotExist(String accountName) {
        // Runs on the caller's thread. A null or empty name returns at once.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        // Returns when a main calendar row already exists for the name, so no second calendar is
        // created for it.
        Calendars calendars = DatasourceManager.getCalendarDatasource().queryMainAccount(accountName);
        if (null != calendars) {
            return;
        }

        // The name must match an account in the data store that has a mailbox with role 65; if
        // either is missing, the method returns without creating anything and without any error.
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(accountName);
        if (null == accountModel) {
            return;
        }
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByRole(accountModel.getId(), 65);
        if (null != mailbox) {
            // The new calendar takes its display name and server id from that mailbox.
            CalendarUtils.createCalendar(accountName, mailbox.mDisplayName, mailbox.mServerId);
        }
    }

    @Override
    public void updateEvents() {
        // Runs on the caller's thread; it is the same command class that executeUpload starts from
        // inside the async tasks.
        new UpdateCalendarCommand(getAccountName()).executeCommand();
    }

    @Override
    public void isOrganizer(final long attendeeEmial, final String email, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The callback's Boolean is whatever deleteCalendarAttachment returns for the
                // account id, attendeeEmial and email.
                result.result = DatasourceManager.getCalendarDatasource().deleteCalendarAttachment(accountModel.getId(), attendeeEmial, email);
            }
        }, callback);
    }

    @Override
    public void updateReminder(long eventId, int eventStatus, ResultCallback<Void> callback) {
        // Defaults isSystem to false.
        updateReminder(eventId, eventStatus, false, callback);
    }

    @Override
    public void updateReminder(final long eventId, final int eventStatus, final boolean isSystem, ResultCallback<Void> callback) {
        // An eventId of -1 returns before anything is queued, so the callback is never called;
        // other negative ids still go through.
        if (-1 == eventId) {
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The system branch passes eventId and eventStatus to setCalendarVisibility; the
                // user branch uses setEventFlag and then uploads. Neither branch sets a result.
                if (isSystem) {
                    DatasourceManager.getSettingDatasource().setCalendarVisibility(eventId, eventStatus);
                } else {
                    DatasourceManager.getCalendarDatasource().setEventFlag(eventId, eventStatus);
                    executeUpload();
                }
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
            }
        }, callback);

    }

    @Override
    public void updateAttendeeStatus(long syncId, int selfAttendeeStatus, ResultCallback<Void> callback) {
        // Defaults isSystem to false.
        updateAttendeeStatus(syncId, selfAttendeeStatus, false, callback);
    }

    @Override
    public void notifyReload() {
        // Runs on the caller's thread and sends the same message the write methods use, without
        // changing any data.
        EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", getAccountName(), 1);
        FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
    }

    @Override
    public void updateAttendeeStatus(final long syncId, final int selfAttendeeStatus, final boolean isSystem, ResultCallback<Void> callback) {
        // Same -1 guard as updateReminder: the callback is not called for that value.
        if (-1 == syncId) {
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The system branch uses setCalendarSyncMode; the user branch writes setEventState
                // and then uploads.
                if (isSystem) {
                    DatasourceManager.getSettingDatasource().setCalendarSyncMode(syncId, selfAttendeeStatus);
                } else {
                    DatasourceManager.getCalendarDatasource().setEventState(syncId, selfAttendeeStatus);
                    executeUpload();
                }
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
            }
        }, callback);
    }

    /**
     * Reads the account name when it is called and runs the command from inside the calling task;
     * the fully qualified name is the same UpdateCalendarCommand class that is imported above.
     */
    private void executeUpload() {
        String accountName = getAccountName();
        new com.alibaba.alimei.sdk.task.update.command.UpdateCalendarCommand(accountName).executeCommand();
    }

    @Override
    public void updateEvent(EventDetailModel localEventDetailModel, EventDetailModel eventDetailModel, int operationType, ResultCallback<Void> callback) {
        // Defaults isSystem to false.
        updateEvent(localEventDetailModel, eventDetailModel, operationType, false, callback);
    }

    @Override
    public void updateEvent(final EventDetailModel localEventDetailModel, final EventDetailModel eventDetailModel, final int operationType, final boolean isSystem, ResultCallback<Void> callback) {
        // Only a null local model stops the call, and then the callback is not called;
        // eventDetailModel is passed on even when it is null.
        if (null == localEventDetailModel) {
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {

                if (isSystem) {
                    // System events are updated only in the setting datasource, and no upload
                    // command runs for them.
                    DatasourceManager.getSettingDatasource().updateEventSeries(
                            localEventDetailModel, eventDetailModel, operationType);
                } else {
                    CalendarDatasource calendarDatasource = DatasourceManager.getCalendarDatasource();
                    calendarDatasource.updateEventSeries(
                            localEventDetailModel, eventDetailModel, operationType);
                    // The event id and calendar id are read from localEventDetailModel, not from
                    // eventDetailModel.
                    long eventId = localEventDetailModel.id;
                    // If the calendar row is missing, the method logs and returns before
                    // dispatching; the series update made just above is not undone.
                    Calendars calendars = calendarDatasource.queryAccount(localEventDetailModel.calendarId);
                    if (calendars == null) {
                        CMailLogger.logErrorTagged(TAG, "query account is null, error!!!");
                        return;
                    }
                    //update calendar
                    if (calendars.parentId <= 0) {
                        // An own calendar uploads by event id alone; a shared calendar also passes
                        // that calendar's account_name and server_id to the shared command.
                        new UpdateCalendarCommand2(CalendarApiImpl.this.getAccountName(), eventId).executeCommand();
                    } else {
                        //update shared calendar
                        new UpdateSharedCalendarCommand2(CalendarApiImpl.this.getAccountName(), eventId, calendars.account_name, calendars.server_id).executeCommand();
                    }
                }
                // Reached only when neither branch returned early, so a missing calendar row means
                // no reload message.
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void addEvent(long calendarId, EventDetailModel eventDetailModel, ResultCallback<Void> callback) {
        // Defaults isSystem to false.
        addEvent(calendarId, eventDetailModel, false, callback);
    }

    @Override
    public void addEvent(final long calendarId, final EventDetailModel eventDetailModel, final boolean isSystem, ResultCallback<Void> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                if (isSystem) {
                    DatasourceManager.getSettingDatasource().insertEvent(calendarId, eventDetailModel);
                } else {
                    // A plain insert followed by the account-wide upload, unlike the isAppointment
                    // overload, which starts a command for the single saved event.
                    DatasourceManager.getCalendarDatasource().insertEvent(calendarId, eventDetailModel);
                    executeUpload();
                }
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void deleteEvent(EventDetailModel eventDetailModel, int operationType, ResultCallback<Void> callback) {
        // A null model returns before anything is queued, and the callback is not called.
        if (null == eventDetailModel) {
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The message is created first but dispatched only after setEventStatus, and
                // before executeUpload is called.
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                EventBus eventBus = FrameworkFacade.getSyncPolicy();
                DatasourceManager.getCalendarDatasource().setEventStatus(eventDetailModel, operationType);
                eventBus.dispatch(eventMessage);
                executeUpload();
            }
        }, callback);
    }

    @Override
    public void updateCalendarStatusToServer(String syncId, String syncKey, int type, int status, ResultCallback<Integer> callback) {
        // Runs on the caller's thread; syncId, syncKey, type and status are handed to
        // UpdateCalendarStatusCommand unchanged.
        new UpdateCalendarStatusCommand(this.getAccountName(), syncId, syncKey, type, status).executeCommand();
    }

    @Override
    public void addEvent(final EventDetailModel eventDetailModel, ResultCallback<Void> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                EventBus eventBus = FrameworkFacade.getSyncPolicy();
                // Saves under the account name that passed the check, which is the current
                // account.
                DatasourceManager.getCalendarDatasource().saveEvent(accountModel.accountName, eventDetailModel);
                eventBus.dispatch(eventMessage);
                executeUpload();
            }
        }, callback);
    }

    @Override
    public void addEvent(String accountName, final EventDetailModel eventDetailModel, ResultCallback<Void> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                EventBus eventBus = FrameworkFacade.getSyncPolicy();
                // The save uses the accountName argument, while the account check and the message
                // use the current account, so a different name is saved under that name but
                // notifies the current account.
                DatasourceManager.getCalendarDatasource().saveEvent(accountName, eventDetailModel);
                eventBus.dispatch(eventMessage);
                executeUpload();
            }
        }, callback);
    }

    @Override
    public void addEvent(final long calendarId, final EventDetailModel eventDetailModel, final boolean isAppointment, final boolean isSystem, ResultCallback<Void> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // data is set to true on the system path and to false on the user path, where
                // param3 also carries the event's folderServerId, so the message shows which path
                // ran.
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                if (isSystem) {
                    DatasourceManager.getSettingDatasource().insertEvent(calendarId, eventDetailModel);
                    eventMessage.data = true;
                } else {
                    CalendarDatasource calendarDatasource = DatasourceManager.getCalendarDatasource();
                    // Returns the new event's id, which is then used to upload just that event.
                    long eventId = calendarDatasource.saveEventWithAttachments(calendarId, eventDetailModel, isAppointment);
                    Calendars calendars = calendarDatasource.queryAccount(calendarId);
                    // A missing calendar row means a log line and a return without dispatching;
                    // the saved event stays local and no upload command is started for it.
                    if (calendars == null) {
                        CMailLogger.logErrorTagged(TAG, "query account is null, error!!!");
                        return;
                    }
                    //update calendar
                    if (calendars.parentId <= 0) {
                        // Same parentId test as in updateEvent: parentId 0 or below uses the
                        // own-calendar command, and a positive value uses the shared one.
                        new UpdateCalendarCommand2(CalendarApiImpl.this.getAccountName(), eventId).executeCommand();
                    } else {
                        //update shared calendar
                        new UpdateSharedCalendarCommand2(CalendarApiImpl.this.getAccountName(), eventId, calendars.account_name, calendars.server_id).executeCommand();
                    }
                    eventMessage.data = false;
                    eventMessage.param3 = eventDetailModel.folderServerId;
                }
                FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void deleteEvent(long eventID, long start, long end, int operationType, ResultCallback<Void> callback) {
        // Defaults isSystem to false; in the long form isSystem comes before operationType.
        deleteEvent(eventID, start, end, false, operationType, callback);
    }

    @Override
    public void deleteEvent(final long eventID, final long start, final long end, final boolean isSystem, final int operationType, ResultCallback<Void> callback) {
        // Any id of 0 or below stops here, a wider guard than the -1 checks elsewhere; the
        // callback is not called.
        if (eventID <= 0) {
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                if (isSystem) {
                    // The system branch hands the id, time window and operationType straight to
                    // updateEventReminder, while the user branch first loads the occurrence.
                    DatasourceManager.getSettingDatasource().updateEventReminder(eventID, start, end, operationType);
                } else {
                    CalendarDatasource calendarDatasource = DatasourceManager.getCalendarDatasource();
                    // start and end choose the occurrence to load. When none is found, the method
                    // logs and returns with no status change, no upload and no message.
                    EventDetailModel eventDetailModel = calendarDatasource.queryEventDetailById(eventID, start, end);
                    if (eventDetailModel == null) {
                        CMailLogger.logErrorTagged(TAG, "query event detail is null, error!!!");
                        return;
                    }
                    // The status is written before the calendar lookup, so it stays even if that
                    // lookup fails below.
                    calendarDatasource.setEventStatus(eventDetailModel, operationType);
                    long eventId = eventDetailModel.id;
                    Calendars calendars = calendarDatasource.queryAccount(eventDetailModel.calendarId);
                    if (calendars == null) {
                        CMailLogger.logErrorTagged(TAG, "query account is null, error!!!");
                        return;
                    }
                    //update calendar
                    if (calendars.parentId <= 0) {
                        new UpdateCalendarCommand2(CalendarApiImpl.this.getAccountName(), eventId).executeCommand();
                    } else {
                        //update shared calendar
                        new UpdateSharedCalendarCommand2(CalendarApiImpl.this.getAccountName(), eventId, calendars.account_name, calendars.server_id).executeCommand();
                    }
                    eventMessage.data = false;
                    // param3 carries the calendar's server_id here, whereas the isAppointment
                    // addEvent sends the event's folderServerId.
                    eventMessage.param3 = calendars.server_id;
                }
                FrameworkFacade.getSyncPolicy().dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void parseICSContent(final String icsContent, ResultCallback<Calendar> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Calendar>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {
                // The callbacks write into the apiResult given to this runnable. A successful call
                // that returns null leaves both result and exception unset.
                RpcCallback<CalendarParseICSResult> callback = new RpcCallback<CalendarParseICSResult>() {
                    @Override
                    public void onSuccess(CalendarParseICSResult result) {
                        if (result != null) {
                            apiResult.result = result.toCalendar();
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        CMailLogger.logErrorThrowable(TAG, exception);
                        // Network and service failures are both logged and then wrapped by
                        // AlimeiSdkException.buildSdkException into apiResult.exception.
                        apiResult.exception = AlimeiSdkException.buildSdkException(exception);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        CMailLogger.logErrorThrowable(TAG, serviceException);
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    // Left empty; all handling happens in the three callbacks above.
                    @Override
                    public void onPostExecute(CalendarParseICSResult response) {
                    }
                };

                // The service is fetched for the current account name, and the ICS text is sent
                // unchanged.
                AlimeiResfulApi.getCalendarService(CalendarApiImpl.this.getAccountName(), false).parseICSContent(icsContent, callback);
            }
        }, callback);

    }

    @Override
    public void queryCalendarSchedules(final List<String> emails, final String startDate, final String endDate,
                                       final String[] ignoreEventIds, ResultCallback<ScheduleResult> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ScheduleResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                // The adapter is bound to apiResult, and convertSuccess returns the ScheduleResult
                // itself, so the server object is offered as the result without any conversion.
                RpcCallbackAdapter<ScheduleResult> rpcCallback = new RpcCallbackAdapter<ScheduleResult>(apiResult) {
                    @Nullable
                    @Override
                    public Object convertSuccess(ScheduleResult scheduleResult) {
                        return scheduleResult;
                    }
                };
                // The emails, the date strings and the ignored event ids are passed to the service
                // as given.
                AlimeiResfulApi.getCalendarService(CalendarApiImpl.this.getAccountName(), false).queryCalendarSchedules(emails, startDate, endDate, ignoreEventIds, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void removeCalendarAccount(ResultCallback<Boolean> callback) {
        // The callback parameter is handed to executeInAnAsyncTask and receives the result. The
        // counts for folder roles 65 and 70 are reset to "0" first. Any Throwable from that step
        // is logged and swallowed, so the event counting below still runs and the result is always
        // true.
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                try {
                    FolderDatasource folderDataService = DatasourceManager.getFolderDatasource();
                    folderDataService.updateFolderCount(accountModel.getId(), 65, "0");
                    folderDataService.updateFolderCount(accountModel.getId(), 70, "0");
                } catch (Throwable e) {
                    CMailLogger.logErrorThrowable(TAG, e);
                }
                CalendarDatasource calendarDatasource = DatasourceManager.getCalendarDatasource();
                calendarDatasource.countEventsByFlag(accountModel.accountName, true);
                result.result = true;
            }
        }, callback);
    }

    @Override
    public void loadEventDetail(long id, long startMillis, long endMillis, ResultCallback<EventDetailModel> callback) {
        // Defaults isSystem to false.
        loadEventDetail(id, startMillis, endMillis, false, callback);
    }

    @Override
    public void loadEventDetail(final long id, final long startMillis, final long endMillis, final boolean isSystem,
                                ResultCallback<EventDetailModel> callback) {
        // Uses ApiResultRunnable rather than AccountCheckRunnable, so no account check is made.
        // isSystem chooses the datasource, and its result, possibly null, becomes the callback's
        // value.
        executeInAnAsyncTask(new ApiResultRunnable() {
            @Override
            public ApiResult execute() {
                EventDetailModel eventDetailModel = isSystem ? DatasourceManager.getSettingDatasource().getEventDetailById(id, startMillis, endMillis) :
                        DatasourceManager.getCalendarDatasource().queryEventDetailById(id, startMillis, endMillis);
                ApiResult result = new ApiResult();
                result.result = eventDetailModel;
                return result;
            }
        }, callback);
    }

    @Override
    public void loadEventDetail(final String syncId, final long startTime, ResultCallback<EventDetailModel> callback) {
        // There is no account check here. The result is null when no event has syncId; a startTime
        // (> 0) gives the occurrence that starts then. A sync stores a changed event again (delete,
        // then insert) under the calendar datasource's lock, so the lookup takes it too.
        executeInAnAsyncTask(new ApiResultRunnable() {
            @Override
            public ApiResult execute() {
                EventDetailModel eventDetailModel;
                // Only the query is held under the lock; building the ApiResult happens after the
                // lock is released.
                synchronized (DatasourceManager.getCalendarDatasource()) {
                    eventDetailModel = CalendarDbHelper.getInstance().queryEventDetailBySyncId(syncId, startTime);
                }
                ApiResult result = new ApiResult();
                result.result = eventDetailModel;
                return result;
            }
        }, callback);
    }

    @Override
    public void addMailReminder(final EventDetailModel reminderEvent, ResultCallback<Long> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The result is the Long that insertEventEntity returns. The message is sent after
                // the insert, and no upload command runs, so reminder changes stay in the local
                // store.
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                EventBus eventBus = FrameworkFacade.getSyncPolicy();
                result.result = DatasourceManager.getCalendarDatasource().insertEventEntity(reminderEvent);
                eventBus.dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void updateMailReminder(final EventDetailModel eventDetailModel, ResultCallback<Integer> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                EventBus eventBus = FrameworkFacade.getSyncPolicy();
                // The result is the Integer that updateEventDetail returns; as with the other
                // reminder methods, nothing is uploaded.
                result.result = DatasourceManager.getCalendarDatasource().updateEventDetail(eventDetailModel);
                eventBus.dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void deleteMailReminder(long messageId, ResultCallback<Integer> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                EventBus eventBus = FrameworkFacade.getSyncPolicy();
                // The result is the Integer that countEvents returns for messageId, followed by
                // the reload message.
                result.result = DatasourceManager.getCalendarDatasource().countEvents(messageId);
                eventBus.dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void deleteMailReminder(final EventDetailModel eventDetailModel, ResultCallback<Integer> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                EventMessage eventMessage = new EventMessage("basic_UpdateAddCalendar", accountModel.accountName, 1);
                EventBus eventBus = FrameworkFacade.getSyncPolicy();
                // The result is the Integer that deleteReminderEvent returns, and the reload
                // message follows.
                result.result = DatasourceManager.getCalendarDatasource().deleteReminderEvent(eventDetailModel);
                eventBus.dispatch(eventMessage);
            }
        }, callback);
    }

    @Override
    public void obtainMailReminderTime(final EventDetailModel eventDetailModel, app.account.api.Callback2<Events> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Events>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The callback is a Callback2 of Events and receives the raw entity that
                // queryEventEntity finds for the model.
                result.result = DatasourceManager.getCalendarDatasource().queryEventEntity(eventDetailModel);
            }
        }, callback);
    }

    @Override
    public void folderCanModify(final String accountName, final long messageId, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // The callback's Boolean is whatever deleteEvent returns for the accountName
                // argument and messageId; the current account is used only for the check.
                result.result = DatasourceManager.getCalendarDatasource().deleteEvent(accountName, messageId);
            }
        }, callback);
    }

    @Override
    public void folderCanModify(final List<String> folderIds, ResultCallback<List<Boolean>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<Boolean>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // Results come from checkEventsExist for the current account, in whatever order
                // and length it returns for folderIds.
                List<Boolean> res = DatasourceManager.getCalendarDatasource().checkEventsExist(accountModel.accountName, folderIds);
                result.result = res;
            }
        }, callback);
    }

    @Override
    public void cancelAlarm() {
        // Does nothing, not even queue a task, until the framework has started.
        if (!FrameworkFacade.isStarted()) {
            return;
        }

        executeInAnAsyncTask(new ApiResultRunnable() {
            @Override
            public ApiResult execute() {
                // The scheduler is disabled before the datasource cancels alarms. No callback is
                // given, and the task returns no ApiResult.
                AlarmScheduler scheduler = CalendarDbHelper.getInstance().getAlarmScheduler();
                if (null != scheduler) {
                    scheduler.setEnabled(false);
                }
                DatasourceManager.getCalendarDatasource().cancelAlarm();
                return null;
            }
        }, null);
    }

    @Override
    public void scheduleAlarm() {
        if (!FrameworkFacade.isStarted()) {
            return;
        }

        executeInAnAsyncTask(new ApiResultRunnable() {
            @Override
            public ApiResult execute() {
                // The scheduler is enabled before alarms are scheduled, the reverse of the order
                // in cancelAlarm.
                AlarmScheduler scheduler = CalendarDbHelper.getInstance().getAlarmScheduler();
                if (null != scheduler) {
                    scheduler.setEnabled(true);
                }
                DatasourceManager.getCalendarDatasource().scheduleAlarm();
                return null;
            }
        }, null);
    }

    @Override
    public void startSyncCalendar(boolean full) {
        // Runs on the caller's thread for the current account; full is passed to the command
        // unchanged.
        new SyncCalendarCommand(getAccountName(), full).executeCommand();
    }
}
