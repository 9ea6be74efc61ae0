/*
 * Sends a locally stored outgoing message, or uploads a local draft, through the mail service,
 * encrypting the body and attachments when an encryption key applies. execute validates the
 * message and its mailbox, then runs doSendMail up to a small retry limit and turns the outcome
 * into database updates and posted events. doSendMail chains several steps: it resolves a key
 * (forwarding an existing one or querying a new one), sizes the work for progress, downloads
 * attachments that must be re-uploaded, builds the Mail (encrypting through MailEncryptor and
 * uploading attachments), and submits it. Nearly every step reports back through shared fields
 * such as mSendFail, mNewEptKey and mCurrentSyncCode instead of return values. Each of these steps
 * reads those fields right after the call returns, so the code relies on every listener and RPC
 * callback having run before its call returns.
 */
package com.alibaba.alimei.sdk.task.update.encrypt;

import android.content.Context;
import android.text.TextUtils;

import app.mail.core.sdk.SdkEnvironment;
import app.mail.core.sdk.datasource.MailDbManager;
import app.mail.core.sdk.datasource.MailboxDbManager;
import app.mail.core.sdk.datasource.MessageDbManager;
import app.mail.core.sdk.datasource.converter.AttachmentConverter;
import app.mail.core.sdk.datasource.converter.MessageConverter;
import app.mail.core.sdk.encrypt.EncryptKey;
import app.mail.core.sdk.encrypt.EncryptedMailContent;
import app.mail.core.sdk.encrypt.MailEncryptor;
import app.mail.core.sdk.utils.MailStatusMapper;
import app.mail.core.sdk.utils.MailUtils;

import com.alibaba.alimei.base.utils.DateUtils;
import com.alibaba.alimei.base.utils.GsonUtils;
import com.alibaba.alimei.base.utils.StringUtils;
import com.alibaba.alimei.framework.FrameworkServices;
import com.alibaba.alimei.framework.SdkListener;
import com.alibaba.alimei.framework.event.EventCenter;
import com.alibaba.alimei.framework.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.log.SdkLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.framework.perf.PerfMonitor;
import com.alibaba.alimei.framework.report.ErrorReporter;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.RpcProgressListener;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.MailExtHeader;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.attachment.AttachmentDownloadTask;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentTransfer;
import com.alibaba.alimei.sdk.attachment.AttachmentUploader;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailExtDataModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.EncryptPolicy;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.EptPolicyFactory;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses choose between sending and draft sync through isSyncMailDraft, and supply the event
 * type and the non-wifi retry threshold; all other behaviour lives here.
 */
public abstract class AbsSendEptMailOrSyncEptDraftTask extends AbsTask {

    private static final long MAIL_CONTENT_SIZE = 1024;
    private static final String TAG = "AbsSendEptMailOrSyncEptDraftTask";
    /**
     * Bound of the retry loop in execute; only a 1201 result keeps the loop going, so one execute
     * makes at most two attempts.
     */
    private static final int ONE_TIME_MAX_TRY = 3;
    /**
     * Set by uploadAttachment on failure so execute does not report the same failure a second time
     * as a sync error.
     */
    private boolean isUploadAttachmentError = false;
    /**
     * Failure flag set by listeners and by each step of doSendMail; later steps return early when
     * it is true, and execute returns its negation.
     */
    private boolean mSendFail;
    private boolean mTimingSend;//是否定时发送
    private Message mMessage;
    private Mail mNewMail;
    private List<String> mNeedEptAttachments;
    private Map<String,String> mAttachToUploadMap;
    protected Message mSourceMsg;
    private List<Attachment> mCurrentUploadAttachmentList;
    private List<Attachment> mCurrentUploadResourceList;
    private MessageSync mMessageSync;
    /**
     * Result code of the latest attempt; -1 means no result was received, for example after a
     * network exception or an empty result list.
     */
    private int mCurrentSyncCode = -1;
    private int mCurrentErrorCode = -1;
    /**
     * Status written back to the message after a send: the result code, the 1202 detail error
     * code, or 9000/9001 for network/other attachment or network failures.
     */
    private int mCurrentMailStatusCode = 0;
    private AlimeiSdkException mCurrentException = null;
    private SingleMailUpdateResult mCurrentUpdateResult = null;
    /**
     * Records whether the previous stored version was encrypted (last) and whether this send is
     * encrypted (cur); attachment re-download and re-upload depend on whether the two differ.
     */
    private EptStatus mEptStatus;
    private MailEncryptor mMailEncryptInterface;
    private RpcCallback<MailsUpdateResult> mCallback = null;

    private EncryptPolicy mSendPolicy;

    private Mailbox mSendMailbox;
    private Mailbox mDraftMailbox;

    private MailExtDataModel mOldExtDataModel;
    /**
     * mOldEptKey comes from the stored ext data, mNewEptKey is the key resolved for this send, and
     * mEptCopyKey is a copy taken before mNewEptKey is reduced to a single key.
     */
    private EncryptKey mOldEptKey;
    private EncryptKey mNewEptKey;
    private EncryptKey mEptCopyKey;
    private List<Attachment> mAllAttachments;
    private Map<String,Attachment> mAttachmentMap;
    private EncryptedMailContent mEptMail;

    /**
     * Progress counters: mTotalSize is estimated by calculateMailSize and mHasProcessSize grows
     * with download and upload progress callbacks.
     */
    private long mTotalSize;
    private long mHasProcessSize;
    private int mProgress;
    private MailSnippetModel mMailSnippetModel;
    /**
     * The only state persisted through serializeTaskContext; all other fields are rebuilt on each
     * execute.
     */
    protected MailContext mMailContext = new MailContext();

    /**
     * Leaves mMailContext empty, with a null account and message id 0, until
     * unserializeTaskContext replaces it.
     */
    protected AbsSendEptMailOrSyncEptDraftTask() {
    }

    public AbsSendEptMailOrSyncEptDraftTask(String accountName, long accountId, long messageId) {
        super(accountId);
        mMailContext.accountName = accountName;
        mMailContext.messageId = messageId;
    }

    /**
     * True runs the draft path: the mailbox of type 3, only the sender as a key participant, no
     * attachment re-download, and a create-or-update action.
     */
    protected abstract boolean isSyncMailDraft();

    /**
     * Event type used for the start/finish event and for progress events.
     */
    protected abstract String getEventType();

    /**
     * Once the task's try count reaches this value, unserializeTaskContext limits further
     * automatic retries to wifi.
     */
    protected abstract int getMaxNonwifiTry();

