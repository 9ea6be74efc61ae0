/*
 * Turns a locally stored message into a MIME mail for a subclass to save as a draft or send, and
 * reports progress and results as events. execute runs prepareMessage, which checks the account,
 * loads the message and any source message, checks that the message sits in the expected mailbox
 * and posts a start event. It then calls buildMailByMessage, buildMimeMail and createMsgBuilder,
 * and hands the result to onMessageBuilt. Reply data set in prepareMessage (originalMessage,
 * referenceId, references, quoteMode) is read later by createMsgBuilder. Original attachments that
 * have no local URI are fetched first, with the task thread blocked on a latch until every fetch
 * reports back.
 */
package app.mail.task;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.adpater.message.BaseMessageBody;
import com.alibaba.alimei.adpater.message.ContextMessageBody;
import com.alibaba.alimei.adpater.message.InsertableHtmlContent;
import com.alibaba.alimei.adpater.message.QuotedTextMode;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.Identity;
import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.TempFileBody;
import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.FullFlowUtils;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.sync.AttachmentController;
import app.mail.callback.MailOperationCallback;
import app.util4.CollectionUtils2;
import app.sync2.ExceptionConverter;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;
import app.mail.api.MailSettings;
import mail.datasource.MessageDatasource;
import app.event.EventMessage;
import app.account4.MailFacade;
import app.util.MailFeatureFlags;
import app.util6.EmailDataFormat;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.log3.StackTraceFormatter;
import app.log3.StringConcat;
import app.debug.MailLogUtils;
import app.debug.MonitorFacade;
import util.AttachmentSizeUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Subclasses supply onMessageBuilt to store or transmit the built mail and onAttachmentProgress to
 * report download progress; they can use notifyResult and deleteLocalMessage once that work
 * finishes.
 */
public abstract class AbsSaveDraftOrSendTask extends AbsTask {

    /**
     * Each method reads this first. When the runtime reports support for that method's id, the
     * call and its arguments go to ipChange and the body below is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * Holds the most specific error from attachment downloading. prepareMessage puts it into the
     * failure event, and uses SDKError.Unknown when it is null.
     */
    protected AlimeiSdkException lastException;
    /**
     * Target folder chosen in prepareMessage by role, or by the custom cloud draft box name. The
     * message must already be stored in it, or the task stops.
     */
    protected Mailbox mailbox;
    /**
     * Event payload built from the stored message. Its statusCode is 1 while running, and
     * notifyResult changes it, so notifyResult needs prepareMessage to have set it first.
     */
    protected MailSnippetModel snippet;
    /**
     * sourceId is the local id of the message being replied to or forwarded, with -1 meaning none.
     * totalSize is an estimated byte size of the outgoing mail, set in createMsgBuilder and raised
     * by downloadOriginAttachments.
     */
    protected long messageId, accountId, sourceId, totalSize, draftSize;
    /**
     * attachmentsOk starts each download round as true. Any failed fetch or interrupted wait sets
     * it to false.
     */
    protected boolean isDraft, isRetry, attachmentsOk = true;
    /**
     * Message-ID of the source message, used as the In-Reply-To value.
     */
    protected String referenceId;
    /**
     * Space-separated chain made from the source's References plus its own Message-ID.
     */
    protected String references;

    protected Message originalMessage;
    /**
     * Counted down once per fetched original attachment, on either success or failure, so await
     * returns only after every fetch has reported.
     */
    protected CountDownLatch attachmentLatch;
    /**
     * Stays NONE unless the source message has a non-empty Message-ID, in which case it becomes
     * SHOW.
     */
    protected QuotedTextMode quoteMode;
    protected EventMessage taskEvent;
    protected int sendPriority;

