/*
 * Sends an EAS reply to a meeting invitation. The constructor packs the ids, organizer text and
 * response code into a MeetingResponseContext, which serializeTaskContext and
 * unserializeTaskContext turn to and from JSON so the task can be stored and rebuilt. execute
 * resolves the account, the stored message and its mailbox, and rebuilds the calendar from the
 * message's meeting info. It then maps the response code and hands everything to the mail
 * service's respondToMeeting.
 */
package app.eas.task;

import android.text.TextUtils;

import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasMailCalendar;
import com.alibaba.alimei.eas.jni.EasMeetingResponse;
import com.alibaba.alimei.eas.jni.EasRpcSyncStringCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import app.account.api.FrameworkFacade;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.model2.EasAddress;
import app.util6.EmailDataFormat;
import app.util6.MailUtils;

public class EasSendMeetingResponseTask extends AutoTryTask {

    /**
     * Set by the constructor and replaced by unserializeTaskContext when the task is rebuilt from
     * JSON; execute takes every id it uses from here.
     */
    private MeetingResponseContext context;

    public EasSendMeetingResponseTask(long accountId, String messageId, String messageServerId, String meetingUid, String organzier, int responseCode) {
        super(accountId);
        context = new MeetingResponseContext(accountId, messageId, messageServerId, meetingUid, organzier, responseCode);
    }

    @Override
    protected boolean execute() {
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountById(context.accountId);
        if (accountModel == null) {
            CMailLogger.logErrorTagged("EasSendMeetingResponseTask", "send meeting response fail for accountModel is null");
            // Each failed lookup below logs a tagged error and returns true, the same value as the
            // path that sends the response.
            return true;
        }
        Message msg = DatasourceManager.getConversationDatasource().queryMessageByServerId(context.accountId, context.messageServerId);
        if (msg == null) {
            CMailLogger.logErrorTagged("EasSendMeetingResponseTask", "send meeting response fail for msg is null");
            return true;
        }
        String pureMeetingInfo = msg.mMeetingInfo;
        if (pureMeetingInfo == null) {
            CMailLogger.logErrorTagged("EasSendMeetingResponseTask", "send meeting response fail for meetingInfo is null");
            return true;
        }
        Calendar calendar = EmailDataFormat.parseCalendar(pureMeetingInfo);
        // The reply needs the calendar's extend field, which is read next as JSON for
        // EasMailCalendar; a null calendar or an empty extend ends the task here.
        if (calendar == null || TextUtils.isEmpty(calendar.getExtend())) {
            CMailLogger.logErrorTagged("EasSendMeetingResponseTask", "send meeting response fail for calendar or easCalendar is null");
            return true;
        }
        EasMailCalendar easCalendar = GsonTools.getGsonInstance().fromJson(calendar.getExtend(), EasMailCalendar.class);
        // The sender is overwritten with the signed-in account's display name and address, so the
        // reply comes from this user whatever the stored JSON held; descriptions gets the
        // organzier value given to the constructor.
        easCalendar.from = new EasAddress(MailUtils.getDisplayName(accountModel.accountName, accountModel.nickName), accountModel.accountName);
        easCalendar.descriptions = context.organzier;
        // respondToMeeting takes the folder's server id rather than the local key, so the
        // message's mailbox must still exist locally.
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailbox(msg.mMailboxKey);
        if (mailbox == null) {
            CMailLogger.logErrorTagged("EasSendMeetingResponseTask", "send meeting response fail for mailbox is null");
            return true;
        }
        // Codes 1, 2 and 4 map to accepted, declined and tentative; any other value, such as 0 or
        // 3, stays NO_RESPONSE and is still sent.
        EasMeetingResponse easMeetingResponse = EasMeetingResponse.NO_RESPONSE;
        switch (context.responseCode) {
            case 1:
                easMeetingResponse = EasMeetingResponse.ACCECPTED;
                break;
            case 2:
                easMeetingResponse = EasMeetingResponse.DECLINED;
                break;
            case 4:
                easMeetingResponse = EasMeetingResponse.TENTATIVE;
                break;
        }
        // The callback ignores the reply, and execute returns true right after the call without
        // checking its outcome.
        AliEasSDK.getMailService(accountModel.accountName, false).respondToMeeting(mailbox.mServerId, msg.mServerId, context.meetingUid, easCalendar, easMeetingResponse, new EasRpcSyncStringCallback() {
            @Override
            public void onJsonResponse(String serverId, String response) {
            }
        });
        return true;
    }

    @Override
    public int getMaxTry() {
        return 10;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        // Returns a handler only while context is set; its onAutoTryFailure takes no action.
        return (context == null) ? null : new AutoTryTaskPolicy.AutoTryHandler() {
            @Override
            public void onAutoTryFailure(AutoTryTask task) {

            }
        };
    }

    @Override
    public String serializeTaskContext() {
        return GsonTools.getGsonInstance().toJson(context);
    }

    @Override
    public void unserializeTaskContext(String content) {
        // Gson fills fields by name, so renaming a MeetingResponseContext field leaves it unset
        // when JSON written under the old name is read back.
        context = GsonTools.getGsonInstance().fromJson(content, MeetingResponseContext.class);

    }

    /**
     * Holds the task inputs in a shape Gson writes and reads; the constructor's messageId argument
     * is stored in the field calendarId.
     */
    private static class MeetingResponseContext {
        private long accountId;
        private String calendarId;
        private String messageServerId;
        private String meetingUid;
        private String organzier;
        private int responseCode;


        public MeetingResponseContext(long accountId, String calendarId, String messageServerId, String meetingUid, String organzier, int responseCode) {
            this.accountId = accountId;
            this.calendarId = calendarId;
            this.messageServerId = messageServerId;
            this.meetingUid = meetingUid;
            this.organzier = organzier;
            this.responseCode = responseCode;
        }
    }
}
