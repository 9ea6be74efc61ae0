/*
 * Sends a stored message, or syncs it as a draft, with optional end-to-end encryption, retrying
 * some server results and reporting progress and outcome as events. execute checks that the
 * message still exists and sits in the expected mailbox, then runs doExecuteSingle up to a few
 * times. Each run builds a filter chain: QueryEncryptInfoFilter, then EncryptMailFilter, then
 * UploadAttachFilter, then SendMailFilter. The first two are left out for invitations and replies
 * to meeting mails. The filters pass results to each other only through the outer task's fields,
 * such as mException, mEmailInfosModel, mEptedMail and the attachment collections, and
 * doExecuteSingle resets those fields before every run. The shared RPC callback writes
 * mCurrentSyncCode, which execute then reads to choose a retry, stop or success path.
 */
package com.alibaba.alimei.sdk.task.update.encrypt

import app.context2.ArtifactRegistry
import android.content.Context
import android.text.TextUtils
import app.account.api.Callback2
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.perf.MonitorPriority
import com.alibaba.alimei.framework.task.AutoTryTask
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.data.Attach
import com.alibaba.alimei.restfulapi.data.AttachExtData
import com.alibaba.alimei.restfulapi.data.ExtData
import com.alibaba.alimei.restfulapi.data.Mail
import com.alibaba.alimei.restfulapi.data.MailExtHeader
import com.alibaba.alimei.restfulapi.data.encrypt.AttachEptData
import com.alibaba.alimei.restfulapi.data.encrypt.BodyEptData
import com.alibaba.alimei.restfulapi.domain.Domain
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils
import com.alibaba.alimei.sdk.attachment.AttachmentUploader
import com.alibaba.alimei.sdk.db.mail.entry.Attachment
import com.alibaba.alimei.sdk.db.mail.entry.Body
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox
import com.alibaba.alimei.sdk.db.mail.entry.Message
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.alimei.sdk.model.EmailInfosModel
import com.alibaba.alimei.sdk.model.MailExtDataModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.google.gson.Gson
import app.mail.api.MailDataService
import app.mail.api.DatasourceManager
import app.mail.api.FolderDatasource
import mail.datasource.MessageDatasource
import crypto.AttachData
import crypto.CryptoOptions
import crypto.EncryptMail
import app.mail.ept.EptMailUtils
import app.event.EventBus
import app.event.EventMessage
import app.account4.MailFacade
import app.filter.Filter2
import app.filter.FilterChain
import app.log3.AlimeilLogger
import app.log3.CMailLogger
import app.log3.EventLogger
import app.util6.EmailDataFormat
import app.util6.FolderTypeConverter
import app.debug.MonitorFacade
import app.util4.CollectionUtils2
import app.util4.GsonProvider
import app.util4.StringUtils2
import app.util4.TimeUtils
import java.io.File

/**
 * Subclasses decide through isSyncMailDraft whether a run syncs a draft or sends the mail, and
 * that choice changes the mailbox role checked, the participant list, the crypto options source
 * and the Mail action. Only mMailContext is serialized, so every other field is per-run state that
 * execute and doExecuteSingle rebuild.
 */