    @Override
    protected boolean execute() {
        MonitorPriority priority;
        String monitorName;
        // Draft sync is monitored at low priority and sending at high priority; every exit path
        // below ends or cancels the same monitor.
        if(isSyncMailDraft()) {
            priority = MonitorPriority.Low;
            monitorName = "sdk.mail.saveDraft";
        }else{
            priority = MonitorPriority.High;
            monitorName = "sdk.mail.sendmail";
        }
        PerfMonitor.start(priority, "AlimeiSDK", monitorName);
        mMailEncryptInterface = SdkEnvironment.getMailEncryptor();
        // Without an encryptor nothing can be done, so the task marks itself successful and
        // returns true instead of failing.
        if(mMailEncryptInterface == null){
            SdkLog.error(TAG,"mail encrypt interface is null");
            setExecuteStatus(true);
            return true;
        }
        mEptStatus = new EptStatus();
        mAllAttachments = new ArrayList<>();
        mAttachToUploadMap = new HashMap<String, String>();
        MessageDbManager messageDbManager = MailDbManager.getMessageDbManager();
        Message message = messageDbManager.getMessage(getAccountId(),mMailContext.messageId);
        MailboxDbManager mailboxDbManager = MailDbManager.getMailboxDbManager();
        // The message was removed locally, so its sync record is closed as successful and the task
        // completes.
        if(message == null){
            messageDbManager.updateSyncState(true, messageDbManager.getMessageSync(getAccountId(),mMailContext.messageId), true);
            SdkLog.error(TAG, mMailContext.accountName + " message has been deleted localId: " + mMailContext.messageId);
            PerfMonitor.cancel(priority, "AlimeiSDK", monitorName);
            finishSend(true);
            return true;
        }
        Mailbox sourceMailbox;
        // The message must still be in the mailbox of type 3 (draft sync) or type 4 (send);
        // mDraftMailbox is cached here for doSendMail.
        if(isSyncMailDraft()) {
            sourceMailbox = mailboxDbManager.getMailboxByType(getAccountId(), 3);
            if(mDraftMailbox == null) {
                mDraftMailbox = sourceMailbox;
            }
        }else {
            sourceMailbox = mailboxDbManager.getMailboxByType(getAccountId(), 4);
        }
        // Proceeds only when that mailbox exists and still holds the message; otherwise the task
        // ends with finishSend(false).
        if(sourceMailbox != null && (sourceMailbox == null || sourceMailbox.mId == message.mMailboxKey)) {
            EventMessage event = new EventMessage(getEventType(), mMailContext.accountName, 2);
            event.status = 2;
            event.itemId = mMailContext.messageId;
            mMailSnippetModel = MessageConverter.toMailSnippet(message);
            event.data = mMailSnippetModel;
            mMessageSync = messageDbManager.getMessageSync(getAccountId(),mMailContext.messageId);
            // A sync count above getMaxTry() ends the task without trying; a count equal to it
            // still tries once, tagged "max retry times".
            if (mMessageSync != null && mMessageSync.synccount > getMaxTry()) {
                SdkLog.error(TAG, mMailContext.accountName + " has arrived max try time for message " + mMailContext.messageId);
                PerfMonitor.cancel(priority, "AlimeiSDK", monitorName);
                finishSend(false);
                return true;
            }
            SdkLog.info("sync mail or draft info-->>" + mMessageSync);
            EventCenter eventManager = SdkEnvironment.getEventManager();
            AlimeiResfulApi.getAppContext().getCacheDir();
            mMessage = message;
            if(message.sourceId != -1){
                mSourceMsg = messageDbManager.getMessage(getAccountId(),message.sourceId);
            }
            // The event object was created with status 2 but is posted here with status 0 to
            // announce the start, then reused for the final result.
            event.status = 0;
            if(mMessageSync != null && mMessageSync.synccount == getMaxTry()) {
                event.extra = "max retry times";
            }
            eventManager.post(event);
            mMailSnippetModel.statusCode = 1;
            // Each pass clears the per-attempt result fields, because doSendMail and its callback
            // only set them and a stale value would be read as this attempt's outcome.
            for (int i = 0; i <= ONE_TIME_MAX_TRY; i++) {
                mCurrentSyncCode = -1;
                mCurrentUpdateResult = null;
                mCurrentException = null;
                isUploadAttachmentError = false;
                doSendMail();
                // On success a sent message is removed locally; a draft is removed only if it had
                // no server id, otherwise updateSentMessage records the uploaded attachment lists
                // and the server result.
                if (mCurrentSyncCode == 200) {
                    if(!isSyncMailDraft()) {
                        messageDbManager.removeMessage(getAccountId(), mMailContext.accountName, mMessage.mId);
                    }else{
                        if(MailUtils.isServerIdEmpty(mMessage.mServerId)){
                            messageDbManager.removeMessage(getAccountId(), mMailContext.accountName, mMessage.mId);
                        }else{
                            messageDbManager.updateSentMessage(isSyncMailDraft(), getAccountId(), mMailContext.accountName, getSendMailbox().mId, mMessage.mId, mCurrentUploadAttachmentList, mCurrentUploadResourceList, mCurrentUpdateResult);
                        }
                    }
                    break;
                } else if (mCurrentSyncCode == 1201) {
                    // retry only once more
                    if (i < ONE_TIME_MAX_TRY)
                    {
                        // Trace: a 1201 at i=0 sets i to 2, the loop increment makes it 3, and a
                        // second attempt runs; a 1201 at i=3 skips this branch and the loop ends
                        // with i=4.
                        i = ONE_TIME_MAX_TRY - 1;
                        continue;
                    }
                }else if(mCurrentSyncCode == 1202){
                    // stop retrying this message
                    if(mMessageSync != null) {
                        // Raising the in-memory count above getMaxTry() means updateSyncState
                        // below receives a count that makes the max-try check in a later execute
                        // stop at once.
                        mMessageSync.synccount = getMaxTry() + 1;
                    }
                    break;
                }else {
                    // Upload failures are reported in uploadAttachment, and -1 means no server
                    // result, so only real result codes are reported here; every such code ends
                    // the loop.
                    if(!isUploadAttachmentError && (mCurrentSyncCode != -1)) {
                        if(isSyncMailDraft()) {
                            ErrorReporter.report(TAG, "Sync mail draft to server error code: " + mCurrentSyncCode + ", " + "msgId[" + mMailContext.messageId + "]");
                        }else{
                            ErrorReporter.report(TAG,"Send mail error code: " + mCurrentSyncCode + ", msgId[" + mMailContext.messageId + "]");
                        }
                    }
                    break;
                }
            }

            // On success the reused event becomes status 1, with the formatted scheduled time as
            // extra when the mail was scheduled.
            if(mCurrentSyncCode == 200) {
                event.status = 1;
                if(mTimingSend){
                    event.extra = DateUtils.formatTime(mMessage.timingSend);
                }
                messageDbManager.updateSyncState(true, mMessageSync, true);
            } else {
                mSendFail = true;
                // Without an exception from a callback, one is synthesized from the result code,
                // plus the detail error code when a 1202 result supplied one.
                if (mCurrentException == null) {
                    String errorInfo = " Result code is " + mCurrentSyncCode;
                    if (mCurrentErrorCode != -1) {
                        errorInfo += " and errorCode is " + mCurrentErrorCode;
                        // A 1202 with a detail code also posts a separate event carrying that code
                        // in its progress field and the mapped status in the snippet.
                        if (mCurrentSyncCode == 1202) {
                            //记录发件箱错误信息
                            EventMessage sendMailEvent = new EventMessage("SendMail1202ErrorCode", mMailContext.accountName, 2);
                            sendMailEvent.status = 2;
                            sendMailEvent.progress = mCurrentErrorCode;
                            sendMailEvent.itemId = mMailContext.messageId;
                            mMailSnippetModel.statusCode = MailStatusMapper.toStatusCode(mCurrentMailStatusCode);
                            sendMailEvent.data = mMailSnippetModel;
                            eventManager.post(sendMailEvent);
                        }
                    }
                    mCurrentException = AlimeiSdkException.buildSdkException(new ServiceException(mCurrentSyncCode, errorInfo));
                }

                // Network failures are passed to updateSyncState as not recoverable; only
                // recoverable failures with a detail code are reported.
                boolean recoverable = !mCurrentException.isNetworkError();
                messageDbManager.updateSyncState(false, mMessageSync, recoverable);
                event.status = 2;
                event.exception = mCurrentException;
                if (recoverable && mCurrentErrorCode != -1) {
                    ErrorReporter.report(TAG, mCurrentException.getErrorMsg());
                }
            }
            // Only sends write the status code back to the message; draft sync leaves it
            // unchanged.
            if(!isSyncMailDraft()) {
                messageDbManager.updateMailStatus(mMessage.mAccountKey,mMessage.mId,mMessage.mMailboxKey,mCurrentMailStatusCode);
            }
            mMailSnippetModel.statusCode = MailStatusMapper.toStatusCode(mCurrentMailStatusCode);
            eventManager.post(event);
            PerfMonitor.end(priority, "AlimeiSDK", monitorName);
            // False signals failure to the task framework; true covers success, including a
            // success after a 1201 retry.
            return !mSendFail;
        }else{
            PerfMonitor.cancel(priority, "AlimeiSDK", monitorName);
            SdkLog.error(TAG,"sendEptMail fail for sourceMailbox is null");
        }
        // Reached only when the expected mailbox is missing or no longer holds the message.
        finishSend(false);
        return true;
    }

