package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.data.Folder;
import com.alibaba.alimei.restfulapi.data.ReplyMailResult;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.request.data.SetPushFoldersRequestData;
import com.alibaba.alimei.restfulapi.response.data.ApproveActionResult;
import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.response.data.GetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.SetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.SpamRecallResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos;
import com.alibaba.alimei.restfulapi.response.data.MailAddrInfoResult;
import com.alibaba.alimei.restfulapi.response.data.ReportResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeResult;
import com.alibaba.alimei.restfulapi.response.data.SetAsTodoResult;
import com.alibaba.alimei.restfulapi.response.data.TokenAllReadResult;
import com.alibaba.alimei.restfulapi.response.data.WaterMarkResult;
import com.alibaba.alimei.restfulapi.response.data.ConfigFeatureResult;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.DetectLanguageResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.LoginHistoryResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.SupportLanguageResults;
import com.alibaba.alimei.restfulapi.response.data.gateway.TranslateResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.UserMailSettingsModel;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResultV2;
import com.alibaba.alimei.restfulapi.response.data.MailReadStatusResult;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;

import java.util.List;
import java.util.Map;

/**
 * mail 相关的同步接口
 */
public interface RpcMailService {

    /**
     * Consecutive codes 0 to 3 rather than single bits like FLAG_FAVORITE and FLAG_TICK, so OR-ing
     * them gives no meaningful combination. For example, SUPPORT_SEND_BODY_HTML |
     * SUPPORT_LARGE_BODY is 3, the same value as SUPPROT_LESS_BODY.
     */
    final static class MailSyncSupportType {
        /**
         * 引用邮件不要返回HtmlBody
         */
        public static final int SUPPORT_NO_SEND_BODY_HTML = 0;

        /**
         * 引用邮件必须返回htmlbody
         */
        public static final int SUPPORT_SEND_BODY_HTML = 1;

        /**
         * 支持大邮件
         */
        public static final int SUPPORT_LARGE_BODY = 2;

        /**
         * 支持类小邮件
         */
        public static final int SUPPROT_LESS_BODY = 3;

        /**
         * Holds constants only; the private constructor stops instances.
         */
        private MailSyncSupportType() {
        }
    }

    /**
     * Codes for the searchType argument of both searchMail overloads. 5 searches from and
     * toCcBccList together, covering the same fields as 3 and 4 combined.
     */
    public final static class MailSearchType {

        /**
         * 不限, key在 title 、 body 中检索
         */
        public final static int SearchAll = 0;
        /**
         * 正文, key在 body 中检索
         */
        public final static int SearchContent = 1;
        /**
         * 标题, key在 subject 中检索
         */
        public final static int SearchTitle = 2;
        /**
         * 发件人, key在 from 中检索
         */
        public final static int SearchSender = 3;
        /**
         * 收件人, key在 toCcBccList 中检索
         */
        public final static int SearchReceiver = 4;
        /**
         * 收件人, key在 toCcBccList 中检索与from中检索
         */
        public final static int SearchSenderAndReceiver = 5;

        /**
         * Not instantiable; use the constants directly.
         */
        private MailSearchType() {
        }
    }

    /**
     * 无标记
     */
    public final static int FLAG_NONE = 0x00000000;
    /**
     * 标记红旗
     */
    public final static int FLAG_FAVORITE = 0x00000001;
    /**
     * 标记热旗
     */
    public final static int FLAG_TICK = 0x00000002;


    /**
     * 同步邮件
     *
     * @param folderType 邮件夹类型
     * @param folderId 邮件夹id
     * @param startIndex 起始位置，0是最新的
     * @param syncKey sync key, sync the next next
     * @param supportSendBodyHtml 是否支持发送的邮件直接传递html，如果不支持则拉取的时候可能需要单独拉取邮件内容
     * @param flag  邮件标记，{@link RpcMailService#FLAG_NONE}, {@link RpcMailService#FLAG_FAVORITE}, {@link RpcMailService#FLAG_TICK}
     * @param unreadCount 需要拉取未读邮件数量
     * @param callback
     */
    RpcServiceTicket syncMail(final int folderType, String folderId, int startIndex, String syncKey,
                                     int supportSendBodyHtml, int flag, int unreadCount, RpcCallback<SyncMailResult> callback);

