/*
 * Declares the mail operations the rest of the app calls. These cover local queries for mail
 * details and snippets, syncing folders and tags with the server, drafts and sending, read,
 * favorite and reminder flags, attachments, spam and phishing reports, calendar replies, and local
 * or server search. Most methods return void and hand their result to a Callback2 later. A few
 * overloads, such as queryMailById(long) and queryMailAttachmentNumber(String, boolean), return
 * the value directly on the calling thread. Changes with nothing to report hand back
 * ResultCallback.Singleton, and the interface holds no state beyond two int constants.
 */
package com.alibaba.alimei.sdk.api;

import app.account.api.Callback2;
import android.content.Context;
import android.net.Uri;

import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.response.data.ApproveActionResult;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.model.LoadMailHtmlBodyModel;
import com.alibaba.alimei.sdk.model.LoadSearchMailModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchResultModel;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.sdk.model.SearchEmailInfoModel;
import com.alibaba.alimei.sdk.model.SpamRecallModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;
import java.util.Map;

/**
 * The interface has no default method bodies, so adding a method here forces every implementing
 * class to add it too before it compiles.
 */
public interface MailApi {

    /**
     * Fields of an interface are implicitly public static final, so these values, 0 and 1, are
     * compile-time constants copied into callers. Changing a number means recompiling the callers
     * as well. cancelOutgoingMail's opType is a plain int, and these are the only int constants
     * the interface declares.
     */
    int CANCEL_OUTGOING_MAIL_DEFAULT = 0;

    int CANCEL_OUTGOING_MAIL_TODRAFT = 1;

    /**
     * The three queryMailDetail overloads look up one message by conversation id and differ only
     * in which of tag, read tag, topic grouping and server loading the caller states. The Context
     * and Uri overload further down finds the message by content URI instead.
     */
    void queryMailDetail(String mailConversationId, boolean isExpectOrgFrom, Callback2<MailDetailModel> result);

    void queryMailDetail(String mailConversationId, String mailTag, boolean isLoadFromServer, boolean isExpectOrgFrom, Callback2<MailDetailModel> result);

    void queryMailDetail(String mailConversationId, String mailTag, String mailReadTag, boolean groupByTopic, boolean shouldSyncServer, Callback2<MailDetailModel> result);


    void startSyncSentFolderMails(boolean includeTags);

    /**
     * This returns full MailDetailModel objects, while the other local list queries below return
     * the lighter MailSnippetModel.
     */
    void queryLocalMails(int accountType, Callback2<List<MailDetailModel>> result);

    void queryLocalMailsByConversationId(long beginTime, String sharedMailSet, Callback2<List<MailSnippetModel>> result);

    void queryAllLocalMails(Callback2<List<MailSnippetModel>> result);

    void queryAllLocalMailsByTag(String tagFolder, Callback2<List<MailSnippetModel>> result);

    /**
     * Same as the no-argument queryAllLocalMails except for an extra long beginTime; the
     * no-argument form takes no time bound at all.
     */
    void queryAllLocalMails(long beginTime, Callback2<List<MailSnippetModel>> result);

    void queryAllLocalFavoriteMails(Callback2<List<MailSnippetModel>> result);

    void queryAllLocalRecentReadMails(Callback2<List<MailSnippetModel>> result);

    void queryRelatedMails(String relateId, Callback2<List<MailSnippetModel>> result);

    void queryLocalCommunicateEmails(String key, Callback2<List<MailSnippetModel>> result);

    /**
     * Synchronous form: the caller's thread waits until the snippet is found, so the Callback2
     * overload below is the one to use where blocking matters.
     */
    MailSnippetModel queryMailById(long mailId);

    void queryMailById(long mailId, Callback2<MailSnippetModel> result);

    void queryMailDetailById(long mailId, Callback2<MailDetailModel> result);

    /**
     * This is the synchronous form; the overload below gives the same answer through a
     * Callback2<Boolean>.
     */
    boolean hasMoreHistoryMails(long mailAccountId, int boxType);

