/*
 * Keeps an in-memory cache of one account's mail snippets and builds from it the row list for the
 * current folder, either one row per conversation or one row per mail, optionally with per-day
 * divider rows. Mails enter through executeLoad's local query and through handleMailGroup, which
 * applies the deleted, added and changed mails of content-observer batches. Each path updates maps
 * keyed by id, server id, conversation id, folder id and unread state, after which prepareDatas
 * rebuilds the inherited mListDatas and observers are notified. Read, favorite, tag, move and
 * delete actions expand server ids to whole conversations when asked, patch the cache where they
 * touch it, hand the request to the SDK and report success without waiting for the server.
 * switchToFolder or loadMailsWithTag selects what is shown, and onRelease unregisters the observer
 * and empties the caches.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.SDKListener.EmptyResult;
import com.alibaba.alimei.framework.eventcenter.EventData;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.Logger;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.DataSourceManager;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.datasource.converter.FolderConverter;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator;
import com.alibaba.alimei.sdk.displayer.comparator.RecentlyMailComparator;
import com.alibaba.alimei.sdk.displayer.filter.ISessionFilter;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 会话邮件显示器， 这个显示器可以显示会话邮件，也可以显示非会话邮件
 */
public class MailSessionDisplayer extends AbsMailDisplayer {

    /**
     * TAG
     */
    public static final String TAG = "MailSessionDisplayer";

    /**
     * 按照邮箱-会话分类
     */
    private Map<Long, List<MailConversationObject>> mMailboxConversationMap = new HashMap<Long, List<MailConversationObject>>();

    /**
     * 按照所有的会话分类
     */
    private Map<String, MailConversationObject> mConversationMap = new HashMap<String, MailConversationObject>();

    /**
     * 所有邮件的ID
     */
    private Map<Long, MailSnippetModel> mAllMailMap = new HashMap<Long, MailSnippetModel>();

    /**
     * 所有邮件ServerId
     */
    private Map<String, MailSnippetModel> mAllMailServerIdMap = new HashMap<String, MailSnippetModel>();

    /**
     * 未读邮件
     */
    private HashMap<Long, MailSnippetModel> mUnreadMap = new HashMap<Long, MailSnippetModel>();

    /**
     * 是否是未读邮件数据发生了变化
     */
    private boolean isUnreadMailListChanged;

    /**
     * 已发送邮箱
     */
    private Mailbox mSentMailbox;

    /**
     * 当前账号
     */
    private UserAccountModel mAccountModel;

    /**
     * 时间日期分组后，已添加的时间分隔项的日期键集合
     */
    private final HashSet<Long> mDividerKeySet = new HashSet<Long>();

    /**
     * 默认显示是否是会话方式
     */
    private boolean mIsShowConversation;

    /**
     * 显示加载标签邮件的标记，当从标签邮件加载器切换回其他邮件加载器的时候需要重新加载邮箱数据
     */
    private boolean mIsLoadMailTag;

    /**
     * 邮件状态过滤器
     */
    private ISessionFilter mFilter;

    /**
     * 邮箱缓存在displayer中
     */
    private HashMap<Long, FolderModel> mFolderMap = new HashMap<Long, FolderModel>();

    /**
     * Created by the first full load and reused on later loads. Its onSuccess adds the queried
     * mails, rebuilds the rows, reports load success and starts syncing the current folder,
     * together with the sent mailbox when that is known.
     */
    private SDKListener<List<MailSnippetModel>> mLocalListener;

    /**
     * The filter is only consulted when a mail is added or changed, so cached mails keep the
     * grouping they got on arrival. A null filter means no mail is ever grouped into a
     * conversation, and conversation mode then shows no rows.
     */
    @Override
    public void setSessionFilter(ISessionFilter filter) {
        mFilter = filter;
    }

    /**
     * @param accountName 指定的账号名称。
     */
    MailSessionDisplayer(String accountName) {
        // Package-private, so instances come from code in this package. The account name is held
        // by the base class and used by the SDK calls below.
        super(accountName);
    }

    /**
     * Applies one observer batch in the order delete, add, change, so a change to a mail added in
     * the same batch finds it already cached. The rows are rebuilt and observers notified only
     * when at least one step altered the cache; a batch whose mails are all unknown or already
     * present changes nothing visible. Synchronized with the other cache mutators so that batches
     * and user actions don't interleave.
     */
    @Override
    protected synchronized void handleMailGroup(MailGroupModel mailGroup) {
        if (mailGroup != null) {
            Logger.debug("MailSessionDisplayer have mails from MailGroupModel");
            boolean deleteFromdb = deleteMails(mailGroup.getAllDeletedMails());
            boolean addFromdb = addMails(mailGroup.getAllAddedMails());
            boolean chaneFromdb = changesMails(mailGroup.getAllChangedMails());
            if (addFromdb || chaneFromdb || deleteFromdb) {
                prepareDatas();
                notifyDataChanged("handleMailGroup");
            }
        }
    }

    /**
     * 切换邮箱。<br/>
     *
     * @param folder              :待切换的邮箱
     * @param isExpandConversation :是否是展开会话
     */
    @Override
    public void switchToFolder(FolderModel folder, boolean isExpandConversation) {
        // A repeat call for the folder and mode already shown, outside tag mode, only re-reports
        // load success and keeps the rows. Any other switch first empties the rows and divider
        // keys and notifies observers, but the mail caches stay, and executeLoad reuses them when
        // hasLoading is set and they aren't empty. Folders of type -2 get RecentlyMailComparator,
        // all others MailComparator; getUnreadMailList and getConversationMailList use that same
        // comparator.
        if (folder == null) {
            throw new IllegalArgumentException("Invalid folder!!");
        }
        // 切换到新的文件夹
        if (mCurrentFolder != null) {
            // 当前文件夹没有变化则不需要更新，按照当前的显示方式直接处理
            if (mCurrentFolder.getId() == folder.getId()
                    && isExpandConversation == mIsShowConversation && !mIsLoadMailTag) {
                notifyLoadSuccess();
                return;
            }

            // 数据需要重新加载
            clearMailDatas(true);
        }
        mCurrentFolder = folder;
        mIsShowConversation = isExpandConversation;
        mIsLoadMailTag = false;
        // 类型为 -2 的邮箱按最近时间排序
        if (mCurrentFolder.type == -2) {
            mComparator = RecentlyMailComparator.instance;
        } else {
            mComparator = MailComparator.instance;
        }
        forceReload();
    }