    /**
     * Copies isDraft and sourceId into taskInfo so a retried task can restore them in
     * prepareMessage. The quote mode always starts as NONE.
     */
    protected AbsSaveDraftOrSendTask(String name, long accountId, long messageId, long sourceId, boolean draft) {
        super(name, messageId);
        setAccountId(accountId);
        this.messageId = messageId;
        this.accountId = accountId;
        this.sourceId = sourceId;
        this.isDraft = draft;
        this.quoteMode = QuotedTextMode.NONE;
        this.isRetry = false;
        taskInfo.isDraft = draft;
        taskInfo.sourceId = sourceId;
        CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "==AbsSaveDraftOrSendTask==, messageId:" + messageId + ", sourceId: "
                + sourceId + ", isDraft: " + draft);
    }

    /**
     * Loads the stored body and forces HTML format on the account before building. Returns null
     * when the builder cannot be created, for example when attachment downloads fail, or when
     * build throws. The exceptions are only logged, so callers see just the null.
     */
    private final MimeMessage buildMimeMail(
            long accountId, Message message, List<Attachment> attachments, Account account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "274053840")) {
            return (MimeMessage) ipChange.ipc$dispatch("274053840", new Object[]{this,
                    Long.valueOf(accountId), message, attachments, account});
        }
        CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "buildMailByMsg msgId:" + messageId);
        BaseMessageBody bodyBuilder;
        // The body may be null. createMsgBuilder then uses empty text.
        Body body = DatasourceManager.getConversationDatasource().queryBody(accountId, message.mId);
        // Set before createMsgBuilder, which reads account.getMessageFormat() when it configures
        // the builder.
        account.setMessageFormat(Account.MessageFormat.HTML);
        CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "begin createMessageBuilder");
        bodyBuilder = createMsgBuilder(isDraft, message, attachments, body, account);
        MimeMessage message2 = null;
        if (bodyBuilder == null) {
            return null;
        }
        try {
            message2 = bodyBuilder.build();
            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "buildMailByMsg finish msgId:" + messageId);
        } catch (MessagingException e) {
            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "buildMailByMsg err " + StackTraceFormatter.getStackTraceString(e));
        } catch (Exception e2) {
            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "buildMailByMsg，Exception: " + StackTraceFormatter.getStackTraceString(e2));
        }
        return message2;
    }

    /**
     * Converts stored attachments into builder attachments marked COMPLETE. Entries that are null,
     * lack a content URI or hit an exception are skipped, so the result can be shorter than the
     * input, and it is empty for a null or empty list.
     */
    private List<com.alibaba.alimei.adpater.message.Attachment> createAttachmentList(List<Attachment> attachments) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-889089799")) {
            return (List) ipChange.ipc$dispatch("-889089799", new Object[]{this, attachments});
        }
        List<com.alibaba.alimei.adpater.message.Attachment> attachmentList = new ArrayList<>();
        if (attachments != null && attachments.size() > 0) {
            for (Attachment attachment : attachments) {
                if (attachment == null) {
                    continue;
                } else {
                    com.alibaba.alimei.adpater.message.Attachment att = new com.alibaba.alimei.adpater.message.Attachment();
                    try {
                        CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", att.toString());
                        // downloadOriginAttachments fills mContentUri for fetched original parts,
                        // so this runs after it. An original that still has no URI is left out of
                        // the mail.
                        String path = attachment.mContentUri;
                        if (path == null) {
                            // Logs only the hash of the file name, not the name itself.
                            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "createAttachmentList uri is null, " + (attachment.mFileName == null ? null : Integer.valueOf(attachment.mFileName.hashCode())));
                            continue;
                        } else {
                            Uri uri = Uri.parse(path);
                            att.uri = uri;
                            if (uri == null) {
                                continue;
                            } else {
                                att.state = com.alibaba.alimei.adpater.message.Attachment.LoadingState.COMPLETE;
                                att.contentType = attachment.mMimeType;
                                // The id is narrowed to int by the cast, so a value above
                                // Integer.MAX_VALUE wraps.
                                att.loaderId = (int) attachment.mId;
                                att.size = attachment.mSize;
                                att.filename = uri.getPath();
                                att.name = attachment.mFileName;
                                // Only type 1 keeps its Content-ID. Every other type gets an empty
                                // one.
                                if (attachment.attachmentType == 1) {
                                    att.contentId = attachment.mContentId;
                                } else {
                                    att.contentId = "";
                                }
                                attachmentList.add(att);
                            }
                        }
                    } catch (Exception e3) {
                        CMailLogger.logErrorTaggedThrowable("AbsSaveDraftOrSendTaskV2", "createAttachmentList err uri:" + attachment.mContentUri + " " + StackTraceFormatter.getStackTraceString(e3), e3);
                    }
                }
            }
        }
        return attachmentList;
    }

    /**
     * Builds and configures the message body builder. Along the way it estimates totalSize,
     * assembles the quoted source HTML, blocks on original attachment downloads, and then sets
     * headers, text and attachments. It returns null if the downloads fail or any step throws.
     */
    private BaseMessageBody createMsgBuilder(boolean isNeedAppendQuotedContent, Message message, List<Attachment> attachments, Body content, Account account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-728333647")) {
            return (BaseMessageBody) ipChange.ipc$dispatch("-728333647", new Object[]{this, Boolean.valueOf(isNeedAppendQuotedContent), message, attachments, content, account});
        }
        CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "createMsgBuilder msgId:" + messageId);
        BaseMessageBody builder;
        Body originBody;
        String text;
        boolean isHtmlContent = false;
        // HTML content wins when it is non-empty. Otherwise plain text is used, with null turned
        // into an empty string.
        if (content != null) {
            if (!TextUtils.isEmpty(content.mHtmlContent)) {
                text = content.mHtmlContent;
                isHtmlContent = true;
            } else {
                text = content.mTextContent;
                if (text == null) {
                    text = "";
                }
            }
        } else {
            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "createMsgBuilder body null, msgId:" + messageId);
            text = "";
        }

        originBody = null;
        try {
            // The source body is loaded only when prepareMessage found a source message. A lookup
            // failure is logged and treated as having no quote.
            if (originalMessage != null) {
                originBody = DatasourceManager.getBodyDatasource().queryBody(accountId, sourceId);
            }
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable("AbsSaveDraftOrSendTaskV2", e);
        }
        try {
            builder = new ContextMessageBody(MailFacade.getContext());
            // Estimated byte size of the final mail: text bytes, each attachment's size plus 1024,
            // address bytes, a 4096 base, reference ids, the identity and the quote. For example,
            // 5 bytes of text, one URI-less 2000-byte attachment and a 5-byte To value give 5 +
            // 3024 + 5 + 4096 = 7130 before the other terms.
            long diff = 0;
            if (TextUtils.isEmpty(text)) {
                diff += 0;
            } else {
                diff += text.getBytes().length;
            }
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    if (attachment == null) {
                        continue;
                    }
                    // Attachments without a local URI add their raw size. Those with a URI add the
                    // estimate from AttachmentSizeUtils.estimateEncodedSize.
                    if (TextUtils.isEmpty(attachment.mContentUri)) {
                        diff += attachment.mSize;
                    } else {
                        diff += AttachmentSizeUtils.estimateEncodedSize(attachment.mSize);
                    }
                    diff += 1024;
                }
            }

            if (message.mTo != null) {
                diff += message.mTo.getBytes().length;
            }
            if (message.mCc != null) {
                diff += message.mCc.getBytes().length;
            }
            if (message.mBcc != null) {
                diff += message.mBcc.getBytes().length;
            }
            diff += 4096; //basic size
            if (references != null) {
                diff += references.getBytes().length;
            }
            if (referenceId != null) {
                diff += referenceId.getBytes().length;
            }
            Identity identity = buildIdentity(account, message.mFrom);
            if (identity != null) {
                diff += identity.toString().getBytes().length;
            }

            // Both branches set up the quote the same way. The only difference is that this one
            // also requires bit 0x20000 of the message flags to be clear before it adds the source
            // HTML.
            if (MailFeatureFlags.isFixImapQuote()) {
                StringBuilder quotedContent = new StringBuilder();
                if ((message.mFlags & 0x20000) == 0
                        && originBody != null
                        && !TextUtils.isEmpty(originBody.mHtmlContent)
                        && originalMessage != null) {
                    String content1 = buildQuotedContent(originalMessage, originBody.mHtmlContent);
                    if (content1 == null) {
                        content1 = "";
                    }
                    quotedContent.append(content1);
                }
                // The quote starts empty when no source body or message is available, and is still
                // passed to the builder.
                InsertableHtmlContent insertableHtmlContent = new InsertableHtmlContent();
                insertableHtmlContent.setQuotedContent(quotedContent);
                builder.setQuoteStyle(Account.QuoteStyle.PREFIX)
                        .setQuotedTextMode(quoteMode);
                if (null != content) {
                    builder.setIntroText(null == content.mIntroText ? "" : content.mIntroText);
                }
                builder.setQuotedHtmlContent(insertableHtmlContent)
                        .setReplyAfterQuote(false);
                if (insertableHtmlContent.toString() != null) {
                    diff += insertableHtmlContent.toString().getBytes().length;
                }
            } else {
                StringBuilder quotedContent = new StringBuilder();
                if (originBody != null && !TextUtils.isEmpty(originBody.mHtmlContent) && originalMessage != null) {
                    String content1 = buildQuotedContent(originalMessage, originBody.mHtmlContent);
                    if (content1 == null) {
                        content1 = "";
                    }
                    quotedContent.append(content1);
                }
                InsertableHtmlContent insertableHtmlContent = new InsertableHtmlContent();
                insertableHtmlContent.setQuotedContent(quotedContent);
                builder.setQuoteStyle(Account.QuoteStyle.PREFIX)
                        .setQuotedTextMode(quoteMode);
                if (null != content) {
                    builder.setIntroText(null == content.mIntroText ? "" : content.mIntroText);
                }
                builder.setQuotedHtmlContent(insertableHtmlContent)
                        .setReplyAfterQuote(false);
                if (insertableHtmlContent.toString() != null) {
                    diff += insertableHtmlContent.toString().getBytes().length;
                }
            }
            if (content != null) {
                if (content.mIntroText != null) {
                    diff += content.mIntroText.length();
                }
            }
            // Assigned before the download step, because downloadOriginAttachments adds each
            // URI-less attachment's size onto this value.
            totalSize = diff;
            // Must run before createAttachmentList below, since it writes the downloaded file URIs
            // into the same Attachment objects. On failure lastException has already been set for
            // prepareMessage.
            boolean attachOk = downloadOriginAttachments(attachments);
            if (!attachOk) {
                return null;
            }
            // parseAddresses returns null for an empty or unparsable field, so To, Cc and Bcc can
            // be null here. The signature is always empty, and quoted content is appended only
            // when the isNeedAppendQuotedContent argument is true (isDraft, as passed by
            // buildMimeMail).
            builder.setSubject(null == message.mSubject ? "" : message.mSubject)
                    .setTo(parseAddresses(message.mTo))
                    .setCc(parseAddresses(message.mCc))
                    .setBcc(parseAddresses(message.mBcc))
                    .setInReplyTo(referenceId)
                    .setReferences(references)
                    .setReadReceipt(false)
                    .setIdentity(buildIdentity(account, message.mFrom))
                    .setMessageFormat(account.getMessageFormat())
                    .setText(text)
                    .setTextIsHtml(isHtmlContent)
                    .setAttachments(createAttachmentList(attachments))
                    .setSignature("")
                    .setSignatureBeforeQuotedText(account.isSignatureBeforeQuotedText())
                    .setIdentityChanged(false)
                    .setSignatureChanged(false)
                    .setCursorPosition(0)
                    .setMessageReference(null)
                    .setAppendQuotedContent(isNeedAppendQuotedContent);
            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "createMsgBuilder finish msgId:" + messageId);
        } catch (Exception e) {
            CMailLogger.logErrorTaggedThrowable("AbsSaveDraftOrSendTaskV2", "createMsgBuilder err " + StackTraceFormatter.getStackTraceString(e), e);
            return null;
        }
        return builder;
    }

    /**
     * Returns false when the account check fails, the mailbox does not match or the build fails,
     * and posts a status-2 event for the account and build failures. Returns true when the build
     * succeeds, when only a local draft is kept, or when the message no longer exists.
     */
    private boolean prepareMessage() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-31692502")) {
            return ((Boolean) ipChange.ipc$dispatch("-31692502", new Object[]{this}));
        }
        // A retried task restores its ids and flags from the persisted taskInfo rather than from
        // constructor values.
        if (isRetry && taskInfo != null) {
            isDraft = taskInfo.isDraft();
            messageId = taskInfo.getMessageId();
            sourceId = taskInfo.getSourceId();
            accountName = taskInfo.getAccountName();
            accountId = getAccountId();
            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "execute, isRetryTask, messageId:" + messageId);
        }

        // Both 0 and -1 mean no source message from here on.
        if (this.sourceId == 0) {
            this.sourceId = -1;
        }
        taskEvent = new EventMessage(isDraft ? "basic_SyncDraft" : "basic_SendMail", accountName, 0);

        if (!checkAccountStatus()) {
            taskEvent.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            taskEvent.status = 2;
            MailFacade.getStorage().postEvent(taskEvent);
            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "execute, checkAccountStatus==false");
            return false;
        }

        MailDataService cds = DatasourceManager.getConversationDatasource();
        Message message = cds.queryMessageById(accountId, messageId);
        // Reply threading needs a non-empty Message-ID from the source. If there is none,
        // referenceId and references stay unset and the quote mode stays NONE.
        if (sourceId != -1) {
            originalMessage = cds.queryMessageById(accountId, sourceId);

            if (originalMessage != null && originalMessage.mMessageId != null && originalMessage.mMessageId.length() > 0) {
                quoteMode = QuotedTextMode.SHOW;

                referenceId = originalMessage.mMessageId;
                String tmpReferences = originalMessage.mReferences;
                // For example, source References "<a@x>" and Message-ID "b@x" give "<a@x> <b@x>".
                // With no References, the chain is just the Message-ID as stored.
                if (!TextUtils.isEmpty(tmpReferences)) {
                    StringBuilder refBuilder = new StringBuilder(tmpReferences);
                    refBuilder.append(" <").append(referenceId).append(">");
                    references = refBuilder.toString();
                } else {
                    references = referenceId;
                }
            }
        }

        FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        MailSettings mailSettings = DatasourceManager.getTagDatasource();
        // A message deleted locally counts as done, so true is returned without posting any event.
        if (message == null) {
            EventLogger.logBizEvent("AbsSaveDraftOrSendTaskV2", accountName + " message has been deleted localId: " + messageId);
            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "execute, message == null");
            return true;
        }

        // Role 3 is looked up for drafts and role 4 otherwise.
        int mailType = isDraft ? 3 : 4;
        mailbox = folderDatasource.queryMailboxByRole(accountId, mailType);
        boolean needBuild = true;
        if (isDraft) {//是否保存到草稿箱
            // The draft is built only when the preference with key 3 exists for the account. A
            // non-empty value of that preference is also used as the draft folder name.
            boolean canSaveDraftAtCloud = mailSettings.hasIntPreference(accountName, 3);
            needBuild = canSaveDraftAtCloud;
            String cloudDraftBox = mailSettings.getPreferenceWithDefault(accountName, 3);
            if (canSaveDraftAtCloud && !TextUtils.isEmpty(cloudDraftBox)) {
                mailbox = folderDatasource.queryMailboxByName(accountId, cloudDraftBox);
                CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", StringConcat.concat(accountName, " use custom define draft box ", cloudDraftBox));
            }
        }

        // Stops when the message has moved out of the target folder, for example a draft moved
        // elsewhere in the meantime. No event is posted in this case.
        if (mailbox == null || (null != mailbox && mailbox.mId != message.mMailboxKey)) {
            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "execute, mMailBox == null || mMailBox.mId != message.mMailboxKey");
            return false;
        }

        taskEvent.param2 = messageId;
        snippet = MessageDatasource.toMailSnippetModel(message);
        // Status 1 is posted with the start event (status 0) so listeners can mark the message as
        // in progress.
        snippet.statusCode = 1;

        taskEvent.data = snippet;
        taskEvent.status = 0;
        MailFacade.getStorage().postEvent(taskEvent);
        CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", StringConcat.concat(new String[]{
                "postEventMessage，EventStatus.StatusStart msgId:", String.valueOf(messageId),
                " subLen:", null == snippet.subject ? "0" : String.valueOf(snippet.subject.length())}));

        if (needBuild) {
            boolean rc = buildMailByMessage(message);
            if (!rc) {
                CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", "buildMailByMessage fail");
                // The same taskEvent is posted a second time, now with status 2 and the stored or
                // fallback exception.
                taskEvent.exception = null != lastException ? lastException : AlimeiSdkException.buildSdkException(SDKError.Unknown);
                taskEvent.status = 2;
                MailFacade.getStorage().postEvent(taskEvent);
                return false;
            }
        } else { // do not upgrate to cloud
            CMailLogger.logInfoTagged("AbsSaveDraftOrSendTaskV2", StringConcat.concat(accountName, " save local draft"));
        }
        return true;
    }

    /**
     * Attachments are queried only when the message is flagged as having regular or resource
     * attachments, so the list can be null. Returns true only when a MIME mail was built and
     * passed to onMessageBuilt.
     */
    private boolean buildMailByMessage(Message message) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1130613886")) {
            return ((Boolean) ipChange.ipc$dispatch("1130613886", new Object[]{this, message}));
        }
        List<Attachment> attachments = null;
        if (message.mFlagAttachment || message.hasResourceAttach) {
            attachments = DatasourceManager.getAttachmentDatasource().queryAttachments(accountId, message.mId);
        }
        MimeMessage mail = buildMimeMail(accountId, message, attachments, account);
        if (mail == null) {
            return false;
        }
        onMessageBuilt(mail);
        return true;
    }

    /**
     * Fetches the source message's attachment parts that have no local URI and blocks until all of
     * them report. Returns true when there is no source message, no attachments or nothing to
     * fetch. Returns false when the source folder is missing or any fetch fails.
     */
    private boolean downloadOriginAttachments(List<Attachment> attachments) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2033322877")) {
            return ((Boolean) ipChange.ipc$dispatch("-2033322877", new Object[]{this, attachments}));
        }
        if (originalMessage == null) {
            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "downloadOriginAttachments return true for new mail");
            return true;
        }
        if (CollectionUtils2.isCollectionEmpty(attachments)) {
            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "downloadOriginAttachments return true for mail has no attachment");
            return true;
        }
        List<Attachment> atts = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            // Only parts without a URI belong to the original mail and need fetching. Those with a
            // URI are already local files.
            if (TextUtils.isEmpty(attachment.mContentUri)) {
                totalSize = totalSize + attachment.mSize;
                atts.add(attachment);
            }
        }
        if (CollectionUtils2.isCollectionEmpty(atts)) {
            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "downloadOriginAttachments return true for mail has no origin attachments");
            return true;
        }
        FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        FolderModel originFolder = folderDatasource.queryFolderModelById(accountId, originalMessage.mMailboxKey);
        // The folder's serverId is needed to address the fetch, so without it the send fails with
        // FolderNotFound.
        if (originFolder == null) {
            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "downloadOriginAttachments return true for origin mail has no mailbox");
            lastException = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
            return false;
        }
        // Reset before the fetches start, so only failures from this round can clear it.
        attachmentsOk = true;
        final long origUid = originalMessage.mUid;
        // Created with one count per fetch before any fetch starts, so callbacks always find a
        // latch sized for this round.
        attachmentLatch = new CountDownLatch(atts.size());
        for (final Attachment attach : atts) {
            AttachmentController.getInstance()
                    .fetchAttachment2(account, originFolder.serverId, origUid, attach.partId, attach.mEncoding,
                            attach.contentType, attach.mSize, new MailOperationCallback() {

                        private static transient IpChange $ipChange;

                        private int lastProgress = 0;

                        @Override
                        public void fetchAttachmentFailed(Account account, String folderId, long partId, String errorMessage) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1688957724")) {
                                ipChange.ipc$dispatch("1688957724", new Object[]{this, account, folderId, Long.valueOf(partId), errorMessage});
                                return;
                            }
                            super.fetchAttachmentFailed(account, folderId, partId, errorMessage);
                            CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", "fetchAttachmentPart:" + partId + " Exception=" + errorMessage);
                            // Every exit from this callback must count down exactly once, or await
                            // below never returns.
                            attachmentsOk = false;
                            lastException = AlimeiSdkException.buildSdkException(SDKError.DOWNLOAD_ORIGIN_MAIL_ATTACH_ERROR);
                            attachmentLatch.countDown();
                        }

                        @Override
                        public void fetchAttachmentFinished(Account account, String folderId, long partId,
                                com.alibaba.alimei.emailcommon.mail.Message mimeMessage) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1365517208")) {
                                ipChange.ipc$dispatch("-1365517208", new Object[]{this, account, folderId, Long.valueOf(partId), mimeMessage});
                                return;
                            }
                            super.fetchAttachmentFinished(account, folderId, partId, mimeMessage);
                            CMailLogger.logMailDebugPair("AbsSaveDraftOrSendTaskV2", "fetchAttachmentPart finish:" + partId);
                            try {
                                // Each temporary file body found among the parsed parts overwrites
                                // attach.mContentUri, so with several parts the last one wins. A
                                // null part list counts down without setting a URI.
                                List<MessageContainer> containers = SyncManager.parseParts(MailFacade.getContext(), mimeMessage).attachments;
                                if (containers != null) {
                                    if (!CollectionUtils.isEmpty(containers)) {
                                        for (int i = 0; i < containers.size(); i++) {
                                            MessageContainer container = containers.get(i);
                                            if (container != null) {
                                                if (container.getBody() != null && container.getBody() instanceof TempFileBody) {
                                                    TempFileBody item = (TempFileBody) container.getBody();
                                                    File tmpFile = item.getFile();
                                                    if (tmpFile != null) {
                                                        Uri uri = Uri.fromFile(tmpFile);
                                                        attach.mContentUri = uri.toString();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // With an empty part list, the fetched message body itself
                                        // is used as the attachment file.
                                        if (mimeMessage.getBody() instanceof TempFileBody) {
                                            TempFileBody lb = (TempFileBody) mimeMessage.getBody();
                                            File tmpFile = lb.getFile();
                                            if (tmpFile != null) {
                                                Uri uri = Uri.fromFile(tmpFile);
                                                attach.mContentUri = uri.toString();
                                            }
                                            // Here the temp file is marked for deletion when the
                                            // VM exits, after its URI is recorded.
                                            if (tmpFile != null) {
                                                tmpFile.deleteOnExit();
                                            }
                                        }
                                    }
                                }
                                // Success path countdown. The MessagingException path below counts
                                // down separately after recording the failure.
                                attachmentLatch.countDown();
                            } catch (MessagingException e) {
                                MailLogUtils.reportError("fetchAttachment", account.getEmail(), account.getUuid(), e.getErrorCode(), e.getMessage());
                                CMailLogger.logErrorTagged("AbsSaveDraftOrSendTaskV2", StringConcat.concat("fetchAttachment exception", e.getMessage()));
                                attachmentsOk = false;
                                lastException = AlimeiSdkException.buildSdkException(SDKError.DOWNLOAD_ORIGIN_MAIL_ATTACH_ERROR);
                                attachmentLatch.countDown();
                            }
                        }

                        @Override
                        public void fetchAttachmentProgress(Account account, String folderId, long partId, int percent) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-2057713471")) {
                                ipChange.ipc$dispatch("-2057713471", new Object[]{this, account, folderId, Long.valueOf(partId), percent});
                                return;
                            }
                            super.fetchAttachmentProgress(account, folderId, partId, percent);
                            CMailLogger.logMailDebugPair("AbsSaveDraftOrSendTaskV2", " fetchAttachmentPart progress : " + percent);
                            // Repeated percentages are ignored. Only the increase since the last
                            // report is turned into bytes, clamped to 0..100. For example, from 30
                            // to 50 on a 1000-byte part reports 200 bytes.
                            if (lastProgress == percent) {
                                return;
                            }
                            int p = percent - lastProgress;
                            if (p < 0) {
                                p = 0;
                            }
                            lastProgress = percent;
                            if (p > 100) {
                                p = 100;
                            }
                            long loadedSize = (long) (attach.mSize * p * 1.0 / 100);
                            onAttachmentProgress(account, loadedSize, percent);
                        }

                        @Override
                        public void fetchAttachmentStarted(Account account, String folderId, long partId, String message) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1040193642")) {
                                ipChange.ipc$dispatch("-1040193642", new Object[]{this, account, folderId, Long.valueOf(partId), message});
                                return;
                            }
                            super.fetchAttachmentStarted(account, folderId, partId, message);
                            CMailLogger.logMailDebugPair("AbsSaveDraftOrSendTaskV2", "fetchAttachmentPart start:" + partId);
                        }

                    });
        }
        try {
            // Blocks the task thread until every fetch has called countDown. An interrupt or other
            // throwable marks the round as failed.
            attachmentLatch.await();
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable("AbsSaveDraftOrSendTaskV2", "countDownLatch exception", e);
            attachmentsOk = false;
        }
        return attachmentsOk;
    }


    /**
     * Formats to minute precision with the default time zone. A new formatter is created per call.
     */
    private String formatTime(long timestamp) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1596442766")) {
            return (String) ipChange.ipc$dispatch("-1596442766", new Object[]{this, Long.valueOf(timestamp)});
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Uses the first parsed From address and its personal name. When From is empty or unparsable,
     * it falls back to the account's URL-decoded email and name. The signature is always disabled.
     */
    private Identity buildIdentity(Account account, String from) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "218193947")) {
            return (Identity) ipChange.ipc$dispatch("218193947", new Object[]{this, account, from});
        }
        Identity identity = new Identity();
        identity.setSignatureUse(false);
        try {
            Address[] parsedAddress = parseAddresses(from);
            if (parsedAddress != null && parsedAddress.length > 0) {
                identity.setEmail(parsedAddress[0].getAddress());
                identity.setName(parsedAddress[0].getPersonal());
            } else {
                identity.setEmail(URLDecoder.decode(account.getEmail(), "UTF-8"));
                identity.setName(URLDecoder.decode(account.getName(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        identity.setDescription(account.getDescription());
        return identity;
    }

    /**
     * Renders each address as its HTML-escaped alias (or the address when there is no alias), two
     * spaces, and the escaped address as a mailto link in angle brackets. Entries are separated by
     * semicolons with none after the last. Returns an empty string when nothing parses.
     */
    private String formatAddresses(String addresses) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1692255414")) {
            return (String) ipChange.ipc$dispatch("-1692255414", new Object[]{this, addresses});
        }
        int index = 0;
        List<AddressModel> addressModels = EmailDataFormat.parseAddressModels(addresses);
        if (addressModels == null || addressModels.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (AddressModel addressModel : addressModels) {
            index++;
            builder.append(htmlEncode(addressModel.alias == null ? addressModel.address : addressModel.alias));
            builder.append("&nbsp;&nbsp;&lt;<a href=\"mailto:");
            builder.append(htmlEncode(addressModel.address));
            builder.append("\" target=\"_blank\">");
            builder.append(htmlEncode(addressModel.address));
            builder.append("</a>&gt;");
            if (index < addressModels.size()) {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * Builds the HTML quote block: a separator line, a grey header box with sender, send time,
     * optional To and Cc rows and subject, then the source HTML inside a blockquote. The source
     * HTML is appended as is, while header values are HTML-escaped.
     */
    private String buildQuotedContent(Message srcMessage, String srcHtmlBody) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-187026261")) {
            return (String) ipChange.ipc$dispatch("-187026261", new Object[]{this, srcMessage, srcHtmlBody});
        }
        if (srcMessage == null) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        content.append("<blockquote>");
        content.append("------------------------------------------------------------------");
        content.append("<br>").append("<div style=\"font-size: 12px;background:#F5F5F5;padding:8px;\">");
        content.append("<b>发件人:</b>&nbsp;&nbsp;").append(formatAddresses(srcMessage.mFrom));
        content.append("<br>").append("<b>发送时间:</b>&nbsp;&nbsp;").append(formatTime(srcMessage.mTimeStamp));
        String to = formatAddresses(srcMessage.mTo);
        // To and Cc rows are left out when the address lists render empty. The sender and time
        // rows are always present.
        if (!TextUtils.isEmpty(to)) {
            content.append("<br>").append("<b>收件人:</b>&nbsp;&nbsp;").append(to);
        }
        String cc = formatAddresses(srcMessage.mCc);
        if (!TextUtils.isEmpty(cc)) {
            content.append("<br>").append("<b>抄&nbsp;&nbsp;&nbsp;&nbsp;送:</b>&nbsp;&nbsp;").append(cc);
        }
        content.append("<br>").append("<b>主&nbsp;&nbsp;&nbsp;&nbsp;题:</b>&nbsp;&nbsp;").append(htmlEncode(srcMessage.mSubject));
        content.append("</div><br><br>");
        content.append(srcHtmlBody).append("</blockquote>");
        return content.toString();
    }

    /**
     * String.valueOf turns null into the text "null", so a null value is encoded as that word
     * rather than throwing.
     */
    private static String htmlEncode(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Returns null rather than an empty array when nothing parses. Callers check for null before
     * using the result.
     */
    private Address[] parseAddresses(String addresses) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2005188377")) {
            return (Address[]) ipChange.ipc$dispatch("2005188377", new Object[]{this, addresses});
        }
        List<AddressModel> addressModels = EmailDataFormat.parseAddressModels(addresses);
        if (addressModels != null && addressModels.size() > 0) {
            Address[] addressArray = new Address[addressModels.size()];
            for (int i = 0; i < addressModels.size(); i++) {
                AddressModel addressModel = addressModels.get(i);
                addressArray[i] = new Address(addressModel.address, addressModel.alias);
            }
            return addressArray;
        }
        return null;
    }

    /**
     * Notifies listeners of the deletion first, which needs the snippet, so a task that never
     * reached the snippet step skips the notification. It then removes the body and the message
     * row for messageId.
     */
    protected void deleteLocalMessage() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1210107213")) {
            ipChange.ipc$dispatch("-1210107213", new Object[]{this});
            return;
        }
        if (snippet != null) {
            MailGroupModel clt = new MailGroupModel(accountId, accountName, -9);
            clt.addDeletedMails(snippet);
            DatasourceManager.getInstance().notifyMailChanged(clt);
        }
        DatasourceManager.getBodyDatasource().deleteByMessageId(messageId);

        Delete delete = new Delete(Message.class, "EmailProvider.db", "Message");
        delete.where("_id=?", new Object[]{messageId});
        delete.execute();
    }

    /**
     * Wraps prepareMessage in flow statistics and monitoring. Any throwable is recorded with error
     * code 4 and makes the task return false. A normal false result from prepareMessage is still
     * reported as a success.
     */
    @Override
    protected boolean execute() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1383183105")) {
            return (Boolean) ipChange.ipc$dispatch("-1383183105", new Object[]{this});
        }
        AlimeiFullFlowUnifyStatisticsModel statisticsModel = new AlimeiFullFlowUnifyStatisticsModel();
        statisticsModel.startStatistics("imap", "4.5.10");
        statisticsModel.reservation = "imap.build.send.msg";
        statisticsModel.startSubFlow("1");
        boolean result = false;
        String errorMsg = null;
        String stErrorMsg = null;
        String errorCode = null;
        try {
            result = this.prepareMessage();
            statisticsModel.endSubFlow("1", "Y");
            statisticsModel.generalSuccessModel();
        } catch (Throwable e) {
            errorCode = String.valueOf(4);
            errorMsg = CommonUtils.getErrorMsg(e);
            stErrorMsg = CommonUtils.getStackTrace(e);
            statisticsModel.generalFailedModel("1", errorCode, errorCode);
        }
        if (TextUtils.isEmpty(errorCode)) {
            MonitorFacade.commitSuccess(MonitorPriority.High, "CMail", "imap.build.send.msg", "");
        } else {
            MonitorFacade.commitLog(MonitorPriority.High, "CMail",
                    "imap.build.send.msg", errorCode, errorMsg, stErrorMsg);
        }
        // Runs last so the statistics model already holds the end state of the sub-flow.
        FullFlowUtils.startStatistics(statisticsModel);
        return result;
    }

    /**
     * Posts a fresh result event carrying statusCode, messageId, sendPriority and the snippet. It
     * needs snippet to be set, as prepareMessage does. On failure the exception is converted by
     * type, and a message starting with "4" or "5" sets snippet status 6, otherwise 2. With a null
     * exception the snippet status is left unchanged.
     */
    protected void notifyResult(boolean success, Account account, int statusCode, Exception exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2117991078")) {
            ipChange.ipc$dispatch("2117991078", new Object[]{this, Boolean.valueOf(success), account, Integer.valueOf(statusCode), exception});
            return;
        }
        EventMessage msg = new EventMessage(isDraft ? "basic_SyncDraft" : "basic_SendMail", accountName, 0);
        msg.status = statusCode;
        msg.param2 = messageId;
        if (success) {
            snippet.statusCode = 0;
        } else {
            if (account != null) {
                msg.param3 = account.getUuid();
            }
            if (exception != null) {
                String errorMsg = exception.getMessage();
                if (exception instanceof MessagingException) {
                    msg.exception = ExceptionConverter.fromMessagingException((MessagingException) exception);
                } else if (exception instanceof NetworkException) {
                    msg.exception = AlimeiSdkException.buildSdkException((NetworkException) exception);
                } else {
                    msg.exception = AlimeiSdkException.buildSdkException(SDKError.Unknown, exception);
                }
                if (errorMsg != null && (errorMsg.startsWith("4") || errorMsg.startsWith("5"))) {
                    snippet.statusCode = 6;
                } else {
                    snippet.statusCode = 2;
                }
            }
        }
        msg.param1 = this.sendPriority;
        msg.data = snippet;
        MailFacade.getStorage().postEvent(msg);
    }

    @Override
    protected long getTaskTimeout() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "242320712") ? ((Long) ipChange.ipc$dispatch("242320712", new Object[]{this})).longValue() : 120000L;
    }

    /**
     * Called from the fetch progress callback with the byte increase for one attachment and that
     * attachment's raw percentage.
     */
    protected abstract void onAttachmentProgress(Account account, long loadedAttachSize, int percent);

    /**
     * Receives the fully built MIME mail. It is called only on a successful build.
     */
    protected abstract void onMessageBuilt(com.alibaba.alimei.emailcommon.mail.Message mail);
}