    /**
     * 同步指定文件夹的邮件，需要注意的是去重的问题
     *
     * @param folderType 邮件文件夹类型
     * @param folderIds 邮件文件夹id，不可以传递null的数据，最后可以传递空string的数组
     * @param startIndexes 起始位置，0是最新的
     * @param syncKeys sync key, sync the next next
     * @param supportSendBodyHtml 是否支持发送的邮件直接传递html，如果不支持则拉取的时候可能需要单独拉取邮件内容
     * @param unreadCount 需要拉取未读邮件数量
     * @param flag  邮件标记，{@link RpcMailService#FLAG_NONE}, {@link RpcMailService#FLAG_FAVORITE}, {@link RpcMailService#FLAG_TICK}
     * @param callback
     */
    RpcServiceTicket syncMultipleMail(int folderType, String[] folderIds,
                                             int[] startIndexes,
                                             String[] syncKeys, int supportSendBodyHtml, int flag, int unreadCount,
                                             RpcCallback<SyncMailResult[]> callback);

    /**
     * 增量同步指定邮件夹的邮件，需要注意的是去重的问题
     *
     * @param folderIds 邮件文件夹id，不可以传递null的数据，最后可以传递空string的数组
     * @param startIndexes 起始位置，0是最新的
     * @param syncKeys sync key, sync the next next
     * @param supportSendBodyHtml 是否支持发送的邮件直接传递html，如果不支持则拉取的时候可能需要单独拉取邮件内容
     * @param flag  邮件标记，{@link RpcMailService#FLAG_NONE}, {@link RpcMailService#FLAG_FAVORITE}, {@link RpcMailService#FLAG_TICK}
     * @param unreadCount 需要拉取未读邮件数量
     * @param callback
     */
    RpcServiceTicket syncMultipleMoreMails(String[] folderIds,
                                                  int[] startIndexes,
                                                  String[] syncKeys, int supportSendBodyHtml,
                                                  int flag, int unreadCount,
                                                  RpcCallback<SyncMailResult[]> callback);

    /**
     * The sync forms with the group (mail list) folder flag of each folder; the forms without it
     * send no flag.
     */
    RpcServiceTicket syncMail(int folderType, String folderId, int startIndex, String syncKey,
                              int supportSendBodyHtml, int flag, int unreadCount, Boolean groupSync,
                              RpcCallback<SyncMailResult> callback);

    RpcServiceTicket syncMoreMails(String folderId, int folderType, String oldestItemId, int windowSize,
                                   int support, int summarySize, Boolean groupSync,
                                   RpcCallback<SyncMailResult> callback);

    RpcServiceTicket syncMultipleMail(int folderType, String[] folderIds, int[] folderTypes, String[] syncKeys,
                                      int windowSize, int support, int summarySize, Boolean[] groupSyncs,
                                      RpcCallback<SyncMailResult[]> callback);

    RpcServiceTicket syncMultipleMoreMails(String[] folderIds, int[] folderTypes, String[] oldestItemIds,
                                           int windowSize, int support, int summarySize, Boolean[] groupSyncs,
                                           RpcCallback<SyncMailResult[]> callback);

    /**
     * 搜索邮件
     *
     * @param key 检索key
     * @param searchType， 检索类型，参考MailSearchType的类型
     * @param callback
     */
    RpcServiceTicket searchMail(final String key, final int searchType, final RpcCallback<SearchMailResult> callback);