    void hasMoreHistoryMails(long mailAccountId, int boxType, Callback2<Boolean> result);

    /**
     * The startSync and startSyncHistory methods take no callback and return void, so a caller
     * gets no completion or failure signal from the call itself.
     */
    void startSyncNewMails(long mailAccountId, int boxType);

    void startSyncNewMails(String mailTag, boolean syncHistory);

    void checkMailData(Callback2<String> callback);

    void queryMailDraft(long draftId, Callback2<NewMailModel> result);

    /**
     * syncMail selects whether the save also goes to the server. The Long reported through the
     * callback is the only value this interface returns after a save.
     */
    void saveMailDraft(NewMailModel draft, boolean syncMail, Callback2<Long> result);

    void deleteLocalMailDraft(NewMailModel draft, Callback2<ResultCallback.Singleton> result);

    /**
     * With no callback, the caller learns nothing about how the send ends; the overload below
     * reports a Long instead.
     */
    void sendMail(NewMailModel draft);

    void sendMail(NewMailModel draft, Callback2<Long> resultCallback);

    void sendMailById(long id);

    void queryLocalMailsByTag(long mailAccountId, String mailTag, Callback2<List<MailSnippetModel>> callback);

    /**
     * mailAccountIds and boxTypes are parallel arrays, and nothing in the signature ties their
     * lengths or order together. The same holds for startSyncHistoryMails(long[], int[]) and for
     * the three arrays of loadMultipleHistoryMails.
     */
    void startSyncNewMails(long[] mailAccountIds, int[] boxTypes);

    void startSyncMails(long mailAccountId, int boxType, boolean isUpSync);

    /**
     * refreshMails reports one MailGroupModel, while refreshMailsAndQueryAllLocal reports the
     * local snippet list instead.
     */
    void refreshMails(long mailAccountId, int boxType, Callback2<MailGroupModel> result);

    void refreshMailsAndQueryAllLocal(long mailAccountId, int boxType, Callback2<List<MailSnippetModel>> result);

    void startSyncHistoryMails(long mailAccountId, int boxType);

    void startSyncHistoryMails(long[] mailAccountIds, int[] boxTypes);

    void queryAllUnloadedMails(Callback2<List<MailDetailModel>> result);

    /**
     * The Boolean result is the only outcome this load reports; textTag narrows it to one tag
     * where given.
     */
    void loadHistoryMails(long mailAccountId, int boxType, String textTag, Callback2<Boolean> result);

    void loadMultipleHistoryMails(long[] mailAccountId, int[] boxType, String[] tagList, Callback2<Boolean> result);

    void loadMailHistoryByTag(String tagFolder, long beginTime, long endTime, Callback2<Boolean> result);

    /**
     * Java requires a varargs parameter to come last, which is why the callback sits before the
     * conversation ids here and in the other flag-changing methods. A call with no ids compiles
     * and passes an empty array.
     */
    void moveMailToNewFolder(long mailAccountId, Callback2<ResultCallback.Singleton> result, String... mailConversationIds);

    void deleteMailByServerId(Callback2<ResultCallback.Singleton> result, String... mailConversationIds);

    void changeMailAllReadStatus(long mailAccountId, boolean isRead, String mailTag, Callback2<ResultCallback.Singleton> result);

    void changeMailAllReadStatusByTag(String mailTag, boolean isRead, Callback2<ResultCallback.Singleton> result);

    void changeMailReadStatus(boolean isRead, Callback2<ResultCallback.Singleton> result, String... mailConversationIds);

    /**
     * Deprecated, so the compiler warns on each use. changeMailAllReadStatusByTag takes the same
     * three arguments in the order tag, flag, callback.
     */
    @Deprecated
    void changeMailReadStatusByTag(String mailTag, boolean isRead, Callback2<ResultCallback.Singleton> result);

    /**
     * Unlike the varargs methods around it, this one takes a single conversation id, followed by a
     * long timestamp.
     */
    void changeMailReadTimestamp(Callback2<ResultCallback.Singleton> result, String mailConversationId, long mailOperationTimestamp);

