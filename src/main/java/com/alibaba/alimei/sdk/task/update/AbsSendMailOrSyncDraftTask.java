/*
 * Sends a locally stored mail, or saves it to the server as a draft, depending on the subclass's
 * isSyncMailDraft answer, and retries within the limits of an auto-retry task. execute loads the
 * message and checks that it still sits in the outbox or drafts mailbox. It then runs
 * doExecuteSingle in a short loop: each pass uploads local attachments and big attachments with a
 * shared progress listener, builds a Mail with buildMailByMessage and calls syncMailUpdate. The
 * RPC callback writes its outcome into instance fields (sync code, status code, exception, update
 * result), and the loop reads those fields as soon as doExecuteSingle returns. Only MailContext is
 * serialized, so every other field is rebuilt on each run.
 */
package com.alibaba.alimei.sdk.task.update;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.BigAttach;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.MailExtHeader;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.ServiceUrlHelper;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.FullFlowUtils;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import app.util4.FileTypes;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentUploader;
import com.alibaba.alimei.sdk.attachment.BaseBigAttachmentUploader;
import com.alibaba.alimei.sdk.attachment.BigAttachmentUploaderFactory;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.account4.MailFacade;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;
import app.debug.AlarmUtils;
import app.debug.MailLogUtils;
import app.debug.MonitorFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.log3.StringConcat;
import mail.datasource.MessageDatasource;
import app.util6.DateUtils2;
import app.util6.EmailDataFormat;
import app.util6.FolderTypeConverter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the event type, the business type for statistics, the non-Wi-Fi retry
 * threshold and whether the task saves a draft or sends. The fields below carry state between
 * execute, doExecuteSingle, buildMailByMessage and the RPC callback within one run.
 */
public abstract class AbsSendMailOrSyncDraftTask extends AutoTryTask {

    private static final String TAG = "SendMailORSyncDraft2";

    /**
     * Caps the retry loop in execute at syncCount 3. Only result code 1201 actually repeats a
     * pass: the first 1201 jumps syncCount from 0 to 3, which allows one more pass, and a second
     * 1201 raises it to 4 and ends the loop, so a run makes at most two requests.
     */
    private static final int ONE_TIME_MAX_TRY = 3;

    /**
     * Counts the mail body as 1024 bytes in the upload progress total. It is added only when the
     * message has regular attachment rows.
     */
    private static final long MAIL_CONTENT_SIZE = 1024;

    /**
     * Set to true only by getTimingSend, when the message's scheduled time is still in the future.
     * While true, upload progress events are not dispatched, and a successful result event carries
     * the schedule string in param3.
     */
    private boolean mTimingSend;

    /**
     * The last Mail built by buildMailByMessage; its brief info goes into the alarm raised for
     * unexpected server result codes.
     */
    private Mail mNewMail;

    /**
     * Mailbox with role 3, loaded lazily. Its server id is used as the target folder when saving a
     * draft, and after a successful save its local id is used to start a sync of that folder.
     */
    private Mailbox mDraftMailbox;

    /**
     * Mailbox with role 5, loaded lazily by getSendMailbox; its local id is passed to
     * applyMailUpdate after a successful request.
     */
    private Mailbox mSendMailbox;

    /**
     * Attachment rows whose attachmentType is not 1, rebuilt by buildMailByMessage only when the
     * message has attachments, and handed to applyMailUpdate on success.
     */
    private List<Attachment> mCurrentUploadAttachmentList;

    /**
     * Attachment rows with attachmentType 1, which go to the mail's resourceList instead of
     * attachList; filled alongside the list above.
     */
    private List<Attachment> mCurrentUploadResourceList;

    /**
     * The message's sync record, read in execute. Its synccount decides whether the task gives up,
     * and its extenddata serves as a fallback source server id for replies and forwards.
     */
    private MessageSync mMessageSync;

    /**
     * Built from the message in execute and attached as data to every progress, failure and result
     * event; its statusCode is updated as the outcome changes.
     */
    private MailSnippetModel mMailSnippetModel;

    /**
     * Full-flow statistics: sub-flow "1" covers attachment upload and sub-flow "2" covers the mail
     * update request.
     */
    private AlimeiFullFlowUnifyStatisticsModel mFullFlowModel = new AlimeiFullFlowUnifyStatisticsModel();

    /** 操作回调接口，返回操作状态 */
    private RpcCallback<MailsUpdateResult> mCallback = null;

    /**
     * Result code of the latest attempt. It is -1 before any result or when the result list is
     * empty, 200 on success, 1201 for a single retry and 1202 for a final failure that also
     * carries an error code.
     */
    private int mCurrentSyncCode = -1;

    /**
     * Set only when the server answers 1202, and not reset between attempts. A value other than -1
     * adds the error code to the built failure message.
     */
    private int mCurrentErrorCode = -1;

    /**
     * Server error message that comes with a 1202 result; passed to updateMailFolder for sent mail
     * and carried by the SendMail1202ErrorCode event.
     */
    private String mCurrentErrorMsg = null;

    /**
     * Outcome stored on the message and converted with FolderTypeConverter. It is reset to 0 on
     * each attempt, becomes 9000 for network failures and 9001 for other upload failures, and
     * otherwise takes the server result code, or the error code for 1202.
     */
    private int mCurrentMailStatusCode = 0;

    /**
     * Failure of the current attempt, cleared at the start of each loop pass; when still null
     * after a failed attempt, execute builds a ServiceException from the result code.
     */
    private AlimeiSdkException mCurrentException = null;

    /**
     * First entry of the server's result list; provides the server message id and the data that
     * applyMailUpdate writes locally.
     */
    private SingleMailUpdateResult mCurrentUpdateResult = null;

    /**
     * Marks an attempt that stopped at attachment upload. execute then only increments syncCount
     * and leaves the loop, so no second request is made in that run.
     */
    private boolean isUploadAttachmentError = false;

    /**
     * Bytes reported so far by the upload listener, summed over all files of one attempt.
     */
    private long mHasUploadSize = 0;

    /**
     * Sum of the local file sizes of attachments and big attachments, plus MAIL_CONTENT_SIZE when
     * attachment rows exist; this is the denominator of the progress percentage.
     */
    private long mTotalSize = 0;

    /**
     * Last percentage dispatched; -1 forces the first computed value to be sent.
     */
    private int mProgress = -1;

    /** 邮件上下文内容 */
    public static class MailContext implements Serializable{
        private static final long serialVersionUID = 1L;

        /**
         * MailContext is the only task state converted to JSON and restored, so the account name
         * and local message id must be enough to rebuild everything else.
         */
        public String accountName;