    @Override
    public List<MailSnippetModel> getUnreadMailList() {
        // Returns a new list of the cached unread mails of every folder, ordered by the current
        // comparator. A divider is inserted whenever a mail's day differs from the day of the last
        // divider. dateStamp starts at 0, so the first mail gets a divider unless its timestamp
        // falls on the same day as 0. E.g. sorted mails on day A 10:00, day A 08:00 and day B
        // 09:00 give divider A, mail, mail, divider B, mail. An exception while sorting or
        // building is swallowed, and whatever was built so far is returned.
        List<MailSnippetModel> arrayList = new ArrayList<MailSnippetModel>();
        List<MailSnippetModel> unReadMails = this.getUnReadMails();
        if (unReadMails != null) {
            try {
                long dateStamp = 0;
                Collections.sort(unReadMails, mComparator);
                for (int i = 0; i < unReadMails.size(); i++) {
                    if (!TimeUtils.isSameDay(dateStamp, unReadMails.get(i).timeStamp)) {
                        arrayList.add(MailSnippetModel.createTimeDivider(unReadMails.get(i).timeStamp, unReadMails.get(i).lastReadTimeStamp));
                        dateStamp = unReadMails.get(i).timeStamp;
                    }
                    arrayList.add(unReadMails.get(i));
                }
            } catch (Exception e) {
            }

        }
        return arrayList;
    }

