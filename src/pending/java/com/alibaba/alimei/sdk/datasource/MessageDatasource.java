/*
 * Declares the mail store contract built around Mail, Message, MessageSync and the snippet and
 * detail models. It covers saving and updating mails and drafts; reading messages, bodies,
 * snippets and details by id, key, folder, thread, label or address; counting, moving, tagging and
 * flagging mails; and applying server results such as SyncMailResult, SearchMailResult and update
 * results. Methods with String varargs receive a zero-length array when the caller passes no ids,
 * and receive null only when the caller passes null explicitly.
 */
package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.MailContentScale;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSettingModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件数据操作接口
 */
public interface MessageDatasource {

    /**
     * Returns a MailGroupModel for the saved Mail, while updateMail below takes the same three
     * arguments and returns nothing.
     */
    MailGroupModel saveMailGroup(String eas,long accountId,Mail mail);
    void updateMail(String eas, long accountId, Mail mail);

    /**
     * 获取邮件文件夹详情
     * @param accountId 邮箱账号
     * @return 邮件文件夹列表
     */
    Map<String, FolderModel> getFoldersByName(long accountId, String... folderNames);

    /**
     * 保存邮件草稿文件
     * @param uid 邮箱账号ID
     * @param eas 邮箱账号
     * @param senderAddress 发件人地址
     * @param compose 编辑邮件实体
     * @return 邮件ID
     */
    long saveDraftMail(long uid, String eas, boolean isSender, AddressModel senderAddress, NewMailModel compose, boolean isReply);

    /**
     * 保存邮件
     * @param accountId 邮箱账号
     * @param mail 邮件
     */
    void saveMail(long accountId, Mail mail);

    /**
     * Both lookups return a single MessageSync, one keyed by account and folder and the other by
     * two longs.
     */
    MessageSync getMessageSyncByFolder(long accountId, long folderId);
    MessageSync getMessageSync(long uid, long id);

    /**
     * 查询邮件同步记录
     * @param accountId 邮箱账号ID
     */
    List<MessageSync> listMessageSyncsByAccount(long accountId);

    List<Message> listMessagesByFolder(long accountId, String eas, int path);
    Message getMessageByThread(long accountId, long threadId);
    Message getMessageById(long accountId, long id);
    Message getMessageByKey(long accountId, String userId);
    Message getMessageByFolder(long accountId, long threadId);

    /**
     * Takes a long array and a String array together with a list of MailSnippetModel, and reports
     * only a boolean.
     */
    boolean fillMailSnippets(long uid, long[] mailFolders, String[] mailbox, List<MailSnippetModel> uniqueId);

    /**
     * 搜索邮件
     * @param accountId 邮箱账号ID
     * @param fuzzyFilter 模糊查询
     * @return 邮件列表
     */
    List<MailSnippetModel> searchMailSnippets(long accountId, String fuzzyFilter, MailSearchResultModel.MailSearchType gameType, List<MultiLangDisplayName> contactList);

    /**
     * 查询邮件列表
     * @param accountId 邮箱账号ID
     * @param offset 偏移
     * @param length 最大数量
     * @return 邮件model列表
     */
    List<MailSnippetModel> listMailSnippetsFiltered(long accountId, boolean isGame, int offset, int length);

    /**
     * 查询邮件详情列表
     * @param accountId 邮箱账号
     * @return 邮件详情列表
     */
    List<MailDetailModel> listMailDetails(long accountId);
    /**
     * Takes no account id, only a limit and a days value, so results are not scoped by account
     * through this signature.
     */
    List<MailDetailModel> listMailDetailsByPage(int limit, long days);
    /**
     * Takes no parameters and returns a String to String map.
     */
    HashMap<String, String> getMailHeaders();

    /**
     * 查询邮件主体内容
     * @param accountId 邮箱账号ID
     * @param mailId 邮件ID
     * @return 邮件主体内容
     */
    Body getMailBody(long accountId, long mailId);
    Body getMailBodyByKey(long accountId, String userId);