        public long messageId;

        public String srcServerId;

        public String getAccountName(){
            return accountName;
        }

        public long getMessageId(){
            return messageId;
        }

        public String getSrcServerId(){
            return srcServerId;
        }


        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        public void setSrcServerId(String srcServerId) {
            this.srcServerId = srcServerId;
        }
    }

    /**
     * Replaced as a whole by unserializeTaskContext when a stored task is restored.
     */
    protected MailContext mMailContext;

    /**
     * The task id goes to the auto-retry base class; the three values are stored in a new
     * MailContext.
     */
    public AbsSendMailOrSyncDraftTask(String accountName, long taskId, long messageId, String srcServerId) {
        super(taskId);
        mMailContext = new MailContext();
        mMailContext.accountName = accountName;
        mMailContext.messageId = messageId;
        mMailContext.srcServerId = srcServerId;
    }

    /**
     * Leaves the context empty; unserializeTaskContext fills it from stored JSON.
     */
    protected AbsSendMailOrSyncDraftTask(){
        mMailContext=new MailContext();
    }

    /**
     * Event type used for the start, progress, failure and result events dispatched on the storage
     * event bus.
     */
    protected abstract String getEventType();

    /**
     * Once the base class's current try count reaches this value, unserializeTaskContext limits
     * the task to Wi-Fi.
     */
    protected abstract int getMaxNonwifiTry();

    /**
     * True makes the task save the mail to the drafts folder; false sends it. Mailbox roles,
     * monitor points and request actions all depend on this.
     */
    protected abstract boolean isSyncMailDraft();

    /**
     * Business type passed to the full-flow statistics and stored in its reservation field.
     */
    protected abstract String getBizType();

