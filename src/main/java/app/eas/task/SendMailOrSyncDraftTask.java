/*
 * Sends a locally composed mail, or uploads a local draft to the server's draft folder, through
 * the EAS mail service as a retryable task, with subclasses choosing which through
 * isSyncMailDraft. execute loads the message by local id and stops early when it was deleted, sits
 * in the wrong folder or has passed its try limit. Otherwise it announces progress, and
 * doExecuteSingle loads attachments, buildEasMail converts the message with its body, quote and
 * source reference, and the service is called with the shared syncCallback. The outcome, read from
 * syncResultCode and sdkException, drives the sync-record update, the final event, statistics and
 * monitoring.
 */
package app.eas.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasMail;
import com.alibaba.alimei.eas.jni.EasRpcSyncStringCallback;
import com.alibaba.alimei.eas.jni.EasSendMailOptions;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.FullFlowUtils;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mail.provider.MailDataConverter;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;
import mail.datasource.MessageDatasource;
import app.model2.EasAddress;
import app.model2.EasAttachment;
import app.event.EventBus;
import app.event.EventMessage;
import app.account4.MailFacade;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.log3.StringConcat;
import app.debug.AlarmUtils;
import app.debug.MonitorFacade;
import app.util6.EmailDataFormat;
import app.util6.FolderTypeConverter;
import app.util6.MailUtils;

/*
 * 1.发邮件
 * 2.保存草稿：本地保存的草稿，要上传至邮箱服务器的草稿箱
 */
public abstract class SendMailOrSyncDraftTask extends AutoTryTask {

	private static final String TAG = "AbsEasSendMailOrSyncDraftTaskV2";

	/**
	 * Persisted state of the task: serializeTaskContext writes it as JSON and
	 * unserializeTaskContext replaces it, so only these three fields survive a restore; every
	 * other field is rebuilt while execute runs.
	 */
	public static class TaskContext {
		public String account;
		public long localMessageId;
		public String extra;
	}

	/**
	 * Statistics for one execution: sub-flow 1 covers the attachment query and sub-flow 2 covers
	 * building and sending; execute closes it as success or failure and hands it to FullFlowUtils.
	 */
	private AlimeiFullFlowUnifyStatisticsModel statisticsModel = new AlimeiFullFlowUnifyStatisticsModel();
	protected TaskContext context;

	/**
	 * Created lazily by initSyncMailUpdateCallback and passed to every sendMail call made by this
	 * task instance.
	 */
	private EasRpcSyncStringCallback syncCallback = null;
	/**
	 * Outcome of the latest attempt, with -1 meaning none; execute resets it before each attempt
	 * and treats only 200 as success, as doMointer does.
	 */
	private int syncResultCode = -1;
	/**
	 * Compared against -1 as the no-value marker; when set, it is appended to the failure message
	 * and carried by the 1202 event.
	 */
	private int errorCode = -1;

	/**
	 * Failure of the current attempt; handleSendMailErrorStatus sets it, and execute builds one
	 * from syncResultCode when it is still null after a failed attempt, then reads isNetworkError
	 * from it.
	 */
	private AlimeiSdkException sdkException = null;
	private boolean pendingRetry = false;
	/**
	 * Upload counters, reset in doExecuteSingle whenever the message has attachments or inline
	 * resources.
	 */
	private long uploadedBytes = 0;
	private long uploadedCount = 0;
	private int uploadIndex = -1;

	/**
	 * Sent as the data of every event; its statusCode is rewritten before each dispatch, and
	 * execute must set it before handleSendMailErrorStatus can use it.
	 */
	private MailSnippetModel snippetModel;
	/**
	 * Message being replied to or forwarded, filled in by buildEasMail; it can also be a bare
	 * Message holding only a server id taken from messageSync.
	 */
	private Message sourceMessage;
	private Mailbox sendMailbox;
	private Mailbox syncDraftMailbox;
	/**
	 * Sync record of the local message; execute loads it before buildEasMail reads its extenddata
	 * and passes it back to updateMessageSync with the outcome.
	 */
	private MessageSync messageSync;
	/**
	 * Filled by buildEasMail and handed to applyMailUpdate on success; both lists stay null when
	 * the message has no attachments.
	 */
	private List<Attachment> attachmentList;
	private List<Attachment> inlineAttachmentList;
	private String sourceMailboxServerId;

