/*
 * Declares the local mail data operations: reading and updating stored messages, bodies,
 * attachments, folders and snippets, listing MessageSync entries, applying server sync and update
 * results, and searching mail, attachments and contacts. Most methods are scoped by an account id.
 * A mail is named either by a local long id or by a server id String. Several methods take
 * String... mail server ids, so one call can cover many mails.
 */
package app.mail.api;

import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailFilterModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MailDataService {
    void addMailLabels(long accountId, String serverId, String value, List<String> labels);

    void addMailTags(long accountId, String serverId, String value, List<String> tags);

    /**
     * Unlike addMailTags, takes an account name and the mail's server id rather than a second
     * String value.
     */
    void removeMailTags(long accountId, String accountName, String mailServerId, List<String> tags);

    /**
     * Carries one mail's update: its local message and folder ids, two attachment lists and the
     * server's SingleMailUpdateResult. updateMailAfterSync has the same shape with an account name
     * added.
     */
    void applyMailUpdate(boolean updated, long accountId, String serverId, long messageId, long folderId, List<Attachment> attachments, List<Attachment> otherAttachments, SingleMailUpdateResult updateResult);

    /**
     * Batch counterpart of applyMailUpdate, taking two MessageSync lists and one MailsUpdateResult
     * instead of per-mail ids.
     */
    void applyMailsUpdate(List<MessageSync> syncs, List<MessageSync> otherSyncs, MailsUpdateResult updateResult);

    void attachCalendarEvent(long accountId, String serverId, Message message, Calendar calendar);

    void cancelScheduledMail(long accountId, String serverId);

    void clearMailCache(long accountId, String serverId);

    int queryFolderUnreadCount(long accountId, long folderId, MailFilterModel filter);

    int getTagNewMailCount(long accountId, String tag, boolean isConversation);

    NewMailModel queryMailDraft(long accountId, long messageId);

    MailGroupModel saveMailFromServer(String accountName, long accountId, Mail mail);

    void removeMailByServerId(long accountId, String mailServerId);

    /**
     * Varargs: callers may pass no ids, several ids or a String array. A call with no ids passes
     * an empty array, not null.
     */
    void deleteMailsByIds(long accountId, String serverId, String... mailServerIds);

    /**
     * Takes local ids and server ids as two separate arrays, together with a snippet list, and
     * returns a boolean.
     */
    boolean fillMailSnippets(long accountId, long[] ids, String[] serverIds, List<MailSnippetModel> snippets);

    List<MailSnippetModel> queryAllFavoriteMails(long accountId);

    Body getMailBodyById(long accountId, long messageId);

    String getMailSubject(long accountId, String serverId);

    MessageSync getMessageSync(long accountId, long messageId, String serverId);

    String checkMailData(long accountId);

    List<MailAttachmentSearchModel> searchAttachmentsByPage(long accountId, String keyword, int pageIndex, int pageSize);

    Body getMailBody(long accountId, String serverId);

    List<AttachmentModel> getMailAttachments(long accountId, String serverId);

    List<MailSnippetModel> queryCommunicateMails(long accountId, String email);

    MailDetailModel getMailDetail(long accountId, String serverId);

    void updateMailAddresses(long accountId, String serverId, List<String> addresses, List<String> otherAddresses);

    Message getMessage(long accountId, long messageId);

    MailSnippetModel queryMailSnippetById(long accountId, long messageId);

    List<MailSnippetModel> getMailSnippets(long accountId, String serverId, long value);

    List<MailSnippetModel> getMailSnippetsByFolder(long accountId, long folderId, String serverId);

    List<MailSnippetModel> queryAllMails(long accountId, int limit);

    List<MailSnippetModel> queryLocalMails(long accountId, long folderId, String conversationId);

    List<MessageSync> getDeleteSyncList(long accountId);

    void insertMailSnippet(long accountId, String serverId, MailSnippetModel snippet, long value);

    boolean hasLocalTagMail(long accountId, String tag);

    void moveMailToFolder(long accountId, String serverId, long folderId, String folderServerId);

    void moveMailsToFolder(long accountId, String serverId, long folderId, String folderServerId, String... mailServerIds);

    boolean saveQuickReplyContent(long accountId, String accountName, MailDetailModel mail);

    void searchMailsRemote(long accountId, String serverId, String keyword, SearchMailResult searchResult);

    void sendMail(long accountId, String serverId, Mail mail);

    void setMailsPinned(long accountId, String serverId, boolean pinned, String... mailServerIds);

    void changeMailReadStatus(long accountId, String accountName, boolean read, String... mailServerIds);

    void setMailsFlagged(long accountId, String serverId, boolean flagged, String... mailServerIds);

    void changeMailFavorite(long accountId, String accountName, boolean favorite, String... mailServerIds);

    /**
     * Looks up by a long key rather than by a message id. getMessageByKey takes its key as a
     * String instead.
     */
    MessageSync getMessageSyncByKey(long accountId, long key);

    MessageSync getMessageSyncById(long accountId, long messageId);

    List<MessageSync> getPendingMessageSyncs(long accountId);

    /**
     * Takes count before accountId, the reverse of the order most methods here use.
     */
    List<MailDetailModel> queryLatestMails(int count, long accountId);

    List<MailDetailModel> queryUnloadedMails(long accountId);

    List<String> getFolderMailIds(long accountId, long folderId);

    List<Long> getMailIdsInRange(long accountId, long folderId, long start, long end);

    long getMailSyncVersion(long accountId, long folderId);

    MailSnippetModel getMailSnippet(long accountId, String serverId);

    long getMailFolderId(long accountId, long messageId);

    List<MessageSync> getMoveSyncList(long accountId);

    /** Read-state changes still waiting for the server (sync type 2). */
    List<MessageSync> getReadStatusSyncList(long accountId);

    /** Favorite-flag changes still waiting for the server (sync type 3). */
    List<MessageSync> getFavoriteFlagSyncList(long accountId);

    List<MessageSync> getAllMessageSyncs(long accountId);

    Message findMessage(long accountId, long messageId);

    Message queryMessageByServerId(long accountId, String serverId);

    MailDetailModel fetchMailDetail(long accountId, String serverId);

    /**
     * saveSendingMail has the same parameter types in the same order and also returns a long.
     */
    long saveNewMail(long accountId, String serverId, boolean flag, AddressModel address, NewMailModel newMailModel, boolean otherFlag);

    List<MessageSync> getSentMessageSyncs(long accountId);

    Map<Long, Long> queryNewMailCounts(long accountId);

    List<MailSnippetModel> queryRecentReadMails(long accountId);

    boolean updateSecurityCheckState(long accountId, String mailServerId, int state, boolean notify);

    boolean updateCalendarStatus(long accountId, String accountName, int status, String mailServerId);

    Message queryMessage(long accountId, long messageId);

    boolean clearQuickReplyContent(long accountId, String accountName, MailDetailModel mail);

    void deleteLocalDraft(long accountId, String accountName, NewMailModel newMailModel);

    void setMailImportant(long accountId, String serverId, String mailServerId, boolean important);

    /**
     * Takes no account id, so the call is not tied to a single account.
     */
    void deleteOldMails(int maxCount, int keepCount);

    /**
     * Takes one folder id, one SyncMailResult and five booleans, plus a count and the MailApi to
     * use.
     */
    MailGroupModel syncMailGroup(long accountId, String serverId, long folderId, boolean flag, boolean otherFlag, SyncMailResult syncMailResult, boolean thirdFlag, boolean fourthFlag, boolean fifthFlag, int count, MailApi mailApi);

    /**
     * Array form of syncMailGroup: folder ids, two flag sets, sync results and two more flag sets
     * come as arrays. The last boolean, the count and the MailApi are single values shared by the
     * whole call.
     */
    void syncMailGroups(long accountId, String serverId, long[] folderIds, boolean[] flags, boolean[] otherFlags, SyncMailResult[] syncMailResults, boolean[] thirdFlags, boolean[] fourthFlags, boolean flag, int count, MailApi mailApi);

    void cancelOutgoingMail(long accountId, String accountName, long mailId);

    void renameMailFolder(long accountId, String serverId, String value, String otherValue);

    void setMailFlag(long accountId, String serverId, String mailServerId, boolean flag);

    void changeAllMailReadStatus(long accountId, String accountName, long folderId, String beforeServerId, boolean read);

    /**
     * Besides the mail server ids, takes the trash folder's local and server ids and a moveToTrash
     * flag.
     */
    void forwardMail(long accountId, String accountName, long trashFolderId, String trashFolderServerId, boolean moveToTrash, String... mailServerIds);

    boolean setMailCategories(long accountId, String serverId, String value, List<String> categories);

    void updateMailFolder(long accountId, long messageId, long folderId, int type, String serverId);

    void updateMailRecipients(long accountId, String serverId, List<String> recipients, List<String> otherRecipients);

    void updateMessageSync(boolean flag, MessageSync messageSync, boolean otherFlag);

    MailDetailModel getMailDetailById(long accountId, long messageId);

    /**
     * Here pageSize comes before pageIndex, while searchMailsByFilter and
     * searchAttachmentsByFilter take pageIndex first. Both are int, so swapped arguments still
     * compile.
     */
    List<MailSnippetModel> searchMailsByPage(long accountId, String keyword, int fieldFlag, int pageSize, int pageIndex);

    List<MailSnippetModel> getMailSnippetsPaged(long accountId, String serverId, boolean flag, int offset, int limit);

    List<MailSnippetModel> searchMailsByFilter(long accountId, String keyword, SearchMailFilter searchMailFilter, int pageIndex, int pageSize);

    List<MailSnippetModel> getThreadSnippets(long accountId, long folderId, String serverId);

    List<MailSnippetModel> getRecentMailSnippets(long accountId, String serverId, int count);

    List<MailSnippetModel> queryRelatedMails(long accountId, String email);

    /**
     * Folder server ids are varargs, and the result is a map keyed by String.
     */
    Map<String, FolderModel> getFolders(long accountId, String... folderServerIds);

    /**
     * Declared to return HashMap rather than Map. Like queryNewMailCount, it takes no account id.
     */
    HashMap<String, String> queryAllFolderMsgCountStatus();

    Map<String, NewMailNumModel> queryNewMailCount();

    /**
     * Scoped by account name and paged by offset and limit. searchContactsByPage instead uses an
     * account id, a type, and pageIndex with pageSize.
     */
    MailContactSearchResultModel searchLocalContactsByPage(String accountName, String keyword, int offset, int limit);

    List<MailAttachmentSearchModel> searchAttachmentsByFilter(long accountId, String keyword, SearchMailFilter searchMailFilter, int pageIndex, int pageSize);

    MailContactSearchResultModel searchContactsByPage(long accountId, String keyword, int type, int pageIndex, int pageSize);

    /**
     * Takes the full tag list together with separate added and removed lists.
     */
    void updateMailTags(long accountId, String serverId, List<String> tags, List<String> addedTags, List<String> removedTags);

    String getMailSummary(long accountId, List<String> serverIds);

    /**
     * Returns an int rather than a boolean.
     */
    int updateMailReadTimestamp(long accountId, String mailServerId, long timestamp);

    List<MailSnippetModel> queryAllMailsByTag(long accountId, String tag);

    void setMailLabel(long accountId, String serverId, String value, String label);

    void saveSearchMail(String accountName, long accountId, Mail mail);

    // Names the company-account facades and tasks call (the older MessageDatasource's names).
    void addAndRemoveMailTags(long accountId, String accountName, List<String> mailServerIds, List<String> addTags, List<String> removeTags);

    void changeAllMailReadStatusByTag(long accountId, String accountName, String tag, boolean read);

    void changeMailReadStatusByTag(long accountId, String accountName, String tag, boolean read);

    void changeMailReminder(long accountId, String accountName, boolean reminder, String... mailServerIds);

    void setMailsArchived(long accountId, String accountName, boolean favorite, String... mailServerIds);

    boolean changeMailTags(long accountId, String accountName, String mailServerId, List<String> tags);

    /**
     * Takes three snippet lists (added, changed and deleted) along with a notify flag and a type.
     */
    MailGroupModel getMailDataGroupModel(long accountId, String accountName, boolean notify, int type, List<MailSnippetModel> added, List<MailSnippetModel> changed, List<MailSnippetModel> deleted);

    Message getMessageByKey(long accountId, String key);

    boolean isMailSyncedInFolder(long accountId, String accountName, int response, String mailServerId);

    void onMailDetailLoadFailed(long accountId, String mailServerId);

    void prepareMailForSend(long accountId, long mailId);

    Body queryBody(long accountId, long messageId);

    FolderModel queryFolderModelById(long accountId, long folderId);

    Message queryMailByServerId(long accountId, String mailServerId);

    /**
     * Same parameter and return types as getMailDetailById. The two are separate methods, and
     * every implementation must supply both.
     */
    MailDetailModel queryMailDetailById(long accountId, long mailId);

    MailDetailModel queryMailDetailByServerId(long accountId, String mailServerId);

    MailSnippetModel queryMailSnippet(long accountId, long mailId);

    List<MailSnippetModel> queryMailsByTag(long accountId, long folderId, String tag);

    List<MailSnippetModel> queryMailSnippetList(long accountId, long folderId, int count);

    /**
     * Returns Message entities rather than snippet models. syncMailSnippets takes the same
     * parameters and returns nothing.
     */
    List<Message> queryMailSnippets(long accountId, String accountName, long folderId, int offset, int type, int limit);

    void syncMailSnippets(long accountId, String accountName, long folderId, int offset, int type, int limit);

    /**
     * getMessage, findMessage, queryMessage, querySourceMessage and this method all take an
     * account id and a message id and return a Message. Nothing in the interface ties them
     * together.
     */
    Message queryMessageById(long accountId, long messageId);

    MessageSync queryMessageSync(long accountId, long messageId);

    /**
     * getMessageSyncById, queryMessageSync and this method share the same parameter and return
     * types. Each must be implemented on its own.
     */
    MessageSync queryMessageSyncById(long accountId, long messageId);

    Message querySourceMessage(long accountId, long messageId);

    void removeMessageByItemId(long accountId, String mailServerId);

    void revokeMail(long accountId, String accountName, long folderId, String folderServerId, String... mailServerIds);

    long saveSendingMail(long accountId, String accountName, boolean notify, AddressModel from, NewMailModel mail, boolean sendOperation);

    List<MailSnippetModel> searchMails(long accountId, String keyword, int fieldFlag);

    void setMailSyncVersionById(long accountId, long mailId);

    void updateMailAfterSync(boolean isSyncMailDraft, long accountId, String accountName, long folderId, long mailId, List<Attachment> attachments, List<Attachment> resources, SingleMailUpdateResult updateResult);

    void updateMailBody(long accountId, String mailServerId, String html, String text);

    boolean updateSecurityReminder(long accountId, String mailServerId, int state, boolean notify);

    void updateSendStatus(long accountId, long mailId, long folderId, int status, String errorMsg);

    void updateSrcServerId(long accountId, long mailId, String srcServerId);
}