    /**
     * Converts the local message, its body, attachment rows and big attachments into the REST Mail
     * model. It also sets referType, referItemId and autoQuote from the message flags and the
     * source message. When a quoted reply or forward has no resolvable source, it reports error 23
     * and throws IllegalStateException, which leaves doExecuteSingle before any request is sent.
     */
    private Mail buildMailByMessage(long accountKey, Message message,
            List<Attachment> attachments, List<BigAttachment> bigAttachments) {
        Mail mail = new Mail();
        // A cloud mail key marks a message the server does not know yet, so no item id is set.
        if (!EmailDataFormat.isCloudMailKey(message.mServerId)) {
            mail.setItemId(message.mServerId);
        }
        mail.messageId = message.mMessageId;
        mail.from = EmailDataFormat.parseAddress(message.mFrom);
        // proxySend is true only when a delegate account is set and differs from the parsed sender
        // address; for example, sender a@x with delegate b@x gives true, and delegate a@x gives
        // false.
        if(mail.from != null && !TextUtils.isEmpty(message.delegateByAccount)) {
            mail.proxySend = !(message.delegateByAccount.equals(mail.from.address));
        } else {
            mail.proxySend = false;
        }
        mail.cc = EmailDataFormat.parseAddressList(message.mCc);
        mail.bcc = EmailDataFormat.parseAddressList(message.mBcc);
        mail.to = EmailDataFormat.parseAddressList(message.mTo);
        mail.extData = EmailDataFormat.parseExtData(message.mExtData);
        mail.tags = EmailDataFormat.parseRecipientsCached(message.messageTags);
        mail.subject = message.mSubject;
        mail.date = message.mTimeStamp;
        mail.clientId = message.mServerId;
        mail.separatedSend = message.separatedSend;
        mail.timingSend = getTimingSend(message.timingSend);
        mail.priority = message.priority;
        // extendHeader is stored as JSON and parsed into MailExtHeader only when present.
        if (!TextUtils.isEmpty(message.extendHeader)) {
            mail.extendHeaders = GsonTools.getGsonInstance().fromJson(message.extendHeader, MailExtHeader.class);
        }

        // HTML content takes precedence; plain text is escaped to HTML. A missing body or empty
        // content leaves bodyHTML null, and the request is still sent.
        Body body = DatasourceManager.getConversationDatasource().getMailBodyById(accountKey, message.mId);
        String content = null;
        if (body != null) {
            if (!TextUtils.isEmpty(body.mHtmlContent)) {
                content = body.mHtmlContent;
            } else if (!TextUtils.isEmpty(body.mTextContent)) {
                content = EmailDataFormat.escapeHtmlForDisplay(body.mTextContent);
            }
            CMailLogger.logInfoTagged(TAG, StringConcat.concat("saveOrSend mail body des: ", body.getBodySizeDesc()));
        } else {
            CMailLogger.logInfoTagged(TAG, StringConcat.concat("saveOrSend mail body size is zero!!!"));
        }
        mail.bodyHTML = content;

        // Both upload lists are rebuilt here, so they match the rows used for this Mail only when
        // the caller passed attachments.
        if (attachments != null && attachments.size() > 0) {
            List<Attach> normalLs = new ArrayList<Attach>();
            List<Attach> resourceLs = new ArrayList<Attach>();
            mCurrentUploadAttachmentList = new ArrayList<Attachment>();
            mCurrentUploadResourceList = new ArrayList<Attachment>();
            for (Attachment a : attachments) {
                Attach attach = convertToAttach(a);
                if (a.attachmentType == 1) {
                    resourceLs.add(attach);
                    mCurrentUploadResourceList.add(a);
                } else {
                    normalLs.add(attach);
                    mCurrentUploadAttachmentList.add(a);
                }

                // An attachment with no origin space id, no temp location and no attachment id has
                // nothing the server can resolve. It is only logged and alarmed and still stays in
                // the list.
                if (TextUtils.isEmpty(attach.getOriginSpaceId())
                        && TextUtils.isEmpty(attach.tempLocation) && TextUtils.isEmpty(attach.id)) {
                    String errMsg = StringConcat.concat("attachment is invalid, tempLocation: ", attach.tempLocation,
                            ", attachmentId: ", attach.id);
                    CMailLogger.logErrorTagged(TAG, errMsg);
                    AlarmUtils.sendRobotAlarm(TAG, "send mail error", errMsg, null);
                }
            }
            mail.attachList = normalLs;
            mail.resourceList = resourceLs;
        }

        // Null entries are skipped; the others are converted with the draft flag, which affects
        // the download URL.
        if (!CollectionUtils.isEmpty(bigAttachments)) {
            List<BigAttach> list = new ArrayList<BigAttach>(bigAttachments.size());
            for (BigAttachment a : bigAttachments) {
                if (a == null) {
                    continue;
                }
                list.add(convertToBigAttach(mMailContext.accountName, a, isSyncMailDraft()));
            }
            mail.bigAttachList = list;
        }

        // 标记位：0x1 回复，0x2 转发，0x200000 特殊引用，0x20000 不引用原文
        int flags = message.mFlags;
        // Flag bits are tested in order reply, forward, special reference, so reply wins: flags
        // 0x3 gives referType 2, 0x2 alone gives 3, 0x200000 alone gives 4, and none of them gives
        // 1.
        boolean isReply = (flags & 0x1) != 0;
        boolean isForward = (flags & 0x2) != 0;
        boolean isSpecReference = (flags & 0x200000) != 0;
        // The 0x20000 bit suppresses quoting, so autoQuote is true only while that bit is clear.
        boolean autoQuote = (flags & 0x20000) == 0;
        if (isReply) {
            mail.referType = 2;
        } else if (isForward) {
            mail.referType = 3;
        } else if (isSpecReference) {
            mail.referType = 4;
        } else {
            mail.referType = 1;
        }
        // The sync record's extenddata is a second source of the original mail's server id, used
        // when the local source message has none.
        String srcServerId = mMessageSync != null ? mMessageSync.extenddata : null;

        MailDataService mailDatasource = DatasourceManager.getConversationDatasource();
        Message sourceMsg = null;
        long sourceKey = body != null ? body.mSourceKey : -1;
        CMailLogger.logInfoTagged(TAG, StringConcat.concat("query sourceMsg for msgId: ",
                String.valueOf(message.mId), ", message sourceKey: ", String.valueOf(message.sourceId),
                ", body sourceKey: ", String.valueOf(sourceKey), ", isSaveDraft: ", String.valueOf(isSyncMailDraft()),
                "， srcServerId: ", srcServerId));
        // The source message is looked up by the message's own local id; the log above records
        // both source keys for diagnosis.
        sourceMsg = mailDatasource.findMessage(accountKey, message.mId);
        CMailLogger.logInfoTagged(TAG, "sourceMsg: " + sourceMsg);
        if (isReply || isForward) {
            boolean isSaveDraft = isSyncMailDraft();
            // Only a quoting reply or forward needs the source. If the first lookup gives no
            // server id, an alarm is raised, and a second lookup by sourceId is tried only while
            // the message still has a cloud key and sourceId is positive.
            if (autoQuote && (sourceMsg == null || TextUtils.isEmpty(sourceMsg.mServerId))) {
                String errorMsg = StringConcat.concat("reply or forward queryMailSourceMessage fail, quote may be dimiss, newMail:", mail.toString());
                CMailLogger.logErrorTagged(TAG, StringUtils.getAppendString("reply or forward queryMailSourceMessage fail, quote may be dimiss, newMail info:", Base64Encoder.encodeString(mail.toJson())));
                AlarmUtils.sendCoreAlarm("sendMail", "sendMail error", errorMsg, null);
                if (message.sourceId > 0 && !TextUtils.isEmpty(message.mServerId) && EmailDataFormat.isCloudMailKey(message.mServerId)) {
                    sourceMsg = mailDatasource.queryMessageById(accountKey, message.sourceId);
                    CMailLogger.logErrorTagged(TAG,"queryMessageById through message sourceId, sourceMsg: " + sourceMsg);
                }
            }

            // Still no source server id and no extenddata fallback: error status 23 is reported
            // through handleSendMailErrorStatus and the exception aborts the build. A reply with
            // quoting turned off skips this check.
            if (autoQuote && (sourceMsg == null || (TextUtils.isEmpty(sourceMsg.mServerId) && TextUtils.isEmpty(srcServerId)))) {
                boolean isSourceMsgNull = sourceMsg == null;
                String errorMsg = StringConcat.concat("forward or reply mail, include quote, but sourceMsg is null, message sourceKey: ",
                        String.valueOf(message.sourceId), ", body sourceKey: ",
                        String.valueOf(sourceKey), ", isSaveDraft: ", String.valueOf(isSaveDraft),
                        "sourceMsg: ", String.valueOf(isSourceMsgNull),
                        ", newMail: ", mail.toString());
                CMailLogger.logErrorTagged(TAG, errorMsg);
                AlarmUtils.sendCoreAlarm("sendMail", "sendMail error", errorMsg, null);
                handleSendMailErrorStatus(23,
                        "send mail(reply or forward) has quote, but sourceMsg is null, so throw Exception");
                throw new IllegalStateException("send mail(reply or forward) has quote, but sourceMsg is null, so throw Exception");
            }
        }

        // A known source server id becomes referItemId. Otherwise, for a reply or forward, a
        // placeholder Message carrying the extenddata id is used so the quoting steps below can
        // still refer to it.
        if (sourceMsg != null && !TextUtils.isEmpty(sourceMsg.mServerId)) {
            mail.referItemId = sourceMsg.mServerId;
        } else if ((isReply  || isForward) && !TextUtils.isEmpty(srcServerId)) {
            sourceMsg = new Message();
            sourceMsg.mServerId = srcServerId;
        }
        // A calendar id replaces referItemId, but the block below sets it back to the source
        // server id whenever one is known. For example, calendar id C with source server id S ends
        // with S.
        if (!TextUtils.isEmpty(message.mCalendarId)) {
            mail.referItemId = message.mCalendarId;
        }
        // The 0x100000 flag bit is passed through as the inline-image conversion request.
        mail.isCovertToInlineImg = (flags & 0x100000) != 0;
        // Quoting is turned off when no source server id exists, even if the flag asked for it, so
        // the server is never asked to quote an unknown item.
        if (autoQuote) {
            mail.autoQuote = true;
            if (sourceMsg == null || TextUtils.isEmpty(sourceMsg.mServerId)) {
                mail.autoQuote = false;
            } else {
                mail.referItemId = sourceMsg.mServerId;
            }
        } else {
            mail.autoQuote = false;
            if (sourceMsg != null && !TextUtils.isEmpty(sourceMsg.mServerId)) {
                mail.referItemId = sourceMsg.mServerId;
            }
        }

        CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSaveDraft: ", String.valueOf(isSyncMailDraft()), ", Mail info: ", mail.toString()));
        // Default action 1; doExecuteSingle later sets the final action and item id for the draft
        // or send case.
        mail.setAction(1);
        mNewMail = mail;
        return mail;
    }

