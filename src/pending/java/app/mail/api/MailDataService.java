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

/**
 * Storage and sync access for mail, keyed by the numeric account id plus either a server id string
 * or a local message id. Every method is abstract, so results for unknown ids depend on the
 * implementation.
 */
public interface MailDataService {
    void addMailLabels(long accountId, String serverId, String value, List<String> labels);

    void addMailTags(long accountId, String serverId, String value, List<String> tags);

    /**
     * Takes both the local ids (messageId, folderId) and the serverId of one mail, along with the
     * server's update result and two attachment lists for that mail.
     */
    void applyMailUpdate(boolean updated, long accountId, String serverId, long messageId, long folderId, List<Attachment> attachments, List<Attachment> otherAttachments, SingleMailUpdateResult updateResult);

    void applyMailsUpdate(List<MessageSync> syncs, List<MessageSync> otherSyncs, MailsUpdateResult updateResult);

    void attachCalendarEvent(long accountId, String serverId, Message message, Calendar calendar);

    void cancelScheduledMail(long accountId, String serverId);

    void clearMailCache(long accountId, String serverId);

    int countFilteredMails(long accountId, long folderId, MailFilterModel filter);

    int countUnreadMails(long accountId, String serverId, boolean flag);

    NewMailModel createNewMail(long accountId, long messageId);

    MailGroupModel createMailGroup(String accountName, long folderId, Mail mail);

    void deleteMail(long accountId, String serverId);

    /**
     * Varargs: a call with no mail ids passes an empty array, not null, so implementations must
     * handle a zero-length array.
     */
    void deleteMailsByIds(long accountId, String serverId, String... mailServerIds);

    /**
     * Results go into the caller-supplied snippets list rather than a returned one; the boolean
     * return is the only status the caller gets.
     */
    boolean fillMailSnippets(long accountId, long[] ids, String[] serverIds, List<MailSnippetModel> snippets);

    List<MailSnippetModel> getAllMailSnippets(long accountId);

    Body getMailBodyById(long accountId, long messageId);

    String getMailSubject(long accountId, String serverId);

    MessageSync getMessageSync(long accountId, long messageId, String serverId);

    String getMailSignature(long accountId);

    List<MailAttachmentSearchModel> searchMailAttachments(long accountId, String keyword, int offset, int limit);

    Body getMailBody(long accountId, String serverId);

    List<AttachmentModel> getMailAttachments(long accountId, String serverId);

    List<MailSnippetModel> getConversationSnippets(long accountId, String serverId);

    MailDetailModel getMailDetail(long accountId, String serverId);

    void updateMailAddresses(long accountId, String serverId, List<String> addresses, List<String> otherAddresses);

    Message getMessage(long accountId, long messageId);

    MailSnippetModel getMailSnippetById(long accountId, long messageId);

    List<MailSnippetModel> getMailSnippets(long accountId, String serverId, long value);

    List<MailSnippetModel> getMailSnippetsByFolder(long accountId, long folderId, String serverId);

    List<MailSnippetModel> getMailSnippetsByType(long accountId, int type);

    List<MailSnippetModel> getMailSnippetsInFolder(long accountId, long folderId, String serverId);

    List<MessageSync> getMessageSyncs(long accountId);

    void insertMailSnippet(long accountId, String serverId, MailSnippetModel snippet, long value);

    boolean isMailDownloaded(long accountId, String serverId);

    void moveMailToFolder(long accountId, String serverId, long folderId, String folderServerId);

    /**
     * The leading serverId and the varargs mail ids are separate values; the mail ids come last
     * because varargs must be final.
     */
    void moveMailsToFolder(long accountId, String serverId, long folderId, String folderServerId, String... mailServerIds);

    boolean saveMailDetail(long accountId, String serverId, MailDetailModel detail);

    void searchMailsRemote(long accountId, String serverId, String keyword, SearchMailResult searchResult);

    void sendMail(long accountId, String serverId, Mail mail);

    /**
     * The set-state methods below share one shape: a single boolean applied to every id in the
     * varargs list.
     */
    void setMailsPinned(long accountId, String serverId, boolean pinned, String... mailServerIds);

    void setMailsRead(long accountId, String serverId, boolean read, String... mailServerIds);

    void setMailsFlagged(long accountId, String serverId, boolean flagged, String... mailServerIds);

    void setMailsMarked(long accountId, String serverId, boolean marked, String... mailServerIds);

    MessageSync getMessageSyncByKey(long accountId, long key);

    MessageSync getMessageSyncById(long accountId, long messageId);

    List<MessageSync> getPendingMessageSyncs(long accountId);

    List<MailDetailModel> getMailDetails(int count, long accountId);

    List<MailDetailModel> getAllMailDetails(long accountId);

    List<String> getFolderMailIds(long accountId, long folderId);

    List<Long> getMailIdsInRange(long accountId, long folderId, long start, long end);

    long getMailSyncVersion(long accountId, long folderId);

    MailSnippetModel getMailSnippet(long accountId, String serverId);

    long getMailFolderId(long accountId, long messageId);

    List<MessageSync> getFailedMessageSyncs(long accountId);