    /**
     * Copies the unread map's values into a new list in hash order, so the caller can sort it
     * without touching the map. An empty map gives an empty list, never null.
     */
    private List<MailSnippetModel> getUnReadMails() {
        ArrayList<MailSnippetModel> unreadMailList = null;
        //所有的未读邮件数据
        if (mUnreadMap != null && !mUnreadMap.isEmpty()) {
            unreadMailList = new ArrayList<MailSnippetModel>(mUnreadMap.size());
            Iterator<Map.Entry<Long, MailSnippetModel>> iterator = mUnreadMap.entrySet().iterator();
            if (iterator != null) {
                Map.Entry<Long, MailSnippetModel> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    unreadMailList.add(entry.getValue());
                }
            }
        } else {
            unreadMailList = new ArrayList<MailSnippetModel>(0);
        }
        return unreadMailList;
    }


    /**
     * Left empty: the callback is never invoked and nothing changes.
     */
    @Override
    public void changeMailReminder(boolean isFavorite, boolean isTag, SDKListener<SDKListener.EmptyResult> callback,
                                   String... mails) {
        //目前不启用改接口。
    }

    /**
     * Convenience overload that always opens the folder in conversation mode.
     */
    public void switchToFolder(FolderModel folder) {
        switchToFolder(folder, true);
    }

    @Override
    public synchronized void removeMailTag(boolean applyToConversation, String mailTag,
                                           SDKListener<SDKListener.EmptyResult> callback, String... mails) {
        // The removal is handed to the tag API with no listener, and this method doesn't touch the
        // local cache. The callback is told success as soon as the request is handed off, and also
        // when no server id remains after expansion.
        String[] serverIds = getTargetServerIds(applyToConversation, mails);
        if (null == serverIds || serverIds.length == 0) {
            // 如果所有的邮件都不在缓存中, 直接回调.
            if (null != callback) {
                callback.onSuccess(EmptyResult.create());
            }

            return;
        }

        // The tag API is called with a List, so the ids are copied out of the array.
        List<String> p = new ArrayList<String>(serverIds.length);
        for (String serverId : serverIds) {
            p.add(serverId);
        }

        AlimeiSdk.getTagApi(mAccountName).removeMailTags(p, mailTag, null);

        if (null != callback) {
            callback.onSuccess(EmptyResult.create());
        }
    }

    @Override
    public synchronized void addMailTag(boolean applyToConversation, String mailTag,
                                        SDKListener<SDKListener.EmptyResult> callback, String... mailServerIds) {
        // Same flow as removeMailTag: expand to whole conversations if asked, pass the ids to
        // addMailTags with no listener, and report success at once. The cache is left unchanged.
        String[] serverIds = getTargetServerIds(applyToConversation, mailServerIds);
        if (null == serverIds || serverIds.length == 0) {
            // 如果所有的邮件都不在缓存中, 直接回调.
            if (null != callback) {
                callback.onSuccess(EmptyResult.create());
            }

            return;
        }

        List<String> p = new ArrayList<String>(serverIds.length);
        for (String serverId : serverIds) {
            p.add(serverId);
        }

        AlimeiSdk.getTagApi(mAccountName).addMailTags(p, mailTag, null);

        if (null != callback) {
            callback.onSuccess(EmptyResult.create());
        }
    }

    @Override
    public synchronized void deleteMailByServerId(boolean applyToConversation,
                                                  SDKListener<SDKListener.EmptyResult> callback, String... mailServerIds) {
        // The mails are dropped from the cache first, which rebuilds and notifies the rows if any
        // were cached. Only then is the delete sent through the mail API, so the list updates
        // without waiting for the server. Server ids that aren't cached are still sent. The
        // callback gets success whether or not anything was found.
        String[] serverIds = getTargetServerIds(applyToConversation, mailServerIds);

        if (null != serverIds && serverIds.length >= 0) {
            handleDeleteFromCache(serverIds);  // 在本地缓存中删除这些邮件.

            // 本地没有查询到删除的邮件, 同样按照成功返回.
            AlimeiSdk.getMailApi(mAccountName).deleteMailByServerId(null, serverIds);
        }
        if(callback!=null){
            callback.onSuccess(EmptyResult.create());
        }
    }


    @Override
    protected void executeLoad() {
        // The account is loaded once and kept. Its id is what the sent-mailbox check below
        // compares against.
        if (mAccountModel == null) {
            mAccountModel = AlimeiFramework.getAccountApi().loadUserAccount(mAccountName);
        }
        // Registration happens once per observer reference. clearAllDatas nulls that reference on
        // release, so the next load registers a fresh observer.
        if (mContentObserver == null) {
            mContentObserver = getObserver();
            AlimeiSdk.registerContentObserver(MailGroupModel.class, mContentObserver);
        }

        // 已经加载过数据时直接使用缓存数据，并同步新邮件
        if (hasLoading && !mAllMailMap.isEmpty()) {
            // Rebuilds from the cache for the current folder and mode, reports success at once,
            // then asks for new mails. Whenever the sent mailbox has been found, it is synced
            // together with the current folder, with ids and types passed as parallel arrays.
            prepareDatas();
            notifyLoadSuccess();
            if (mSentMailbox == null) {
                AlimeiSdk.getMailApi(mAccountName).startSyncNewMails(new long[]{mCurrentFolder.getId()}, new int[]{mCurrentFolder.type});
            } else {
                AlimeiSdk.getMailApi(mAccountName).startSyncNewMails(new long[]{mCurrentFolder.getId(), mSentMailbox.mId},
                        new int[]{mCurrentFolder.type, mSentMailbox.mType});
            }
        } else {
            // 第一次从数据库中拉取
            notifyLoadStarted();
            // The listener is created once and kept, so repeated first-time loads share one
            // callback object. It reads mCurrentFolder and mSentMailbox when the result arrives,
            // not when the query starts.
            if (mLocalListener == null) {
                mLocalListener = new SDKListener<List<MailSnippetModel>>() {
                    @Override
                    public void onSuccess(List<MailSnippetModel> result) {
                        // A null or empty result still ends the load with success and starts the
                        // sync.
                        if (result != null && !result.isEmpty()) {
                            // 初始化数据完成，准备显示
                            if (addMails(result)) {
                                prepareDatas();
                                notifyDataChanged("executeLoad");
                            }
                        }
                        notifyLoadSuccess();
                        // Reading the fields into locals means the null check and the sync call
                        // see the same folder and sent mailbox, even if the fields change
                        // meanwhile.
                        FolderModel folder = mCurrentFolder;
                        if (null != folder) {
                            Mailbox sentMailbox = mSentMailbox;
                            if (sentMailbox == null) {
                                AlimeiSdk.getMailApi(mAccountName).startSyncNewMails(new long[]{folder.getId()},
                                        new int[]{folder.type});
                            } else {
                                AlimeiSdk.getMailApi(mAccountName).startSyncNewMails(new long[]{folder.getId(), sentMailbox.mId},
                                        new int[]{folder.type, sentMailbox.mType});
                            }
                        }
                    }

                    @Override
                    public void onException(SdkException e) {
                        // A failed local query only reports the error; no sync is started.
                        notifyLoadError(e);
                    }
                };

            }
            // The sent mailbox is looked up again when it is unknown or belongs to another account
            // id. The lookup runs on a NORMAL-priority pool thread, and the local query is started
            // from that thread after it, so mSentMailbox is already set when the listener decides
            // what to sync. When the cached sent mailbox is already valid, the query starts
            // directly. If the lookup yields null, only the current folder is synced.
            if (mSentMailbox == null || mSentMailbox.mAccountKey != mAccountModel.getId()) {
                ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(new Runnable() {
                    @Override
                    public void run() {
                        MailboxDatasource dataSource = DataSourceManager.getMailboxDatasource();
                        // 5 为已发送邮箱类型
                        mSentMailbox = dataSource.queryMailboxByType(mAccountModel.getId(), 5);
                        AlimeiSdk.getMailApi(mAccountName).queryAllLocalMails(mLocalListener);
                    }
                });
            } else {
                AlimeiSdk.getMailApi(mAccountName).queryAllLocalMails(mLocalListener);
            }
        }
    }

    @Override
    protected void onRelease() {
        // Unregisters the observer before clearAllDatas drops the reference to it; once the
        // reference is nulled, it could no longer be unregistered.
        if (mContentObserver != null) {
            AlimeiSdk.unregisterContentObserver(MailGroupModel.class, mContentObserver);
        }
        if (mCurrentFolder != null) {
            mCurrentFolder = null;
        }
        // Leaving tag mode, then emptying every cache and the rows with a notification, means
        // executeLoad's cached branch can't be taken until mails arrive again.
        mIsLoadMailTag = false;
        clearAllDatas();
        clearMailDatas(true);
    }

    private boolean addMails(List<MailSnippetModel> addedMailList) {
        // Adds every mail in turn and reports whether at least one was new. t is computed before
        // the OR, so an earlier true doesn't skip the remaining adds. An exception or
        // OutOfMemoryError is logged and stops the loop, keeping the mails added so far.
        boolean result = false;
        if (addedMailList != null && !addedMailList.isEmpty()) {
            try {
                for (MailSnippetModel mailSnippet : addedMailList) {
                    boolean t = addMail(mailSnippet);
                    result = result || t;
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            } catch (OutOfMemoryError err) {
                Logger.error(TAG, err);
            }
        }
        return result;
    }

    private synchronized boolean addMail(MailSnippetModel mailSnippet) {
        // A mail whose id is already cached is ignored and returns false, so re-delivered mails
        // never duplicate rows or conversation members; replacing a snapshot is changeMail's job.
        // Otherwise the mail is indexed by id and server id, grouped into its conversation when
        // the filter accepts its folder, and recorded as unread if isRead is false.
        boolean result = false;
        if (mailSnippet != null) {
            try {
                Long key = mailSnippet.getId();

                // 如果存在同样的邮件,直接返回不处理
                if (mAllMailMap.containsKey(key)) {
                    Logger.warn("add exist mail--->> " + key);
                    return result;
                }

                result = true;  // 邮件解析成功, 有新邮件进来了
                mAllMailMap.put(key, mailSnippet);
                mAllMailServerIdMap.put(mailSnippet.serverId, mailSnippet);
                if (null != mFilter) {
                    // getFolderModel may query the mailbox database for a folder it hasn't cached
                    // yet.
                    Long mailboxId = mailSnippet.folderId;
                    FolderModel f = getFolderModel(mailboxId);
                    if (mFilter.isSessionable(f)) {
                        String conversationId = mailSnippet.conversationId;
                        MailConversationObject conversation = mConversationMap.get(conversationId);
                        if (null == conversation) { // 如果在会话列表中不存在, 就新建一个会话吧.
                            conversation = MailConversationObject.create(conversationId, mailSnippet);
                            mConversationMap.put(conversationId, conversation);
                        } else {
                            conversation.addConversationItem(mailSnippet);
                        }
                        // 将会话加入邮箱列表
                        List<MailConversationObject> list = getConversationList(mailboxId, true);
                        if (!list.contains(conversation)) {
                            list.add(conversation);
                        }
                    }
                }

                // 未读邮件
                if (!mailSnippet.isRead && !mUnreadMap.containsKey(key)) {
                    mUnreadMap.put(key, mailSnippet);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            } catch (OutOfMemoryError err) {
                Logger.error(TAG, err);
            }
        }
        return result;
    }

    private synchronized boolean changesMails(List<MailSnippetModel> changedMailList) {
        // Applies changeMail to each mail. An uncached mail throws IllegalStateException, which is
        // logged and counted as no change, so one unknown mail doesn't stop the rest. After all
        // are applied, chaneMails pushes the changes into their conversations. Any other exception
        // ends processing without being logged, and the result reflects the mails handled before
        // it.
        boolean result = false;
        if (changedMailList != null && !changedMailList.isEmpty()) {
            try {
                for (MailSnippetModel mailSnippet : changedMailList) {
                    boolean t = false;
                    try {
                        t = changeMail(mailSnippet);
                    } catch (IllegalStateException e) {
                        Logger.warn("change mail not in cache--->> " + mailSnippet.getId());
                    }
                    result = result || t;
                }
                chaneMails(changedMailList);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
        return result;
    }

    private void chaneMails(List<MailSnippetModel> changedMailList) {
        // Groups the changed mails by conversation id, keeping only mails whose folder the filter
        // accepts, so each affected conversation gets one updateConversationItems call with all of
        // its changed members. This runs over the whole list, including mails changeMail rejected
        // as uncached. A group whose first mail has a null conversation id is skipped, and so are
        // conversations not in the cache.
        Map<String, ArrayList<MailSnippetModel>> conversationItemsMap = new HashMap<String, ArrayList<MailSnippetModel>>();
        for (MailSnippetModel mailSnippet : changedMailList) {
            if (null != mFilter && mFilter.isSessionable(getFolderModel(mailSnippet.folderId))) {
                ArrayList<MailSnippetModel> mailList = conversationItemsMap.get(mailSnippet.conversationId);
                if (null == mailList) {
                    mailList = new ArrayList<MailSnippetModel>();
                    conversationItemsMap.put(mailSnippet.conversationId, mailList);
                }
                mailList.add(mailSnippet);
            }
        }

        for (String conversationId : conversationItemsMap.keySet()) {
            ArrayList<MailSnippetModel> mailList = conversationItemsMap.get(conversationId);
            if ((mailList.get(0) != null) && (mailList.get(0).conversationId != null)) {
                MailConversationObject conversation = mConversationMap.get(mailList.get(0).conversationId);
                if (conversation != null) {
                    conversation.updateConversationItems(mailList);
                }
            }
        }
    }

    private boolean changeMail(MailSnippetModel mailSnippet) {
        // Swaps in the new snapshot for a cached id. The old snapshot's server-id entry is removed
        // before the new one is put, so a changed server id leaves no stale key. The unread map
        // follows isRead, and isUnreadMailListChanged is set only when a mail actually moves in or
        // out of it. Conversations and dividers aren't touched here. A null mail returns false; an
        // uncached id throws IllegalStateException, which changesMails relies on.
        boolean result = false;
        if (mailSnippet != null) {
            Long key = mailSnippet.getId();
            if (mAllMailMap.containsKey(key)) {
                MailSnippetModel oldMailSnippet = mAllMailMap.get(key);
                mAllMailMap.put(key, mailSnippet);

                if (null != oldMailSnippet) {
                    mAllMailServerIdMap.remove(oldMailSnippet.serverId);
                }
                mAllMailServerIdMap.put(mailSnippet.serverId, mailSnippet);

                if (mailSnippet.isRead) {
                    // 从未读列表移除
                    if (mUnreadMap.containsKey(key)) {
                        isUnreadMailListChanged = true;
                        mUnreadMap.remove(key);
                    }
                } else {
                    if (!mUnreadMap.containsKey(key)) {
                        //加入未读列表
                        isUnreadMailListChanged = true;
                        mUnreadMap.put(key, mailSnippet);
                    }
                }
                result = true;
            } else {
                throw new IllegalStateException("change mail中没有包含这封邮件");
            }
        }
        return result;
    }

    /**
     * Deletes each mail and reports whether any was cached. Unlike addMails there is no catch
     * here, so an exception from deleteMail reaches the caller.
     */
    private boolean deleteMails(List<MailSnippetModel> deletedMailList) {
        boolean result = false;
        if (deletedMailList != null && !deletedMailList.isEmpty()) {
            for (MailSnippetModel mailSnippet : deletedMailList) {
                boolean t = deleteMail(mailSnippet);
                result = result || t;
            }
        }
        return result;
    }

    private synchronized boolean deleteMail(MailSnippetModel mailSnippet) {
        // Only cached ids are handled, and the server id to drop comes from the removed cache
        // entry rather than the incoming snapshot. Conversation bookkeeping runs only when the
        // conversation is listed under the mail's folder. In that case the mail leaves its
        // conversation, and the days of the conversation's first mail and of the deleted mail lose
        // their divider if no other mail row of that day remains. The conversation leaves the
        // folder list once it holds no mail of that folder, the conversation is dropped when
        // empty, and the folder entry is dropped when its list is empty.
        boolean result = false;
        if (mailSnippet != null) {
            Long key = mailSnippet.getId();
            if (mAllMailMap.containsKey(key)) {
                result = true;
                MailSnippetModel oldMailSnippet = mAllMailMap.remove(key);
                mAllMailServerIdMap.remove(oldMailSnippet.serverId);
                // 已删除的邮件不再出现在未读列表中
                mUnreadMap.remove(key);

                String conversationId = mailSnippet.conversationId;
                MailConversationObject conversation = mConversationMap.get(conversationId);
                long mailboxId = mailSnippet.folderId;
                List<MailConversationObject> list = getConversationList(mailboxId, false);
                if ((conversation != null) && (list != null) && list.contains(conversation)) {
                    conversation.deleteConversationItem(mailSnippet);

                    checkDividerAfterRemoveMail(conversation.firstMail);
                    checkDividerAfterRemoveMail(mailSnippet);
                    if (!conversation.contains(mailboxId)) {
                        list.remove(conversation);
                    }
                    if (conversation.isEmpty()) {
                        mConversationMap.remove(conversationId);
                    }
                    if ((null == list) || list.isEmpty()) {
                        mMailboxConversationMap.remove(mailboxId);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取指定邮箱的会话数据
     *
     * @param createIfNessisary 是否新建
     * @return List<MailConversationObject> 如果没有数据，则返回null
     */
    private List<MailConversationObject> getConversationList(Long mailboxId, boolean createIfNessisary) {
        // Returns the live list stored in mMailboxConversationMap, so changing it changes the
        // cache. With createIfNessisary false, an unknown folder gives null.
        List<MailConversationObject> list = mMailboxConversationMap.get(mailboxId);
        if (null == list && createIfNessisary) {
            list = new ArrayList<MailConversationObject>();
            mMailboxConversationMap.put(mailboxId, list);
        }
        return list;
    }

    /**
     * 组装内邮件显示的数据
     */
    private void prepareDatas() {
        // 如果当前是显示已加载的邮件的话，数据也不用进行更新的处理
        if (mIsLoadMailTag) {
            // In tag mode mListDatas holds the list built by loadMailsWithTag, and rebuilding here
            // would replace it with the folder view. The caches are still updated, but the rows
            // stay until switchToFolder leaves tag mode.
            return;
        }
        // Builds the rows for the current mode and passes them to handleDataSorting. Both builders
        // fill and return mListDatas itself.
        List<MailSnippetModel> inboxMails;
        if (mIsShowConversation) {
            inboxMails = prepareConverstionMails();
            // 展示会话数据
            handleDataSorting(inboxMails);
        } else {
            inboxMails = prepareUnconversationMails();
            // 展示非会话数据
            handleDataSorting(inboxMails);
        }
    }

    /**
     * 显示会话模式下的邮件列表
     */
    private List<MailSnippetModel> prepareConverstionMails() {
        // Without a current folder, the existing rows are returned unchanged. A folder with
        // conversations gets its rows rebuilt silently: one row per conversation showing its
        // firstMail, preceded by a day divider when that day has none yet. A folder with no
        // conversations gets empty rows and a notification. E.g. conversations whose first mails
        // fall on days A, A, B give divider A, mail, mail, divider B, mail.
        if (mCurrentFolder == null) {
            return mListDatas;
        }
        List<MailConversationObject> list = mMailboxConversationMap.get(mCurrentFolder.getId());
        if (!(null == list || list.isEmpty())) {
            clearMailDatas(false);
            for (MailConversationObject object : list) {
                checkAddDivider(object.firstMail);
                mListDatas.add(object.firstMail);
            }
        } else {
            clearMailDatas(true);
        }
        return mListDatas;
    }

    /**
     * 处理非会话模式邮件列表的展示
     */
    private List<MailSnippetModel> prepareUnconversationMails() {
        // Walks every cached mail through the server-id map, which has no defined order, and keeps
        // those in the current folder. A mail with itemCount above 0 is shown as a copy with
        // itemCount 0 and isConversation false, so the cached snapshot keeps its conversation
        // fields for conversation mode. mCurrentFolder must be set before this runs.
        clearMailDatas(false);
        for (Map.Entry<String, MailSnippetModel> entry : mAllMailServerIdMap.entrySet()) {
            MailSnippetModel mailSnippet = entry.getValue();
            if (mailSnippet.folderId == mCurrentFolder.getId()) {
                checkAddDivider(mailSnippet);
                // 在非会话模式状态下, 需要对会话列表段子长度进行调整

                boolean isConversation = mailSnippet.itemCount > 0;
                if (isConversation) {
                    MailSnippetModel mail = new MailSnippetModel();
                    MailSnippetModel.copy(mailSnippet, mail);
                    mail.itemCount = 0;
                    mail.isConversation = false;
                    mailSnippet = mail;
                }
                mListDatas.add(mailSnippet);
            }
        }
        return mListDatas;
    }


    /**
     * Returns the live row list itself, not a copy, so later rebuilds change what the caller
     * holds.
     */
    public List<MailSnippetModel> getImportDatas() {

        return mListDatas;
    }

    /**
     * 获取一封会话邮件的所有成员邮件
     *
     * @param conversationId 会话ID
     * @return 此会话的所有邮件
     */
    @Override
    public List<MailSnippetModel> getConversationMailList(String conversationId) {
        // A null or empty id gives an empty list, and an id with no cached conversation gives
        // null. Otherwise the conversation's items are returned using the current comparator.
        List<MailSnippetModel> result = null;
        if (TextUtils.isEmpty(conversationId)) {
            result = new ArrayList<MailSnippetModel>(0);
        } else {
            MailConversationObject conversation = mConversationMap.get(conversationId);
            result = (null == conversation) ? null : conversation.getConversationItems(mComparator);
        }
        return result;
    }

    @Override
    public synchronized void changeMailReadStatus(boolean applyToConversation, boolean read,
                                                  SDKListener<SDKListener.EmptyResult> callback, String... mailServerIds) {
        // The cached snapshots are updated in place before changesMails runs, so changeMail sees
        // the new isRead value and moves each mail in or out of the unread map. Unlike
        // changeMailFavorite, the rows aren't rebuilt here; observers are only notified when at
        // least one id was cached. The server request then goes out for every expanded id, cached
        // or not, and the callback gets success without waiting for it.
        String[] serverIds = getTargetServerIds(applyToConversation, mailServerIds);

        if (null == serverIds || serverIds.length == 0) {
            // 如果不在缓存中, 直接回调
            if (null != callback) {
                callback.onSuccess(EmptyResult.create());
            }

            return;
        }


        List<MailSnippetModel> changes = new ArrayList<MailSnippetModel>(serverIds.length);
        for (String serverId : serverIds) {
            MailSnippetModel mail = mAllMailServerIdMap.get(serverId);
            if (null != mail) {
                changes.add(mail);
                mail.isRead = read;
            }
        }

        if (changes.size() > 0 && changesMails(changes)) {
            notifyDataChanged("changeMailReadStatus");
        }

        AlimeiSdk.getMailApi(mAccountName).changeMailReadStatus(read, null, serverIds);
        if (null != callback) {
            callback.onSuccess(EmptyResult.create());
        }

    }

    /**
     * Returns the input as is when it is null or empty, or when applyToConversation is false.
     * Otherwise an id that is the first mail of its cached conversation is replaced by all of that
     * conversation's item server ids, and any other id is kept alone. E.g. for conversation C
     * whose first mail is s1 and whose items are s1, s2, s3, the input [s1, s4] becomes [s1, s2,
     * s3, s4], and [s1, s2] yields s2 twice.
     */
    private String[] getTargetServerIds(boolean applyToConversation,  String... mailServerIds) {
        String[] serverIds = mailServerIds;
        if ((serverIds == null) || (serverIds.length == 0)) {
            return serverIds;
        }
        if (applyToConversation) {
            // 处理一下对于会话邮件展开的逻辑.
            List<String> p = new ArrayList<String>();
            for (String serverId : mailServerIds) {
                MailSnippetModel mail = mAllMailServerIdMap.get(serverId);
                if (null != mail && mail.conversationId != null) {
                    // 如果是会话的首封邮件,那么则需要将这之下所有的邮件都包含进来
                    MailConversationObject conversation = mConversationMap.get(mail.conversationId);
                    if ((conversation != null) && serverId.equals(conversation.firstMail.serverId)) {
                        p.addAll(conversation.getConversationItemServerIds());
                    } else {
                        p.add(serverId);
                    }
                } else {
                    // 不在会话中,直接将这封邮件加入到更新逻辑中即可.
                    p.add(serverId);
                }
            }
            serverIds = p.toArray(new String[p.size()]);
        }
        return serverIds;
    }

    /**
     * 收藏邮件
     *
     * @param applyToConversation
     * @param isFavorite
     * @param mailServerIds
     */
    @Override
    public synchronized void changeMailFavorite(boolean applyToConversation, boolean isFavorite,
                                                SDKListener<SDKListener.EmptyResult> callback, String... mailServerIds) {
        // Same flow as changeMailReadStatus, except that prepareDatas rebuilds the rows before
        // observers are notified when a cached mail changed.
        String[] serverIds = getTargetServerIds(applyToConversation, mailServerIds);

        if (null == serverIds || serverIds.length == 0) {
            // 如果不在缓存中, 直接回调
            if (null != callback) {
                callback.onSuccess(EmptyResult.create());
            }

            return;
        }

        List<MailSnippetModel> changes = new ArrayList<MailSnippetModel>(serverIds.length);
        for (String serverId : serverIds) {
            MailSnippetModel mail = mAllMailServerIdMap.get(serverId);
            if (null != mail) {
                changes.add(mail);
                mail.isFavorite = isFavorite;
            }
        }

        if (changes.size() > 0  && changesMails(changes)) {
            prepareDatas();
            notifyDataChanged("changeMailFavorite");
        }
        AlimeiSdk.getMailApi(mAccountName).changeMailFavorite(isFavorite, null, serverIds);
        if (null != callback) {
            callback.onSuccess(EmptyResult.create());
        }
    }

    /**
     * 主动通知数据发生了变化
     */
    private void notifyDataChanged(String logs) {
        // The label only tags the call site; it is ignored, and the base class notification is
        // sent.
        notifyDataChanged();
    }

    /**
     * 通过邮件服务器分页拉取更多历史邮件.
     */
    @Override
    public void loadMoreHistoryMail(final SDKListener<SDKListener.EmptyResult> callback) {
        // Only a current folder that canSyncable reaches the server; otherwise success is reported
        // at once. The server's result flag isn't passed on: true and false both report success,
        // and only an exception reaches onException. The callback must not be null, since every
        // path calls it. When the sent mailbox is known, it is paged together with the current
        // folder.
        if ((mCurrentFolder != null) && mCurrentFolder.canSyncable()) {
            SDKListener<Boolean> listener = new SDKListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        callback.onSuccess(EmptyResult.create());
                    } else {
                        callback.onSuccess(EmptyResult.create());
                    }
                }

                @Override
                public void onException(SdkException e) {
                    callback.onException(e);
                }
            };
            // The field is read again into a local, so the null test and the request use the same
            // folder even if mCurrentFolder changed since the check above.
            FolderModel folder = mCurrentFolder;
            if (null != folder) {
                Mailbox sentMailbox = mSentMailbox;
                if (sentMailbox == null) {
                    AlimeiSdk.getMailApi(mAccountName).loadMultipleHistoryMailsFromServer(
                            new long[]{folder.getId()}, new int[]{folder.type}, listener);
                } else {
                    AlimeiSdk.getMailApi(mAccountName).loadMultipleHistoryMailsFromServer(
                            new long[]{folder.getId(), sentMailbox.mId}, new int[]{folder.type, sentMailbox.mType},
                            listener);
                }
            }
        } else {
            callback.onSuccess(EmptyResult.create());
        }
    }

    @Override
    public synchronized void moveMailToNewFolder(boolean applyToConversation, FolderModel destFolder,
                                                 SDKListener<SDKListener.EmptyResult> callback, String... mailServerIds) {
        // Nothing is moved, and success is reported, when there is no destination, no current
        // folder, or the destination is the current folder. Otherwise cached mails leave the local
        // cache and the rows first. The move is then requested with no listener, and the callback
        // doesn't wait for it.
        FolderModel curFolder = mCurrentFolder;
        if ((null == destFolder) || (null == curFolder) || (curFolder.getId() == destFolder.getId())) {
            if (null != callback) {
                callback.onSuccess(EmptyResult.create());
            }
            return;
        }

        String[] serverIds = getTargetServerIds(applyToConversation, mailServerIds);
        if (serverIds != null && serverIds.length > 0) {
            handleDeleteFromCache(serverIds);

            AlimeiSdk.getMailApi(mAccountName).moveMailToNewFolder(destFolder.getId(), null, serverIds);
        }
        if (null != callback) {
            callback.onSuccess(EmptyResult.create());
        }

    }

    @Override
    public synchronized void changeCalendarStatus(final String mailUniqueId, String eid, final int status, final SDKListener<EmptyResult> callback) {
        // The listener is registered before the request is sent, so an event produced by that
        // request finds it waiting. Status 2 reports an exception with a null argument. Status 1
        // writes the new eventStatus into the cached mail, if it has a calendar, pushes the change
        // through changesMails and reports success. Both outcomes unregister the listener; any
        // other status leaves it registered.
        AlimeiSdk.getEventCenter().registerEventListener(new EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                // 2: 失败, 1: 成功
                if (2 == eventData.status) {
                    if (callback != null) {
                        callback.onException(null);
                    }
                    AlimeiSdk.getEventCenter().unregisterEventListener(this);
                } else if (1 == eventData.status) {
                    // mailUniqueId is looked up as a server id without conversation expansion, so
                    // at most one cached mail changes.
                    String[] serverIds = getTargetServerIds(false, mailUniqueId);

                    if (null == serverIds || serverIds.length == 0) {
                        // 如果不在缓存中, 直接回调
                        if (null != callback) {
                            callback.onSuccess(EmptyResult.create());
                        }

                        return;
                    }

                    List<MailSnippetModel> changes = new ArrayList<MailSnippetModel>(serverIds.length);
                    for (String s : serverIds) {
                        MailSnippetModel mail = mAllMailServerIdMap.get(s);
                        if (null != mail) {
                            changes.add(mail);
                            if (mail.calendar != null) {
                                mail.calendar.eventStatus = status;
                            }
                        }
                    }

                    if (changes.size() > 0 && changesMails(changes)) {
                        notifyDataChanged();
                    }
                    if (callback != null) {
                        callback.onSuccess(EmptyResult.create());
                    }
                    AlimeiSdk.getEventCenter().unregisterEventListener(this);
                }
            }
        }, "basic_UpdateCalendarEvent");
        AlimeiSdk.getCalendarApi(mAccountName).updateCalendarStatusToServer(mailUniqueId, eid, status, null);
    }

    /**
     * Always null in this displayer, so callers can't step to a neighbouring mail here.
     */
    @Override
    public MailSnippetModel getPreviousMail(MailSnippetModel mailModel) {
        // 不用实现会话邮件的此方法
        return null;
    }

    /**
     * Always null, like getPreviousMail.
     */
    @Override
    public MailSnippetModel getNextMail(MailSnippetModel mailModel) {
        // 不用实现会话邮件的此方法
        return null;
    }

    /**
     * 加载指定tag的邮件消息列表
     */
    @Override
    public List<MailSnippetModel> loadMailsWithTag(String tag) {
        // An empty tag throws IllegalStateException. Entering tag mode stops prepareDatas from
        // overwriting the result, and makes the next switchToFolder reload even for the same
        // folder. Every cached mail of every folder is checked, not just the current folder. For
        // folders the filter groups, each tagged conversation contributes its firstMail once.
        // Other mails are tested one by one through a conversation built from that mail alone. A
        // groupable mail with no cached conversation throws IllegalStateException.
        List<MailSnippetModel> taggedMails;
        if (TextUtils.isEmpty(tag)) {
            throw new IllegalStateException("指定的tag不能为空");
        }
        taggedMails = new ArrayList<MailSnippetModel>();
        mIsLoadMailTag = true;
        Iterator<Map.Entry<Long, MailSnippetModel>> iterator = mAllMailMap.entrySet()
                .iterator();
        Map<String, Boolean> conversationCheckMap = new HashMap<String, Boolean>();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Map.Entry<Long, MailSnippetModel> entry = iterator.next();
                MailSnippetModel mail = entry.getValue();

                boolean needAll = (null != mFilter) && mFilter.isSessionable(getFolderModel(mail.folderId));
                if (needAll) {
                    // Only conversations found tagged are recorded here, so an untagged
                    // conversation is tested again for each of its members; that repeats the check
                    // but adds no rows.
                    if (conversationCheckMap.containsKey(mail.conversationId)) {
                        continue;
                    }
                    MailConversationObject object = mConversationMap.get(mail.conversationId);
                    if (object == null) {
                        throw new IllegalStateException("错误的mail状态 mail = " + mail);
                    } else if (object.hasTag(tag)) {
                        taggedMails.add(object.firstMail);
                        conversationCheckMap.put(mail.conversationId, Boolean.TRUE);
                    }
                } else if (MailConversationObject.create(mail.conversationId, mail).hasTag(tag)) {
                    taggedMails.add(mail);
                }
            }
        }
        // The rows are cleared silently, the tagged mails are handed to handleDataSorting, and the
        // rows are then refilled in that order with day dividers. Observers learn of the new list
        // through notifyLoadSuccess.
        clearMailDatas(false);
        handleDataSorting(taggedMails);
        for (MailSnippetModel mail : taggedMails) {
            checkAddDivider(mail);
            mListDatas.add(mail);
        }
        notifyLoadSuccess();
        return mListDatas;
    }

    /**
     * @param isNeedNotifyChanged, 在必要的时候是否通知注册的观察者.
     *                             清楚所有的邮件展现数据
     */
    private void clearMailDatas(boolean isNeedNotifyChanged) {
        // Empties the rows and the divider keys together; otherwise checkAddDivider would skip any
        // day whose key is still recorded, and the rebuilt list would lack that divider.
        // Notification is optional, so the builders can clear silently and notify once after
        // refilling.
        mListDatas.clear();
        mDividerKeySet.clear();

        if (isNeedNotifyChanged) {
            notifyDataChanged("clearMailDatas");
        }
    }

    /**
     * 根据外部提供的serverId列表在displayer中移除邮件,例如删除了某封邮件后, 希望刷新好裸面上的数据,我们需要及时的
     * 将这封邮件在缓存中删除并刷新数据.
     *
     * @param serverIds 邮件列表.
     */
    private void handleDeleteFromCache(String[] serverIds) {
        // Server ids not in the cache are skipped. If none match, deleteMails returns false and
        // nothing is rebuilt or notified.
        ArrayList<MailSnippetModel> mailSnippets = new ArrayList<MailSnippetModel>(serverIds.length);
        for (String serverId : serverIds) {
            MailSnippetModel mail = mAllMailServerIdMap.get(serverId);
            if (null != mail) {
                mailSnippets.add(mail);
            }
        }
        if (deleteMails(mailSnippets)) {
            // 准备最新的数据
            prepareDatas();
            // 通知接入方有数据更新
            notifyDataChanged("handleDeleteFromCache");
        }
    }


    /**
     * Works only in DividerType mode. The first time a day is met since the last clear, a divider
     * for it is appended right before that mail, and later mails of the same day add nothing. E.g.
     * rows built from mails on days A, B, A give divider A, mail A, divider B, mail B, mail A,
     * because A's key is already recorded. A null mail is ignored.
     */
    private void checkAddDivider(MailSnippetModel mMailSnippet) {
        if (MailDisplayerType.DividerType == mDisplayerType && mMailSnippet != null) {
            Long timeKey = TimeUtils.getDayKey(mMailSnippet.timeStamp);
            if (!mDividerKeySet.contains(timeKey)) {
                mListDatas.add(MailSnippetModel.createTimeDivider(mMailSnippet.timeStamp, mMailSnippet.lastReadTimeStamp));
                mDividerKeySet.add(timeKey);
            }
        }
    }

    /**
     * Drops the day key and the first divider row that falls on the mail's day. The key is removed
     * even if no such row is found, and a day without a recorded key changes nothing. mailSnippet
     * must not be null.
     */
    private void checkRemoveDivider(MailSnippetModel mailSnippet) {
        if (MailDisplayerType.DividerType == mDisplayerType) {
            Long timeKey = TimeUtils.getDayKey(mailSnippet.timeStamp);
            if (mDividerKeySet.contains(timeKey)) {
                // 更新
                mDividerKeySet.remove(timeKey);
                // 删除数据
                long timeStamp = mailSnippet.timeStamp;
                if (mListDatas != null) {
                    int matchPosition = -1;
                    MailSnippetModel mMailSnippet = null;
                    for (int i = 0; i < mListDatas.size(); i++) {
                        mMailSnippet = mListDatas.get(i);
                        if (mMailSnippet.isTimeDivider && TimeUtils.isSameDay(mMailSnippet.timeStamp, timeStamp)) {
                            matchPosition = i;
                            break;
                        }
                    }
                    if (-1 != matchPosition) {
                        mListDatas.remove(matchPosition);
                    }
                }
            }
        }
    }

    /**
     * Removes the day's divider only when no non-divider row from the mail's day is left in
     * mListDatas. mailSnippet must not be null.
     */
    private void checkDividerAfterRemoveMail(MailSnippetModel mailSnippet) {
        if (MailDisplayerType.DividerType == mDisplayerType && mListDatas != null) {
            boolean hasMatch = false;
            for (int i = 0; i < mListDatas.size(); i++) {
                MailSnippetModel mMailSnippet = mListDatas.get(i);
                if (!mMailSnippet.isTimeDivider && TimeUtils.isSameDay(mMailSnippet.timeStamp, mailSnippet.timeStamp)) {
                    hasMatch = true;
                    break;
                }
            }
            if (!hasMatch) {
                checkRemoveDivider(mailSnippet);
            }
        }
    }


    @Override
    public void refreshMail() {
        // Syncs only a syncable current folder, adding the sent mailbox when it is known. There is
        // no callback and no local change, and results are not awaited here.
        if (mCurrentFolder != null && mCurrentFolder.canSyncable()) {
            if (mSentMailbox == null) {
                AlimeiSdk.getMailApi(mAccountName).startSyncNewMails(new long[]{mCurrentFolder.getId()}, new int[]{mCurrentFolder.type});
            } else {
                AlimeiSdk.getMailApi(mAccountName).startSyncNewMails(new long[]{mCurrentFolder.getId(), mSentMailbox.mId},
                        new int[]{mCurrentFolder.type, mSentMailbox.mType});
            }
        }
    }


    /**
     * 获取到指定的会话数据
     */
    @Override
    public MailConversationObject getConversation(String conversationId) {
        // A direct lookup in the conversation cache. It returns null for an unknown id, and
        // otherwise the live cached conversation.
        return mConversationMap.get(conversationId);
    }

    private void clearAllDatas() {
        // Only drops the observer reference without unregistering it; onRelease unregisters first.
        // The rows in mListDatas are left for clearMailDatas, and mFolderMap is kept.
        mContentObserver = null;
        mMailboxConversationMap.clear();
        mDividerKeySet.clear();
        mMailboxConversationMap.clear();
        mConversationMap.clear();
        mAllMailMap.clear();
        mAllMailServerIdMap.clear();
        mDividerKeySet.clear();
        mUnreadMap.clear();
    }

    /**
     * 获取邮箱信息
     *
     * @param folderId
     */
    private FolderModel getFolderModel(long folderId) {
        // The folder id -1 is never looked up and gives null. A found folder is converted once and
        // kept in mFolderMap, which onRelease doesn't clear. An id with no mailbox isn't cached,
        // so it is queried again on each call, on the caller's thread.
        FolderModel f = null;
        if (-1L != folderId) {
            if (mFolderMap.containsKey(folderId)) {
                f = mFolderMap.get(folderId);
            } else {
                Mailbox box = DataSourceManager.getMailboxDatasource().queryMailboxById(folderId);
                if (null != box) {
                    f = FolderConverter.toFolderModel(box);
                    mFolderMap.put(folderId, f);
                }
            }
        }

        return f;
    }

}