    void changeMailFavorite(boolean isFavorite, Callback2<ResultCallback.Singleton> result, String... mailConversationIds);

    void changeMailReminder(boolean isReminder, Callback2<ResultCallback.Singleton> result, String... mailConversationIds);

    void saveMailSignature(MailSignatureModel mailSignature, Callback2<Boolean> result);

    void getAttachmentByAttachmentId(String conversationId, String attachmentId, Callback2<AttachmentModel> s);

    /**
     * All, normal and resource attachments come from three separate queries keyed by the same
     * mailUniqueKey.
     */
    void queryMailAttachments(String mailUniqueKey, Callback2<List<AttachmentModel>> result);

    void queryMailNormalAttachments(String mailUniqueKey, Callback2<List<AttachmentModel>> result);

    void queryMailResourceAttachments(String mailUniqueKey, Callback2<List<AttachmentModel>> result);

    void queryAttachment(long accountId, long attachmentId, Callback2<AttachmentModel> result);

    void queryAttachmentByAttachmentId(String mailConversionId, String attachmentAttachmentId, Callback2<AttachmentModel> nshttpresponsemessage);

    /**
     * isServerId says how mailConversationId is to be read. This synchronous form blocks the
     * caller, and the next overload gives the count through a Callback2<Integer>.
     */
    int queryMailAttachmentNumber(String mailConversationId, boolean isServerId);

    void queryMailAttachmentNumber(String mailConversationId, boolean isServerId, Callback2<Integer> result);

    void loadMailHtmlBodyFromServer(String mailUniqueKey, Callback2<String> result);

    void loadMailHtmlBodyFromServer(String mailUniqueKey, boolean asyncLoadServer, Callback2<String> result);

    /**
     * Passes the same request packed in a LoadMailHtmlBodyModel instead of separate arguments;
     * LoadSearchMailModel does the same for loadSearchMailFromServer.
     */
    void loadMailHtmlBodyFromServer(LoadMailHtmlBodyModel loadMailHtmlBodyModel, Callback2<String> result);

    void loadSearchMailFromServer(String mailUniqueKey, Callback2<MailDetailModel> result);

    void fetchSearchMailFromServer(String mailUniqueKey, Callback2<MailDetailModel> result);

    void loadSearchMailFromServer(LoadSearchMailModel loadSearchMailModel, Callback2<MailDetailModel> result);

    void loadMailBodyFromServer(String mailUniqueKey, Callback2<MailDetailModel> result);

    void getOnlinePreviewUrl(AttachmentModel attachmentModel, Callback2<String> result);

    /**
     * This overload has no callback and returns void, so the URL it obtains never reaches the
     * caller through this call.
     */
    void getOnlinePreviewUrl(String mailItemId, AttachmentModel attachmentModel);

    /**
     * These two methods form a start and cancel pair for the same background download task.
     */
    void startAutoDownloadMailDetailTask();

    void cancelAutoDownloadMailDetailTask();

    void cancelOutgoingMail(long mailAccountId, int opType, Callback2<ResultCallback.Singleton> result);

    void startSyncMailByTagFromServer(String tag, long beginTime, long endTime);

    /**
     * This takes the same tag and time range as startSyncMailByTagFromServer, but reports a
     * SearchMailResult to the caller instead of running without a result.
     */
    void queryMailByTagFromServer(String tag, long beginTime, long endTime, Callback2<SearchMailResult> result);

    void resetFoldersSyncStatus(Callback2<ResultCallback.Singleton> result);

    void clearQuickReplyContent(MailDetailModel mailDetailModel, Callback2<Boolean> result);

    void saveQuickReplyContent(MailDetailModel mailDetailModel, Callback2<Boolean> result);

    void reportOrTrustSpamMail(String mailServerId, boolean trust, Callback2<Boolean> result);

    void closeMailSecurityReminder(String mailServerId, Callback2<Boolean> result);