    /**
     * 增量同步邮件，单独对指定的文件夹拉取更多的邮件信息
     *
     * @param folderId 邮件夹id
     * @param startIndex 起始位置，0是最新的
     * @param syncKey sync key, sync the next next
     * @param supportSendBodyHtml 是否支持发送的邮件直接传递html，如果不支持则拉取的时候可能需要单独拉取邮件内容
     * @param flag  邮件标记，{@link RpcMailService#FLAG_NONE}, {@link RpcMailService#FLAG_FAVORITE}, {@link RpcMailService#FLAG_TICK}
     * @param unreadCount 需要拉取未读邮件数量
     * @param callback
     */
    RpcServiceTicket syncMoreMails(String folderId, int startIndex,
                                   String syncKey, int supportSendBodyHtml,
                                   int flag, int unreadCount, RpcCallback<SyncMailResult> callback);

    /**
     * 变更邮件的已读/未读
     * @param isReadInfos 已读的map， key为messageId，value为是否已读的boolean
     * @param callback
     */
    RpcServiceTicket changeMailReadStatus(Map<String, Boolean> isReadInfos, RpcCallback<MailsUpdateResult> callback);

    /**
     * 变更邮件的收发标记
     * @param flags 标记的map， key为messageId，value为标记int
     * @param callback
     */
    RpcServiceTicket changeMailFlag(Map<String, Integer> flags, RpcCallback<MailsUpdateResult> callback);

    /**
     * 变更邮件的文件夹标记
     * @param folderMapper key为messageId，value为目标的folderId
     * @param callback
     */
    RpcServiceTicket moveMailsIntoAnotherFolder(Map<String, String> folderMapper, RpcCallback<MailsUpdateResult> callback);


    /////////////////////////////////////////restful api//////////////////////////////////////////////////

    /**
     * 删除邮件
     * @param messageId
     * @param callback
     */
    RpcServiceTicket deleteMail(String messageId, RpcCallback<SingleMailUpdateResult> callback);


    /**
     * Batch form of deleteMail. One call covers all the ids, and the results come back together in
     * a single MailsUpdateResult rather than one SingleMailUpdateResult per mail.
     */
    RpcServiceTicket deleteMails(List<String> messageIds, RpcCallback<MailsUpdateResult> callback);


    /**
     * 移动邮件到另一个文件夹
     * @param messageId
     * @param folderId
     * @param callback
     */
    RpcServiceTicket moveMailIntoAnotherFolder(String messageId, String folderId, RpcCallback<SingleMailUpdateResult> callback);


    /**
     * 保存邮件或者 邮件草稿
     * @param mail
     * @param supportMessageBodyUrl
     * @param callback
     */
    RpcServiceTicket saveMailDraft(Mail mail, boolean supportMessageBodyUrl, RpcCallback<SingleMailUpdateResult> callback);


    /**
     * 拉取邮件是否已读的状态
     * @param messageId 邮件的id
     * @param callback
     */
    RpcServiceTicket getMailReadCountStatus(String messageId, RpcCallback<MailReadStatusResult> callback);


    /**
     * 单独拉取邮件的详情
     *
     * @param messageId 邮件id
     * @param callback
     */
    RpcServiceTicket fetchMailDetail(String messageId, RpcCallback<Mail> callback);

    /**
     * The fetchMailDetail overloads differ only in their trailing arguments: isPreview here, and
     * isPreview plus clientId in the next one.
     */
    RpcServiceTicket fetchMailDetail(final String messageId, boolean isPreview, RpcCallback<Mail> callback);

    /**
     * Adds a clientId. Both clientId and messageId are Strings, so the compiler cannot catch them
     * swapped.
     */
    RpcServiceTicket fetchMailDetail(final String messageId, boolean isPreview, String clientId, RpcCallback<Mail> callback);


    /**
     * 分页搜索邮件
     * @param key 检索key
     * @param searchType， 检索类型，参考MailSearchType的类型
     * @param offset， 页数，页从0开始计数
     * @param size 分页尺寸
     * @param callback
     */
    RpcServiceTicket searchMail(String key,
                                int searchType,
                                int offset,
                                int size,
                                RpcCallback<SearchMailResult> callback);

    /**
     * --------------------------------
     *  标签的代码
     * --------------------------------
     */
    RpcServiceTicket addOrRemoveMailTags(Map<String, List<String>> addTagsMap,
                                         Map<String, List<String>> removeTagsMap,
                                         RpcCallback<RpcCallback.Void> ticketCallback);