    /**
     * 查询邮件ID列表
     * @param accountId 邮箱账号ID
     * @param folderId 文件夹ID
     * @param offset 偏移
     * @param length 数量
     * @return 邮件ID列表
     */
    List<Long> listMailIds(long accountId, long folderId, long offset, long length);
    MailSnippetModel getSnippetById(long uid, long id);
    MailSnippetModel getSnippetByKey(long uid, String userId);

    /**
     * Takes a list of String mail ids and returns one String.
     */
    String joinMailIds(long uid, List<String> mailIds);
    /**
     * Returns MailContentScale entries keyed by Integer for one message id.
     */
    HashMap<Integer, MailContentScale> getContentScales(String msgId);

    /**
     * 查询最近的邮件列表
     * @param accountId 邮箱账号
     * @param limitLength 数量限制
     * @return 邮件列表
     */
    List<MailSnippetModel> listRecentSnippets(long accountId, int limitLength);

    /**
     * 查询邮件列表
     * @param accountId 邮箱账号ID
     * @param folderId 文件夹ID
     * @return 邮件列表
     */
    List<MailSnippetModel> listSnippetsByFolder(long accountId, long folderId, String userId);
    List<MailSnippetModel> listSnippetsForAccount(long accountId);
    List<MailSnippetModel> listAllSnippets(long accountId);
    List<MailSnippetModel> listSnippetsByThread(long id, String tid);
    List<MailSnippetModel> listSnippetsByKey(long uid, long id, String key);
    List<MailSnippetModel> listSnippetsOf(long accountId, long folderId);
    /**
     * Returns MessageSync records, as do listUnsyncedMessages, listSyncedMessages and
     * listAllMessageSyncs further down.
     */
    List<MessageSync> listPendingSyncs(long accountId);

    /**
     * Requires a concrete ArrayList, so a caller holding any other List implementation must copy
     * it first.
     */
    void saveContentScales(ArrayList<MailContentScale> ocrEntryList);

    /**
     * Has no return value; the MailSettingModel type appears only on the SDKListener argument.
     */
    void loadMailSetting(int settingType, int settingValue, SDKListener<MailSettingModel> listener);

    /**
     * 移动邮件
     * @param accountId 邮箱账号ID
     * @param folderId 文件夹ID
     */
    void moveMail(long accountId, String userId, long folderId);
    void moveMailToFolder(long accountId, String userId, long id, String mailId);
    void moveMailWithFlag(long accountId, String userId, long id, String mailId, boolean isRemove);
    /**
     * The trailing String varargs lets callers pass any number of ids, including none, in which
     * case the implementation receives an empty array.
     */
    void moveMailsToFolders(long accountId, String serverId, long id, String userId, String... mailId);
    /**
     * The boolean isTag comes before the varargs ids, so it applies to the whole call rather than
     * to each id.
     */
    void markMailsWithTags(long accountId, String userId, boolean isTag, String... mailId);

    /**
     * 更新邮件标签
     * @param accountId 邮箱账号ID
     * @param userId 邮件唯一ID
     * @param label 邮件标签
     */
    void updateMailLabels(long accountId, String userId, String client, List<String> label);

    /**
     * 更新邮件
     * @param accountId 邮箱账号ID
     */
    void updateMailField(long accountId, String userId, String client, String clientId);
    void updateMailFieldFlag(long accountId, String userId, String id, String clientId, boolean isRead);
    /**
     * The varargs folder ids follow the isFilter flag; passing none gives an empty array.
     */
    void updateMailFolderFlags(long accountId, String mailId, boolean isFilter, String... inFolder);
    void updateMailRecipients(long mid, String userId, String toStatus, List<String> list);
    void updateMailFlag(long accountId, long folderId, long mailId, int flag);

    /*批量更新邮件状态*/
    void updateMailStatusFlags(long accountId, String userId, boolean hasNew, String... folderids);
    void updateMailStatus(long accountId, String clientId, int status, String emailAddrArr);
    /**
     * Returns an int from the state update.
     */
    int updateMessageState(long mailId, String userId, String validAccount, long clearFlag);

