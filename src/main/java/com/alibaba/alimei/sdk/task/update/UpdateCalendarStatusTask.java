/*
 * Uploads a new calendar status for one mail's calendar item, then keeps local conversation data
 * and listeners in step with the outcome. execute() only starts the upload through the account's
 * RpcCalendarService and returns at once. The callback reports the result: on success the new
 * status is stored locally and posted in a basic_UpdateCalendarEvent. On a service or network
 * error, a handleUpdateCalendarError overload posts the same event name with the wrapped exception
 * and oldStatus, then writes oldStatus back locally.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import app.mail.api.DatasourceManager;
import app.event.EventMessage;
import app.account4.MailFacade;
import app.log3.AlimeilLogger;

/**
 * 标记成功时更新本地状态并发送成功事件；标记失败时发送失败事件并恢复原状态
 */
public class UpdateCalendarStatusTask extends AbsTask {
    private static final String TAG = "CalendarStatusTask";
    String calendarServerId;
    String accountName;
    String mailId;
    /**
     * Status sent to the server; it is stored locally once the server accepts it.
     */
    int status;
    /**
     * Status the item had before the change; the error paths post it and restore it locally.
     */
    int oldStatus;

    /**
     * Argument order differs from field order: mailId comes before calendarServerId, and the
     * original status comes before the new one.
     */
    public UpdateCalendarStatusTask(String accountName, String mailId, String calendarServerId, int orgStatus, int newStatus) {
        this.accountName = accountName;
        this.mailId = mailId;
        this.calendarServerId = calendarServerId;
        this.status = newStatus;
        this.oldStatus = orgStatus;
    }

    @Override
    protected boolean execute() {
        RpcCalendarService service = AlimeiResfulApi.getCalendarService(accountName, false);
        service.uploadCalendarStatus(mailId, calendarServerId, status, new RpcCallback<SyncCalendarResult>() {
            @Override
            public void onSuccess(SyncCalendarResult result) {
                // Only the first entry of the returned calendars list is checked, and it must
                // carry result code 200 for anything to be stored or posted.
                if (result!=null&&result.getCalendars()!=null&&result.getCalendars().get(0)!=null&&result.getCalendars().get(0).getResultCode()==200) {
                    // The local row is keyed by the default user account's id plus accountName;
                    // with no default account nothing is stored and no event is posted.
                    UserAccountModel userAccountModel = MailFacade.getAccountApi().getDefaultUserAccount();
                    if (userAccountModel != null) {
                        DatasourceManager.getConversationDatasource().updateCalendarStatus(userAccountModel.getId(), accountName, status, mailId);
                        // The third argument is 1 here and 2 in the error handlers; data carries
                        // the status the item should now show.
                        EventMessage eventMessage = new EventMessage("basic_UpdateCalendarEvent", accountName, 1);
                        eventMessage.data = status;
                        MailFacade.getStorage().postEvent(eventMessage);
                    }
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                handleUpdateCalendarError(e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                handleUpdateCalendarError(e);
            }

            @Override
            public void onPostExecute(SyncCalendarResult result) {

            }
        });
        // Returns true as soon as the request is issued; the outcome is reported only through the
        // posted events.
        return true;
    }

    /**
     * The event is posted first, then the local status is rolled back to oldStatus, then the error
     * is logged at debug level.
     */
    private void handleUpdateCalendarError(ServiceException e) {
        EventMessage eventMessage = new EventMessage("basic_UpdateCalendarEvent", accountName, 2);
        AlimeiSdkException exception = AlimeiSdkException.buildSdkException(e);
        eventMessage.exception = exception;
        eventMessage.data = oldStatus;
        MailFacade.getStorage().postEvent(eventMessage);
        UserAccountModel userAccountModel = MailFacade.getAccountApi().getDefaultUserAccount();
        if (userAccountModel != null) {
            DatasourceManager.getConversationDatasource().updateCalendarStatus(userAccountModel.getId(),accountName, oldStatus, mailId);
        }
        AlimeilLogger.logDebugTaggedThrowable(TAG, "Update calendar status ServiceException: ", e);
    }

    /**
     * Same steps as the ServiceException overload; it differs only in the exception type handed to
     * buildSdkException and the logger.
     */
    private void handleUpdateCalendarError(NetworkException e) {
        EventMessage eventMessage = new EventMessage("basic_UpdateCalendarEvent", accountName, 2);
        AlimeiSdkException exception = AlimeiSdkException.buildSdkException(e);
        eventMessage.exception = exception;
        eventMessage.data = oldStatus;
        MailFacade.getStorage().postEvent(eventMessage);
        UserAccountModel userAccountModel = MailFacade.getAccountApi().getDefaultUserAccount();
        if (userAccountModel != null) {
            DatasourceManager.getConversationDatasource().updateCalendarStatus(userAccountModel.getId(), accountName, oldStatus, mailId);
        }
        AlimeilLogger.logDebugTaggedThrowable(TAG, "Update calendar status ServiceException: ", e);
    }


    @Override
    protected String getTaskName() {
        return TAG;
    }
}