    void reportFishingMail(String mailServerId, Callback2<Boolean> result);

    /**
     * Deprecated; reportOrTrustSpamMail takes the same mailServerId plus a trust flag.
     */
    @Deprecated
    void reportSpam(String mailServerId, Callback2<Boolean> result);

    void scanAttachmentVirus(long accountId, Callback2<List<AttachmentVirusModel>> result);

    void hasLocalTagMail(String folder, Callback2<Boolean> result);

    void containsExternOrGroupMail(List<String> mailIds, Callback2<Boolean> result);

    void createReplyMail(String mailServerId, Callback2<ReplyMailModel> result);

    void createReplyAllMail(String mailServerId, Callback2<ReplyMailModel> result);

    /**
     * Every argument except the callback is a String or an int, so argument order is checked only
     * by type, and the four Strings can be swapped without a compile error.
     */
    void changeCalendarStatus(String content, String calendarUid, int calendarReplyType, int option, String mailServerId, String parentMailServerId, Callback2<ResultCallback.Singleton> result);

    void startSyncSignatureMais();

    void autoSetCopySendMail2SentFolder(Callback2<Boolean> result);

    /**
     * The three longs are positional with no callback, so a call that swaps beginId, curId and
     * lastId compiles and gives no signal back.
     */
    void updateImapMailStatus(String folderId, long beginId, long curId, long lastId);

    void checkSecondSpamMail(String mailServerId, Callback2<SpamRecallModel> result);


    void approveMailAction(String content, String actionTypeString, Callback2<ApproveActionResult> result);

    /**
     * Server searches page with offset and number and report one result model. Local searches page
     * with offset and pageSize and report a Map from String keys to lists.
     */
    void searchMailFromServer(String query, int offset, int number, int flags, Callback2<MailSearchResultModel> result);
    void searchMailFromServerByFilter(String query, SearchMailFilter filter, int offset, int number, Callback2<MailSearchResultModel> result);
    void searchLocalMailByPage(String query, int offset, int pageSize, Callback2<Map<String, List<MailSnippetModel>>> result);
    void searchLocalMailByPage(String query, int offset, int pageSize, int flags, Callback2<Map<String, List<MailSnippetModel>>> result);
    /**
     * Deprecated and has no offset or page size, so it cannot page; the ByPage overloads return
     * the same Map type.
     */
    @Deprecated
    void searchLocalMail(String query, int flag, Callback2<Map<String, List<MailSnippetModel>>> result);
    void searchLocalMailByFilter(String query, SearchMailFilter filter, int flag, int accountType, Callback2<Map<String, List<MailSnippetModel>>> result);

    void searchAttachmentFromServer(String query, int offset, int number, Callback2<MailAttachmentSearchResultModel> result);
    void searchAttachmentFromServerByFilter(String query, SearchMailFilter filter, int offset, int number, Callback2<MailAttachmentSearchResultModel> result);
    void searchLocalAttachmentByPage(String accountName, int offset, int pageSize, Callback2<Map<String, List<MailAttachmentSearchModel>>> result);
    void searchLocalAttachmentByFilter(String accountName, SearchMailFilter filter, int offset, int number, Callback2<Map<String, List<MailAttachmentSearchModel>>> result);


    void searchLocalContactsByPage(String query, int offset, int pageSize, int categoryId, Callback2<Map<String, MailContactSearchResultModel>> result);
    void searchMailsAliasShow(String name, List<String> pNames, Callback2<SearchEmailInfoModel> result);
    /**
     * The String form is synchronous and blocks the caller; the next overload gives the same
     * lookup through a callback. queryMailDetail below takes an android.net.Uri and a Context
     * instead of a String.
     */
    AttachmentModel queryAttachmentByContentUri(String uri);
    void queryAttachmentByContentUri(String uri, Callback2<AttachmentModel> result);

    void queryMailDetail(Context context, Uri contentUri, Callback2<MailDetailModel> callback);

    void queryMailSignature(Callback2<MailSignatureModel> result);
}