    List<MessageSync> getAllMessageSyncs(long accountId);

    Message findMessage(long accountId, long messageId);

    Message getMessageByServerId(long accountId, String serverId);

    MailDetailModel fetchMailDetail(long accountId, String serverId);

    /**
     * Returns a long value rather than a success flag.
     */
    long saveNewMail(long accountId, String serverId, boolean flag, AddressModel address, NewMailModel newMailModel, boolean otherFlag);

    List<MessageSync> getSentMessageSyncs(long accountId);

    /**
     * Counts are boxed Longs; get() on a missing key returns null, and unboxing that straight into
     * a long throws.
     */
    Map<Long, Long> getFolderUnreadCounts(long accountId);

    List<MailSnippetModel> getUnreadMailSnippets(long accountId);

    boolean setFolderSyncEnabled(long accountId, String serverId, int type, boolean enabled);

    boolean updateFolderSetting(long accountId, String serverId, int type, String value);

    Message queryMessage(long accountId, long messageId);

    boolean saveMailDetailLocal(long accountId, String serverId, MailDetailModel detail);

    void saveDraftMail(long accountId, String serverId, NewMailModel newMailModel);

    void setMailImportant(long accountId, String serverId, String mailServerId, boolean important);

    void setSyncInterval(int interval, int otherInterval);

    /**
     * Long run of positional booleans of one type: swapping two of them still compiles, so call
     * sites must keep this exact order.
     */
    MailGroupModel syncMailGroup(long accountId, String serverId, long folderId, boolean flag, boolean otherFlag, SyncMailResult syncMailResult, boolean thirdFlag, boolean fourthFlag, boolean fifthFlag, int count, MailApi mailApi);

    /**
     * Batch form of syncMailGroup. The per-group values arrive as arrays, while one boolean, the
     * count and the MailApi are shared by the whole call.
     */
    void syncMailGroups(long accountId, String serverId, long[] folderIds, boolean[] flags, boolean[] otherFlags, SyncMailResult[] syncMailResults, boolean[] thirdFlags, boolean[] fourthFlags, boolean flag, int count, MailApi mailApi);

    void removeMailFromFolder(long accountId, String serverId, long folderId);

    void renameMailFolder(long accountId, String serverId, String value, String otherValue);

    void setMailFlag(long accountId, String serverId, String mailServerId, boolean flag);

    void setMailReadStatus(long accountId, String serverId, long folderId, String mailServerId, boolean read);

    /**
     * Takes both a folderId and a string value ahead of the read flag, unlike setMailReadStatus,
     * which takes a single mail id.
     */
    void setMailsReadStatus(long accountId, String serverId, long folderId, String value, boolean read, String... mailServerIds);

    boolean setMailCategories(long accountId, String serverId, String value, List<String> categories);

    void updateMailFolder(long accountId, long messageId, long folderId, int type, String serverId);

    void updateMailRecipients(long accountId, String serverId, List<String> recipients, List<String> otherRecipients);

    void updateMessageSync(boolean flag, MessageSync messageSync, boolean otherFlag);

    MailDetailModel getMailDetailById(long accountId, long messageId);

    /**
     * Paged reads here and below take offset then limit, both as int.
     */
    List<MailSnippetModel> getMailSnippetsPage(long accountId, String serverId, int type, int offset, int limit);

    List<MailSnippetModel> getMailSnippetsPaged(long accountId, String serverId, boolean flag, int offset, int limit);

    List<MailSnippetModel> searchMailSnippets(long accountId, String keyword, SearchMailFilter searchMailFilter, int offset, int limit);

    List<MailSnippetModel> getThreadSnippets(long accountId, long folderId, String serverId);

    List<MailSnippetModel> getRecentMailSnippets(long accountId, String serverId, int count);

    List<MailSnippetModel> getRelatedMailSnippets(long accountId, String serverId);

    /**
     * Varargs folder ids; the result map is keyed by String.
     */
    Map<String, FolderModel> getFolders(long accountId, String... folderServerIds);

    /**
     * Declares HashMap rather than Map, so every implementation must return that concrete type.
     */
    HashMap<String, String> getMailConfig();

    /**
     * Takes no account id, unlike most methods here.
     */
    Map<String, NewMailNumModel> getNewMailNumbers();

    /**
     * Searches by account name, while searchMailContacts takes an account id.
     */
    MailContactSearchResultModel searchContactsByAddress(String accountName, String keyword, int offset, int limit);

    List<MailAttachmentSearchModel> searchAttachments(long accountId, String keyword, SearchMailFilter searchMailFilter, int offset, int limit);

    MailContactSearchResultModel searchMailContacts(long accountId, String keyword, int type, int offset, int limit);

    void updateMailTags(long accountId, String serverId, List<String> tags, List<String> addedTags, List<String> removedTags);

    String getMailSummary(long accountId, List<String> serverIds);

    int getMailCount(long accountId, String serverId, long folderId);

    List<MailSnippetModel> getMailSnippetsByTag(long accountId, String tag);

    void setMailLabel(long accountId, String serverId, String value, String label);

    void updateMail(String accountName, long folderId, Mail mail);
}