    /**
     * Copies the attachment row into the REST model. The stored origin token is replaced by the
     * origin account's current access token only when that account is set and the lookup returns a
     * non-empty token.
     */
    private static final Attach convertToAttach(Attachment a) {
        Attach attach = new Attach();
        attach.name = a.mFileName;
        attach.tempLocation = a.mTempLoaction;
        attach.contentId = a.mContentId;
        attach.id = a.mAttachmentId;
        attach.originId = a.originId;
        attach.originSpaceId = a.originSpaceId;
        //获取最新的token, 先设置原始值, 后续根据originAccount获取最新的token
        String originToken = a.originToken;
        if (!TextUtils.isEmpty(a.originAccount)) {
            String newestToken = MailFacade.getAccountApi().getAccessToken(a.originAccount);
            if (!TextUtils.isEmpty(newestToken)) {
                originToken = newestToken;
            }
        }
        attach.originToken = originToken;
        attach.objectId = a.objectId;
        attach.objectType = a.objectType;
        MailLogUtils.logMail(TAG, attach.toString());
        return attach;
    }

    /**
     * Keeps any stored download and preview URL. A big attachment without a download URL gets an
     * empty one when saving a draft and a generated URL (from attachId) when sending. A missing
     * preview URL is generated from the file name's extension.
     */
    private static BigAttach convertToBigAttach(String accountName, BigAttachment a, boolean isSaveDraft) {
        BigAttach result = new BigAttach();
        result.fileName = a.fileName;
        result.bigAttachId = a.attachmentId;
        result.objectType = "mail";
        result.fileSize = a.size;
        //如果设置过下载地址，则不在重新设置
        result.downloadUrl = a.downloadUrl;
        result.previewUrl = a.previewUrl;
        if (TextUtils.isEmpty(result.downloadUrl)) {
            if (isSaveDraft) {
                result.downloadUrl = "";
            } else {
                result.downloadUrl = ServiceUrlHelper.genMailBigAttachmentDownloadUrl(accountName, a.attachId);
            }
        }
        if (TextUtils.isEmpty(result.previewUrl)) {
            result.previewUrl = ServiceUrlHelper.genMailBigAttachmentPreviewUrl(accountName, FileTypes.getFileExtension(a.fileName));
        }
        return result;
    }