    /**
     * Takes one tag name as a String and applies it to many mail ids. Tags are strings here,
     * unlike the int FLAG_* values. To add and remove tags in one call, use addOrRemoveMailTags.
     */
    RpcServiceTicket removeTag(String flag, List<String> mailIdList,
                               RpcCallback<RpcCallback.Void> ticketCallback);

    /**
     * Counterpart of removeTag with the same argument shape. Success carries no data, so the
     * callback is typed RpcCallback.Void.
     */
    RpcServiceTicket addTag(String flag, List<String> mailIdList,
                            RpcCallback<RpcCallback.Void> ticketCallback);


    /**
     * ----------------------------------------------
     * 阅读回执的代码
     * ----------------------------------------------
     */
    RpcServiceTicket syncMailReadlist(List<String> messageIds, RpcCallback<List<MailReadListResult>> callback);

    /**
     * Batch form of getMailReadCountStatus: a list of ids goes in, and a list of
     * MailReadStatusResult comes back through the callback.
     */
    RpcServiceTicket syncMailReadCountStatus(List<String> messageIds, RpcCallback<List<MailReadStatusResult>> callback);

    /**
     * Pushes a list of changed Mail objects. The results come back together in one
     * MailsUpdateResult, as with the other batch updates.
     */
    RpcServiceTicket syncMailUpdate(List<Mail> mails, RpcCallback<MailsUpdateResult> callback);

    /** Reports a mail as phishing (moved to the given folder when asked). */
    RpcServiceTicket reportFishingMail(String mailId, String fromAddress, String folderId, boolean move,
                                       RpcCallback<Boolean> callback);

    /** Reports a mail as spam, or trusts its sender (spam false). */
    RpcServiceTicket reportOrTrustSpamMail(String mailId, String fromAddress, String folderId, boolean spam,
                                           RpcCallback<Boolean> callback);

    RpcServiceTicket queryMailReadList(String mailId, String email, int offset, RpcCallback<MailReadListResult> callback);

    RpcServiceTicket queryMailReadList(String mailId, String email, int offset, int limit,
                                       RpcCallback<MailReadListResult> callback);

    /** The id of mailId that stays the same when the mail moves (quarantined mail). */
    RpcServiceTicket swapStableMailId(String mailId, RpcCallback<String> callback);

    /** The read state of each recipient of mailId (of groupMail when given), as the server answers it. */
    RpcServiceTicket viewMailGroupDeliveryStatus(String mailId, String groupMail, int offset, int length,
                                                 RpcCallback<MailReadListResultV2> callback);

    RpcServiceTicket getGroupEmailChildren(String groupEmail, int offset, RpcCallback<GetMailgroupMembersResult> callback);

    RpcServiceTicket fetchConfigFeature(List<String> featureKeys, RpcCallback<ConfigFeatureResult> callback);

    RpcServiceTicket getUserSettings(String columns, RpcCallback<UserMailSettingsModel> callback);

    RpcServiceTicket updateUserSettings(UserMailSettingsModel settings, RpcCallback<RpcCallback.Void> callback);

    RpcServiceTicket translate(boolean isHtml, String srcLanguage, String targetLanguage, Map<String, String> textMap,
                               RpcCallback<TranslateResult> callback);

    RpcServiceTicket detectLanguage(String content, RpcCallback<DetectLanguageResult> callback);

    RpcServiceTicket getSupportLanguages(RpcCallback<SupportLanguageResults> callback);

    RpcServiceTicket exportPersonAccountInfo(RpcCallback<Boolean> callback);

    RpcServiceTicket obtainSecurityPhoneCode(String phone, RpcCallback<Boolean> callback);

    RpcServiceTicket bindSecurityPhone(String phone, String code, RpcCallback<Boolean> callback);

    RpcServiceTicket shouldModifyPassword(RpcCallback<Integer> callback);