    private void doExecuteSingleMail(List<String> participants, EncryptKey eptKey){
        Message sourceMessage;
        if(mMessage.sourceId > 0){
            sourceMessage = MailDbManager.getMessageDbManager().getMessage(getAccountId(), mMessage.sourceId);
        }else{
            sourceMessage = null;
        }
        new EncryptedMailContent();
        if(!isSyncMailDraft()){
            MailUtils.isServerIdEmpty(mMessage.mServerId);
            if(sourceMessage != null){
                String extendHeaders = sourceMessage.extendHeaders;
                if(extendHeaders != null){
                    MailUtils.parseExtendHeaders(extendHeaders).isEncryptMail();
                }
            }
            int replyFlag = mMessage.mFlags & 2;
            new SdkListener<EncryptedMailContent>() {
                @Override
                public void onSuccess(EncryptedMailContent encryptedMailContent) {
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    SdkLog.error(TAG,e);
                    finishSend(true);
                }
            };
            EptPolicyFactory.getEptPolicy(mSendPolicy);
        }
    }

    /**
     * Runs one attempt. On exit either mSendFail is true or syncMailUpdate was called. The result
     * arrives through mCallback, which sets the fields execute reads after this returns.
     */
    private void doSendMail() {
        if(mMessage == null){
            SdkLog.error(TAG,"doExecuteSingle fail for message is null");
            mSendFail = true;
            return;
        }
        MailExtDataModel extDataModel = null;
        EncryptKey curEptKey;
        List<String> participants = getMailParticipents();
        // The message's own ext data wins; otherwise the source message's ext data (for a reply or
        // forward) supplies the previous key.
        if(!TextUtils.isEmpty(mMessage.extData)) {
            extDataModel = MailUtils.parseExtData(mMessage.extData);
        }else if(mSourceMsg != null){
            extDataModel = MailUtils.parseExtData(mSourceMsg.extData);
        }
        if(extDataModel != null){
            curEptKey = extDataModel.eptKeyModel;
        }else{
            curEptKey = null;
        }
        mOldExtDataModel = extDataModel;
        mOldEptKey = curEptKey;
        // lastEpt is true when a previous key exists; curEpt is set below once the new key is
        // known.
        mEptStatus.setLastEpt(mOldEptKey != null);
        // An existing key is forwarded to the current participants; without one a key is queried
        // for them. Either listener sets mNewEptKey or mSendFail before the check that follows.
        if(curEptKey != null){
            forwardEptKey(participants,curEptKey);
            if(mSendFail){
                return  ;
            }
        }else{
            isShouldEncrypt(participants);
            if(mSendFail){
                return  ;
            }
        }
        if(mNewEptKey != null){
            UserAccountModel userAccountModel = FrameworkServices.getAccountApi().loadUserAccount(mMailContext.accountName);
            if(userAccountModel == null){
                mSendFail = true;
                SdkLog.error(TAG,"sendEptMail failed for userAccountModel is null, accountName: " + mMailContext.accountName);
                return  ;
            }
            // This copy is taken before setKey/setCwkMap change mNewEptKey, and buildMailByMessage
            // writes this copy, not mNewEptKey, into the mail's extData.
            mEptCopyKey = new EncryptKey.Builder(mNewEptKey).build();
            // With no direct key, the key is looked up in cwkMap under the account's
            // masterAccount, and the map is then cleared so only the single key is used. An empty
            // map, or no entry for masterAccount, cannot produce a usable key; both are rejected
            // here.
            if(TextUtils.isEmpty(mNewEptKey.getKey())){
                Map<String,String> cwkMap = mNewEptKey.getCwkMap();
                if(cwkMap == null || cwkMap.isEmpty()){
                    mSendFail = true;
                    SdkLog.error(TAG,"eptKey error for cwkMap is empty, while acl is empty");
                    return  ;
                }
                String cwk = cwkMap.get(userAccountModel.masterAccount);
                if(TextUtils.isEmpty(cwk)){
                    mSendFail = true;
                    SdkLog.error(TAG,"eptKey error for cwkMap has no key for masterAccount");
                    return  ;
                }
                mNewEptKey.setKey(cwk);
                mNewEptKey.setCwkMap((Map<String,String>)null);
            }
        }
        // Example: stored ext data had a key and the query now returns null, so last=true and
        // cur=false, and shouldDwOrUploadAttachments becomes true.
        mEptStatus.setCurEpt(mNewEptKey != null);
        // Cleared first because the field lives across retry attempts and would otherwise collect
        // duplicate attachments.
        mAllAttachments.clear();
        List<Attachment> attachments = MailDbManager.getAttachmentDbManager().getAttachments(getAccountId(),mMessage.mId);
        if(mAllAttachments != null && attachments != null && !attachments.isEmpty()){
            mAllAttachments.addAll(attachments);
        }
        // Must run before any download or upload so mTotalSize is set when their progress
        // callbacks start dividing by it.
        calculateMailSize(mOldExtDataModel,attachments);
        if(!downloadOldAttachment(extDataModel,attachments)){
            mSendFail = true;
            return  ;
        }
        Mail mail = buildMailByMessage(getAccountId(),mMessage,mAllAttachments);
        if(mail == null){
            mSendFail = true;
            return  ;
        }
        // Created once and reused by every attempt, since it only writes into fields that execute
        // resets per attempt.
        initSyncMailUpdateCallback();
        List<Mail> mailList = new ArrayList<Mail>(1);
        if(isSyncMailDraft()) {
            if(mDraftMailbox == null){
                mDraftMailbox = MailDbManager.getMailboxDbManager().getMailboxByType(getAccountId(), 3);
            }
            // Draft: the folder is the type 3 mailbox's server id; action 1 creates a new server
            // item when no server id exists, and action 2 updates the existing one.
            mail.setFolderId(mDraftMailbox.mServerId);
            if (MailUtils.isServerIdEmpty(mMessage.mServerId)) {
                mail.setItemId(null);
                mail.setAction(1);
            } else {
                mail.setAction(2);
                mail.setItemId(mMessage.mServerId);
            }
            SdkLog.info("sync draft--->" + mMessage.mId);
        }else {
            // Send: always action 1 with no folder, passing the server id along when the message
            // already has one.
            mail.setAction(1);
            if (MailUtils.isServerIdEmpty(mMessage.mServerId)) {
                mail.setItemId(null);
            }else{
                mail.setItemId(mMessage.mServerId);
            }
            mail.setFolderId(null);
            SdkLog.info("send mail--->" + mMessage.mId);
        }
        mailList.add(mail);
        // execute reads mCurrentSyncCode as soon as this method returns, so the call's callback
        // must have run by then.
        AlimeiResfulApi.getMailService(mMailContext.accountName,false).syncMailUpdate(mailList, mCallback);
    }
    /**
     * Looks up the type 5 mailbox once and caches it.
     */
    private Mailbox getSendMailbox(){
        if(mSendMailbox == null){
            mSendMailbox = MailDbManager.getMailboxDbManager().getMailboxByType(getAccountId(), 5);
        }
        return mSendMailbox;
    }
    /**
     * Returns false only when a needed download fails or yields no content URI. It acts only when
     * sending, when the encryption state changed, and when attachments exist, because then every
     * attachment is re-uploaded and needs a local copy.
     */
    private boolean downloadOldAttachment(MailExtDataModel oldExtDataModel,List<Attachment> attachments){
        if(isSyncMailDraft()) {
            return true;
        }
        if(!shouldDwOrUploadAttachments(oldExtDataModel)){
            return true;
        }
        if(attachments == null || attachments.isEmpty()){
            return true;
        }
        // Indexes the draft's attachments by server attachment id; entries without an id are local
        // files that need no download.
        Map<String,Attachment> attachmentMap = new HashMap<String, Attachment>();
        for(Attachment attachment : attachments){
            if(attachment == null || TextUtils.isEmpty(attachment.mAttachmentId)){
                continue;
            }
            attachmentMap.put(attachment.mAttachmentId,attachment);
        }
        Map<String,String> resultMap = new HashMap<String, String>();
        // Adds each callback's completeSize to the shared counter and converts it to a percent of
        // mTotalSize, e.g. 300 of 1200 gives 25.
        AttachmentTransfer.ProgressListener listener = new AttachmentTransfer.ProgressListener() {
            @Override
            public void onProgress(long requestId, long completeSize, long totalSize) {
                mHasProcessSize += completeSize;
                int percent = (int) (mHasProcessSize * 1.0 * 100 / mTotalSize);
                publishProgress(percent);
            }
        };
        // For a reply or forward, only source attachments whose id also appears on the draft are
        // fetched, reusing the source's content URI when it already has one.
        if(mSourceMsg != null){
            List<Attachment> sourceAttachments = MailDbManager.getAttachmentDbManager().getAttachments(getAccountId(),mSourceMsg.mId);
            if(sourceAttachments == null || sourceAttachments.isEmpty()){
                return true;
            }
            for (Attachment attachment : sourceAttachments){
                if(attachment == null || TextUtils.isEmpty(attachment.mAttachmentId)){
                    continue;
                }
                if(!attachmentMap.containsKey(attachment.mAttachmentId)){
                    continue;
                }
                if(!TextUtils.isEmpty(attachment.mContentUri)){
                    resultMap.put(attachment.mAttachmentId,attachment.mContentUri);
                    continue;
                }
                AttachmentDownloadTask task = new AttachmentDownloadTask(mMailContext.accountName, AttachmentConverter.toAttachmentModel(attachment));
                task.setProgressListener(listener);
                task.execute();
                task.setProgressListener((AttachmentTransfer.ProgressListener)null);
                if(!task.isSuccess()){
                    return false;
                }
                if(TextUtils.isEmpty(task.getContentUri())){
                    return false;
                }
                attachment.mContentUri = task.getContentUri();
                // Drops the entry once downloaded, so attachmentMap ends up holding the ids that
                // matched no source attachment with a local copy.
                attachmentMap.remove(attachment.mAttachmentId);
                resultMap.put(attachment.mAttachmentId,attachment.mContentUri);
            }
        }else{
            // Without a source message, each draft attachment that has a server id but no local
            // content URI is downloaded in place.
            for(Attachment attachment : attachments){
                if(attachment == null || TextUtils.isEmpty(attachment.mAttachmentId)){
                    continue;
                }
                if(!TextUtils.isEmpty(attachment.mContentUri)){
                    continue;
                }
                AttachmentDownloadTask task = new AttachmentDownloadTask(mMailContext.accountName, AttachmentConverter.toAttachmentModel(attachment));
                task.setProgressListener(listener);
                task.execute();
                if(!task.isSuccess()){
                    return false;
                }
                if(TextUtils.isEmpty(task.getContentUri())){
                    return false;
                }
                attachment.mContentUri = task.getContentUri();
            }
        }
        // Copies the URIs collected from the source message onto the draft's own Attachment
        // objects, matched by id, so later steps see local files.
        for(Attachment attachment : attachments){
            if(attachment == null || TextUtils.isEmpty(attachment.mAttachmentId)){
                continue;
            }
            if(resultMap.containsKey(attachment.mAttachmentId)){
                attachment.mContentUri = resultMap.get(attachment.mAttachmentId);
            }
        }
        // Merges the downloaded URIs, keyed by attachment id, into the map shared across attempts.
        mAttachToUploadMap.putAll(resultMap);
        return true;
    }
    /**
     * Returns null, with mSendFail set, when an attachment lacks a required local file, encryption
     * fails, an upload fails or the key cannot become extData. The body is the draft's HTML (or
     * text converted to HTML) followed by the source message's HTML.
     */
    private Mail buildMailByMessage(long accountId,Message message,List<Attachment> attachments){
        Mail mail = new Mail();
        if(!MailUtils.isServerIdEmpty(message.mServerId)) {
            mail.setItemId(message.mServerId);
        }
        mail.messageId = message.mMessageId;
        mail.from = MailUtils.toAliAddress(message.mFrom);
        // Delegated sending replaces the from address with the delegating account, derives its
        // alias, and flags proxySend.
        if(!TextUtils.isEmpty(message.delegateByAccount)){
            mail.from.address = message.delegateByAccount;
            mail.from.alias = MailUtils.getAlias(mail.from.address);
            mail.proxySend = true;
        }else {
            mail.proxySend = false;
        }
        mail.cc = MailUtils.toAliAddresses(message.mCc);
        mail.bcc = MailUtils.toAliAddresses(message.mBcc);
        mail.to = MailUtils.toAliAddresses(message.mTo);
        mail.subject = message.mSubject;
        mail.date = message.mTimeStamp;
        // The message's server id also serves as the client id; itemId is set above only when that
        // id is not empty.
        mail.clientId = message.mServerId;
        long currentTime = System.currentTimeMillis();
        // A timingSend in the future marks the mail as scheduled; a past or zero value sends
        // immediately.
        if(currentTime < message.timingSend){
            mTimingSend = true;
            mail.timingSend = DateUtils.formatTime(message.timingSend);
        }
        mail.separatedSend = message.separatedSend;
        mail.priority = message.priority;
        StringBuilder contentBuilder = new StringBuilder();
        Body body = MailDbManager.getMessageDbManager().getBody(accountId,message.mId);
        String html = null;
        if(body != null){
            if(!TextUtils.isEmpty(body.mHtmlContent)){
                html = body.mHtmlContent;
            }else if(!TextUtils.isEmpty(body.mTextContent)){
                html = MailUtils.convertTextToHtml(body.mTextContent);
            }
        }
        if(!TextUtils.isEmpty(html)){
            contentBuilder.append(html);
        }
        // Both maps are keyed by local content URI; reAttachMap starts as URI to itself, and its
        // values may later become the encrypted file URIs.
        Map<String,String> reAttachMap = new HashMap<String, String>();
        Map<String,Attachment> newAttachmentMap = new HashMap<String, Attachment>();
        if(mNewEptKey != null) {
            EncryptedMailContent eptMail;
            if (attachments != null && !attachments.isEmpty()) {
                // With a changed encryption state every attachment is re-sent, so each one must
                // already have a local URI, or the build fails here.
                if (shouldDwOrUploadAttachments(mOldExtDataModel)) {
                    for (Attachment attachment : attachments) {
                        if (!TextUtils.isEmpty(attachment.mContentUri)) {
                            reAttachMap.put(attachment.mContentUri, attachment.mContentUri);
                            newAttachmentMap.put(attachment.mContentUri, attachment);
                            continue;
                        }
                        mSendFail = true;
                        SdkLog.error(TAG, "contentUri is null for attachment: " + attachment);
                        return null;
                    }
                } else {
                    // With an unchanged state, attachments with a server id are sent by reference
                    // and only new local files (no id, with a URI) are collected for upload.
                    for (Attachment attachment : attachments) {
                        if (!TextUtils.isEmpty(attachment.mAttachmentId)) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(attachment.mContentUri)) {
                            reAttachMap.put(attachment.mContentUri, attachment.mContentUri);
                            newAttachmentMap.put(attachment.mContentUri, attachment);
                            continue;
                        }
                    }
                }
            }
            String sourceHtml;
            if(mSourceMsg != null) {
                sourceHtml = MailUtils.getMessageHtml(mSourceMsg);
                if (!TextUtils.isEmpty(sourceHtml)) {
                    contentBuilder.append(sourceHtml);
                }
            }
            // The encryptor receives the summary, combined body, server id and attachment URIs,
            // and returns their encrypted counterparts.
            EncryptedMailContent.Builder builder = new EncryptedMailContent.Builder();
            builder.setSummary(mMessage.mSnippet);
            builder.setBodyHtml(contentBuilder.toString());
            builder.setServerId(message.mServerId);
            builder.setAttachmentUris(reAttachMap);

            eptMail = builder.build();
            // Writes the encrypted body and summary into the mail and swaps each attachment's URI
            // for the URI of its encrypted file; any mismatch sets mSendFail instead.
            SdkListener listener = new SdkListener<EncryptedMailContent>() {
                @Override
                public void onSuccess(EncryptedMailContent encryptedMailContent) {
                    if(encryptedMailContent == null){
                        mSendFail = true;
                        return ;
                    }
                    Map<String,String> bizAttachMap = encryptedMailContent.getAttachmentUris();
                    // Example: two URIs sent and two returned passes; two sent and one returned
                    // fails; none sent and none or null returned passes.
                    boolean success = (reAttachMap.isEmpty() && (bizAttachMap == null || bizAttachMap.isEmpty())) ||
                            (bizAttachMap != null && bizAttachMap.size() == reAttachMap.size());
                    if(!success){
                        mSendFail = true;
                        return ;
                    }
                    // Entries are updated by key, so reAttachMap values become the encrypted URIs
                    // and uploadAttachment then matches attachments by their new URI.
                    if(bizAttachMap != null) {
                        for (Map.Entry<String, String> entry : bizAttachMap.entrySet()) {
                            String key = entry.getKey();
                            Attachment attachment = newAttachmentMap.get(key);
                            if (attachment != null) {
                                String url = entry.getValue();
                                attachment.mContentUri = url;
                            }
                            reAttachMap.put(key, entry.getValue());
                        }
                    }
                    mail.setBodyHTML(encryptedMailContent.getBodyHtml());
                    mail.setSummary(encryptedMailContent.getSummary());
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    mSendFail = true;
                    SdkLog.error(TAG,e);
                }
            };
            // Body and summary are set only inside the listener, so the mSendFail check below
            // relies on the listener having already run.
            mMailEncryptInterface.encrypt(SdkEnvironment.getContext(),mNewEptKey,eptMail,listener);
        }else{
            // Unencrypted path: the same attachment selection, with the plain body and snippet set
            // directly.
            if (attachments != null && !attachments.isEmpty()) {
                if (shouldDwOrUploadAttachments(mOldExtDataModel)) {
                    for (Attachment attachment : attachments) {
                        if (!TextUtils.isEmpty(attachment.mContentUri)) {
                            reAttachMap.put(attachment.mContentUri, attachment.mContentUri);
                            newAttachmentMap.put(attachment.mContentUri, attachment);
                            continue;
                        }
                        mSendFail = true;
                        SdkLog.error(TAG, "contentUri is null for attachment: " + attachment);
                        return null;
                    }
                } else {
                    for (Attachment attachment : attachments) {
                        if (!TextUtils.isEmpty(attachment.mAttachmentId)) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(attachment.mContentUri)) {
                            reAttachMap.put(attachment.mContentUri, attachment.mContentUri);
                            newAttachmentMap.put(attachment.mContentUri, attachment);
                            continue;
                        }
                    }
                }
            }
            String sourceHtml;
            if(mSourceMsg != null) {
                sourceHtml = MailUtils.getMessageHtml(mSourceMsg);
                if (!TextUtils.isEmpty(sourceHtml)) {
                    contentBuilder.append(sourceHtml);
                }
            }
            mail.setBodyHTML(contentBuilder.toString());
            mail.setSummary(mMessage.mSnippet);
        }
        // Catches failures reported by the encryption listener before any upload starts.
        if(mSendFail){
            return null;
        }
        // Uploads only attachments whose current URI is a value in reAttachMap; the first failed
        // upload aborts the build.
        if(!uploadAttachment(attachments,reAttachMap)){
            mSendFail = true;
            return null;
        }
        // Type 1 attachments go to the resource list and all others to the attachment list; both
        // lists are kept for updateSentMessage after a successful draft sync.
        if(attachments != null && attachments.size() > 0) {
            List<Attach> attachList = new ArrayList<Attach>();
            List<Attach> resourceList = new ArrayList<Attach>();
            mCurrentUploadAttachmentList = new ArrayList<Attachment>();
            mCurrentUploadResourceList = new ArrayList<Attachment>();
            boolean shouldUpload = shouldDwOrUploadAttachments(mOldExtDataModel);
            for(Attachment attachment : attachments){
                Attach attach = convertToAttach(attachment,shouldUpload);
                if(1 == attachment.attachmentType) {
                    resourceList.add(attach);
                    mCurrentUploadResourceList.add(attachment);
                }else{
                    attachList.add(attach);
                    mCurrentUploadAttachmentList.add(attachment);
                }
            }
            mail.attachList = attachList;
            mail.resourceList = resourceList;
        }
        // Flag bits map to referType in priority order: 0x1 to 2, 0x2 to 3, 0x800000 to 4,
        // otherwise 1; flags 0x3 give 2 because bit 0x1 is checked first.
        int messageFlag = message.mFlags;
        boolean isRead = (messageFlag & 1) != 0;
        boolean isReply = (messageFlag & 2) != 0;
        boolean isForward = (messageFlag & 0x800000) != 0;
        boolean isAutoReply = (messageFlag & 0x20000) == 0;

        if(isRead) {
            mail.referType = 2;
        }else if(isReply) {
            mail.referType = 3;
        }else if(isForward) {
            mail.referType = 4;
        }else {
            mail.referType = 1;
        }
        // A refer message's server id counts only if it is present and not the empty-server-id
        // marker.
        Message referMessage = MailDbManager.getMessageDbManager().getReferMessage(accountId,message.mId);
        if (referMessage != null) {
            if (!TextUtils.isEmpty(referMessage.mServerId) && !MailUtils.isServerIdEmpty(referMessage.mServerId)) {
                mail.referItemId = referMessage.mServerId;
            }
        }
        // The calendar id overrides the refer id from above, but the branches below set the refer
        // id again when it is valid.
        if (!TextUtils.isEmpty(message.mCalendarId)) {
            mail.referItemId = message.mCalendarId;
        }
        // Both branches set autoQuote false. Net result: referItemId is the valid refer server id
        // if one exists, else the calendar id, else unset.
        if(isAutoReply) {
            mail.autoQuote = false;
            if (referMessage != null) {
                if (!TextUtils.isEmpty(referMessage.mServerId) && !MailUtils.isServerIdEmpty(referMessage.mServerId)) {
                    mail.referItemId = referMessage.mServerId;
                } else {
                    mail.autoQuote = false;
                }
            }
        }else{
            mail.autoQuote = false;
            if (referMessage != null) {
                if (!TextUtils.isEmpty(referMessage.mServerId) && !MailUtils.isServerIdEmpty(referMessage.mServerId)) {
                    mail.referItemId = referMessage.mServerId;
                }
            }
        }
        // The key copy taken before the cwk reduction becomes the mail's extData; a key that
        // cannot be converted fails the build.
        if(mEptCopyKey != null) {
            mail.extendHeaders = new MailExtHeader();
            mail.extData = MailUtils.toExtData(mEptCopyKey);
            if (mail.extData == null) {
                mSendFail = true;
                SdkLog.error(TAG, "eptKey is not null, while extData is null, error!");
                return null;
            }
        }
        SdkLog.error(TAG, StringUtils.concat("isSaveDraft: ", String.valueOf(isSyncMailDraft()), ", Mail info: ", mail.toString(), ", summery: " + message.mSnippet));
        // doSendMail sets the action again after this returns, choosing 2 for an existing draft.
        mail.setAction(1);
        mNewMail = mail;
        return mail;
    }

    /**
     * Returns unique addresses in first-seen order.
     */
    private List<String> getMailParticipents(){
        List<String> participants = new ArrayList<String>();
        AddressModel fromModel = MailUtils.toAddressModel(mMessage.mFrom);
        if(fromModel != null){
            obtainAddressList(Arrays.asList(fromModel),participants);
        }
        // Draft sync uses only the sender as a participant; sends add to, cc and bcc addresses.
        if(!isSyncMailDraft()) {
            List<AddressModel> toList = MailUtils.toAddressModels(mMessage.mTo);
            List<AddressModel> ccList = MailUtils.toAddressModels(mMessage.mCc);
            List<AddressModel> bccList = MailUtils.toAddressModels(mMessage.mBcc);
            obtainAddressList(toList, participants);
            obtainAddressList(ccList, participants);
            obtainAddressList(bccList, participants);
        }
        return participants;
    }
    /**
     * onSuccess may deliver a null key, which leaves the mail unencrypted; only onException fails
     * the send.
     */
    private void isShouldEncrypt(List<String> participants){
        SdkListener listener = new SdkListener<EncryptKey>() {
            @Override
            public void onSuccess(EncryptKey encryptKey) {
                mNewEptKey = encryptKey;
            }

            @Override
            public void onException(AlimeiSdkException e) {
                SdkLog.error(TAG,e);
                mSendFail = true;
            }
        };
        mMailEncryptInterface.queryEncryptKey(SdkEnvironment.getContext(),participants,listener);
    }
    /**
     * Re-issues the previous key for the current participants; a null result again means no
     * encryption.
     */
    private void forwardEptKey(List<String> participants,EncryptKey curEptKey){
        SdkListener listener = new SdkListener<EncryptKey>() {
            @Override
            public void onSuccess(EncryptKey encryptKey) {
                mNewEptKey = encryptKey;
            }

            @Override
            public void onException(AlimeiSdkException e) {
                SdkLog.error(TAG,e);
                mSendFail = true;
            }
        };
        mMailEncryptInterface.forwardKey(SdkEnvironment.getContext(),curEptKey,participants,listener);
    }
    /**
     * Skips null models and addresses already in result, appending in order: result [a] and list
     * [b, a, b] give [a, b].
     */
    private void obtainAddressList(List<AddressModel> addressList,List<String> result){
        if(addressList == null || addressList.isEmpty()){
            return ;
        }
        Set<String> resultSet = new HashSet<String>(result);
        for (AddressModel addressModel : addressList){
            if(addressModel == null){
                continue;
            }
            if(resultSet.contains(addressModel.address)){
                continue;
            }
            resultSet.add(addressModel.address);
            result.add(addressModel.address);
        }
    }

    /**
     * Estimates total work so progress percentages stay within 100: each byte downloaded and
     * uploaded, plus the body length in characters. Example: a 500-byte server attachment with no
     * local copy counts 1000 and a 200-character body adds 200, for 1200.
     */
    private void calculateMailSize(MailExtDataModel oldExtDataModel,List<Attachment> attachments){
        mTotalSize = 0;
        mHasProcessSize = 0;
        Context context = SdkEnvironment.getContext();
        File cacheDir = context.getCacheDir();
        if(attachments != null && !attachments.isEmpty()){
            // When the encryption state changed, every attachment is re-uploaded: server ones
            // count once if already local, twice if they must first be downloaded, and local files
            // count their file length.
            if(shouldDwOrUploadAttachments(oldExtDataModel)){
                for(Attachment attachment : attachments){
                    if(attachment == null){
                        continue;
                    }
                    if(!TextUtils.isEmpty(attachment.mAttachmentId)){
                        if(!TextUtils.isEmpty(attachment.mContentUri)){
                            mTotalSize += attachment.mSize;
                        }else{
                            mTotalSize += 2L * attachment.mSize;
                        }
                    }else{
                        File file = AttachmentFileUtils.getAttachmentFile(SdkEnvironment.getContext(),cacheDir,attachment);
                        if(file == null){
                            SdkLog.error("Upload Attachment failure use a not exist file");
                            continue;
                        }
                        mTotalSize += file.length();
                    }
                }
            }else{
                // Otherwise only new local attachments with a URI are uploaded, so only their
                // sizes count.
                for(Attachment attachment : attachments){
                    if(attachment == null){
                        continue;
                    }
                    if(!TextUtils.isEmpty(attachment.mAttachmentId)){
                        continue;
                    }
                    if(TextUtils.isEmpty(attachment.mContentUri)){
                        continue;
                    }
                    mTotalSize += attachment.mSize;
                }
            }
        }
        // The body is counted even when nothing is uploaded, so mTotalSize is at least its length.
        String html = getBodyHtml();
        mTotalSize += (html != null ? html.length() : 0);
    }

    /**
     * Builds the same draft-plus-source HTML as buildMailByMessage, here used only for size
     * estimation.
     */
    private String getBodyHtml(){
        StringBuilder contentBuilder = new StringBuilder();
        Body body = MailDbManager.getMessageDbManager().getBody(getAccountId(),mMessage.mId);
        String html = null;
        if(body != null){
            if(!TextUtils.isEmpty(body.mHtmlContent)){
                html = body.mHtmlContent;
            }else if(!TextUtils.isEmpty(body.mTextContent)){
                html = MailUtils.convertTextToHtml(body.mTextContent);
            }
        }
        if(!TextUtils.isEmpty(html)){
            contentBuilder.append(html);
        }
        String sourceHtml = MailUtils.getMessageHtml(mSourceMsg);
        if(!TextUtils.isEmpty(sourceHtml)) {
            contentBuilder.append(sourceHtml);
        }
        return contentBuilder.toString();
    }

    private void processAttachments(){
        long id = mMessage.mId;
        Attachment attachment = MailDbManager.getAttachmentDbManager().getAttachment(getAccountId(),id,-1);
        if(attachment != null){

        }
    }

    /**
     * With encrypt true the server attachment id is left out, so the mail refers to the newly
     * uploaded file instead of the stored attachment.
     */
    public static final Attach convertToAttach(Attachment attachment,boolean encrypt) {
        Attach attach = new Attach();
        attach.name = attachment.mFileName;
        attach.tempLocation = attachment.mTempLoaction;
        attach.contentId = attachment.mContentId;
        if(!encrypt) {
            attach.id = attachment.mAttachmentId;
        }
        attach.originId = attachment.originId;
        attach.originSpaceId = attachment.originSpaceId;
        String originToken = attachment.originToken;
        //如果要加在新的账号下，则用新账号加载originToken
        if(!TextUtils.isEmpty(attachment.originAccount)){
            String token = SdkEnvironment.getAccountManager().getAccessToken(attachment.originAccount);
            // An empty token for the origin account keeps the stored originToken.
            if(!TextUtils.isEmpty(token)){
                originToken = token;
            }
        }
        attach.originToken = originToken;
        attach.objectId = attachment.objectId;
        attach.objectType = attachment.objectType;
        return attach;
    }

    /**
     * Returns false at the first failed upload, after posting an upload event and setting status
     * 9000 for network errors or 9001 for others, which are also reported.
     */
    private boolean uploadAttachment(List<Attachment> attachments,Map<String,String> reAttachMap){
        if(attachments == null || attachments.isEmpty()){
            return true;
        }
        Context context = AlimeiResfulApi.getAppContext();
        File tempFileDir = context.getCacheDir();
        RpcProgressListener listener = new RpcProgressListener() {
            @Override
            public void onProgress(long requestId, long completeSize, long totalSize) {
                // Guards the division below; a total of zero or less would otherwise give an
                // undefined percent.
                if(mTotalSize <= 0){
                    SdkLog.error(TAG, StringUtils.concat("upload file total size is less than zero, totalSize: ", String.valueOf(mTotalSize)));
                    return ;
                }
                mHasProcessSize += completeSize;
                int percent = (int) (mHasProcessSize * 1.0 * 100 / mTotalSize);
                publishProgress(percent);
            }
        };
        for (Attachment attachment : attachments) {
            String contentUri = attachment.mContentUri;
            if(TextUtils.isEmpty(contentUri)){
                continue;
            }
            // Attachments whose URI is not a reAttachMap value are sent by reference and skipped.
            if (!reAttachMap.containsValue(contentUri)) {
                continue;
            }
            File attachFile = AttachmentFileUtils.getAttachmentFile(context, tempFileDir, attachment);
            // A missing local file is logged and skipped, not treated as a failure.
            if (attachFile == null) {
                SdkLog.debug("Upload Attachment failure use a not exist file");
                continue;
            }
            AttachmentUploader uploadTask = new AttachmentUploader(mMailContext.accountName, true, attachFile, attachment, listener);
            if (!uploadTask.upload()) {
                isUploadAttachmentError = true;
                EventMessage event = new EventMessage("basic_AttachmentUpload", mMailContext.accountName, 2);
                event.exception = uploadTask.getException();
                SdkEnvironment.getEventManager().post(event);
                if (event.exception.isNetworkError()) {
                    mCurrentMailStatusCode = 9000;
                } else {
                    ErrorReporter.report(TAG, "Upload attach error: " + event.exception.getErrorMsg() + ", msgId[" + mMailContext.messageId + "]");
                    mCurrentMailStatusCode = 9001;
                }
                return false;
            }
        }
        return  true;
    }
    /**
     * The argument is not consulted; the answer depends only on mEptStatus, e.g. last encrypted
     * and current plain gives true.
     */
    private boolean shouldDwOrUploadAttachments(MailExtDataModel extDataModel){
        return mEptStatus.getCurEpt() != mEptStatus.getLastEpt();
    }
    /**
     * Fills the per-attempt result fields read by execute: mCurrentSyncCode, mCurrentUpdateResult,
     * mCurrentErrorCode, mCurrentMailStatusCode and mCurrentException.
     */
    private void initSyncMailUpdateCallback() {
        if (mCallback == null) {
            mCallback = new RpcCallback<MailsUpdateResult>() {
                @Override
                public void onPostExecute(MailsUpdateResult result) {
                }

                @Override
                public void onSuccess(MailsUpdateResult result) {
                    String resultJson = "";
                    try {
                        if (result != null) {
                                resultJson = GsonUtils.getGson().toJson(result);
                                SdkLog.info(TAG, resultJson);
                        }
                    } catch (Throwable e) {
                        // serialization or logging failures are ignored
                    }
                    String args = "";

                    // Only one mail is submitted per call, so only the first result is read.
                    List<SingleMailUpdateResult> list = result.getMailResults();
                    if (list != null && list.size() != 0) {
                        mCurrentUpdateResult = list.get(0);
                        mCurrentSyncCode = mCurrentUpdateResult.getResultCode();

                        // For 1202 the detail error code becomes the status code; every other
                        // result code is used as the status directly.
                        if(mCurrentSyncCode == 1202) {
                            mCurrentErrorCode = mCurrentUpdateResult.getErrorCode();
                            mCurrentMailStatusCode = mCurrentErrorCode;
                            if (isSyncMailDraft()) {
                                ARFRobotUtils.coreAlarm("SaveDraft",
                                        String.valueOf(mCurrentSyncCode),
                                        StringUtils.concat("detail errCode: ", String.valueOf(mCurrentErrorCode)), "");
                            } else {
                                ARFRobotUtils.coreAlarm("SendMail",
                                        String.valueOf(mCurrentSyncCode),
                                        StringUtils.concat("detail errCode: ", String.valueOf(mCurrentErrorCode)), "");
                            }
                        }else{
                            mCurrentMailStatusCode = mCurrentSyncCode;
                        }
                        // Codes 200 and 1201 raise no alarm; every other code raises one,
                        // including 1202, which already raised one above.
                        if (mCurrentSyncCode == 200 || mCurrentSyncCode == 1201) {
                            return;
                        }
                        if (mNewMail != null) {
                            args = mNewMail.briefInfo();
                        }
                        if (isSyncMailDraft()) {
                            ARFRobotUtils.coreAlarm("SaveDraft",
                                    String.valueOf(mCurrentSyncCode),
                                    StringUtils.concat("accountName: ", mMailContext.getAccountName(),
                                            ", resultJson: ", resultJson), args);
                            SdkLog.error(TAG, StringUtils.concat("isSaveDraft: true, ", "resultJson: ", resultJson, ", args: ", args));
                        } else {
                            ARFRobotUtils.coreAlarm("SendMail",
                                    String.valueOf(mCurrentSyncCode),
                                    StringUtils.concat("resultJson: ", resultJson), args);
                            SdkLog.error(TAG, StringUtils.concat("isSaveDraft: false, ", "resultJson: ", resultJson, ", args: ", args));
                        }
                    } else {
                        // An empty result list counts as no result, which execute handles as an
                        // unreported failure.
                        mCurrentSyncCode = -1;
                    }
                }

                // Sets only the exception and status 9000, leaving the sync code at -1; execute
                // then stops retrying and treats the failure as not recoverable.
                @Override
                public void onNetworkException(NetworkException e) {
                    mCurrentException = AlimeiSdkException.buildSdkException(e);
                    mCurrentMailStatusCode = 9000;
                    SdkLog.info(TAG, " Send mail onNetworkException");
                }

                // The service result code becomes both the sync code and the status code, and an
                // alarm is raised under the class tag.
                @Override
                public void onServiceException(ServiceException e) {
                    mCurrentException = AlimeiSdkException.buildSdkException(e);
                    mCurrentSyncCode = e.getResultCode();
                    mCurrentMailStatusCode = mCurrentSyncCode;
                    String args = "";
                    if(mNewMail != null) {
                        args = mNewMail.briefInfo();
                    }
                    if(isSyncMailDraft()){
                        ARFRobotUtils.coreAlarm(TAG,
                                String.valueOf(mCurrentSyncCode),
                                "accountName: " + mMailContext.getAccountName() + ", Sync mail draft to server error-->" + mCurrentException.getErrorMsg() + ", msgId[" + mMailContext.messageId + "]", args);
                        SdkLog.info(TAG, StringUtils.concat("accountName: ", mMailContext.getAccountName(), ", Sync mail draft to server error-->errorCode: " + mCurrentErrorCode +
                                ", errorMsg: " + mCurrentException.getErrorMsg() + ", msgId[" + mMailContext.messageId + "] ", args));
                    }else{
                        ARFRobotUtils.coreAlarm(TAG,
                                String.valueOf(mCurrentSyncCode),
                                "accountName: " + mMailContext.getAccountName() + ", Send mail error-->" + mCurrentException.getErrorMsg() + ", msgId[" + mMailContext.messageId + "]", args);
                        SdkLog.info(TAG, StringUtils.concat("accountName: ", mMailContext.getAccountName(), ", Send mail error-->errorCode: " + mCurrentErrorCode +
                                ", errorMsg: " + mCurrentException.getErrorMsg() + ", msgId[" + mMailContext.messageId + "] ", args));
                    }
                }
            };
        }
    }

    /**
     * Serialized to JSON with Gson as the task context, so changes to its fields change the stored
     * format.
     */
    public static class MailContext {
        public String accountName;
        public long messageId;

        public String getAccountName() {
            return accountName;
        }

        public long getMessageId() {
            return messageId;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }
    }

    /**
     * Persists only the account name and message id.
     */
    @Override
    public String serializeTaskContext() {
        Gson gson = new Gson();
        return gson.toJson(mMailContext);
    }

    /**
     * Restores the context and, after getMaxNonwifiTry() tries, marks the context changed and
     * switches automatic retries to wifi only.
     */
    @Override
    public void unserializeTaskContext(String context) {
        Gson gson = new Gson();
        mMailContext = gson.fromJson(context, MailContext.class);
        if (getCurrentTryCount() >= getMaxNonwifiTry()) {
            setContextChanged(true);
            setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi);
        }
    }

    @Override
    public AutoTryTaskPolicy.FailureHandler getAutoTryFailureHandler() {
        return null;
    }

    /**
     * Sets the execute status without changing the return value of execute, which each caller
     * supplies itself.
     */
    private void finishSend(boolean success){
        setExecuteStatus(success);
    }

    /**
     * Progress never decreases and is clamped to 100: after 40, a 35 is dropped, a 130 posts 100,
     * and later values up to 100 are dropped.
     */
    private void publishProgress(int progress) {
        if (progress <= mProgress) {
            return;
        }
        mProgress = progress;
        if(progress < 0){
            mProgress = 0;
        }
        if(progress >= 100){
            mProgress = 100;
        }
        // Progress events carry type 3, the clamped percent and the message snippet.
        EventMessage event = new EventMessage(getEventType(), mMailContext.accountName, 3);
        event.progress = mProgress;
        event.data = mMailSnippetModel;
        SdkEnvironment.getEventManager().post(event);
    }
}