    /**
     * Runs one attempt: uploads local files, builds the Mail and issues the update request. It
     * returns false only when an upload fails and true otherwise, including after cancellation.
     * execute ignores this value and reads the state fields instead.
     */
    private boolean doExecuteSingle(Context context, File cacheDir, Message message) {
        // Clears the status left by an earlier attempt, so a failure in this pass is not hidden by
        // an old code.
        mCurrentMailStatusCode = 0;
        long accountKey = getAccountId();
        List<BigAttachment> bigAttachments = DatasourceManager.getBigAttachmentDatasource().queryBigAttachments(accountKey, message.mId);
        List<Attachment> attachments = null;
        mFullFlowModel.startSubFlow("1");
        // The upload phase runs only when the message has regular or resource attachments or big
        // attachments. Otherwise attachments stays null and the upload lists are not rebuilt.
        if (message.mFlagAttachment || message.hasResourceAttach || !CollectionUtils.isEmpty(bigAttachments)) {

            // 初始化上传文件的进度
            mHasUploadSize = 0;
            // Progress counters restart on every attempt, so a retry reports from 0 again.
            mTotalSize = 0;
            mProgress = -1;
            final EventBus bus = MailFacade.getStorage();
            OnProgressListener progressCallback = new OnProgressListener() {

                // Each callback adds the size delta to the uploaded total and converts it to a
                // whole percentage clamped to 0..100. For example, a total of 3072 with 1024 bytes
                // uploaded gives 33. Repeated percentages are dropped, and nothing is sent while
                // the total is not positive or the mail is scheduled.
                @Override
                public void onProgress(long currentProgress, long size, long totalSize) {
                    if (mTotalSize <= 0) {
                        CMailLogger.logErrorTagged(TAG,
                                StringConcat.concat("upload file total size is less than zero, totalSize: ",
                                        String.valueOf(mTotalSize)));
                        return;
                    }
                    mHasUploadSize = mHasUploadSize + size;
                    int progress = (int) (mHasUploadSize * 1.0 * 100 / mTotalSize);
                    progress = progress < 0 ? 0 : progress;
                    progress = progress > 100 ? 100 : progress;
                    if (mProgress == progress) {
                        return;
                    }
                    mProgress = progress;
                    if (!mTimingSend) {
                        EventMessage progressEventMessage = new EventMessage(getEventType(), mMailContext.accountName, 3);
                        progressEventMessage.param1 = mProgress;
                        progressEventMessage.param2 = mMailContext.messageId;
                        progressEventMessage.data = mMailSnippetModel;
                        bus.dispatch(progressEventMessage);
                    }
                }
            };

            //计算大附件的总大小
            if (!CollectionUtils.isEmpty(bigAttachments)) {
                // Only big attachments stored locally add to the total; a missing file is skipped
                // here and again in the upload loop below.
                for (BigAttachment item : bigAttachments) {
                    if (item == null) {
                        continue;
                    }
                    if (AttachmentFileUtils.isLocalBigAttachment(item)) {
                        File attachFile = AttachmentFileUtils.getFileFromUri(item.contentUri);
                        if (attachFile == null) {
                            CMailLogger.logError("Upload BigAttachment failure use a not exist file");
                            continue;
                        }
                        mTotalSize = mTotalSize + attachFile.length();
                    }
                }
            }
            // Attachment rows are read here only, and the same list is passed to
            // buildMailByMessage so the upload lists match the uploaded rows.
            attachments = DatasourceManager.getAttachmentDatasource().queryAttachments(accountKey, message.mId);
            if(attachments!=null&&attachments.size()>0){
                for(Attachment itemAttachment:attachments){
                    if (itemAttachment==null){
                        continue;
                    }
                    if(AttachmentFileUtils.isLocalAttachment(itemAttachment)){
                        File attachFile=AttachmentFileUtils.getFileFromAttachment(context, cacheDir, itemAttachment);
                        if(attachFile==null){
                            CMailLogger.logError("Upload Attachment failure use a not exist file");
                        }else {
                            mTotalSize=mTotalSize+attachFile.length();
                        }
                    }
                }
                //邮件内容也会上传
                mTotalSize = mTotalSize + MAIL_CONTENT_SIZE;
                // Cancellation returns before any request is made. execute then sees
                // mCurrentSyncCode still -1, ends the loop and takes the failure path with result
                // code -1.
                for (Attachment itemAttachment : attachments) {
                    if (isCancel()) {
                        CMailLogger.logError("do not Upload attachment for task is cancel");
                        return true;
                    }
                    if (AttachmentFileUtils.isLocalAttachment(itemAttachment)) {
                        File attachFile = AttachmentFileUtils.getFileFromAttachment(context, cacheDir, itemAttachment);
                        if (attachFile == null) {
                            CMailLogger.logError("Upload Attachment failure use a not exist file");
                            // A local attachment whose file cannot be found is skipped without
                            // failing, so the mail is still sent.
                            continue;
                        }
                        AttachmentUploader attachmentUploader = new AttachmentUploader(mMailContext.accountName,
                                true, attachFile, itemAttachment, progressCallback);
                        // On failure, a basic_AttachmentUpload event is dispatched and the status
                        // becomes 9000 for network errors and 9001 otherwise. Sub-flow "1" is
                        // recorded as failed, and the attempt ends without sending the mail.
                        boolean result = attachmentUploader.upload();
                        if (!result) {
                            isUploadAttachmentError = true;
                            EventMessage uploadEventMsg = new EventMessage("basic_AttachmentUpload", mMailContext.accountName,
                                    2);
                            uploadEventMsg.exception = attachmentUploader.getSdkException();
                            uploadEventMsg.data = mMailSnippetModel;
                            bus.dispatch(uploadEventMsg);
                            if (uploadEventMsg.exception.isNetworkError()) {
                                mCurrentException = AlimeiSdkException.buildSdkException(new NetworkException("network is error"));
                                mCurrentMailStatusCode = 9000;
                            } else {
                                CMailLogger.logErrorTagged(TAG, "Upload attach error: " + uploadEventMsg.exception.getErrorMsg() + ", msgId[" + mMailContext.messageId + "]");
                                mCurrentMailStatusCode = 9001;
                            }
                            mFullFlowModel.generalFailedModel("1", String.valueOf(mCurrentMailStatusCode), String.valueOf(uploadEventMsg.exception.getRpcResultCode()));
                            FullFlowUtils.startStatistics(mFullFlowModel);
                            return false;
                        }
                    }
                }
            }

            if (!CollectionUtils.isEmpty(bigAttachments)) {
                for (BigAttachment item : bigAttachments) {
                    // Big attachments are uploaded after the regular ones and under the same
                    // cancellation and failure rules.
                    if (isCancel()) {
                        CMailLogger.logError("do not Upload BigAttachment for task is cancel");
                        return true;
                    }
                    if (item == null) {
                        continue;

                    }
                    if(AttachmentFileUtils.isLocalBigAttachment(item)){
                        File attachFile = AttachmentFileUtils.getFileFromUri(item.contentUri);
                        if (attachFile == null) {
                            CMailLogger.logError("Upload BigAttachment failure use a not exist file");
                            continue;
                        }
                        // The uploader is registered as a task listener only for the length of its
                        // upload; cancellation is checked again after registering, and the
                        // listener is removed on each exit path.
                        BaseBigAttachmentUploader bigAttachmentUploader = BigAttachmentUploaderFactory.createUploader(mMailContext.accountName, item, attachFile, progressCallback);
                        addTaskListener(bigAttachmentUploader);
                        if (isCancel()) {
                            CMailLogger.logError("Upload BigAttachment failure for task is cancel");
                            removeTaskListener(bigAttachmentUploader);
                            return true;
                        }
                        boolean result = bigAttachmentUploader.upload();
                        removeTaskListener(bigAttachmentUploader);
                        if (!result) {
                            isUploadAttachmentError = true;
                            EventMessage uploadEventMsg = new EventMessage("basic_AttachmentUpload", mMailContext.accountName,
                                    2);
                            uploadEventMsg.exception = bigAttachmentUploader.getError();
                            uploadEventMsg.data = mMailSnippetModel;
                            bus.dispatch(uploadEventMsg);
                            if (uploadEventMsg.exception.isNetworkError()) {
                                mCurrentException = AlimeiSdkException.buildSdkException(new NetworkException("network is error"));
                                mCurrentMailStatusCode = 9000;
                            } else {
                                CMailLogger.logErrorTagged(TAG, "Upload attach error: " + uploadEventMsg.exception.getErrorMsg() + ", msgId[" + mMailContext.messageId + "]");
                                mCurrentMailStatusCode = 9001;
                            }
                            mFullFlowModel.generalFailedModel("1", String.valueOf(mCurrentMailStatusCode), String.valueOf(uploadEventMsg.exception.getRpcResultCode()));
                            FullFlowUtils.startStatistics(mFullFlowModel);
                            return false;
                        }
                    }
                }
            }
        }
        // Sub-flow "1" is marked successful even when there was nothing to upload.
        mFullFlowModel.endSubFlow("1", "Y");
        mFullFlowModel.startSubFlow("2");
        // May throw IllegalStateException for a quoting reply or forward without a source; the
        // exception then leaves execute too.
        Mail thisMail = buildMailByMessage(accountKey, message, attachments, bigAttachments);
        // The callback is created once and reused by every attempt in this task, and it writes
        // into the shared state fields.
        initSyncMailUpdateCallback();
        List<Mail> mailList = new ArrayList<Mail>(1);
        // Drafts go to the drafts folder. A cloud-keyed message is created (action 1, no item id),
        // and a message with a server id is updated (action 2 with that id).
        if (isSyncMailDraft()) {
            if (mDraftMailbox == null) {
                mDraftMailbox = DatasourceManager.getFolderDatasource().queryMailboxByRole(getAccountId(), 3);
            }
            thisMail.setFolderId(mDraftMailbox.mServerId);
            if (EmailDataFormat.isCloudMailKey(message.mServerId)) {
                thisMail.setItemId(null);
                thisMail.setAction(1);
            } else {
                thisMail.setAction(2);
                thisMail.setItemId(message.mServerId);
            }
            CMailLogger.logErrorTagged(TAG, "sync draft--->" + message.mId);
        } else {
            // Sending always uses action 1 and no folder, with the server item id only for a
            // message the server already has.
            thisMail.setAction(1);
            if (EmailDataFormat.isCloudMailKey(message.mServerId)) {
                thisMail.setItemId(null);
            } else {
                thisMail.setItemId(message.mServerId);
            }
            thisMail.setFolderId(null);

            CMailLogger.logErrorTagged(TAG, "send mail--->" + message.mId + ", action: " + thisMail.getAction());
        }
        mailList.add(thisMail);
        // The callback fills mCurrentSyncCode, mCurrentUpdateResult and mCurrentException, which
        // execute reads right after this method returns.
        AlimeiResfulApi.getMailService(mMailContext.accountName, false).syncMailUpdate(mailList, mCallback);
        return true;
    }