    /**
     * 批量更新邮件
     */
    void updateMailsInFolder(long mailId, boolean haveReplied, List<String> fromType, String mailboxId);

    MailSnippetModel getMailSnippet(String fromaddr);

    /**
     * Looks up by String mail id, unlike most reads here, which use long ids.
     */
    boolean hasMail(long accountId, String mailId);

    /**
     * 获取邮件数量
     * @param accountId 账户ID
     * @return 邮件数量
     */
    long countMessages(long accountId, int size);

    /**
     * 获取邮件未读数量
     * @param accountId 账户ID
     * @return 邮件未读数量
     */
    long countUnread(long accountId, int page);
    /**
     * Both counters take two longs and return long, like the other count methods in this
     * interface.
     */
    long countFlaggedMessages(long mid, long fcc);
    long countUnreadMessages(long mid, long fcc);
    long countAllMessages(long uid);
    long countDrafts(long uid);

    /**
     * 查询邮件详情
     * @param accountId 邮箱账号ID
     * @param id 邮件ID
     * @return 邮件详情
     */
    MailDetailModel getMailDetail(long accountId, long id);
    /**
     * Two String-keyed detail lookups with the same parameter types, distinguished only by name.
     */
    MailDetailModel getMailDetailByKey(long accountId, String uid);
    MailDetailModel getMailDetailByUid(long accountId, String userId);
    String getMailKey(long userId, String uid);

    /**
     * Returns the same NewMailModel type that saveDraftMail accepts.
     */
    NewMailModel getDraftMail(long uid,long mid);
    List<MessageSync> listUnsyncedMessages(long accountId);
    List<MessageSync> listSyncedMessages(long accountId);
    List<MessageSync> listAllMessageSyncs(long accountId);
    List<MailSnippetModel> listSnippetsByLabel(long uid, String labelId);
    List<MailSnippetModel> listSnippetsByTag(long uid, String labelId);
    List<MailSnippetModel> listSnippetsByAddress(long uid, long id, String address);
    /**
     * Returns AttachmentModel entries for a mail found by a String id.
     */
    List<AttachmentModel> listMailAttachmentModels(long accountId, String uid);

    /**
     * 应用邮件同步数据
     * @param remote 同步数据
     */
    void applyMessageSync(boolean updateFolder, MessageSync remote, boolean filename);

    /**
     * 应用邮件同步数据
     * @param multiStatus 同步数据
     * @return 邮件分组
     */
    MailGroupModel applyMailSync(long deviceId, String partStat,long accountId, boolean overwrite, boolean dary, SyncMailResult multiStatus, boolean createNow, boolean deferedRefresh, int part);
    /**
     * Returns nothing, so any outcome of applying SearchMailResult is visible only through later
     * reads.
     */
    void applySearchResult(long deviceId, String fromaddr, SearchMailResult mailSearchResult);
    /**
     * Takes separate create and update lists of MessageSync together with one MailsUpdateResult.
     */
    void applyMessageUpdates(List<MessageSync> mCreateList, List<MessageSync> mUpdateList, MailsUpdateResult mailsUpdateResult);
    /**
     * Takes six arrays, long, four boolean and one SyncMailResult, followed by an int parts value;
     * the signature does not tie their lengths together.
     */
    void applyMailBatchSync(long euid, String userId, long[] idAsList, boolean[] newStatusArr, boolean[] alternateArr, SyncMailResult[] multistatusArr, boolean[] hiddenMailOfSender, boolean[] mailPart2Arr, int parts);
    /**
     * Takes added and deleted Attachment lists separately, both alongside one
     * SingleMailUpdateResult.
     */
    void applySingleMailUpdate(boolean pack, long deviceId, String account,long accountId, long mailId, List<Attachment> addedAttachments, List<Attachment> deletedAttachments,SingleMailUpdateResult singleMailsUpdateResult);

    /**
     * Mail ids are String varargs after the account and server id, so an empty call passes a
     * zero-length array.
     */
    void deleteMails(long accountId, String serverId, String... localId);
}