abstract class AbsSendEptMailOrSyncEptDraftV2Task(
    accountName: String,
    accountId: Long,
    messageId: Long
) : AutoTryTask(accountId) {
    private var mAccountName: String = accountName
    private var mDraftMailbox: Mailbox? = null
    /**
     * The first error from any filter. BaseSendMailFilter.nextStep resets the chain instead of
     * proceeding whenever this is non-null.
     */
    internal var mException: java.lang.Exception? = null
    /**
     * Set by EncryptMailFilter on failure, and execute's retry loop stops on it.
     */
    internal var mIsEptMailError = false
    /**
     * Output of EncryptMailFilter. UploadAttachFilter reads its encrypted attachment URIs and
     * SendMailFilter reads its body, summary and crypto options.
     */
    internal var mEptedMail: EncryptMail? = null
    /**
     * Local attachments that have an existing file, keyed by content URI and handed to the
     * encryptor. A duplicate URI overwrites the earlier entry.
     */
    private val mUploadAttachMap: MutableMap<String, AttachData> = LinkedHashMap()
    /**
     * Attachments that are not local. Only their content URI and extension id are passed to the
     * encryptor.
     */
    private val mUnuploadAttachList: MutableList<AttachData?> = ArrayList<AttachData?>()
    private val mAttachMap: MutableMap<String, Attachment?> = LinkedHashMap()

    private var isUploadAttachmentError = false
    /**
     * Per-mail status later turned into a snippet status code and written by updateMailFolder. It
     * holds 9000 or 9001 on upload or network failure, and otherwise the server result or error
     * code.
     */
    private var mCurrentMailStatusCode = 0
    /**
     * Filled by SendMailFilter, splitting the queried attachments by attachmentType. They are
     * handed to applyMailUpdate only after a 200 result.
     */
    private var mCurrentUploadAttachmentList: MutableList<Attachment?>? = null
    private var mCurrentUploadResourceList: MutableList<Attachment?>? = null

    private var mSendMailbox: Mailbox? = null
    /**
     * Becomes true only when SendMailFilter finds a timingSend time still in the future. On
     * success the event then carries that time in param3.
     */
    private var mTimingSend = false
    internal var mEmailInfosModel: EmailInfosModel? = null
    internal var mMailSnippetModel: MailSnippetModel? = null

    private var mMessage: Message? = null
    private var mMessageSync: MessageSync? = null
    private var mNewMail: Mail? = null
    private var mSourceMsg: Message? = null
    private var mSuccess = false
    /**
     * Bytes of local attachment files plus the encrypted body length. It is the denominator for
     * upload progress and is reset at the start of each run.
     */
    internal var mTotalSize: Long = 0
    internal var mHasUploadSize: Long = 0
    /**
     * Starts at -1, so the first computed percentage, even 0, always differs and is dispatched.
     */
    internal var mProgress: Int = -1
    private var mNeedEptMail = false
    /**
     * The only state serialized with the task. It is replaced wholesale by unserializeTaskContext.
     */
    protected var mMailContext: MailContext = MailContext()
    /**
     * Created once by initSyncMailUpdateCallback and reused by every retry, so its handlers must
     * write only into the per-run fields reset in execute's loop.
     */
    private var mCallback: RpcCallback<MailsUpdateResult>? = null
    internal var mCurrentException: AlimeiSdkException? = null
    private var mCurrentUpdateResult: SingleMailUpdateResult? = null
    /**
     * -1 means no usable server result. It stays -1 when a filter stops the chain before the RPC,
     * or when the server returns no mail results, and the retry loop stops on it.
     */
    private var mCurrentSyncCode = -1
    private var mCurrentErrorMsg: String? = null
    /**
     * Set only from a 1202 result. It is not reset between retries.
     */
    private var mCurrentErrorCode = -1

    init {
        mMailContext.accountName = accountName
        mMailContext.messageId = messageId
    }

    /**
     * Adds each non-empty address to the shared set. A LinkedHashSet caller gets de-duplication in
     * first-seen order, and a null or empty list adds nothing.
     */
    private fun addAddressSet(list: List<AddressModel>?, addrs: MutableSet<String>) {
        if (CollectionUtils2.isCollectionEmpty(list)) {
            return
        }
        list?.let { it ->
            for (item: AddressModel in it) {
                if (TextUtils.isEmpty(item.address)) {
                    continue
                }
                addrs.add(item.address)
            }
        }
    }

    /**
     * Runs one full attempt for the message. It clears all filter-shared state first, so a retry
     * never sees attachments, encryption output or progress left from the previous attempt.
     */
    private fun doExecuteSingle(context: Context, cacheDir: File, message: Message) {
        var needEncrypt = true
        mException = null
        mIsEptMailError = false
        mUploadAttachMap.clear()
        mUnuploadAttachList.clear()
        mAttachMap.clear()
        mEptedMail = null
        mTotalSize = 0
        mProgress = -1
        mHasUploadSize = 0
        mCurrentMailStatusCode = 0
        mEmailInfosModel = null
        // Bit 2 marks a reply and bit 0x200000 an invitation. SendMailFilter reads the same bits
        // to choose referType.
        val isReply: Boolean = (message.mFlags and 2) != 0
        val isInvitation: Boolean = (message.mFlags and 0x200000) != 0
        // invitations and replies to meeting mails are sent without encryption
        if (isInvitation || (isReply && null != mSourceMsg && !TextUtils.isEmpty(
                mSourceMsg!!.mMeetingInfo
            ))
        ) {
            // A reply counts here only when mSourceMsg is loaded and carries non-empty
            // mMeetingInfo.
            needEncrypt = false
        }

        // Filters run in the order added. Each calls nextStep, which either proceeds to the next
        // filter or resets the chain, and SendMailFilter ends the chain by issuing the RPC.
        val filterChain: FilterChain = FilterChain.create()
        if (needEncrypt) {
            filterChain.addFilter(QueryEncryptInfoFilter(context, cacheDir, message))
            filterChain.addFilter(EncryptMailFilter(context, cacheDir, message))
        }
        // UploadAttachFilter and SendMailFilter always run, and needEncrypt tells them whether to
        // use mEptedMail.
        filterChain.addFilter(UploadAttachFilter(context, cacheDir, message, needEncrypt))
        filterChain.addFilter(SendMailFilter(context, cacheDir, message, needEncrypt))
        filterChain.proceed()
    }

    /**
     * Builds the address list sent to containsExternOrGroupMail, with the sender first. For
     * example, from a@x and to a@x, b@x gives [a@x, b@x].
     */
    private fun getMailParticipents(message: Message): List<String> {
        val ret: MutableList<String> = ArrayList<String>()
        val addrs: MutableSet<String> = LinkedHashSet<String>()
        val from: AddressModel? = EmailDataFormat.parseAddressModel(message.mFrom)

        if (null != from) {
            addAddressSet(listOf(from), addrs)
        }

        // A draft sync includes recipients only when it has a timingSend value. Otherwise only the
        // sender is checked.
        if (!isSyncMailDraft() || !TextUtils.isEmpty(message.timingSend)) {
            val tos = EmailDataFormat.parseAddressModels(message.mTo)
            if (tos != null) {
                addAddressSet(tos, addrs)
            }

            val ccs = EmailDataFormat.parseAddressModels(message.mCc)
            if (ccs != null) {
                addAddressSet(ccs, addrs)
            }

            val bccs = EmailDataFormat.parseAddressModels(message.mBcc)
            if (bccs != null) {
                addAddressSet(bccs, addrs)
            }
        }

        ret.addAll(addrs)
        return ret
    }

    /**
     * Prefers the stored HTML body. A plain-text body is escaped for HTML, and null is returned
     * when there is no message, no body row, or both contents are empty.
     */
    private fun getMessageBody(message: Message?): String? {
        var body: String? = null
        var mailBody: Body? = null
        if (message != null) {
            mailBody = DatasourceManager.getConversationDatasource()
                .getMailBodyById(accountId, message.mId)
            if (mailBody != null) {
                if (!TextUtils.isEmpty(mailBody.mHtmlContent)) {
                    body = mailBody.mHtmlContent
                } else if (!TextUtils.isEmpty(mailBody.mTextContent)) {
                    body = EmailDataFormat.escapeHtmlForDisplay(mailBody.mTextContent)
                }
            }
        }
        return body
    }


    /**
     * The own body, or three line breaks when it is empty, then the quoted source message when one
     * is loaded and the message does not set bit 0x20000. SendMailFilter treats that same bit
     * clear as includesOriginal.
     */
    private fun getMessageJoinBody(message: Message?): String {
        val sb = StringBuilder()
        val body: String? = getMessageBody(message)
        sb.append(if (TextUtils.isEmpty(body)) "<br><br><br>" else body)
        if (message == null || (message.mFlags and 0x20000) == 0) {
            if (mSourceMsg != null) {
                val sb1: String? = EmailDataFormat.buildQuotedBody(mSourceMsg!!)
                sb.append(if (sb1 == null) "" else sb1)
            }
        }
        return sb.toString()
    }

    /**
     * Looks up the role-5 mailbox once and caches it for the task's lifetime. Its id, or -1 when
     * none exists, goes to applyMailUpdate.
     */
    private fun getSendMailbox(): Mailbox? {
        if (mSendMailbox == null) {
            mSendMailbox =
                DatasourceManager.getFolderDatasource().queryMailboxByRole(
                    accountId,
                    5
                )
        }
        return mSendMailbox
    }

    /**
     * The null check keeps one callback instance across retries and filter runs.
     */
    private fun initSyncMailUpdateCallback() {
        if (mCallback == null) {
            mCallback = object : RpcCallback<MailsUpdateResult> {
                // A network failure gives status code 9000 but leaves mCurrentSyncCode at -1, so
                // the retry loop breaks and execute reports a network error through
                // mCurrentException.
                override fun onNetworkException(p0: NetworkException) {
                    mCurrentException = AlimeiSdkException.buildSdkException(p0)
                    mCurrentMailStatusCode = 9000
                    AlimeilLogger.logErrorTagged("AbsSendEptMailOrSyncEptDraftV2Task", " Send mail onNetworkException")
                }

                override fun onServiceException(p0: ServiceException) {
                    mCurrentException = AlimeiSdkException.buildSdkException(p0)
                    // The service result code becomes both the sync code and the mail status code,
                    // so execute's failure path and updateMailFolder see it.
                    mCurrentSyncCode = p0.resultCode
                    mCurrentMailStatusCode = mCurrentSyncCode
                    // briefInfo of the Mail last built by SendMailFilter is attached to the
                    // alarms. It is null if no mail was built.
                    val args = mNewMail?.briefInfo()

                    if (isSyncMailDraft()) {
                        ARFRobotUtils.coreAlarm(
                            "AbsSendEptMailOrSyncEptDraftV2Task",
                            mCurrentSyncCode.toString(),
                            "accountName: " + mMailContext.accountName + ", " + "Sync mail draft to server error-->" + mCurrentException?.errorMsg + ", msgId[" + mMailContext.messageId + "]",
                            args
                        )
                        AlimeilLogger.logErrorTagged(
                            "AbsSendEptMailOrSyncEptDraftV2Task",
                            StringUtils2.concatStrings(
                                "accountName: ",
                                mMailContext.accountName,
                                ", Sync mail draft to server error-->errorCode: " + mCurrentErrorCode + ", errorMsg: " + mCurrentException?.errorMsg + ", msgId[" + mMailContext.messageId + "] ",
                                args
                            )
                        )
                    } else {
                        ARFRobotUtils.coreAlarm(
                            "AbsSendEptMailOrSyncEptDraftV2Task",
                            mCurrentSyncCode.toString(),
                            "accountName: " + mMailContext.accountName + ", " + "Send mail error-->" + mCurrentException?.errorMsg + ", msgId[" + mMailContext.messageId + "]",
                            args
                        )
                        AlimeilLogger.logErrorTagged(
                            "AbsSendEptMailOrSyncEptDraftV2Task",
                            StringUtils2.concatStrings(
                                "accountName: ",
                                mMailContext.accountName,
                                ", Send mail error-->errorCode: " + mCurrentErrorCode + ", errorMsg: " + mCurrentException?.errorMsg + ", msgId[" + mMailContext.messageId + "] ",
                                args
                            )
                        )
                    }
                    // The alarm category follows the draft or send mode, matching the monitor ids
                    // used in execute.
                    ArtifactRegistry.getAlarm()?.vipAlarm(
                        if (isSyncMailDraft()) "sdk.mail.saveDrafts" else "sdk.mail.sendmails",
                        mCurrentSyncCode.toString(),
                        mCurrentException?.errorMsg
                    )
                }

                // The result is serialized only for logging, and failures there are swallowed so
                // they cannot interrupt result handling.
                override fun onSuccess(p0: MailsUpdateResult?) {
                    var resultJson = ""
                    if (p0 != null) {
                        try {
                            resultJson = GsonProvider.getGson().toJson(p0)
                            try {
                                AlimeilLogger.logInfoTagged("AbsSendEptMailOrSyncEptDraftV2Task", resultJson)
                            } catch ( e : Throwable) {
                            }
                        } catch ( e : Throwable) {
                        }
                    }
                    // Only the first per-mail result is used, since SendMailFilter always sends a
                    // one-element list.
                    if (p0!!.mailResults != null && p0.mailResults.size != 0) {
                        mCurrentUpdateResult = p0.mailResults[0]
                        mCurrentSyncCode = mCurrentUpdateResult!!.resultCode
                        // For 1202 the detailed errorCode, not 1202, becomes the mail status code
                        // and is later passed to FolderTypeConverter and updateMailFolder.
                        if (mCurrentSyncCode == 1202) {
                            mCurrentErrorCode = mCurrentUpdateResult!!.errorCode
                            mCurrentMailStatusCode = mCurrentErrorCode
                            mCurrentErrorMsg = mCurrentUpdateResult?.errorMsg
                            if (isSyncMailDraft()) {
                                ARFRobotUtils.coreAlarm(
                                    "SaveDraft",
                                    mCurrentSyncCode.toString(),
                                    StringUtils2.concatStrings("detail errCode: ", mCurrentErrorCode.toString()),
                                    ""
                                )
                            } else {
                                ARFRobotUtils.coreAlarm(
                                    "SendMail",
                                    mCurrentSyncCode.toString(),
                                    StringUtils2.concatStrings("detail errCode: ", mCurrentErrorCode.toString()),
                                    ""
                                )
                            }
                        } else {
                            mCurrentMailStatusCode = mCurrentSyncCode
                        }
                        // 200 and 1201 are not reported here. Every other code is alarmed with the
                        // full result JSON.
                        if (mCurrentSyncCode != 200 && mCurrentSyncCode != 1201) {
                            val isSaveDraft: Boolean = isSyncMailDraft()
                            val args = if (mNewMail != null) mNewMail!!.briefInfo() else null
                            if (isSaveDraft) {
                                ARFRobotUtils.coreAlarm(
                                    "SaveDraft", mCurrentSyncCode.toString(),
                                    StringUtils2.concatStrings("accountName: ", mMailContext.accountName, ", resultJson: ", resultJson),
                                    args
                                )
                                AlimeilLogger.logErrorTagged(
                                    "AbsSendEptMailOrSyncEptDraftV2Task",
                                    StringUtils2.concatStrings("isSaveDraft: true, ", "resultJson: ", resultJson, ", args: ", args)
                                )
                            } else {
                                ARFRobotUtils.coreAlarm(
                                    "SendMail", mCurrentSyncCode.toString(),
                                    StringUtils2.concatStrings("resultJson: ", resultJson),
                                    args
                                )
                                AlimeilLogger.logErrorTagged(
                                    "AbsSendEptMailOrSyncEptDraftV2Task",
                                    StringUtils2.concatStrings("isSaveDraft: false, ", "resultJson: ", resultJson, ", args: ", args)
                                )
                            }

                        }
                        return
                    }
                    // Reached when the result has no mail entries. The sync code -1 makes
                    // execute's loop stop.
                    mCurrentSyncCode = -1
                }

                override fun onPostExecute(mailsUpdateResult: MailsUpdateResult?) {

                }
            }
        }
    }

    /**
     * Copies attachment identity fields into the request form. originToken is replaced by a fresh
     * access token for originAccount when that account is set and a token is returned, and
     * otherwise the stored token is kept.
     */
    fun convertToAttach(attachment: Attachment): Attach {
        val attach: Attach = Attach()
        attach.name = attachment.mFileName
        attach.tempLocation = attachment.mTempLoaction
        attach.contentId = attachment.mContentId
        attach.id = attachment.mAttachmentId
        attach.originId = attachment.originId
        attach.originSpaceId = attachment.originSpaceId
        var token: String? = attachment.originToken
        if (!TextUtils.isEmpty(attachment.originAccount)) {
            val originToken: String? =
                MailFacade.getAccountApi().getAccessToken(attachment.originAccount!!)
            if (!TextUtils.isEmpty(originToken)) {
                token = originToken
            }
        }
        attach.originToken = token
        attach.objectId = attachment.objectId
        attach.objectType = attachment.objectType
        attach.extHeaders = EmailDataFormat.parseAttachExtData(attachment.extendHeaders)
        return attach
    }

    /**
     * Returns true when the task is finished, including the skipped cases (message deleted, moved
     * out of the expected mailbox, or retries exhausted), and false only after a failed attempt.
     * The monitor flag is always closed with commitSuccess or commitEvent.
     */
    override fun execute(): Boolean {
        val isSyncDraft: Boolean = isSyncMailDraft()
        val mPriority = if (!isSyncDraft) MonitorPriority.High else MonitorPriority.Low
        val mCommitId = if (!isSyncDraft) "sdk.mail.sendmails" else "sdk.mail.saveDrafts"
        MonitorFacade.commitFlag(mPriority, "AlmSDK", mCommitId)
        val mailDatasource: MailDataService = DatasourceManager.getConversationDatasource()
        // A message that is gone locally has its sync record closed as successful, so the task is
        // not left pending for a mail that no longer exists.
        val currentMessage: Message = mailDatasource.queryMessage(
            accountId,
            mMailContext.messageId
        ) ?: run {
            mailDatasource.updateMessageSync(true, mailDatasource.getMessageSyncByKey(accountId, mMailContext.messageId), true)
            EventLogger.logBizEvent(
                "AbsSendEptMailOrSyncEptDraftV2Task",
                mMailContext.accountName + " message has been deleted localId: " + mMailContext.messageId
            )
            MonitorFacade.commitSuccess(mPriority, "AlmSDK", mCommitId)
            return true
        }

        val folderDataSource: FolderDatasource = DatasourceManager.getFolderDatasource()


        // A draft sync expects the message in the role-3 mailbox and also caches it as
        // mDraftMailbox for SendMailFilter. A send expects it in the role-4 mailbox.
        val syncMailbox: Mailbox?  = if (isSyncDraft) {
            folderDataSource.queryMailboxByRole(
                accountId,
                3
            ).also {
                if (mDraftMailbox == null) {
                    mDraftMailbox = it
                }
            }
        } else {
            folderDataSource.queryMailboxByRole(
                accountId,
                4
            )
        }

        // A message found anywhere else, or a missing mailbox, means nothing should be sent, and
        // the task ends as done.
        if (syncMailbox == null || syncMailbox.mId != currentMessage.mMailboxKey) {
            MonitorFacade.commitSuccess(mPriority, "AlmSDK", mCommitId)
            return true
        }

        AlimeilLogger.logInfoTagged("AbsSendEptMailOrSyncEptDraftV2Task", "accountName: " + mMailContext.accountName)


        // One event object carries the whole run. It is dispatched with status 0 before the
        // attempt and again with status 1 or 2 at the end.
        val mailEvent: EventMessage =
            EventMessage(this.getEventType(), this.mMailContext.accountName, 2)
        mailEvent.status = 2
        mailEvent.param2 = mMailContext.messageId

        val mailSnippetModel = MessageDatasource.toMailSnippetModel(currentMessage)
        mMailSnippetModel = mailSnippetModel

        mailEvent.data = mailSnippetModel

        val sync = mailDatasource.getMessageSyncByKey(accountId, mMailContext.messageId)
        mMessageSync = sync


        // A sync count above maxTry ends the task. A count exactly equal to maxTry still runs but
        // marks the start event with "max retry times".
        if (sync != null && sync.synccount > maxTry) {
            EventLogger.logBizEvent(
                "AbsSendEptMailOrSyncEptDraftV2Task",
                mMailContext.accountName + " has arrived max try time for message " + mMailContext.messageId
            )
            MonitorFacade.commitSuccess(mPriority, "AlmSDK", mCommitId)
            return true
        }
        // The found message becomes mSourceMsg, which drives meeting-reply detection, crypto
        // options and quoting.
        mSourceMsg = mailDatasource.findMessage(accountId, currentMessage.mId)
        AlimeilLogger.logInfo("sync mail or draft info-->> $mMessageSync")
        val eventBus: EventBus = MailFacade.getStorage()
        val context: Context = AlimeiResfulApi.getAppContext()
        val cacheDir: File = context.cacheDir
        // The status 2 set above is overwritten here before the first dispatch, so listeners see 0
        // first.
        mailEvent.status = 0

        if (mMessageSync != null && mMessageSync!!.synccount == maxTry) {
            mailEvent.param3 = "max retry times"
        }
        eventBus.dispatch(mailEvent)

        // The snippet is marked in progress before the attempt. The final status code replaces
        // this before the last dispatch.
        mMailSnippetModel?.statusCode = 1

        // Only 1201 advances retry. The first 1201 jumps retry to 3 and a second 1201 moves it to
        // 4, so that case gets at most two attempts. Every other outcome ends the loop after one
        // attempt.
        var retry = 0
        while (retry <= 3) {
            // Cleared before each attempt, so the outcome checks below see only what this attempt
            // wrote.
            mCurrentSyncCode = -1
            mCurrentUpdateResult = null
            mCurrentException = null
            isUploadAttachmentError = false
            doExecuteSingle(context, cacheDir, currentMessage)
            if (mCurrentSyncCode == 200) {
                break
            } else if (mCurrentSyncCode == 1201) {
                if (retry < 3) {
                    retry = 3
                } else {
                    retry++
                }
            } else if (mCurrentSyncCode == 1202) {
                if (mMessageSync != null) {
                    mMessageSync!!.synccount = maxTry + 1
                }
                retry = 4
            } else if (mIsEptMailError) {
                break
            } else if (isUploadAttachmentError) {
                break
            } else if (mCurrentSyncCode == -1) {
                break
            } else if (isSyncMailDraft()) {
                EventLogger.logBizEvent(
                    "AbsSendEptMailOrSyncEptDraftV2Task",
                    "Sync mail draft to server error code: " + mCurrentSyncCode + ", msgId[" + mMailContext.messageId + "]"
                )
                break
            } else {
                EventLogger.logBizEvent(
                    "AbsSendEptMailOrSyncEptDraftV2Task",
                    "Send mail error code: " + mCurrentSyncCode + ", msgId[" + mMailContext.messageId + "]"
                )
                break
            }
        }

        val hasError: Boolean
        if (mCurrentSyncCode == 200) {
            // On success the datasource receives the attachment lists built by the final
            // SendMailFilter run and the server's per-mail result.
            mailDatasource.applyMailUpdate(
                isSyncDraft,
                accountId,
                mMailContext.accountName,
                getSendMailbox()?.mId ?: -1L,
                currentMessage.mId,
                mCurrentUploadAttachmentList,
                mCurrentUploadResourceList,
                mCurrentUpdateResult
            )
            mailEvent.status = 1
            // The time is copied only when SendMailFilter confirmed the timingSend time was still
            // in the future.
            if (mTimingSend) {
                try {
                    mailEvent.param3 = currentMessage.timingSend
                } catch (throwable: Throwable) {
                    CMailLogger.logErrorThrowable("AbsSendEptMailOrSyncEptDraftV2Task", throwable)
                }
            }

            mailDatasource.updateMessageSync(true, mMessageSync, true)

            hasError = false
        } else {
            // When no exception was recorded, as with a non-200 service result, one is built from
            // the sync code, plus the error code when set. Example: 1202 with error 5 gives "
            // Result code is 1202 and errorCode is 5".
            if (mCurrentException == null) {
                var reason: String = " Result code is " + mCurrentSyncCode
                if (mCurrentErrorCode != -1) {
                    reason = reason + " and errorCode is " + mCurrentErrorCode
                    // 1202 additionally raises a dedicated event with the error code, message and
                    // snippet, whose status is derived from mCurrentMailStatusCode.
                    if (mCurrentSyncCode == 1202) {
                        val errorEvent = EventMessage("SendMail1202ErrorCode", mMailContext.accountName, 2)
                        errorEvent.status = 2
                        errorEvent.param1 = mCurrentErrorCode
                        errorEvent.param2 = mMailContext.messageId
                        errorEvent.param3 = mCurrentErrorMsg
                        errorEvent.data = mMailSnippetModel?.apply {
                            statusCode = FolderTypeConverter.toStatusCode(mCurrentMailStatusCode)
                        }
                        eventBus.dispatch(errorEvent)
                    }
                }
                mCurrentException = AlimeiSdkException.buildSdkException(
                    ServiceException(mCurrentSyncCode, reason)
                )
            }
            var isNetworkError = false
            if (mCurrentException != null) {
                isNetworkError = mCurrentException!!.isNetworkError
            }
            // The failed sync record is updated with whether the failure was a network error,
            // which a null exception counts as not being.
            mailDatasource.updateMessageSync(false, mMessageSync, isNetworkError)

            mailEvent.status = 2
            mailEvent.exception = mCurrentException
            if (isNetworkError && mCurrentErrorCode != -1) {
                EventLogger.logBizEvent(
                    "AbsSendEptMailOrSyncEptDraftV2Task",
                    mCurrentException?.errorMsg
                )
            }
            hasError = true
        }

        // The mail folder status is only updated for sends. Draft syncs skip this even on failure.
        if (!isSyncDraft) {
            mailDatasource.updateMailFolder(
                currentMessage.mAccountKey,
                currentMessage.mId,
                currentMessage.mMailboxKey,
                mCurrentMailStatusCode,
                mCurrentErrorMsg
            )
        }

        // The snippet carries the final status derived from mCurrentMailStatusCode. It is 0 if
        // nothing set it, for example when the message sync code was 200.
        mMailSnippetModel?.statusCode = FolderTypeConverter.toStatusCode(mCurrentMailStatusCode)
        eventBus.dispatch(mailEvent)

        MonitorFacade.commitEvent(mPriority, "AlmSDK", mCommitId)
        return !hasError
    }

    protected abstract fun getEventType(): String
    protected abstract fun isSyncMailDraft(): Boolean

    protected abstract fun getMaxNonwifiTry(): Int


    /**
     * Only accountName and messageId survive serialization. Everything else is recomputed when
     * execute runs.
     */
    override fun serializeTaskContext(): String {
        val gson: Gson = GsonProvider.getGson()
        return gson.toJson(mMailContext)
    }

    override fun unserializeTaskContext(serializeString: String?) {
        val gson: Gson = GsonProvider.getGson()
        mMailContext =
            gson.fromJson(serializeString, MailContext::class.java)
    }

    /**
     * Serializable task identity, read through Gson with no custom adapters.
     */
    class MailContext {
        var accountName: String? = null
        var messageId: Long = 0
    }

    /**
     * Shared base for the four filters. Inner, so filters read and write the task's per-run fields
     * directly.
     */
    abstract inner class BaseSendMailFilter(
        context: Context,
        cacheDir: File,
        message: Message
    ) : Filter2 {
        protected val mMessage: Message
        protected val mContext: Context
        protected val mCacheDir: File

        init {
            mMessage = message
            mContext = context
            mCacheDir = cacheDir
        }

        abstract override fun doFilter(filterChain: FilterChain?)

        /**
         * The single gate between filters. Any earlier error in mException stops the chain here,
         * so later filters never run on partial state.
         */
        fun nextStep(filterChain: FilterChain?) {
            if (mException == null) {
                filterChain?.proceed()
            } else {
                fail(filterChain)
            }
        }

        /**
         * Resets the chain so no further filter runs. The caller learns the outcome from the
         * task's fields, not from a return value.
         */
        fun fail(filterChain: FilterChain?) {
            filterChain?.reset()
            mSuccess = false
        }
    }


    inner class QueryEncryptInfoFilter(
        context: Context,
        cacheDir: File,
        message: Message
    ) : BaseSendMailFilter(context, cacheDir, message) {
        /**
         * Asks the mail service whether any participant is external or a group. The result in
         * mEmailInfosModel decides the recipient uid list, the summary, and the end-to-end header
         * in later filters.
         */
        override fun doFilter(filterChain: FilterChain?) {
            val callback: RpcCallback<EmailInfos> = object : RpcCallback<EmailInfos> {
                override fun onNetworkException(p0: NetworkException?) {
                    mException = p0
                    AlimeilLogger.logErrorTaggedThrowable(
                        "AbsSendEptMailOrSyncEptDraftV2Task",
                        "containsExternOrGroupMail networkException: ",
                        mException
                    )
                }

                override fun onServiceException(p0: ServiceException?) {
                    mException = p0
                    AlimeilLogger.logErrorTaggedThrowable(
                        "AbsSendEptMailOrSyncEptDraftV2Task",
                        "containsExternOrGroupMail serviceException: ",
                        mException
                    )
                }

                override fun onSuccess(result: EmailInfos) {
                    mEmailInfosModel = EmailInfosModel(result)
                }

                override fun onPostExecute(result: EmailInfos) {
                }
            }
            // nextStep runs right after this call and checks the mException that
            // onNetworkException or onServiceException set.
            AlimeiResfulApi.getMailService(mAccountName, false)!!.containsExternOrGroupMail(
                getMailParticipents(
                    mMessage
                ), callback
            )
            nextStep(filterChain)
        }
    }

    inner class EncryptMailFilter(
        context: Context,
        cacheDir: File,
        msg: Message
    ) : BaseSendMailFilter(context, cacheDir, msg) {
        /**
         * Sorts attachments into uploaded and not-uploaded sets, picks crypto options, then
         * encrypts body and attachment references. The chain continues only from the encryption
         * callback.
         */
        override fun doFilter(filterChain: FilterChain?) {
            val mAccountId = accountId
            // Attachments are read only when the message is flagged as having attachments or
            // resource attachments. Otherwise both collections stay empty.
            if (mMessage.mFlagAttachment || mMessage.hasResourceAttach) {
                val attachments = DatasourceManager.getAttachmentDatasource().queryAttachments(
                    mAccountId,
                    mMessage.mId
                )
                attachments?.forEach { attachment: Attachment? ->
                    attachment?.let {
                        // The temp location is cleared on the queried objects before
                        // classification.
                        it.mTempLoaction = null
                        if (!AttachmentFileUtils.isLocalAttachment(it)) {
                            val attachExtData: AttachExtData? = EmailDataFormat.parseAttachExtData(
                                it.extendHeaders)
                            mUnuploadAttachList.add(AttachData(it.mContentUri , attachExtData?.id))
                        } else {
                            // A local attachment whose file cannot be found is logged and left out
                            // of both collections rather than failing the chain.
                            val file = AttachmentFileUtils.getFileFromAttachment(mContext, mCacheDir, it)?:run{
                                AlimeilLogger.logError("Upload Attachment failure use a not exist file")
                                return@forEach
                            }
                            val attachExtData: AttachExtData? = EmailDataFormat.parseAttachExtData(
                                it.extendHeaders)
                            mUploadAttachMap.set(it.mContentUri, AttachData(it.mContentUri, attachExtData?.id))
                            mAttachMap.set(it.mContentUri, it)
                        }
                    }
                }
            }
            val body = getMessageJoinBody(mMessage)
            var cryptoOptions: CryptoOptions? = null
            // A draft sync uses its own ext data. A send prefers the source message's ext data and
            // falls back to the message's own when that gives nothing.
            if (isSyncMailDraft()) {
                cryptoOptions = EptMailUtils.parseExtString(mMessage.mExtData)
            } else if (mSourceMsg != null) {
                cryptoOptions = EptMailUtils.parseExtString(mSourceMsg!!.mExtData)
                if (cryptoOptions == null) {
                    cryptoOptions = EptMailUtils.parseExtString(mMessage.mExtData)
                }
            } else {
                cryptoOptions = EptMailUtils.parseExtString(mMessage.mExtData)
            }
            val emailInfos = mEmailInfosModel
            var list :List<String>?= null
            // Recipient uids are passed only when the participant check found no external or group
            // address. A failed or missing check leaves the list null.
            if (null != emailInfos) {

                if (!emailInfos.hasExteralOrGroupMail()) {
                    list = emailInfos.getUserUidList()
                }
            }
            // The snippet is sent as summary only with a non-empty uid list and a non-empty
            // snippet. Otherwise it is null.
            val summary =
                if (!CollectionUtils2.isCollectionEmpty(list) && !TextUtils.isEmpty(mMessage.mSnippet))
                    mMessage.mSnippet
                else
                    null


            val unEncryptMail: EncryptMail = EncryptMail.Builder()
                .uploadedAttachments(mUploadAttachMap)
                .unuploadedAttachments(mUnuploadAttachList)
                .serverId(mMessage.mServerId)
                .body(body)
                .extraInfo(null)
                .summary(summary)
                .build()
            // Both callback branches call nextStep. A failure sets mException and mIsEptMailError,
            // so the chain resets and execute's loop stops without retrying.
            MailFacade.getDataProvider().encryptMail(mAccountName, unEncryptMail, list, cryptoOptions, object : Callback2<EncryptMail> {
                override fun onException(e: AlimeiSdkException?) {
                    AlimeilLogger.logErrorTagged("AbsSendEptMailOrSyncEptDraftV2Task", "encrypt mail fail")
                    mCurrentException = e
                    mIsEptMailError = true
                    mException = java.lang.Exception(e)
                    nextStep(filterChain)
                }

                // A null result counts as a failure just like an exception.
                override fun onSuccess(eptedMail: EncryptMail?) {
                    eptedMail?.let {
                        AlimeilLogger.logInfoTagged("AbsSendEptMailOrSyncEptDraftV2Task", "encryptMail success")
                        mEptedMail = it
                        nextStep(filterChain)
                    }?: run{
                        AlimeilLogger.logErrorTagged("AbsSendEptMailOrSyncEptDraftV2Task", "encryptMail fail for eptedMail null")
                        mIsEptMailError = true
                        mException = java.lang.Exception("encryptMail fail for eptedMail null")
                        nextStep(filterChain)
                    }
                }

            }
            )
        }


    }

    /**
     * Totals the upload size, then uploads each local attachment with progress events. When
     * encrypting, each attachment first points at its encrypted content URI from mEptedMail.
     */
    inner class UploadAttachFilter
        (context: Context, cacheDir: File, msg: Message, private val mNeedEncrypt: Boolean) :
        BaseSendMailFilter(context, cacheDir, msg) {
        override fun doFilter(p0: FilterChain?) {
            val mAccountId = accountId
            if (mMessage.mFlagAttachment || mMessage.hasResourceAttach) {
                val attachments: MutableList<Attachment?>?
                = DatasourceManager.getAttachmentDatasource().queryAttachments(
                        mAccountId,
                        mMessage.mId
                )

                // Null when encryption was skipped or produced nothing, which matters only if
                // mNeedEncrypt is true.
                val encryptedAttachmentMap: Map<String, AttachData>? = mEptedMail?.getUploadedAttachMap()
                attachments?.forEach {
                    val attachment: Attachment  = it?: return@forEach
                    if (mNeedEncrypt) {
                        attachment.mTempLoaction = null
                    }
                    // Attachments that are not local are neither counted nor uploaded.
                    if (!AttachmentFileUtils.isLocalAttachment(attachment)) return@forEach
                    if (mNeedEncrypt) {
                        // A local attachment with no encrypted counterpart records mException and
                        // is skipped. Uploads below still run, but nextStep then stops the chain
                        // and the sync code stays -1.
                        if (null == encryptedAttachmentMap || null == encryptedAttachmentMap.get(attachment.mContentUri)) {
                            AlimeilLogger.logErrorTagged("AbsSendEptMailOrSyncEptDraftV2Task", "upload attach fail for encrypted attach is null")
                            mException = java.lang.Exception("upload attach fail for encrypted attach is null")
                            return@forEach
                        }
                        val encryptAttach: AttachData? = encryptedAttachmentMap.get(attachment.mContentUri)
                        // Swapping the URI makes getFileFromAttachment below, and the uploader
                        // later, read the encrypted file instead of the original.
                        attachment.mContentUri = encryptAttach?.getContentUri()
                    }
                    val file: File = AttachmentFileUtils.getFileFromAttachment(mContext, mCacheDir, attachment)?:run{
                        AlimeilLogger.logError("Upload Attachment failure use a not exist file")
                        return@forEach
                    }
                    mTotalSize += file.length()
                }

                // Body characters are added as size units alongside file bytes. For example, files
                // of 1500 and 400 bytes plus a 100-character body give mTotalSize 2000.
                val bodyLength = mEptedMail?.getBodyHtml()?.length?:0
                mTotalSize += bodyLength

                val onProgressListener: OnProgressListener = object : OnProgressListener {
                    override fun onProgress(param: Long, hasUploadSize: Long, totalSize: Long) {
                        // Guards the percentage division. A zero total produces no progress
                        // events.
                        if (mTotalSize <= 0) {
                            AlimeilLogger.logErrorTagged(
                                "AbsSendEptMailOrSyncEptDraftV2Task",
                                StringUtils2.concatStrings(
                                    "upload file total size is less than zero, totalSize: ", mTotalSize.toString()
                                )
                            )
                            return
                        }
                        // Adds each reported value to the running total. With mTotalSize 2000 and
                        // 500 reported so far, progress is 25.
                        mHasUploadSize += hasUploadSize
                        val mailEvent: EventMessage = EventMessage(this@AbsSendEptMailOrSyncEptDraftV2Task.getEventType(),
                            this@AbsSendEptMailOrSyncEptDraftV2Task.mMailContext.accountName, 3)
                        // The percentage is clamped to 0..100, and an event is dispatched only
                        // when the integer value changes, which limits event traffic.
                        val progress0 = (mHasUploadSize * 1.0 * 100 / mTotalSize).toInt()
                        val progress = if (progress0 >= 0) progress0 else 0
                        val newProgress = if (progress > 100) 100 else progress

                        if (mProgress == newProgress) return
                        mProgress = newProgress
                        mailEvent.param1 = mProgress
                        mailEvent.data = mMailSnippetModel
                        MailFacade.getStorage().dispatch(mailEvent)
                    }
                }
                // The second pass uploads in query order. A failed upload does not stop the loop,
                // so later attachments are still tried.
                attachments?.forEach {
                    val attachment: Attachment = it ?: return@forEach
                    if (!AttachmentFileUtils.isLocalAttachment(attachment)) return@forEach
                    val file: File =  AttachmentFileUtils.getFileFromAttachment(mContext, mCacheDir, attachment)?:run{
                        AlimeilLogger.logError("Upload Attachment failure use a not exist file")
                        return@forEach
                    }
                    AlimeilLogger.logInfoTagged(
                        "AbsSendEptMailOrSyncEptDraftV2Task",
                        StringUtils2.concatStrings("upload attachment file: ", file.absolutePath)
                    )
                    val uploader = AttachmentUploader(
                        mMailContext.accountName,
                        true,
                        file,
                        attachment,
                        onProgressListener
                    )

                    // On failure, the attachment event carries the uploader's exception,
                    // mException stops the chain at nextStep, and the status is 9000 for a network
                    // error or 9001 otherwise.
                    if (!uploader.upload()) {
                        isUploadAttachmentError = true
                        val mailEvent: EventMessage = EventMessage(
                            "basic_AttachmentUpload",
                            this@AbsSendEptMailOrSyncEptDraftV2Task.mMailContext.accountName,
                            2
                        )
                        mailEvent.exception = uploader.getSdkException()
                        mailEvent.data = mMailSnippetModel
                        MailFacade.getStorage().dispatch(mailEvent)
                        mException = mailEvent.exception
                        mCurrentMailStatusCode =
                            if (mailEvent.exception.isNetworkError) {
                                9000
                            } else {
                                9001
                            }
                        AlimeilLogger.logErrorTagged(
                            "AbsSendEptMailOrSyncEptDraftV2Task",
                            "Upload attach error: " + mailEvent.exception!!.getErrorMsg() + ", attachmentId: " + attachment.mId + ", msgId[" + mMailContext.messageId + "]"
                        )
                    }
                }
            }
            // Reached after all uploads. Any failure recorded above resets the chain here.
            nextStep(p0)
        }
    }

    /**
     * Builds the Mail request from the stored message and the results of earlier filters, then
     * issues the single syncMailUpdate call whose callback sets mCurrentSyncCode.
     */
    inner class SendMailFilter(
        context: Context,
        cacheDir: File,
        msg: Message,
        private val mNeedEncrypt: Boolean
    ) :
        BaseSendMailFilter(context, cacheDir, msg) {

        override fun doFilter(p0: FilterChain?) {
            // Attachments are re-queried, so any content URIs swapped in UploadAttachFilter apply
            // only to the objects used there.
            val attachments =
                if (mMessage.mFlagAttachment || mMessage.hasResourceAttach)
                    DatasourceManager.getAttachmentDatasource().queryAttachments(
                        this@AbsSendEptMailOrSyncEptDraftV2Task.accountId,
                        mMessage.mId
                    )
                else null

            val mail: Mail = Mail()
            // A cloud-key server id is not sent as the item id.
            if (!EmailDataFormat.isCloudMailKey(mMessage.mServerId)) {
                mail.setItemId(mMessage.mServerId)
            }
            mail.messageId = mMessage.mMessageId
            mail.from = EmailDataFormat.parseAddress(mMessage.mFrom)
            // Proxy sending is flagged when a delegate account is set and differs from the parsed
            // sender address.
            if (mail.from != null && !TextUtils.isEmpty(mMessage.delegateByAccount)) {
                mail.proxySend = mMessage.delegateByAccount != mail.from.address
            } else {
                mail.proxySend = false
            }
            mail.cc = EmailDataFormat.parseAddressList(mMessage.mCc)
            mail.bcc = EmailDataFormat.parseAddressList(mMessage.mBcc)
            mail.to = EmailDataFormat.parseAddressList(mMessage.mTo)
            mail.subject = mMessage.mSubject
            mail.date = mMessage.mTimeStamp
            mail.clientId = mMessage.mServerId
            mail.timingSend = mMessage.timingSend
            // A timingSend time in the past, or one that cannot be parsed, is dropped, so the mail
            // is sent without a schedule.
            if (!TextUtils.isEmpty(mail.timingSend)) {
                try {
                    val time: Long = TimeUtils.parseDefaultTime(mMessage.timingSend)
                    if (System.currentTimeMillis() < time) {
                        mTimingSend = true
                    } else {
                        mail.timingSend = null
                    }
                } catch (throwable: Throwable) {
                    CMailLogger.logErrorThrowable(
                        "AbsSendEptMailOrSyncEptDraftV2Task",
                        throwable
                    )
                    mail.timingSend = null
                }
            }
            mail.separatedSend = mMessage.separatedSend
            mail.priority = mMessage.priority
            // For confidential mail the password travels only in confidentialityPw. It is nulled
            // before the confidentiality object is serialized. Any parsing error is logged and the
            // mail goes out without this ext data.
            try {
                val mailExtDataModel: MailExtDataModel? = EmailDataFormat.parseMailExtData(mMessage.mExtData)
                if (mailExtDataModel != null && mailExtDataModel.isConfidentialityMail) {
                    mail.extData = ExtData()
                    mail.extData.setConfidentialityPw(
                        mailExtDataModel.getConfidentiality().password)
                    mailExtDataModel.getConfidentiality().password = null
                    mail.extData.setConfidentiality(GsonProvider.getGson().toJson(mailExtDataModel?.getConfidentiality()))
                    val domain: Domain? =
                        DomainDataSourceImpl.getInstance().queryDomainInfoV2(this@AbsSendEptMailOrSyncEptDraftV2Task.mMailContext.accountName)
                    if (domain != null) {
                        mail.extData.setWebUrl(domain.getWebmailUrl())
                    }
                }
            } catch (throwable: Throwable) {
                AlimeilLogger.logErrorThrowable("AbsSendEptMailOrSyncEptDraftV2Task", throwable)
            }
            // Encryption metadata is added as JSON when present. The body and summary come from
            // mEptedMail, so a null result leaves both null.
            if (mNeedEncrypt) {
                try {
                    if (mail.extData == null) {
                        mail.extData = ExtData()
                    }
                    val bodyEptData: BodyEptData? = mEptedMail?.getCryptoOptions()?.getBodyEptData()

                    mail.extData.bodyEptInfo = if (bodyEptData != null) GsonProvider.getGson().toJson(bodyEptData) else null
                    val attachEptData: AttachEptData? = mEptedMail?.getCryptoOptions()?.getAttachEptData()
                    mail.extData.attachEptInfo = if (attachEptData != null) GsonProvider.getGson().toJson(attachEptData) else null
                    // The end-to-end header is set only when the participant check succeeded and
                    // found no external or group address.
                    if (mEmailInfosModel != null && !mEmailInfosModel!!.hasExteralOrGroupMail()) {
                        mail.extendHeaders = MailExtHeader()
                        mail.extendHeaders.end2EndEncryption = "true"
                    }
                } catch (throwable: Throwable) {
                    AlimeilLogger.logErrorThrowable(
                        "AbsSendEptMailOrSyncEptDraftV2Task",
                        throwable
                    )
                }
                mail.bodyHTML = mEptedMail?.getBodyHtml()
                // The summary stays empty when encryption produced none.
                mail.summary =   mEptedMail?.getSummary()
            } else {
                // An unencrypted mail sends the same joined body and quote that encryption would
                // have used.
                mail.bodyHTML = getMessageJoinBody(mMessage)
            }

            // The lists are rebuilt on each run. attachmentType 1 goes to resources, any other
            // type to attachments, and each Attach is paired with its stored Attachment.
            if (!CollectionUtils2.isCollectionEmpty(attachments)) {
                val attachments2: MutableList<Attach> = ArrayList<Attach>()
                val resources: MutableList<Attach> = ArrayList<Attach>()
                mCurrentUploadAttachmentList = java.util.ArrayList<Attachment?>()
                mCurrentUploadResourceList = java.util.ArrayList<Attachment?>()
                for (i: Attachment? in attachments!!) {
                    val attach2: Attach = convertToAttach(i!!)
                    if (i.attachmentType == 1) {
                        resources.add(attach2)
                        mCurrentUploadResourceList!!.add(i)
                    } else {
                        attachments2.add(attach2)
                        mCurrentUploadAttachmentList!!.add(i)
                    }
                }
                mail.attachList = attachments2
                mail.resourceList = resources
            }
            // Forward is checked first, so a message with both forward and reply bits gets
            // referType 2.
            val isForward = (mMessage.mFlags and 1) != 0
            val isReply = (mMessage.mFlags and 2) != 0
            val isInvitation: Boolean = (mMessage.mFlags and 0x200000) != 0
            val includesOriginal = (mMessage.mFlags and 0x20000) == 0
            if (isForward) {
                mail.referType = 2
            } else if (isReply) {
                mail.referType = 3
            } else if (isInvitation) {
                mail.referType = 4
            } else {
                mail.referType = 1
            }
            // The message is looked up by its own id, so referItemId ends up as the message's own
            // server id when that is non-empty and not a cloud key.
            val message: Message? = DatasourceManager.getConversationDatasource().findMessage(
                this@AbsSendEptMailOrSyncEptDraftV2Task.accountId, mMessage.mId
            )
            if (message != null && !TextUtils.isEmpty(
                    message.mServerId
                ) && !EmailDataFormat.isCloudMailKey(
                    message.mServerId
                )
            ) {
                mail.referItemId = message.mServerId
            }
            // The calendar id is kept only when the lookup fails or gives no usable server id.
            // Both branches below otherwise overwrite it with the server id.
            if (!TextUtils.isEmpty(mMessage.mCalendarId)) {
                mail.referItemId = mMessage.mCalendarId
            }
            if (includesOriginal) {
                if (message != null && !TextUtils.isEmpty(
                        message.mServerId
                    ) && !EmailDataFormat.isCloudMailKey(
                        message.mServerId
                    )
                ) {
                    mail.referItemId = message.mServerId
                }
            } else if (message != null) {
                if (!TextUtils.isEmpty(
                        message.mServerId
                    ) && !EmailDataFormat.isCloudMailKey(
                        message.mServerId
                    )
                ) {
                    mail.referItemId = message.mServerId
                }
            }

            // autoQuote is turned off, and the quote is already part of bodyHTML from
            // getMessageJoinBody when one applies.
            mail.autoQuote = false
            AlimeilLogger.logErrorTagged(
                "AbsSendEptMailOrSyncEptDraftV2Task",
                StringUtils2.concatStrings(
                    "isSaveDraft: ",
                    isSyncMailDraft().toString(),
                    ", Mail info: ",
                    mail.toString(),
                    ", summery: " + mMessage.mSnippet
                )
            )
            // Stored so the callback can attach briefInfo to alarms.
            this@AbsSendEptMailOrSyncEptDraftV2Task.mNewMail = mail
            initSyncMailUpdateCallback()
            val mailList: MutableList<Mail> = java.util.ArrayList<Mail>()
            // A draft uses action 1 without an item id when its server id is a cloud key, or
            // action 2 with the server id otherwise. Its folder id comes from the cached draft
            // mailbox.
            if (isSyncMailDraft()) {
                if (mDraftMailbox == null) {
                    mDraftMailbox = DatasourceManager.getFolderDatasource().queryMailboxByRole(
                        accountId,
                        3
                    )
                }

                mail.setFolderId(mDraftMailbox?.mServerId)
                if (EmailDataFormat.isCloudMailKey(mMessage.mServerId)) {
                    mail.setItemId(null)
                    mail.setAction(1)
                } else {
                    mail.setAction(2)
                    mail.setItemId(mMessage.mServerId)
                }
                AlimeilLogger.logInfo("sync draft--->" + mMessage.mId)
            } else {
                // A send always uses action 1 with no folder id, and the item id follows the same
                // cloud-key rule as drafts.
                mail.setAction(1)
                if (EmailDataFormat.isCloudMailKey(mMessage.mServerId)) {
                    mail.setItemId(null)
                } else {
                    mail.setItemId(mMessage.mServerId)
                }
                mail.setFolderId(null)
                AlimeilLogger.logInfo("send mail--->" + mMessage.mId)
            }
            mailList.add(mail)
            // Always a one-element list, which the callback relies on by reading only
            // mailResults[0].
            AlimeiResfulApi.getMailService(mMailContext.accountName, false)!!
                .syncMailUpdate(mailList, mCallback)
        }

    }

}