    /**
     * Reports success when the last result was 200; otherwise logs the status code, account name
     * and error message, with empty strings standing in for a missing exception or context.
     */
    private void doMointer(){
        String monitorPoint=!isSyncMailDraft()?"sdk.mail.sendmails":"sdk.mail.saveDrafts";
        if (200==mCurrentSyncCode){
            MonitorFacade.commitSuccess(MonitorPriority.High, "CMail",monitorPoint);
        }else {
            String errorMsg=mCurrentException!=null?mCurrentException.getErrorMsg():"";
            String account=mMailContext!=null?mMailContext.accountName:"";
            MonitorFacade.commitLog(MonitorPriority.High, "CMail",monitorPoint,
                    String.valueOf(mCurrentMailStatusCode),account,errorMsg);
        }
    }
    /**
     * Looks up the role 5 mailbox once and caches it; the result can be null, which execute maps
     * to key -1.
     */
    private Mailbox getSendMailbox() {
        if (mSendMailbox == null) {
            mSendMailbox = DatasourceManager.getFolderDatasource().queryMailboxByRole(getAccountId(), 5);
        }
        return mSendMailbox;
    }

    /**
     * Returns the schedule string only when it parses to a time later than now, and sets
     * mTimingSend in that case. An empty string, a time already passed or a parse error all give
     * null, so the mail is treated as immediate.
     */
    private String getTimingSend(String timingSend) {
        if (TextUtils.isEmpty(timingSend)) {
            return null;
        }

        String result = null;
        try {
            long timingTime = DateUtils2.parseDefaultDate(timingSend);
            long currentTime = System.currentTimeMillis();
            if (currentTime < timingTime) {
                mTimingSend = true;
            } else {
                timingSend = null;
            }
            result = timingSend;
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable(TAG, e);
        }
        return result;
    }

    /**
     * Reports a failure that happens before the request: dispatches a status 2 event carrying the
     * message id, the message and a ServiceException. It also stores the converted status code in
     * the snippet model, records the exception and commits the monitor log. mMailSnippetModel must
     * already be set by execute.
     */
    private void handleSendMailErrorStatus(int errorStatus, String errorMsg) {
        EventMessage eventMessage = new EventMessage(getEventType(), mMailContext.accountName, 2);
        eventMessage.status = 2;
        eventMessage.param2 = mMailContext.messageId;
        eventMessage.param3 = errorMsg;
        mMailSnippetModel.statusCode = FolderTypeConverter.toStatusCode(errorStatus);
        eventMessage.data = mMailSnippetModel;
        eventMessage.exception = AlimeiSdkException.buildSdkException(new ServiceException(errorStatus, errorMsg));
        MailFacade.getStorage().dispatch(eventMessage);
        mCurrentException = AlimeiSdkException.buildSdkException(new ServiceException(errorStatus, errorMsg));
        doMointer();
    }