    RpcServiceTicket obtainPersonAccountLoginHistory(long fromTime, long toTime, int start, int limit,
                                                     RpcCallback<LoginHistoryResult> callback);

    RpcServiceTicket reportSpam(String mailServerId, RpcCallback<ReportResult> callback);

    RpcServiceTicket getWaterMark(RpcCallback<WaterMarkResult> callback);

    RpcServiceTicket revokeMail(String serverId, String accountName, String reason, RpcCallback<RevokeResult> callback);

    RpcServiceTicket queryRevokeMailStatus(String mailServerId, RpcCallback<RevokeMailQueryResult> callback);

    RpcServiceTicket queryAllRevokeMailStatus(RpcCallback<List<RevokeMailQueryResult>> callback);

    RpcServiceTicket setAsTodo(String serverId, RpcCallback<SetAsTodoResult> callback);

    RpcServiceTicket getMailInfoByMail(List<String> mails, RpcCallback<MailAddrInfoResult> callback);

    /** Marks a folder's mails read or unread, count at a time, going on from lastToken. */
    RpcServiceTicket tokenMailReadStatus(String folderServerId, boolean read, int count, String lastToken,
                                         RpcCallback<TokenAllReadResult> callback);

    /** Marks a tag's mails read or unread, count at a time, going on from lastToken. */
    RpcServiceTicket tokenTagMailReadStatus(String tagId, boolean read, int count, String lastToken,
                                            RpcCallback<TokenAllReadResult> callback);

    /**
     * The search by tag and time window (the tag mail list): keyword and search type as in
     * searchMail, the tag's mails sent between startTime and endTime (ms; 0: open).
     */
    RpcServiceTicket searchMail(String key, int searchType, int length, int offset, String tag, int type,
                                long startTime, long endTime, RpcCallback<SearchMailResult> callback);

    /** The filtered search (folder, read state, attachments, contact, time window). */
    RpcServiceTicket searchMail(String keyword, SearchMailFilter filter, int length, int offset,
                                RpcCallback<SearchMailResult> callback);

    /** The detail of a mail found by server id, else by sender and internet message id. */
    RpcServiceTicket fetchMailDetail(String messageId, boolean isOnlyBody, String from, String internetMessageId,
                                     RpcCallback<Mail> callback);

    /** As above, with the mail's tags (needTag) and the password of a confidential mail. */
    RpcServiceTicket fetchMailDetail(String messageId, boolean isOnlyBody, String from, String internetMessageId,
                                     boolean needTag, String password, RpcCallback<Mail> callback);

    /** Agrees to or rejects ("agreed" / "rejected") the approval the mail asks for. */
    RpcServiceTicket approveMailAction(String mailId, String action, RpcCallback<ApproveActionResult> callback);

    /** Asks the server again whether a mail from mailFrom is spam. */
    RpcServiceTicket checkSecondSpam(String mailServerId, String mailFrom, RpcCallback<SpamRecallResult> callback);

    /** What each address is (a user, a mail group, unknown or outside), in the order given. */
    RpcServiceTicket containsExternOrGroupMail(List<String> emails, RpcCallback<EmailInfos> callback);

    /** The reply draft the server prepares for a mail. */
    RpcServiceTicket createReplyMail(String mailId, RpcCallback<ReplyMailResult> callback);

    /** The reply-all draft the server prepares for a mail. */
    RpcServiceTicket createReplyAllMail(String mailId, RpcCallback<ReplyMailResult> callback);

    /** The push setting of the folders (null: of all) and of the account. */
    RpcServiceTicket getFoldersPushSetting(List<Folder> folders, RpcCallback<GetFolderPushSettingsResult> callback);

    RpcServiceTicket setFoldersPushSetting(List<SetPushFoldersRequestData.FolderPushSetting> settings,
                                           boolean accountSwitch, RpcCallback<SetFolderPushSettingsResult> callback);

    /** The order of the folders, tags and the unread list the user cares about. */
    RpcServiceTicket getCareOrderResult(RpcCallback<CareOrderResult> callback);
}