	/**
	 * Reset to 0 by doExecuteSingle; read for status codes, the folder update and the monitor log.
	 */
	private int resultCode = 0;

	/**
	 * Fills a fresh TaskContext, so a new task can be serialized before it ever runs.
	 */
	public SendMailOrSyncDraftTask(String account, long taskId,
			long localMessageId, String extra) {
		super(taskId);
		context = new TaskContext();
		context.account = account;
		context.localMessageId = localMessageId;
		context.extra = extra;
	}

	/**
	 * Converts the local message into an EasMail, covering addresses, subject, priority, body,
	 * attachments, meeting info and the reply or forward reference, and appends the quoted source
	 * when the quote flag allows. It also sets sourceMessage, sourceMailboxServerId and both
	 * attachment lists. For a quoted reply or forward with no usable source, it dispatches an
	 * error event and throws IllegalStateException.
	 */
	private EasMail buildEasMail(long accountId, Message newMail,
			List<Attachment> attachments) {
		EasMail convertedEasMail = new EasMail();
		// A server id accepted by isCloudMailKey is not copied, which leaves serverId unset unless
		// a source id fills it in below.
		if (!EmailDataFormat.isCloudMailKey(newMail.mServerId)) {
			convertedEasMail.serverId = newMail.mServerId;
		}
		convertedEasMail.from = (MailDataConverter.convertAddress(EmailDataFormat
				.parseAddress(newMail.mFrom)));
		// An empty sender name is filled from MailUtils.getDisplayName, but only when an address
		// was parsed.
		if (convertedEasMail.from != null) {
			if (TextUtils.isEmpty(convertedEasMail.from.name)) {
				convertedEasMail.from.name = (MailUtils.getDisplayName(
						convertedEasMail.from.address,
						convertedEasMail.from.getName()));
			}
		}
		convertedEasMail.cc = ((ArrayList) MailDataConverter
				.convertAddresses(EmailDataFormat.parseAddressList(newMail.mCc)));
		convertedEasMail.bcc = ((ArrayList) MailDataConverter
				.convertAddresses(EmailDataFormat.parseAddressList(newMail.mBcc)));
		convertedEasMail.to = ((ArrayList) MailDataConverter
				.convertAddresses(EmailDataFormat.parseAddressList(newMail.mTo)));
		convertedEasMail.replyTo = ((ArrayList) MailDataConverter
				.convertAddresses(EmailDataFormat
						.parseAddressList(newMail.mReplyTo)));
		convertedEasMail.subject = newMail.mSubject;
		convertedEasMail.timeStamp = newMail.mTimeStamp;
		convertedEasMail.priority = (MailDataConverter
				.toPriority(newMail.priority));

		// 获取正文
		final MailDataService mailDataService = DatasourceManager
				.getConversationDatasource();
		String htmlContent = null;
		String textContent = null;
		Body newMailBody = mailDataService.getMailBodyById(accountId, newMail.mId);
		if (newMailBody != null) {
			textContent = newMailBody.mTextContent;
			htmlContent = newMailBody.mHtmlContent;
			// 如果只有HTMLContent，那么不用转义
			if (TextUtils.isEmpty(htmlContent)) {
				// Plain text is escaped into HTML only when the HTML body is empty, so a text-only
				// body still reaches htmlBody.
				if (!TextUtils.isEmpty(textContent)) {
					htmlContent = EmailDataFormat
							.escapeHtmlForDisplay(textContent);
				}
			}
			CMailLogger.logInfoTagged(TAG, StringConcat.concat("saveOrSend mail body des: ",
					newMailBody.getBodySizeDesc()));
		} else {
			CMailLogger
					.logInfoTagged(TAG, StringConcat.concat("saveOrSend mail body size is zero!!!"));
		}

		// Starts from the HTML body or from nothing, so the quote can be appended even when the
		// body is missing.
		StringBuilder mailContentBuilder;
		if (!TextUtils.isEmpty(htmlContent)) {
			mailContentBuilder = new StringBuilder(htmlContent);
		} else {
			mailContentBuilder = new StringBuilder();
		}
		sourceMessage = mailDataService.querySourceMessage(accountId, newMail.mId);
		ArrayList<EasAttachment> resourceList = new ArrayList<EasAttachment>();
		ArrayList<EasAttachment> attachList = new ArrayList<EasAttachment>();

		// Each attachment goes into exactly one pair of lists: type 1 into resourceList and
		// inlineAttachmentList, every other type into attachList and attachmentList.
		if (attachments != null && attachments.size() > 0) {
			attachmentList = new ArrayList<Attachment>();
			inlineAttachmentList = new ArrayList<Attachment>();
			for (Attachment attachment : attachments) {
				EasAttachment easAttachment = buildAttachment(attachment);
				// 1: 内嵌资源
				if (attachment.attachmentType == 1) {
					resourceList.add(easAttachment);
					inlineAttachmentList.add(attachment);
				} else {
					attachList.add(easAttachment);
					attachmentList.add(attachment);
				}
			}
		}
		convertedEasMail.attachList = attachList;
		convertedEasMail.resourceList = resourceList;

		int mailFlags = newMail.mFlags;
		// Bit 1 marks a reply and bit 2 a forward, and the quote is kept unless bit 0x20000 is
		// set; for example mFlags 0x20002 is a forward without a quote.
		boolean replied = (mailFlags & 1) != 0;
		boolean forwarded = (mailFlags & 2) != 0;
		boolean hasQuote = (mailFlags & 0x20000) == 0;

		if (forwarded && (sourceMessage != null)
				&& !TextUtils.isEmpty(sourceMessage.mMeetingInfo)) { // 附带会议邀请
			convertedEasMail.meetingInfo = MailDataConverter
					.parseCalendar(sourceMessage.mMeetingInfo);
			// Meeting data is used only when it parses with a positive dtstart; the organizer is
			// then taken from the source's sender when that has an address.
			if ((convertedEasMail.meetingInfo != null)
					&& convertedEasMail.meetingInfo.dtstart > 0) {
				convertedEasMail.forwardCalendar = true;
				AddressModel address = EmailDataFormat
						.parseAddressModel(sourceMessage.mFrom);
				if ((address != null) && !TextUtils.isEmpty(address.address)) {
					convertedEasMail.meetingInfo.from = new EasAddress(
							address.alias, address.address);
				}
			}
		}

		// Source server id saved in the sync record, used as a fallback when the local source has
		// none; it is null when messageSync is not loaded.
		String srcServerId = messageSync != null ? messageSync.extenddata : null;
		long bodySouceKey = newMailBody != null ? newMailBody.mSourceKey : -1;
		CMailLogger.logInfoTagged(TAG, StringConcat.concat("query sourceMsg for msgId: ",
				String.valueOf(newMail.mId), ", message sourceKey: ", String.valueOf(newMail.sourceId),
				", body sourceKey: ", String.valueOf(bodySouceKey), ", isSaveDraft: ",
				String.valueOf(isSyncMailDraft()), "\uff0c srcServerId: ", srcServerId));
		CMailLogger.logInfoTagged(TAG, "sourceMsg: " + sourceMessage);

		if (replied || forwarded) {
			String isSaveDraftString = String.valueOf(isSyncMailDraft());
			// First fallback: for a quoted reply or forward with no source, or a source without a
			// server id, raise an alarm and then query the source by sourceId, but only when
			// sourceId is positive and the mail's own server id is a cloud mail key.
			if (hasQuote && (sourceMessage == null || TextUtils.isEmpty(sourceMessage.mServerId))) { // 带有引用
				String msg = StringConcat.concat("reply or forward queryMailSourceMessage fail, quote may be dimiss");
				CMailLogger.logErrorTagged(TAG, StringUtils.getAppendString(
						"reply or forward queryMailSourceMessage fail, quote may be dimiss, newMail info:"));
				AlarmUtils.sendCoreAlarm("sendMail", "sendMail error", msg, null);
				// 查不到时，再通过邮件本身的sourceId查一次
				if (newMail.sourceId > 0
						&& !TextUtils.isEmpty(newMail.mServerId)
						&& EmailDataFormat.isCloudMailKey(newMail.mServerId)) {
					sourceMessage = mailDataService.queryMessage(accountId,
							newMail.sourceId);
					CMailLogger.logErrorTagged(TAG,
							"queryMessageById through message sourceId, sourceMsg: "
							+ sourceMessage);
				}
			}

			// Aborts only when the quote needs a source and no server id is available from either
			// place; a source with an empty mServerId passes when srcServerId is set, because the
			// branch below builds the reference from it.
			if (hasQuote
					&& ((sourceMessage == null)
					|| (TextUtils.isEmpty(sourceMessage.mServerId) && TextUtils
					.isEmpty(srcServerId)))) {
				// 带有引用但找不到原邮件，中止发送
				boolean sourceMessageNull = sourceMessage == null;
				String msg2 = StringConcat.concat(
						"forward or reply mail, include quote, but sourceMsg is null, message sourceKey: ",
						String.valueOf(newMail.sourceId),
						", body sourceKey: ",
						String.valueOf(bodySouceKey),
						", isSaveDraft: ",
						isSaveDraftString,
						"sourceMsg: ",
						String.valueOf(sourceMessageNull),
						", newMail: ", convertedEasMail.toString());
				CMailLogger.logErrorTagged(TAG, msg2);
				AlarmUtils.sendCoreAlarm("sendMail", "sendMail error", msg2, null);
				// The failure event and sdkException are recorded with code 23 before the throw,
				// so listeners see the failure even though the exception leaves execute.
				handleSendMailErrorStatus(23,
						"send mail(reply or forward) has quote, but sourceMsg is null, so throw Exception");
				throw new IllegalStateException(
						"send mail(reply or forward) has quote, but sourceMsg is null, so throw Exception");
			}

			if (replied) { // 标记reply forward
				convertedEasMail.replied = true;
			}
			if (forwarded) {
				convertedEasMail.forwarded = true;
			}
		}

		// Trace of referId: it is set here from the source's server id, replaced by mCalendarId
		// when that is set, then set back by the block below whenever the source has a server id;
		// so mCalendarId wins only when no source id is known.
		if ((sourceMessage != null) && !TextUtils.isEmpty(sourceMessage.mServerId)) {
			convertedEasMail.referId = sourceMessage.mServerId;
			Mailbox srcMailbox = DatasourceManager.getFolderDatasource()
					.queryMailbox(sourceMessage.mMailboxKey);
			if (srcMailbox != null) {
				sourceMailboxServerId = srcMailbox.mServerId;
			}
		} else if (((replied || forwarded) && !TextUtils.isEmpty(srcServerId))) {
			// 使用同步记录中保存的引用邮件serverId
			sourceMessage = new Message();
			sourceMessage.mServerId = srcServerId;
		}

		if (!TextUtils.isEmpty(newMail.mCalendarId)) {
			convertedEasMail.referId = newMail.mCalendarId;
		}

		// With or without the quote flag, a known source server id becomes both referId and
		// serverId and replaces any value set earlier.
		if (hasQuote) {
			if ((sourceMessage != null) && !TextUtils.isEmpty(sourceMessage.mServerId)) {
				convertedEasMail.referId = sourceMessage.mServerId;
				convertedEasMail.serverId = sourceMessage.mServerId;
			}
		} else {
			if ((sourceMessage != null) && !TextUtils.isEmpty(sourceMessage.mServerId)) {
				convertedEasMail.referId = sourceMessage.mServerId;
				convertedEasMail.serverId = sourceMessage.mServerId;
			}
		}

		// The quoted source is appended after the user's body only when a source exists and
		// buildQuotedHtml returns text.
		if (hasQuote && sourceMessage != null) {
			String quotedMail = EmailDataFormat.buildQuotedHtml(sourceMessage,
					null);
			if (!TextUtils.isEmpty(quotedMail)) {
				mailContentBuilder.append(quotedMail); // 添加上引用
			}
		}

		convertedEasMail.htmlBody = mailContentBuilder.toString();

		CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSaveDraft: ",
				String.valueOf(isSyncMailDraft())));
		return convertedEasMail;
	}

	private static final EasAttachment buildAttachment(Attachment attachment) {
		EasAttachment easAttachment = new EasAttachment();
		easAttachment.fileName = attachment.mFileName;
		String contentId = attachment.mContentId;
		easAttachment.attachmentId = attachment.mAttachmentId;
        easAttachment.size = attachment.mSize;
        easAttachment.contentId = contentId;
        String contentUri = attachment.mContentUri;
        easAttachment.contentUri = (contentUri == null) ? null : Uri.parse(contentUri).getPath();

		return easAttachment;
	}

	/**
	 * Runs one send or draft upload: loads attachments when either attachment flag is set, builds
	 * the EasMail and calls sendMail with syncCallback. It returns true whenever it completes,
	 * since execute reads the outcome from the fields; exceptions from buildEasMail pass straight
	 * up to execute.
	 */
	private boolean doExecuteSingle(final Context context, final File file,
									Message newMail) {

		resultCode = 0;
		final long accountId = getAccountId();

		List<Attachment> attachments = null;
		statisticsModel.startSubFlow("1");
		if (newMail.mFlagAttachment || newMail.hasResourceAttach) {
			uploadedBytes = 0;
			uploadedCount = 0;
			uploadIndex = -1;
			attachments = DatasourceManager.getAttachmentDatasource()
					.queryAttachments(accountId, newMail.mId);
		}
		statisticsModel.endSubFlow("1", "Y");// 开始网络请求发送邮件
		statisticsModel.startSubFlow("2");
		EasMail convertedEasMail = buildEasMail(accountId, newMail, attachments);
		initSyncMailUpdateCallback();
		new ArrayList<String>(1);
		if (!isSyncMailDraft()) {
			CMailLogger.logErrorTagged(TAG, "send mail--->" + newMail.mId + ", action: " + convertedEasMail.getAction());
		} else {
			// Looks up the draft folder by role 3 only if execute has not cached it already.
			if (syncDraftMailbox == null) {
				syncDraftMailbox = DatasourceManager.getFolderDatasource()
						.queryMailboxByRole(getAccountId(), 3);
			}
			CMailLogger.logErrorTagged(TAG, "sync draft--->" + newMail.mId);
		}
		EasSendMailOptions sendMailOptions = new EasSendMailOptions();
		// Null unless buildEasMail found the folder of the source message.
		sendMailOptions.sourceFolderId = sourceMailboxServerId;
		AliEasSDK.getMailService(this.context.account, false).sendMail(convertedEasMail, sendMailOptions, syncCallback);
		return true;
	}

	/**
	 * Reports to the monitor under the send point or the save-drafts point: a success when
	 * syncResultCode is 200, otherwise a log with resultCode, the account and the sdkException
	 * message, each empty when missing. It runs from both handleSendMailErrorStatus and the end of
	 * execute.
	 */
	private void doMointer() {
		String sdkPoint;
		if (!isSyncMailDraft()) {
			sdkPoint = "sdk.mail.sendmails";
		} else {
			sdkPoint = "sdk.mail.saveDrafts";
		}

		if (200 == syncResultCode) {
			MonitorFacade.commitSuccess(MonitorPriority.High, "CMail", sdkPoint,
					"");
		} else {
			String errorMsg;
			if (sdkException != null) {
				errorMsg = sdkException.getErrorMsg();
			} else {
				errorMsg = "";
			}

			String account;
			if (context != null) {
				account = context.account;
			} else {
				account = "";
			}
			MonitorFacade.commitLog(MonitorPriority.High, "CMail", sdkPoint, String.valueOf(resultCode), account, errorMsg);
		}
	}

	/**
	 * Try count from which unserializeTaskContext limits the task to Wi-Fi.
	 */
	protected abstract int getMaxNonwifiTry();

	/**
	 * True for a draft upload, false for a send; it selects monitor points, the source folder
	 * role, the applyMailUpdate mode and whether the folder is updated afterwards.
	 */
	protected abstract boolean isSyncMailDraft();

	/**
	 * Caches only a non-null mailbox with role 5, so a missing mailbox is queried again on the
	 * next call.
	 */
	private Mailbox getSendMailbox() {
		if (sendMailbox == null) {
			sendMailbox = DatasourceManager
					.getFolderDatasource()
					.queryMailboxByRole(getAccountId(), 5);
		}
		return sendMailbox;
	}

	/**
	 * Needs snippetModel and context to be set, which execute does before buildEasMail can call
	 * this.
	 */
	private void handleSendMailErrorStatus(int resultCode, String msg) {
		EventMessage event = new EventMessage(getEventType(), context.account,
				2);
		event.status = 2;
		event.param2 = context.localMessageId;
		event.param3 = msg;
		snippetModel.statusCode = FolderTypeConverter.toStatusCode(resultCode);
		event.data = snippetModel;
		event.exception = AlimeiSdkException.buildSdkException(
				new ServiceException(resultCode, msg));
		MailFacade.getStorage().dispatch(event);
		sdkException = AlimeiSdkException.buildSdkException(
				new ServiceException(resultCode, msg));
		doMointer();
	}

	/**
	 * Creates the callback only once, so repeated attempts share one instance.
	 */
	private void initSyncMailUpdateCallback() {
		if (syncCallback == null) {
			syncCallback = new EasRpcSyncStringCallback() {
			};
		}
	}

	/**
	 * Returns true without sending for deleted, misplaced or over-limit messages, and otherwise
	 * returns false only when the attempt did not reach 200. Progress and result events reuse one
	 * EventMessage.
	 */
	@Override
	protected boolean execute() {
		statisticsModel.startStatistics(getBizType(), "4.5.10");
		statisticsModel.reservation = getBizType();
		final boolean syncMailDraft = isSyncMailDraft();
		String sdkPoint;
		MonitorPriority priority;
		if (!syncMailDraft) {
			priority = MonitorPriority.High;
			sdkPoint = "sdk.mail.sendmails";
		} else {
			priority = MonitorPriority.Low;
			sdkPoint = "sdk.mail.saveDrafts";
		}
		MonitorFacade.commitFlag(priority, "AlmSDK", sdkPoint);
		final MailDataService mailDataService = DatasourceManager
				.getConversationDatasource();
		final Message newMail = mailDataService.queryMessage(getAccountId(),
				context.localMessageId);
		FolderDatasource folderDataSource = DatasourceManager.getFolderDatasource();
		// The sync record of a deleted message is updated as successful and the monitor is told
		// success, so nothing is sent.
		if (newMail == null) {
			messageSync = mailDataService.getMessageSyncByKey(getAccountId(),
					context.localMessageId);
			mailDataService.updateMessageSync(true, messageSync, true);

			EventLogger
					.logBizEvent(TAG, context.account
							+ " message has been deleted localId: "
							+ context.localMessageId);
			CMailLogger.logErrorTagged(TAG, "sync mail or draft info-->>" + messageSync);
			MonitorFacade.commitSuccess(priority, "AlmSDK", sdkPoint);
			return true;
		} else {
			Mailbox sourceMailbox = null;
			if (syncMailDraft) {
				sourceMailbox = folderDataSource
						.queryMailboxByRole(getAccountId(), 3);
				// Caches the draft folder here so doExecuteSingle does not look it up again.
				if (syncDraftMailbox == null) syncDraftMailbox = sourceMailbox;
			} else {
				sourceMailbox = folderDataSource.queryMailboxByRole(getAccountId(), 4);
			}
			// 邮件不在对应的文件夹中则不处理
			if ((sourceMailbox == null)
					|| (sourceMailbox.mId != newMail.mMailboxKey)) {
				MonitorFacade.commitSuccess(priority, "AlmSDK", sdkPoint);
				CMailLogger.logErrorTagged(TAG, "sendMail fail sourceMailbox is null or sourceMailbox id not equal message mailboxKey");
				return true;
			}
		}

		EventMessage event = new EventMessage(getEventType(), context.account,
				2);
		event.status = 2;
		event.param2 = context.localMessageId;
		snippetModel = MessageDatasource.toMailSnippetModel(newMail);
		event.data = snippetModel;

		// With maxTry at 1, the loop below makes a single attempt per execute.
		int maxTry = 1;

		messageSync = mailDataService.getMessageSyncByKey(getAccountId(),
				context.localMessageId);
		// A synccount above getMaxTry ends the task without sending; with getMaxTry at 3,
		// synccount 4 stops but 3 still sends.
		if (messageSync != null && messageSync.synccount > getMaxTry()) {
			EventLogger.logBizEvent(TAG, context.account
					+ " has arrived max try time for message "
					+ context.localMessageId);
			MonitorFacade.commitSuccess(priority, "AlmSDK", sdkPoint);
			CMailLogger.logErrorTagged(TAG, context.account + " has arrived max try time for message " + context.localMessageId);
			return true;
		} else {
			CMailLogger.logInfo("sync mail or draft info-->>" + messageSync);
		}
		final EventBus eventBus = MailFacade.getStorage();
		final Context pushContext = AlimeiResfulApi.getAppContext();
		final File file = pushContext.getCacheDir();
		// The same event is first dispatched with status 0 and dispatched again at the end with
		// the final status.
		event.status = 0;
		eventBus.dispatch(event);

		snippetModel.statusCode = 1;

		int tryCount = 0;
		for (; tryCount < maxTry; tryCount++) {
			// Resets the per-attempt outcome, so a result from an earlier attempt cannot be
			// mistaken for this one.
			syncResultCode = -1;
			sdkException = null;
			pendingRetry = false;
			doExecuteSingle(pushContext, file, newMail);
			if (syncResultCode == 200) {
				// On success the local mail is updated, with -1 as the mailbox id when no role-5
				// mailbox exists.
				MailTableEntry sendMailbox = getSendMailbox();
				long sendMailboxId = sendMailbox == null ? -1 : sendMailbox.mId;
				mailDataService.applyMailUpdate(syncMailDraft,
						getAccountId(), context.account, sendMailboxId,
						newMail.mId, this.attachmentList,
						this.inlineAttachmentList,
						new SingleMailUpdateResult());
				break;
			}
		}

		statisticsModel.transferSize = getCurrentTryCount();
		boolean _result;
		if (syncResultCode == 200) {
			event.status = 1;
			event.param3 = newMail.timingSend;
			mailDataService.updateMessageSync(true, messageSync, true);
			_result = true;
			statisticsModel.endSubFlow("2", "Y");
			statisticsModel.generalSuccessModel();
		} else {
			// With no recorded exception, one is built from the codes, e.g. " Result code is 1202
			// and errorCode is 7"; code 1202 together with an errorCode also dispatches a
			// SendMail1202ErrorCode event.
			if (sdkException == null) {
				StringBuilder sb = new StringBuilder(" Result code is "
						+ syncResultCode);
				if (errorCode != -1) {
					sb.append(" and errorCode is " + errorCode);
					if (syncResultCode == 1202) {
						EventMessage errorEvent = new EventMessage(
								"SendMail1202ErrorCode",
								context.account, 2);
						errorEvent.status = 2;
						errorEvent.param1 = errorCode;
						errorEvent.param2 = context.localMessageId;
						snippetModel.statusCode = FolderTypeConverter.toStatusCode(resultCode);
						errorEvent.data = snippetModel;
						eventBus.dispatch(errorEvent);
					}
				}
				sdkException = AlimeiSdkException
						.buildSdkException(new ServiceException(syncResultCode, sb.toString()));
			}

			// Network errors don't count toward the sync count.
			boolean useSyncCount = !sdkException.isNetworkError();
			// Network errors pass useSyncCount as false, so they do not raise the synccount that
			// execute compares with getMaxTry.
			mailDataService.updateMessageSync(false, messageSync, useSyncCount);

			event.status = 2;
			event.exception = sdkException;
			// Only non-network failures that carry an errorCode are written to the business log.
			if (useSyncCount && errorCode != -1) {
				EventLogger.logBizEvent(TAG, sdkException.getErrorMsg());
			}
			_result = false;
			statisticsModel.generalFailedModel("2", String.valueOf(errorCode), String.valueOf(sdkException.getRpcResultCode()));
		}

		// Statistics are submitted on both success and failure.
		FullFlowUtils.startStatistics(statisticsModel);

		// Only sends update the mail's folder using resultCode; drafts stay where they are.
		if (!isSyncMailDraft()) {
			mailDataService.updateMailFolder(newMail.mAccountKey, newMail.mId,
					newMail.mMailboxKey, resultCode, null);
			CMailLogger.logErrorTagged(TAG, StringConcat.concat("isSyncMailDraft: ",
					String.valueOf(isSyncMailDraft()),
					", messageId: ", String.valueOf(context.localMessageId),
					", syncCount: ", String.valueOf(tryCount),
					", mCurrentSyncCode: ", String.valueOf(syncResultCode)));
		}
		snippetModel.statusCode = FolderTypeConverter.toStatusCode(resultCode);
		eventBus.dispatch(event);
		MonitorFacade.commitEvent(priority, "AlmSDK", sdkPoint);

		// 保留统计信息
		doMointer();

		return _result;
	}

	@Override
	protected long getTaskTimeout() {
		// 120000 ms, which is two minutes per execution.
		return 120000L;
	}

	protected abstract String getBizType();

	@Override
	public final String serializeTaskContext() {
		return GsonTools.getGsonInstance()
				.toJson(context);
	}

	@Override
	public final void unserializeTaskContext(String json) {
		context = GsonTools.getGsonInstance()
				.fromJson(json, TaskContext.class);
		if (getCurrentTryCount() >= getMaxNonwifiTry()) {
			setContextChanged(true);
			setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi);
		}
	}

	/**
	 * Event type used for the progress, result and error events.
	 */
	protected abstract String getEventType();
}