    /**
     * Builds the callback only on first use; later attempts reuse it and overwrite the same
     * fields.
     */
    private void initSyncMailUpdateCallback() {
        if (mCallback == null) {
            mCallback = new RpcCallback<MailsUpdateResult>() {

                // A network failure sets status 9000 and leaves mCurrentSyncCode at -1, so execute
                // ends the loop without a retry pass.
                @Override
                public void onNetworkException(NetworkException arg0) {
                    mCurrentException = AlimeiSdkException.buildSdkException(arg0);
                    mCurrentMailStatusCode = 9000;
                    CMailLogger.logErrorTaggedThrowable(TAG, StringConcat.concat("isSyncMailDraft: ", String.valueOf(isSyncMailDraft())), arg0);
                }

                // The service result code becomes both the sync code and the stored status; a code
                // of 200 or 1201 here would be handled by execute's loop like a server result.
                @Override
                public void onServiceException(ServiceException arg0) {
                    mCurrentException = AlimeiSdkException.buildSdkException(arg0);
                    mCurrentSyncCode = arg0.getResultCode();
                    mCurrentMailStatusCode = mCurrentSyncCode;
                    boolean isSaveDraft = isSyncMailDraft();
                    StringBuilder builder = new StringBuilder();
                    if (isSaveDraft) {
                        builder.append("Sync mail draft to server error-->").append(mCurrentException.getErrorMsg())
                        .append(", msgId[").append(mMailContext.messageId).append("]");
                    } else {
                        builder.append("Send mail error-->").append(mCurrentException.getErrorMsg())
                        .append(", msgId[").append(mMailContext.messageId).append("]");
                    }
                    EventLogger.logBizEvent(TAG, builder.toString());

                    CMailLogger.logErrorTaggedThrowable(TAG, StringConcat.concat("isSyncMailDraft: ", String.valueOf(isSaveDraft)), arg0);
                }

                // Reads only the first per-mail result. For 1202 the stored status is the result's
                // error code instead of 1202. Any code other than 200 and 1201 raises a VIP alarm
                // with the whole response as JSON, or an empty string if serializing fails. An
                // empty result list sets the sync code to -1.
                @Override
                public void onSuccess(MailsUpdateResult arg0) {
                    CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSaveDraft, ", String.valueOf(isSyncMailDraft()), " onSuccess"));
                    List<SingleMailUpdateResult> mailResultLs = arg0.getMailResults();
                    if (mailResultLs != null && mailResultLs.size() != 0) {
                        mCurrentUpdateResult = mailResultLs.get(0);
                        mCurrentSyncCode = mCurrentUpdateResult.getResultCode();
                        CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSaveDraft, ", String.valueOf(isSyncMailDraft())
                                , " mCurrentSyncCode: ", String.valueOf(mCurrentSyncCode)));
                        if (mCurrentSyncCode == 1202) {
                            mCurrentErrorCode = mCurrentUpdateResult.getErrorCode();
                            mCurrentMailStatusCode = mCurrentErrorCode;
                            mCurrentErrorMsg =  mCurrentUpdateResult.getErrorMsg();
                        } else {
                            mCurrentMailStatusCode = mCurrentSyncCode;
                        }

                        if (!(mCurrentSyncCode == 200
                                || mCurrentSyncCode == 1201)) {
                            String arg0Json = "";
                            try {
                                arg0Json = GsonTools.getGsonInstance().toJson(arg0);
                            } catch (Throwable t) {
                                CMailLogger.logErrorThrowable(TAG, t);
                            }
                            String mailBrief = mNewMail!=null?mNewMail.briefInfo():"";
                            VipAlarmUtils.alarm(isSyncMailDraft() ? "SaveDraft" : "SendMail", String.valueOf(mCurrentSyncCode),
                                    StringConcat.concat("resultJson: ", arg0Json), mailBrief);
                        }
                    } else {
                        mCurrentSyncCode = -1;
                        CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSaveDraft, ", String.valueOf(isSyncMailDraft()), " mailResults is null"));
                    }
                }

                // Nothing extra is needed after the request; all outcome handling happens in the
                // three methods above.
                @Override
                public void onPostExecute(MailsUpdateResult result) {

                }

            };
        }
    }

    /**
     * Returns true when the task is finished: the message is gone, it is not in the expected
     * mailbox, the retry limit was passed, or the request succeeded. It returns false when an
     * attempt failed and the base class may run the task again.
     */
    @Override
    protected boolean execute() {
        mFullFlowModel.startStatistics(getBizType(), "4.5.10");
        mFullFlowModel.reservation=getBizType();
        String monitorPoint=isSyncMailDraft()?"sdk.mail.saveDrafts":"sdk.mail.sendmails";
        MonitorPriority priority=isSyncMailDraft()?MonitorPriority.Low:MonitorPriority.High;
        MonitorFacade.commitFlag(priority, "AlmSDK", monitorPoint);
        MailDataService mailDatasource = DatasourceManager.getConversationDatasource();
        Message message = mailDatasource.queryMessageById(getAccountId(), mMailContext.messageId);
        FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        if (message == null) {
            // The local message was deleted, so its sync record is closed and the task counts as
            // done.
            mailDatasource.updateMessageSync(true, mailDatasource.getMessageSyncByKey(getAccountId(), mMailContext.messageId), true);
            EventLogger.logBizEvent(TAG,
                    mMailContext.accountName + " message has been deleted localId: " + mMailContext.messageId);
            CMailLogger.logErrorTagged(TAG, "sync mail or draft info-->>" + mMessageSync);
            MonitorFacade.commitSuccess(priority, "AlmSDK", monitorPoint);
            return true;
        }



        boolean result = false;
        Mailbox sourceMailbox;
        // The message must still be in the drafts mailbox (role 3) for a save, or the outbox (role
        // 4) for a send. Otherwise the task skips to the end and reports done.
        boolean isSaveDraft = isSyncMailDraft();
        if (isSaveDraft) {
            sourceMailbox = folderDatasource.queryMailboxByRole(getAccountId(), 3);
            if (mDraftMailbox == null) {
                mDraftMailbox = sourceMailbox;
            }
        } else {
            sourceMailbox = folderDatasource.queryMailboxByRole(getAccountId(), 4);
        }

        if (sourceMailbox != null) {
            if (sourceMailbox.mId == message.mMailboxKey) {
                EventMessage eventMessage = new EventMessage(getEventType(), mMailContext.accountName, 2);
                eventMessage.status = 2;
                eventMessage.param2 = mMailContext.messageId;
                mMailSnippetModel = MessageDatasource.toMailSnippetModel(message);
                eventMessage.data = mMailSnippetModel;
                mMessageSync = mailDatasource.getMessageSyncByKey(getAccountId(), mMailContext.messageId);
                // synccount above getMaxTry means earlier runs used up their attempts; the task
                // stops without another request.
                if (mMessageSync != null && mMessageSync.synccount > getMaxTry()) {
                    EventLogger.logBizEvent(TAG,
                            mMailContext.accountName + " has arrived max try time for message " + mMailContext.messageId);
                    MonitorFacade.commitSuccess(priority, "AlmSDK", monitorPoint);
                    CMailLogger.logErrorTagged(TAG,
                            mMailContext.accountName + " has arrived max try time for message " + mMailContext.messageId);
                    return true;
                }
                CMailLogger.logInfo("sync mail or draft info-->>" + mMessageSync);
                EventBus bus = MailFacade.getStorage();
                Context context = AlimeiResfulApi.getAppContext();
                File cacheDir = context.getCacheDir();
                // The start event (status 0) is dispatched only for an immediate send or save.
                // This call also sets mTimingSend before the upload progress listener reads it.
                if(TextUtils.isEmpty(getTimingSend(message.timingSend))){
                    eventMessage.status = 0;
                    bus.dispatch(eventMessage);
                }
                mMailSnippetModel.statusCode = 1;
                int syncCount = 0;
                // Each pass clears the previous attempt's code, result, exception and upload flag
                // before calling doExecuteSingle.
                while (syncCount <= ONE_TIME_MAX_TRY) {
                    mCurrentSyncCode = -1;
                    mCurrentUpdateResult = null;
                    mCurrentException = null;
                    isUploadAttachmentError = false;
                    doExecuteSingle(context, cacheDir, message);
                    // On success, the server message id is copied into the snippet and the local
                    // data is updated, with -1 as the send mailbox key when that mailbox is
                    // missing.
                    if (mCurrentSyncCode == 200) {
                        if (mCurrentUpdateResult != null && !TextUtils.isEmpty(mCurrentUpdateResult.getMessageId())) {
                            mMailSnippetModel.messageId = mCurrentUpdateResult.getMessageId();
                        }
                        MailTableEntry info = getSendMailbox();
                        long sendMailboxKey = info == null ? -1 : info.mId;
                        mailDatasource.applyMailUpdate(isSaveDraft, getAccountId(),
                                mMailContext.accountName, sendMailboxKey, message.mId,
                                mCurrentUploadAttachmentList, mCurrentUploadResourceList, mCurrentUpdateResult);
                        syncCount = ONE_TIME_MAX_TRY + 1;
                        break;
                    }
                    // 1201 allows one more pass. syncCount 0 becomes 3, which still meets the loop
                    // condition, and a 1201 on that pass makes it 4.
                    if (mCurrentSyncCode == 1201) {
                        if (syncCount < ONE_TIME_MAX_TRY) {
                            syncCount = ONE_TIME_MAX_TRY;
                        } else {
                            syncCount++;
                        }
                        CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSyncMailDraft: ", String.valueOf(isSyncMailDraft())
                                , ", syncErrorCode: 1201", " messageId: ", String.valueOf(mMailContext.messageId), ", syncCount: ", String.valueOf(syncCount)));
                        continue;
                    }
                    // 1202 is final. The in-memory synccount is raised above getMaxTry before the
                    // record is passed to updateMessageSync, so a later run would stop at the
                    // check above if the count is saved.
                    if (mCurrentSyncCode == 1202) {
                        if (mMessageSync != null) {
                            mMessageSync.synccount = getMaxTry() + 1;
                        }
                        CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSyncMailDraft: ", String.valueOf(isSyncMailDraft())
                                , ", syncErrorCode: 1202", " messageId: ", String.valueOf(mMailContext.messageId), ", syncCount: ", String.valueOf(ONE_TIME_MAX_TRY + 1)));
                        syncCount = ONE_TIME_MAX_TRY + 1;
                        continue;
                    }
                    // An upload failure counts one try and leaves the loop; any other result ends
                    // the loop, and a real server code is logged as a business event.
                    if (isUploadAttachmentError) {
                        syncCount++;
                    } else {
                        if (mCurrentSyncCode != -1) {
                            if (isSaveDraft) {
                                EventLogger.logBizEvent(TAG,
                                        "Sync mail draft to server error code: " + mCurrentSyncCode + ", msgId[" + mMailContext.messageId + "]");
                            } else {
                                EventLogger.logBizEvent(TAG,
                                        "Send mail error code: " + mCurrentSyncCode + ", msgId[" + mMailContext.messageId + "]");
                            }
                        }
                        syncCount = ONE_TIME_MAX_TRY + 1;
                    }
                    CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSyncMailDraft: ", String.valueOf(isSyncMailDraft()), " messageId: ",
                            String.valueOf(mMailContext.messageId), ", syncCount: ", String.valueOf(syncCount), ", mCurrentSyncCode: ", String.valueOf(mCurrentSyncCode)));
                    break;
                }
                // Records the base class's try count in the statistics model's transferSize field.
                mFullFlowModel.transferSize= getCurrentTryCount();
                AlimeiSdkException exception;
                // Success closes the sync record, finishes sub-flow "2", and adds the schedule
                // string to the result event for a timed send.
                if (mCurrentSyncCode == 200) {
                    eventMessage.status = 1;
                    result = true;
                    if(mTimingSend){
                        eventMessage.param3=message.timingSend;
                    }
                    mailDatasource.updateMessageSync(true, mMessageSync, true);
                    mFullFlowModel.endSubFlow("2","Y");
                    mFullFlowModel.generalSuccessModel();
                } else {
                    // With no exception recorded, one is built from the result code, and the error
                    // code is appended when known. For example, 1202 with error code 7 gives "
                    // Result code is 1202 and errorCode is 7", and a separate
                    // SendMail1202ErrorCode event is dispatched.
                    if (mCurrentException == null) {
                        String errorMsg = " Result code is " + mCurrentSyncCode;
                        if (mCurrentErrorCode != -1) {
                            errorMsg = errorMsg + " and errorCode is " + mCurrentErrorCode;
                            if (mCurrentSyncCode == 1202) {
                                EventMessage evt = new EventMessage("SendMail1202ErrorCode", mMailContext.accountName, 2);
                                evt.status = 2;
                                evt.param1 = mCurrentErrorCode;
                                evt.param2 = mMailContext.messageId;
                                evt.param3 = mCurrentErrorMsg;
                                mMailSnippetModel.statusCode = FolderTypeConverter.toStatusCode(mCurrentMailStatusCode);
                                evt.data = mMailSnippetModel;
                                bus.dispatch(evt);
                            }
                        }
                        mCurrentException = AlimeiSdkException.buildSdkException(new ServiceException(mCurrentSyncCode, errorMsg));
                    }
                    // The sync count is increased for failures that are not network errors, so
                    // network outages do not use up the attempt limit.
                    boolean increaseSyncCount = !mCurrentException.isNetworkError();
                    mailDatasource.updateMessageSync(false, mMessageSync, increaseSyncCount);
                    eventMessage.status = 2;
                    exception = mCurrentException;
                    eventMessage.exception = exception;
                    if (increaseSyncCount && mCurrentErrorCode != -1) {
                        EventLogger.logBizEvent(TAG,exception.getErrorMsg());
                    }
                    mFullFlowModel.generalFailedModel("2", String.valueOf(mCurrentErrorCode),
                            String.valueOf(mCurrentException.getRpcResultCode()));
                }
                FullFlowUtils.startStatistics(mFullFlowModel);
                // After a successful draft save, the drafts mailbox is synced; a missing MailApi
                // or drafts mailbox is only logged.
                if (isSaveDraft) {
                    if (mCurrentSyncCode == 200) {
                        MailApi mailApi = MailFacade.getMailApi(mMailContext.accountName);
                        if (mailApi != null && mDraftMailbox != null) {
                            mailApi.startSyncMails(mDraftMailbox.mId, mDraftMailbox.mType, true);
                        } else {
                            CMailLogger.logErrorTagged(TAG, (mailApi == null) ? "sync draft mailbox fail for mailApi is null" : "sync draft mailbox fail for draft maibox is null");
                        }
                    }
                } else {
                    // For sends, the message's folder state is updated with the final status code
                    // and server message, whether the send succeeded or failed.
                    mailDatasource.updateMailFolder(message.mAccountKey, message.mId, message.mMailboxKey, mCurrentMailStatusCode, mCurrentErrorMsg);
                    CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSyncMailDraft: ", String.valueOf(isSyncMailDraft()), ", messageId: ",
                            String.valueOf(mMailContext.messageId), ", syncCount: ", String.valueOf(syncCount), ", mCurrentSyncCode: ", String.valueOf(mCurrentSyncCode)));
                }
                // The final status code is converted and placed in the snippet before the result
                // event is dispatched.
                mMailSnippetModel.statusCode = FolderTypeConverter.toStatusCode(mCurrentMailStatusCode);
                bus.dispatch(eventMessage);
                MonitorFacade.commitEvent(priority, "AlmSDK", monitorPoint);
                doMointer();
                return result;
            }
        }
        // No source mailbox exists, or the message has moved out of it, so there is nothing left
        // to send or save and the task is reported done.
        MonitorFacade.commitSuccess(priority, "AlmSDK", monitorPoint);
        CMailLogger.logErrorTagged(TAG, "sendMail fail sourceMailbox is null or sourceMailbox id not equal message mailboxKey");
        return true;
    }

    /**
     * Each run may take up to 120 000 ms, which covers attachment uploads and the update request
     * together.
     */
    @Override
    protected long getTaskTimeout() {
        return 120*1000;
    }

    /**
     * Only the account name, local message id and source server id are persisted; all other fields
     * are rebuilt on the next run.
     */
    @Override
    public final String serializeTaskContext() {
        return GsonTools.getGsonInstance().toJson(mMailContext);
    }

    /**
     * After restoring, once the try count reaches getMaxNonwifiTry, the task is limited to Wi-Fi
     * and marked as changed. For example, a threshold of 3 with a current count of 3 switches it.
     */
    @Override
    public final void unserializeTaskContext(String body) {
        mMailContext = GsonTools.getGsonInstance().fromJson(body, MailContext.class);
        if (getCurrentTryCount() >= getMaxNonwifiTry()) {
            setContextChanged(true);
            setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi);
        }
    }
}
