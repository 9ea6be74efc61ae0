/*
 * Keeps one in-memory mail cache per loader key, fills it from paged reads of the local database,
 * keeps it current from data-group change events, and hands the result to list screens through
 * callbacks and observers. Mails are indexed four ways: by id, by server id, per folder id and per
 * conversation key, and the synchronized addMails, changesMails and deleteMails keep these indexes
 * in step and report whether anything moved, so callers decide whether to notify. executeLoading
 * must run first: it registers the event and data-group listeners once, then loads up to three
 * pages on a worker thread and reports each preload and the final finish. Tag, read, delete and
 * move actions can widen a conversation's first mail to all of its mails before handing off to the
 * mail APIs. releaseLoader drops listeners, callbacks and caches and returns the state to init so
 * a later executeLoading starts over.
 */
package com.alibaba.alimei.sdk.displayer;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.FullFlowUtils;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;

import app.event.EventListener;
import app.event.EventMessage;

import app.control.ControlEventReporter;

import app.debug.MonitorFacade;

import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.log3.StringConcat;

import app.account4.MailFacade;
import app.account4.SdkConfig;

import app.task.TaskRunnerFactory;

import app.util6.CountFormatter;
import app.util6.GrayConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DefaultMailLoader {

    /**
     * Looked up by account name on the worker thread at the start of loading; stays null if the
     * account is not found, and reloadFolderOldestItem does nothing while it is null.
     */
    UserAccountModel mAccountModel = null;
    /**
     * Set from isCommonAccount when loading starts (account type neither 0 nor 1); together with
     * the send-folder test it decides which self-sent mails join conversations.
     */
    private boolean mIsCommonAccount;
    /**
     * Created on the first loading pass for the two send-mail actions; releaseLoader unregisters
     * and clears it so the next executeLoading registers a fresh one.
     */
    private EventListener mEventListener;
    /**
     * Latest non-null query handed to executeLoading; read on change reason 2 to find the first
     * and last mails currently on screen.
     */
    private LoaderQuery mLoaderQuery;
    final String mAccountName;
    private MailApi mMailApi;
    private MailAdditionalApi mMailAdditionalApi;
    /**
     * Same mail objects as mAllMailMap, keyed by server id; used by the action methods to resolve
     * server ids to cached mails.
     */
    final Map<String, MailSnippetModel> mAllMailServerIdMap;
    /**
     * Primary index by mail id; whether an id is present decides whether a mail is added, replaced
     * or ignored.
     */
    final Map<Long, MailSnippetModel> mAllMailMap;
    /**
     * Conversation key (see getConversationId) to conversation object; only mails from
     * aggregatable folders that pass the self-sent filter are put here.
     */
    final Map<String, MailConversationObject> mConversationMap;
    /**
     * Folder id to that folder's mails by id; inner maps are created on demand by
     * getFolderMailList and dropped whole by handleMailFullForceSync.
     */
    Map<Long, ArrayMap<Long/*id*/, MailSnippetModel>> mFolderMailMaps;
    final Map<Long, FolderModel> mFolderMap;
    /**
     * Folder cache actually used by getFolderModel, because mIsSupportLongSparseArray is fixed to
     * true; mFolderMap is the branch for the other case.
     */
    LongSparseArray<FolderModel> mFolderArray;
    /**
     * Filled from the folder datasource's queryFolderCounts; wrapped as a synchronized map because
     * the data-group listener and getFolderOldestItem can touch it from different threads.
     */
    private Map<Long, Long> mFolderOldestItemMap;

    private static final String TAG = "DefaultMailLoader";
    private static final int LOAD_STAGE_INIT = 0;
    private static final int LOAD_STAGE_LOADING = 1;
    private static final int LOAD_STAGE_FINISHED = 2;
    /**
     * Page sizes for the initial load: a session config, when present, replaces the first-page and
     * maximum sizes, while the step size stays at its default.
     */
    private static final int DEFAULT_INIT_PAGE_SIZE = 100;
    private static final int DEFAULT_STEP_PAGE_SIZE = 100;
    private static final int DEFAULT_MAX_PAGE_SIZE = 500;
    /**
     * Shared registry of loaders by instance id; releaseLoader resets an instance but leaves it in
     * this map, so the same object is returned by the next build call.
     */
    private static HashMap<Long, DefaultMailLoader> sLoaderMap = new HashMap<>(5);
    /**
     * Guarded by its own monitor; dispatch loops go through snapshotCallbacks so callbacks can
     * register or release while being called.
     */
    private final ArrayList<LoaderCallback> mCallbacks = new ArrayList<>(5);
    private int mCurrentStage = LOAD_STAGE_INIT;
    private AccountChangeListener mContentObserver;
    private final Long mInstanceId;
    private AtomicLong mWatcher = new AtomicLong(0);
    MailDisplayerRuler mMailDisplayerRuler = new MailDisplayerRuler();
    /**
     * Read once from the gray config in the constructor; picks which of two self-sent filters
     * addMails and changesMails apply.
     */
    private boolean mFixSelfSendMail = false;
    private final boolean mIsSupportLongSparseArray = true;
    /**
     * mAccountAliasSet : 保持当前用户所有账号
     */
    private Set<String> mAccountAliasSet;
    /**
     * Load state: executeLoading moves INIT to LOADING with a compare-and-set, the worker moves
     * LOADING to FINISHED, a missing account moves it back to INIT, and releaseLoader forces INIT
     * so a running load sees the change and stops.
     */
    private final AtomicInteger mCurrentState = new AtomicInteger(LOAD_STAGE_INIT);
    /**
     * Plain list, not locked; notifyObserverDataChanged runs these on the main handler when one is
     * available.
     */
    final ArrayList<LoaderObserver> mLoaderObservers = new ArrayList<LoaderObserver>(5);

    /**
     * Returns the loader already stored for this id if there is one; the account name and APIs are
     * used only when the id is first seen, so later calls with other arguments get the first
     * instance unchanged.
     */
    public static DefaultMailLoader buildMailLoaderInstance(String accountName, long instanceId, MailApi mailApi, MailAdditionalApi mailAdditionalApi) {
        Long id = instanceId;
        DefaultMailLoader loader = sLoaderMap.get(id);
        if (loader == null) {
            loader = new DefaultMailLoader(accountName, id, mailApi, mailAdditionalApi);
            sLoaderMap.put(id, loader);
        }
        return loader;
    }

    /**
     * Keys the loader by the account name's hash code; a null or empty name gets no loader and
     * null is returned.
     */
    public static DefaultMailLoader buildMailLoaderInstance(String accountName, MailApi mailApi, MailAdditionalApi mailAdditionalApi) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        return buildMailLoaderInstance(accountName, accountName.hashCode(), mailApi, mailAdditionalApi);
    }

    private DefaultMailLoader(String accountName, Long instanceId, MailApi mailApi, MailAdditionalApi mailAdditionalApi) {
        mInstanceId = instanceId;
        mAccountName = accountName;
        mAllMailMap = new HashMap<>();
        mAllMailServerIdMap = new HashMap<>();
        mConversationMap = new HashMap<>();
        mFolderMailMaps = new HashMap<>();
        mFolderMap = new HashMap<>(10);
        mFolderOldestItemMap = Collections.synchronizedMap(new HashMap<Long, Long>());

        mMailApi = mailApi;
        mMailAdditionalApi = mailAdditionalApi;
        mAccountAliasSet = new HashSet<>();
        mFolderArray = new LongSparseArray<>();
        // The gray flag is read here once, so changing it later does not affect an existing
        // loader.
        mFixSelfSendMail = GrayConfig.isFixSelfSendMailConversationEnable();
    }

    @SuppressWarnings("unchecked")
    private synchronized boolean addMails(List<MailSnippetModel> mails) {
        boolean isChanged = false;
        if (mails == null || mails.isEmpty()) {
            return false;
        }
        try {
            final Iterator<MailSnippetModel> iterator = mails.iterator();
            while (iterator.hasNext()) {
                MailSnippetModel mail = iterator.next();
                if (mail != null) {
                    Long mailId = mail.getId();
                    if (!mAllMailMap.containsKey(mailId)) {
                        isChanged = true;
                        mAllMailMap.put(mailId, mail);
                        mAllMailServerIdMap.put(mail.serverId, mail);

                        //文件夹中的邮件列表
                        ArrayMap<Long, MailSnippetModel> folderMailMap = getFolderMailList(mail.folderId, true);
                        if (!folderMailMap.containsKey(mailId)) {
                            folderMailMap.put(mailId, mail);
                        }

                        //文件夹信息， 用于判断邮件是不是保存在本地已有文件夹中
                        FolderModel folderModel = getFolderModel(mail.folderId);
                        if (folderModel != null) {
                            mail.folderType = folderModel.type;
                        }
                        //能用于会话处理的文件夹
                        if (MailDisplayerRuler.isAggregationable(folderModel)) {
                            // With the flag off, a self-sent mail joins a conversation only if a
                            // common account has it outside a send folder or a non-common account
                            // has it in a send folder. With the flag on, both account branches
                            // test for not being in a send folder, so it reduces to: not self-sent
                            // or not in a send folder. Example: a non-common account's self-sent
                            // mail in the inbox is kept out when the flag is off and grouped when
                            // it is on.
                            if (!mFixSelfSendMail) {
                                if (!isSelfSenderMail(mail) || (mIsCommonAccount && !FolderModel.isSendFolder(mail.folderType)) || (!mIsCommonAccount && FolderModel.isSendFolder(mail.folderType))) {
                                    // The first mail with a new key creates the conversation;
                                    // later mails with the same key are added to it.
                                    String convId = getConversationId(mail);
                                    MailConversationObject obj = mConversationMap.get(convId);
                                    if (obj == null) {
                                        obj = MailConversationObject.create(convId, mail);
                                        mConversationMap.put(convId, obj);

                                    } else {
                                        obj.addConversationItem(mail);
                                    }
                                }
                            } else {
                                if (!isSelfSenderMail(mail) || (mIsCommonAccount && !FolderModel.isSendFolder(mail.folderType)) || (!mIsCommonAccount && !FolderModel.isSendFolder(mail.folderType))) {
                                    String convId = getConversationId(mail);
                                    MailConversationObject obj = mConversationMap.get(convId);
                                    if (obj == null) {
                                        obj = MailConversationObject.create(convId, mail);
                                        mConversationMap.put(convId, obj);

                                    } else {
                                        obj.addConversationItem(mail);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return isChanged;
    }

    /**
     * Falls back to the server id when the conversation id is null or empty, so such a mail forms
     * its own conversation; a mail with server id "s1" and no conversation id is keyed "s1".
     */
    static String getConversationId(MailSnippetModel mail) {
        if (TextUtils.isEmpty(mail.conversationId)) {
            return mail.serverId;
        } else {
            return mail.conversationId;
        }
    }

    /**
     * With isCreate false this can return null for a folder that has no mails yet; callers that
     * only remove pass false so no empty map is created.
     */
    private ArrayMap<Long, MailSnippetModel> getFolderMailList(Long folderId, boolean isCreate) {
        ArrayMap<Long, MailSnippetModel> folderMailMap = mFolderMailMaps.get(folderId);
        if (folderMailMap == null && isCreate) {
            folderMailMap = new ArrayMap<Long, MailSnippetModel>();
            mFolderMailMaps.put(folderId, folderMailMap);
        }
        return folderMailMap;
    }

    /**
     * Checks the in-memory folder cache first, then asks the folder datasource, passing -1L as its
     * first argument. Only non-null results are cached, so an unknown folder is queried again on
     * every call, and null is returned when the datasource itself is unavailable.
     */
    private FolderModel getFolderModel(long folderId) {
        FolderModel folderModel;
        if (mIsSupportLongSparseArray) {
            folderModel = mFolderArray.get(folderId);
            if (folderModel != null) {
                return folderModel;
            }
            FolderDatasource datasource = DatasourceManager.getFolderDatasource();
            folderModel = datasource != null ? datasource.queryFolderModelById(-1L, folderId) : null;
            if (folderModel != null) {
                mFolderArray.put(folderId, folderModel);
            }
        } else {
            folderModel = mFolderMap.get(folderId);
            if (folderModel != null) {
                return folderModel;
            }
            FolderDatasource datasource = DatasourceManager.getFolderDatasource();
            folderModel = datasource != null ? datasource.queryFolderModelById(-1L, folderId) : null;
            if (folderModel != null) {
                mFolderMap.put(folderId, folderModel);
            }
        }
        return folderModel;
    }

    /**
     * Removes by id, and does nothing for ids that are not cached. The folder map and the
     * conversation are found through the passed mail's folderId and conversation key, and a
     * conversation left with no items is dropped from mConversationMap.
     */
    private synchronized boolean deleteMails(List<MailSnippetModel> mails) {
        if (mails == null) {
            return false;
        }
        boolean isChanged = false;
        for (MailSnippetModel mail : mails) {
            if (mail != null) {
                Long mailId = mail.getId();
                if (mAllMailMap.containsKey(mailId)) {
                    // The stored mail, not the passed one, supplies the server id to remove, so
                    // the server-id index loses the entry actually indexed.
                    MailSnippetModel item = mAllMailMap.remove(mailId);
                    mAllMailServerIdMap.remove(item.serverId);
                    //文件夹中的邮件列表
                    Map<Long, MailSnippetModel> folderMailMap = getFolderMailList(mail.folderId, false);
                    if (folderMailMap != null && folderMailMap.containsKey(mailId)) {
                        folderMailMap.remove(mailId);
                    }

                    String convId = getConversationId(mail);
                    MailConversationObject obj = mConversationMap.get(convId);
                    if (obj != null) {
                        obj.deleteConversationItem(mail);
                        if (obj.isEmpty()) {
                            mConversationMap.remove(convId);
                        }
                    }
                    isChanged = true;
                }
            }
        }

        return isChanged;
    }

    @SuppressWarnings("unchecked")
    synchronized private boolean changesMails(List<MailSnippetModel> mails) {
        if (mails == null || mails.isEmpty()) {
            return false;
        }
        boolean isChanged = false;
        try {
            ArrayList<MailSnippetModel> toaddMails = new ArrayList<MailSnippetModel>();
            final Iterator<MailSnippetModel> iterator = mails.iterator();
            while (iterator.hasNext()) {
                MailSnippetModel mail = iterator.next();
                if (mail != null) {
                    Long mailId = mail.getId();
                    if (!mAllMailMap.containsKey(mailId)) {
                        toaddMails.add(mail);
                        CMailLogger.logInfo("changes a not exist mail: " + mailId);
                        continue;
                    }
                    MailSnippetModel oldone = mAllMailMap.get(mailId);
                    mAllMailMap.put(mailId, mail);
                    if (oldone != null) {
                        // The old server id is removed before the new one is put, so a changed
                        // server id leaves no stale key; example: old "a", new "b" leaves only
                        // "b", pointing at the new object.
                        mAllMailServerIdMap.remove(oldone.serverId);
                    }
                    mAllMailServerIdMap.put(mail.serverId, mail);
                    isChanged = true;

                    if (oldone != null) {
                        // The old folderId is used here, so a mail moved from folder 3 to folder 7
                        // leaves folder 3's map and is put into folder 7's below.
                        Map<Long, MailSnippetModel> oldFolderMailMap = getFolderMailList(oldone.folderId, false);
                        if (oldFolderMailMap != null) {
                            oldFolderMailMap.remove(mailId);
                        }
                    }
                    //文件夹中的邮件列表
                    Map<Long, MailSnippetModel> folderMailMap = getFolderMailList(mail.folderId, true);
                    // The entry is dropped from the previous folder's map and put into the map of
                    // the mail's current folderId.
                    folderMailMap.put(mailId, mail);

                    FolderModel folderModel = getFolderModel(mail.folderId);
                    if (folderModel != null) {
                        mail.folderType = folderModel.type;
                    }
                    // The new object goes through the same aggregation and self-sent filter as in
                    // addMails.
                    if (MailDisplayerRuler.isAggregationable(folderModel)) {
                        if (!mFixSelfSendMail) {
                            if (!isSelfSenderMail(mail) || (mIsCommonAccount && !FolderModel.isSendFolder(mail.folderType)) || (!mIsCommonAccount && FolderModel.isSendFolder(mail.folderType))) {
                                String convId = getConversationId(mail);
                                MailConversationObject obj = mConversationMap.get(convId);
                                if (obj == null) {
                                    obj = MailConversationObject.create(convId, mail);
                                    mConversationMap.put(convId, obj);
                                } else {
                                    obj.addConversationItem(mail);
                                }
                            }
                        } else {
                            if (!isSelfSenderMail(mail) || (mIsCommonAccount && !FolderModel.isSendFolder(mail.folderType)) || (!mIsCommonAccount && !FolderModel.isSendFolder(mail.folderType))) {
                                String convId = getConversationId(mail);
                                MailConversationObject obj = mConversationMap.get(convId);
                                if (obj == null) {
                                    obj = MailConversationObject.create(convId, mail);
                                    mConversationMap.put(convId, obj);
                                } else {
                                    obj.addConversationItem(mail);
                                }
                            }
                        }
                    }
                }
            }
            if (!toaddMails.isEmpty()) {
                // The result of adding unseen ids is OR-ed in, so a batch made only of unseen
                // mails still reports a change.
                isChanged |= addMails(toaddMails);
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return isChanged;
    }

    /**
     * When asked for related conversations, a server id is replaced by all of its conversation's
     * item ids, but only if that mail is the conversation's firstMail; other mails and unknown ids
     * pass through unchanged. Example: "x" heading a conversation of x, y and z becomes those
     * three ids, while "y" alone stays "y". Null or empty input is returned as it came.
     */
    private String[] getTargetServerIds(boolean withRelationConversations, String... mailServerIds) {
        if (null == mailServerIds || 0 == mailServerIds.length) {
            return mailServerIds;
        }
        if (withRelationConversations) {
            ArrayList<String> remappedServerIds = new ArrayList<String>();
            for (String serverId : mailServerIds) {
                MailSnippetModel mail = mAllMailServerIdMap.get(serverId);
                if (null != mail) {
                    MailConversationObject conversation = getConversation(mail.conversationId);
                    if (null != conversation && serverId.equals(conversation.firstMail.serverId)) {
                        remappedServerIds.addAll(conversation.getConversationItemServerIds());
                    } else {
                        remappedServerIds.add(serverId);
                    }
                } else {
                    remappedServerIds.add(serverId);
                }
            }
            mailServerIds = remappedServerIds.toArray(new String[remappedServerIds.size()]);
        }
        return mailServerIds;
    }

    /**
     * Told only that something changed, without the mails; run on the main handler when one
     * exists.
     */
    public interface LoaderObserver {
        public void onDataChanged();
    }

    /**
     * Supplies the first and last mails currently shown, whose uids give the range for the IMAP
     * status refresh.
     */
    interface LoaderQuery {
        public MailSnippetModel queryFirstUIModel();

        public MailSnippetModel queryLastUIModel();
    }

    /**
     * onPreloadFinished runs once per page loaded during startup, onLoadFinished once when loading
     * ends or the account is missing, and onDataChanged with lists any of which may be null.
     */
    interface LoaderCallback {
        public void onPreloadFinished(List<MailSnippetModel> mails);

        public void onLoadFinished();

        public void onDataChanged(List<MailSnippetModel> addedMails, List<MailSnippetModel> changedMails, List<MailSnippetModel> deletedMails);
    }

    /**
     * Registers the callback once, starts loading only if the state is still INIT, and otherwise
     * relies on the running load to reach the callback through the snapshot of registered
     * callbacks.
     */
    void executeLoading(final LoaderCallback callback, LoaderQuery loadquery) {
        AlimeilLogger.d(TAG, "executeLoading mCurrentState: " + mCurrentState.get());
        if (callback != null) {
            synchronized (mCallbacks) {
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                } else {
                    AlimeilLogger.d(TAG, "executeLoading contains a same callback");
                }
            }
            // After a finished load the callback is told at once on the calling thread, and the
            // method returns before the query is stored or anything reloads.
            if (LOAD_STAGE_FINISHED == mCurrentState.get()) {
                callback.onLoadFinished();
                return;
            }
        }
        if (loadquery != null) {
            mLoaderQuery = loadquery;
        } else {
            AlimeilLogger.e(TAG, "executeLoading has a null loadquery");
        }
        // Only the caller that wins this compare-and-set goes on to register listeners and start
        // the worker; concurrent callers return here after their callback was registered.
        if (!mCurrentState.compareAndSet(LOAD_STAGE_INIT, LOAD_STAGE_LOADING)) {
            AlimeilLogger.d(TAG, "executeLoading loading, return");
            return;
        }
        if (mEventListener == null) {
            AlimeilLogger.d(TAG, "EventListener is null and new one");
            mEventListener = new EventListener() {
                @Override
                public void onEvent(EventMessage message) {
                    // Only send results for this loader's account (compared ignoring case) are
                    // handled.
                    if (!"basic_SendMail".equals(message.action) &&
                        !"SendMail1202ErrorCode".equals(message.action)) {
                        return;
                    }
                    if (mAccountName == null) {
                        return;
                    }
                    if (!mAccountName.equalsIgnoreCase(message.accountName)) {
                        return;
                    }
                    if (message.data instanceof MailSnippetModel) {
                        MailSnippetModel model = (MailSnippetModel) message.data;
                        // A notification goes out only when the cached mail's status code actually
                        // changed, as a change list of one.
                        if (handleSendMailStatusCode(model)) {
                            List<MailSnippetModel> changes = new ArrayList<>(1);
                            changes.add(model);
                            notifyObserverDataChanged(null, changes, null);
                        }
                    }
                }
            };
            MailFacade.getStorage().registerEventListener(mEventListener, "basic_SendMail", "SendMail1202ErrorCode");
        }
        if (mContentObserver == null) {
            mContentObserver = new AccountChangeListener() {
                @Override
                public void onChanged(Class<? extends DataGroupModel> dataGroup, DataGroupModel dataGroupModel) {
                    // Order matters here: folder refresh and forced full sync, the uid range for
                    // reason 2, the IMAP increment event for reason 5, then the account filter,
                    // the cache update and finally the IMAP status refresh.
                    if (dataGroupModel instanceof MailGroupModel) {
                        MailGroupModel groupModel = (MailGroupModel) dataGroupModel;
                        if (groupModel.hasValidFolder()) {
                            reloadFolderOldestItem();
                            handleMailFullForceSync(groupModel.getFolderId(), groupModel.isForceFullSync());
                        }

                        long folderId = 0;
                        long startUid = 0;
                        long endUid = 0;
                        boolean needUpdateStatus = false;
                        // On change reason 2 the folder and uid range come from the top and bottom
                        // mails on screen; example: top uid 120 and bottom uid 80 in folder 4
                        // later call updateImapMailStatus(account, 4, 120, 80). Either uid being 0
                        // skips the refresh.
                        if (mLoaderQuery != null && groupModel.getChangeReason() == 2) {
                            MailSnippetModel modelTop = mLoaderQuery.queryFirstUIModel();
                            MailSnippetModel modelBottom = mLoaderQuery.queryLastUIModel();
                            if (null != modelTop && null != modelBottom
                                    && !TextUtils.isEmpty(modelTop.serverId) && !TextUtils.isEmpty(modelBottom.serverId)) {
                                folderId = modelTop.folderId;
                                try {
                                    startUid = modelTop.uid;
                                } catch (Throwable error) {
                                    AlimeilLogger.d(TAG, "executeLoading getFirstModel server is not long :" + modelTop.serverId);
                                }
                                try {
                                    endUid = modelBottom.uid;
                                } catch (Throwable error) {
                                    AlimeilLogger.d(TAG, "executeLoading getLastModel server is not long :" + modelTop.serverId);
                                }
                            }
                            needUpdateStatus = startUid != 0 && endUid != 0;
                        }

                        // The increment event is posted before the account check below, so it
                        // follows the group model's own account name.
                        if (groupModel.getChangeReason() == 5) {
                            List<MailSnippetModel> newMails = groupModel.getAllAddedMails();
                            handleImapMailNotification(groupModel.getAccountName(), newMails);
                        }
                        if (mAccountName == null) {
                            return;
                        }
                        if (!mAccountName.equalsIgnoreCase(groupModel.getAccountName())) {
                            return;
                        }

                        List<MailSnippetModel> addedMails = groupModel.getAllAddedMails();
                        List<MailSnippetModel> changedMails = groupModel.getAllChangedMails();
                        List<MailSnippetModel> deletedMails = groupModel.getAllDeletedMails();
                        // Deletes run first, then changes, then adds, and a notification is sent
                        // once if any of them touched the cache.
                        boolean isChanged = deleteMails(deletedMails);
                        isChanged |= changesMails(changedMails);
                        isChanged |= addMails(addedMails);
                        if (isChanged) {
                            notifyObserverDataChanged(addedMails, changedMails, deletedMails);
                        }

                        // Reached only when the account matched, since the early returns above
                        // skip it.
                        if (needUpdateStatus) {
                            mMailApi.updateImapMailStatus(mAccountName, folderId, startUid, endUid);
                        }
                    }
                }
            };
            MailFacade.registerDataGroup(MailGroupModel.class, mContentObserver);
        }

        AlimeilLogger.d(TAG, "executeLoading ready for loading");
        // Times the load as four sub-flows: first page, folder counts, second page and the final
        // page.
        final AlimeiFullFlowUnifyStatisticsModel flowModel = new AlimeiFullFlowUnifyStatisticsModel();
        flowModel.startStatistics("cmail_loadmail", "4.5.10");
        final String SUB_BOTH_FETCH = "1";
        final String SUB_UNREAD_MAIL_COUNT = "2";
        final String SUB_preload_data = "3";
        final String SUB_FINISH_LOAD = "4";
        flowModel.startSubFlow(SUB_BOTH_FETCH);
        final long start = System.currentTimeMillis();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AlimeilLogger.d(TAG, "begin load mail in work thread");
                // The account lookup happens on the worker thread, not in executeLoading.
                mAccountModel = FrameworkFacade.getDataStore().getAccountByName(mAccountName);
                mIsCommonAccount = isCommonAccount();
                if (mAccountModel == null) {
                    // With no account the state returns to INIT so a later executeLoading can
                    // retry, and the callbacks still get onLoadFinished.
                    mCurrentState.compareAndSet(LOAD_STAGE_LOADING, LOAD_STAGE_INIT);
                    handleCallbackFinished();
                    return;
                }
                // The alias set must be filled before the first addMails below, because
                // isSelfSenderMail reads it; a common account uses only its own name, any other
                // account the aliases from the contact datasource.
                if (mAccountModel.isCommonAccount()) {
                    mAccountAliasSet.add(mAccountName);
                } else {
                    Set<String> aliasSet = DatasourceManager.getContactDatasource().queryUserSelfAliasSet(mAccountModel.getId());
                    if (aliasSet != null) {
                        mAccountAliasSet.addAll(aliasSet);
                    }
                }
                // isInvalid is true while the state still equals the given stage, so this stops
                // the load when releaseLoader has reset the state meanwhile.
                if (!isInvalid(LOAD_STAGE_LOADING)) {
                    AlimeilLogger.d(TAG, StringUtils.getAppendString("load mail before fail for mCurrentState: ", String.valueOf(mCurrentState.get()), ", not equals ", String.valueOf(LOAD_STAGE_LOADING)));
                    return;
                }
                int initPageSize = DEFAULT_INIT_PAGE_SIZE;
                int stepPageSize = DEFAULT_STEP_PAGE_SIZE;
                int maxPageSize = DEFAULT_MAX_PAGE_SIZE;
                SdkConfig session = MailFacade.getSession();
                if (session != null) {
                    initPageSize = session.getMailListLocalPageSize();
                    maxPageSize = session.getMailListMaxSize();
                }

                final MonitorPriority perf_priority = MonitorPriority.High;
                MonitorFacade.commitStat(perf_priority, "AlmSDK", "sdk.mail.loadlist", "queryAllMails");

                MailDataService datasource = DatasourceManager.getConversationDatasource();
                // First page: up to initPageSize mails from offset 0.
                List<MailSnippetModel> pagedOne = datasource.getMailSnippetsPaged(mAccountModel.getId(), mAccountModel.accountName, true, initPageSize, 0);
                addMails(pagedOne);

                if (!isInvalid(LOAD_STAGE_LOADING)) {
                    AlimeilLogger.d(TAG, StringUtils.getAppendString("load mail first page fail for mCurrentState: ", String.valueOf(mCurrentState.get()), ", not equals ", String.valueOf(LOAD_STAGE_LOADING)));
                    return;
                }
                //标记本次对各个列表邮件的展示已经准备好数据了
                handlePreloadFinished(pagedOne);
                final long firstPreloadCost = System.currentTimeMillis() - start;
                flowModel.endSubFlow(SUB_BOTH_FETCH, "Y");
                AlimeilLogger.e(TAG, StringConcat.concat("first preload cost : ", String.valueOf(System.currentTimeMillis() - start)));
                flowModel.startSubFlow(SUB_UNREAD_MAIL_COUNT);
                reloadFolderOldestItem();
                flowModel.endSubFlow(SUB_UNREAD_MAIL_COUNT, "Y");
                flowModel.startSubFlow(SUB_preload_data);
                // the last loaded page, its requested size and the number of mails requested so far
                List<MailSnippetModel> lastPaged = pagedOne;
                int lastPageSize = initPageSize;
                int loadedSize = initPageSize;
                // A second page is read only if the first came back full and the maximum exceeds
                // first plus step. With defaults: 100 mails came back, 500 > 200, so 100 more are
                // read at offset 100 and loadedSize becomes 200.
                if (pagedOne != null && pagedOne.size() >= initPageSize && maxPageSize > (initPageSize + stepPageSize) && initPageSize < (initPageSize + stepPageSize)) {
                    List<MailSnippetModel> pagedTwo = datasource.getMailSnippetsPaged(mAccountModel.getId(), mAccountModel.accountName, true, stepPageSize, initPageSize);
                    addMails(pagedTwo);
                    handlePreloadFinished(pagedTwo);
                    AlimeilLogger.e(TAG, StringConcat.concat("second preload cost : ", String.valueOf(System.currentTimeMillis() - start)));
                    lastPaged = pagedTwo;
                    lastPageSize = stepPageSize;
                    loadedSize = initPageSize + stepPageSize;
                }
                flowModel.endSubFlow(SUB_preload_data, "Y");

                if (!isInvalid(LOAD_STAGE_LOADING)) {
                    AlimeilLogger.d(TAG, StringUtils.getAppendString("load mail second page fail for mCurrentState: ", String.valueOf(mCurrentState.get()), ", not equals ", String.valueOf(LOAD_STAGE_LOADING)));
                    return;
                }

                flowModel.startSubFlow(SUB_FINISH_LOAD);
                List<MailSnippetModel> pagedThree = null;
                // The last page takes whatever remains up to the maximum, but only if the previous
                // page came back full. Defaults with a full second page read 300 at offset 200; if
                // a session sets the maximum to 150, the second page is skipped and 50 are read at
                // offset 100. A first page of only 60 mails ends the reads, and addMails(null)
                // then does nothing.
                if (lastPaged != null && lastPaged.size() >= lastPageSize && maxPageSize > loadedSize) {
                    pagedThree = datasource.getMailSnippetsPaged(mAccountModel.getId(), mAccountModel.accountName, true, (maxPageSize - loadedSize), loadedSize);
                }
                addMails(pagedThree);
                MonitorFacade.commitCount(perf_priority, "AlmSDK", "sdk.mail.loadlist", "queryAllMails");
                // If releaseLoader reset the state during the reads, this compare-and-set fails
                // and no finish callback is sent.
                if (!mCurrentState.compareAndSet(LOAD_STAGE_LOADING, LOAD_STAGE_FINISHED)) {
                    AlimeilLogger.d(TAG, StringUtils.getAppendString("load mail finish fail for mCurrentState: ", String.valueOf(mCurrentState.get()), ", not equals ", String.valueOf(LOAD_STAGE_LOADING)));
                    return;
                }
                handleCallbackFinished();
                final long finishCost = System.currentTimeMillis() - start;
                AlimeilLogger.e(TAG, StringConcat.concat("finish load cost : ", String.valueOf(finishCost)));
                flowModel.endSubFlow(SUB_FINISH_LOAD, "Y");
                flowModel.generalSuccessModel();
                long count = 0;
                // Counts all rows in the Message table only for the statistics below; the cursor
                // is closed once read.
                Cursor cursor = AlimeiOrm.getDatabase("EmailProvider.db").rawQuery("select count(*) from Message;", new String[]{});
                if (cursor != null) {
                    cursor.moveToFirst();
                    count = cursor.getLong(0);
                    AlimeilLogger.e(TAG, StringConcat.concat("message count: ", String.valueOf(count)));
                    cursor.close();
                } else {
                    AlimeilLogger.e(TAG, "message count 0");
                }
                flowModel.totalSize = count;
                FullFlowUtils.startStatistics(flowModel);
                HashMap<String, String> map = new HashMap<String, String>(1);
                map.put("mail_count", CountFormatter.format(count));
                HashMap<String, Double> value = new HashMap<String, Double>(1);
                // The measure records the time to the first preload, not to the end of loading.
                value.put("totalTime", (double) firstPreloadCost);
                MonitorFacade.commitMeasure(perf_priority, "AlmSDK", "sdk.mail.loadlist", map, value);
                AlimeilLogger.d(TAG, "executeLoading finished!");
            }

            private boolean isInvalid(int currentStage) {
                return currentStage == mCurrentState.get();
            }

            // The callback that started this load is called first, then every other registered
            // one; a single try wraps the whole loop, so a throw from one callback skips the ones
            // after it.
            private void handlePreloadFinished(List<MailSnippetModel> mails) {
                try {
                    if (callback != null) {
                        callback.onPreloadFinished(mails);
                    }
                    for (LoaderCallback innercallback : snapshotCallbacks()) {
                        if (innercallback != callback) {
                            innercallback.onPreloadFinished(mails);
                        }
                    }
                } catch (Throwable error) {
                    AlimeilLogger.e(TAG, "handlePreloadFinished err " + StackTraceFormatter.getStackTraceString(error));
                }
            }

            private void handleCallbackFinished() {
                try {
                    if (callback != null) {
                        callback.onLoadFinished();
                    }
                    for (LoaderCallback innercallback : snapshotCallbacks()) {
                        if (innercallback != callback) {
                            innercallback.onLoadFinished();
                        }
                    }
                } catch (Throwable error) {
                    AlimeilLogger.e(TAG, "handleCallbackFinished err " + StackTraceFormatter.getStackTraceString(error));
                }
            }

        };

        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).executeNamed(TAG, task);
    }

    /**
     * handle if a st mail from client send success or failed
     *
     * @param mail
     * @return
     */
    private synchronized boolean handleSendMailStatusCode(MailSnippetModel mail) {
        if (mail != null) {
            Long mailId = mail.getId();
            if (mAllMailMap.containsKey(mailId)) {
                MailSnippetModel item = mAllMailMap.get(mailId);
                if (item.statusCode != mail.statusCode) {
                    item.statusCode = mail.statusCode;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Merges the datasource's per-folder values into mFolderOldestItemMap; needs the account
     * model, so it does nothing before loading has found the account.
     */
    private void reloadFolderOldestItem() {
        if (mAccountModel == null) {
            return;
        }
        Map<Long, Long> cachedCounts = DatasourceManager.getFolderDatasource().queryFolderCounts(mAccountModel.getId());
        if (cachedCounts != null && cachedCounts.size() > 0) {
            mFolderOldestItemMap.putAll(cachedCounts);
        }
    }

    /**
     * Returns 0 for a folder with no stored value.
     */
    public long getFolderOldestItem(long folderId) {
        if (mFolderOldestItemMap != null && mFolderOldestItemMap.containsKey(folderId)) {
            return mFolderOldestItemMap.get(folderId);
        }
        return 0;
    }

    /**
     * Behind a gray switch, a forced full sync of a positive folder id drops that folder's map and
     * deletes its mails from the other indexes. Because the folder map is removed first,
     * deleteMails finds no folder map for them and clears only the id, server-id and conversation
     * entries.
     */
    private synchronized void handleMailFullForceSync(long folderId, boolean forceFullSync) {
        if (!ARFGrayUtils.isHandleForceFullSync()) {
            return;
        }
        if (folderId <=0 || !forceFullSync) {
            return;
        }
        SimpleArrayMap<Long, MailSnippetModel> folderMaps = mFolderMailMaps.remove(folderId);
        if (folderMaps == null || folderMaps.isEmpty()) {
            return;
        }
        List<MailSnippetModel> foldermails = new ArrayList<MailSnippetModel>();
        for (int position = 0; position < folderMaps.size(); position++) {
            MailSnippetModel mailSnippetModel = folderMaps.valueAt(position);
            if (mailSnippetModel == null) {
                continue;
            }
            foldermails.add(mailSnippetModel);
        }
        deleteMails(foldermails);
    }

    private void handleImapMailNotification(String accountName, List<MailSnippetModel> newMails) {
        if (newMails == null || newMails.size() <= 0) {
            return;
        }
        // Hands the newly added mails to other listeners as an "imapIncrement" event for the given
        // account.
        EventMessage message = new EventMessage("imapIncrement", accountName, 1);
        message.data = newMails;
        MailFacade.getStorage().postEvent(message);
    }

    /**
     * Any account type other than 0 and 1 counts as common; example: type 2 returns true, type 1
     * returns false.
     */
    private boolean isCommonAccount() {
        int accountType = MailFacade.getAccountApi().getAccountType(mAccountName);
        return accountType != 0 && 1 != accountType;
    }

    /**
     * is userSelfEmailAddress
     *
     * @param mail
     * @return <pre>
     *         true if user self is sender
     *         </pre>
     */
    private boolean isSelfSenderMail(MailSnippetModel mail) {
        if (mail == null) {
            return false;
        }
        AddressModel fromModel = mail.getFrom();
        String mailfrom = mail.mailfrom;
        if (fromModel == null) {
            return false;
        }
        if (mAccountAliasSet == null) {
            return false;
        }
        if (TextUtils.isEmpty(mailfrom)) {
            return mAccountAliasSet.contains(fromModel.address);
        }
        return mAccountAliasSet.contains(fromModel.address) && mAccountAliasSet.contains(mailfrom);
    }

    /**
     * Callbacks are called on the current thread, each in its own try so one failure does not stop
     * the rest; observers run on the main handler if one exists, otherwise inline.
     */
    private void notifyObserverDataChanged(List<MailSnippetModel> addedMails, List<MailSnippetModel> changedMails, List<MailSnippetModel> deletedMails) {
        for (LoaderCallback callback : snapshotCallbacks()) {
            if (callback != null) {
                try {
                    callback.onDataChanged(addedMails, changedMails, deletedMails);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
        Handler mainHandler = MailFacade.getHandler();
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (LoaderObserver observer : mLoaderObservers) {
                        observer.onDataChanged();
                    }
                }
            });
        } else {
            for (LoaderObserver observer : mLoaderObservers) {
                observer.onDataChanged();
            }
        }
    }

    /**
     * Returns the conversation's mails ordered by MailComparator.instance, or null when no
     * conversation has that key.
     */
    public List<MailSnippetModel> getConversationMailList(String conversationId) {
        MailConversationObject conversation = mConversationMap.get(conversationId);
        if (conversation != null) {
            return conversation.getConversationItems(MailComparator.instance);
        } else {
            return null;
        }
    }

    /**
     * @return unread count in a folder
     */
    public synchronized int getLocalFolderUnreadCount(Long folderId) {
        int count = 0;
        if (folderId != null) {
            Map<Long, MailSnippetModel> folderMap = new ArrayMap<Long, MailSnippetModel>(mFolderMailMaps.get(folderId));
            if (folderMap.size() != 0) {
                for (Object vmap : folderMap.values()) {
                    if (vmap != null && vmap instanceof MailSnippetModel) {
                        MailSnippetModel map = (MailSnippetModel) vmap;
                        if (!map.isRead) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public MailConversationObject getConversation(String conversationId) {
        return mConversationMap.get(conversationId);
    }

    public MailApi getMailApi() {
        return mMailApi;
    }

    protected void releaseCallback(LoaderCallback callback) {
        if (callback != null) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }
    }

    /**
     * The copy is made under the list's lock, so dispatch can run without holding it.
     */
    private List<LoaderCallback> snapshotCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<LoaderCallback>(mCallbacks);
        }
    }

    /**
     * Unregisters both listeners, forgets all callbacks, clears the caches and alias set, and sets
     * the state to INIT; a load still running sees the state change at its next stage check and
     * stops.
     */
    public void releaseLoader() {
        mWatcher.incrementAndGet();
        if (mContentObserver != null) {
            MailFacade.unregisterDataGroup(MailGroupModel.class, mContentObserver);
            mContentObserver = null;
        }
        if (mEventListener != null) {
            MailFacade.getStorage().unregisterEventListener(mEventListener);
            mEventListener = null;
        }
        synchronized (mCallbacks) {
            mCallbacks.clear();
        }
        AlimeilLogger.d(TAG, "releaseLoader!!!");
        mAllMailMap.clear();
        mAllMailServerIdMap.clear();
        mConversationMap.clear();
        mFolderMailMaps.clear();
        mFolderMap.clear();
        if (mIsSupportLongSparseArray) {
            mFolderArray.clear();
        }
        mAccountAliasSet.clear();
        mContentObserver = null;
        mCurrentStage = LOAD_STAGE_INIT;
        mCurrentState.set(LOAD_STAGE_INIT);
    }

    /**
     * Tags are changed on the cached mails first (removals before additions, so a tag in both
     * lists ends up present), observers are told, then the server call is made without a callback.
     * The caller's callback gets success right away either way, also when there are no targets;
     * empty server ids are skipped for both the cache and the server call.
     */
    public synchronized void addAndRemoveTag(boolean isWithRelated, List<String> addTags, List<String> removeTags, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        final String[] targetIds = getTargetServerIds(isWithRelated, mailServerIds);
        if (null == targetIds || 0 == targetIds.length) {
            if (null != callback) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }

        ArrayList<String> targetIdList = new ArrayList<String>(targetIds.length);
        List<MailSnippetModel> changedMailList = new ArrayList<>(targetIds.length);
        for (String targetId : targetIds) {
            if (!TextUtils.isEmpty(targetId)) {
                targetIdList.add(targetId);
                MailSnippetModel item = mAllMailServerIdMap.get(targetId);
                if (item != null) {
                    if (item.tags == null) {
                        item.tags = new ArrayList<>();
                    }
                    if (!CollectionUtils.isEmpty(removeTags)) {
                        item.tags.removeAll(removeTags);
                    }
                    if (!CollectionUtils.isEmpty(addTags)) {
                        item.tags.addAll(addTags);
                    }
                    changedMailList.add(item);
                }
            }
        }
        if (!CollectionUtils.isEmpty(changedMailList)) {
            notifyObserverDataChanged(null, changedMailList, null);
        }
        mMailAdditionalApi.addAndRemoveMailTags(targetIdList, addTags, removeTags, null);

        if (null != callback) {
            callback.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * Observer model data changed
     *
     * @param ob the notify listener
     */
    public void addLoaderObserver(LoaderObserver ob) {
        if (ob == null) {
            return;
        }
        if (!mLoaderObservers.contains(ob)) {
            mLoaderObservers.add(ob);
        }
    }

    /**
     * Leaves the cache untouched and asks the additional API to add the tag; success is reported
     * without waiting for that call.
     */
    public synchronized void addMailTag(boolean isWithRelated, String tag, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        final String[] targetIds = getTargetServerIds(isWithRelated, mailServerIds);
        if (null == targetIds || 0 == targetIds.length) {
            if (null != callback) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }

        ArrayList<String> targetIdList = new ArrayList<String>(targetIds.length);
        for (String targetId : targetIds) {
            targetIdList.add(targetId);
        }
        mMailAdditionalApi.changeMailTags(targetIdList, tag, true);
        if (null != callback) {
            callback.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * The read change goes to the mail API with no callback of its own, and the caller's callback
     * gets success right away.
     */
    public synchronized void changeMailReadStatus(boolean isWithRelated, boolean isRead, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        final String[] targetIds = getTargetServerIds(isWithRelated, mailServerIds);
        if (null == targetIds || 0 == targetIds.length) {
            if (null != callback) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }

        mMailApi.changeMailReadStatus(isRead, null, targetIds);
        if (null != callback) {
            callback.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * Unlike the tag and read methods, no targets means the callback is never called; otherwise
     * the caller's callback goes to the mail API, which reports the outcome.
     */
    public synchronized void deleteMailByServerId(boolean isWithRelated, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        if (mailServerIds != null && mailServerIds.length > 0) {
            AlimeilLogger.e(TAG, StringConcat.concat("deleteMailByServerId mailServerIds size: ", String.valueOf(mailServerIds.length)));
        } else {
            AlimeilLogger.e(TAG, "deleteMailByServerId mailServerIds is empty");
        }
        String[] targetIds = getTargetServerIds(isWithRelated, mailServerIds);
        if (null == targetIds || 0 == targetIds.length) {
            AlimeilLogger.e(TAG, StringConcat.concat("deleteMailByServerId fail for targetIds is null, withRelationConversations: ", String.valueOf(isWithRelated)));
            return;
        }

        mMailApi.deleteMailByServerId(callback, targetIds);
    }

    /**
     * Asynchronously adds a folder's local mails; if any id was new, the whole returned list is
     * sent as added, and errors are ignored.
     */
    void loadFromDatabase(long folderId) {
        if (mMailApi != null) {
            mMailApi.queryAllLocalMails(folderId, new Callback2<List<MailSnippetModel>>() {
                @Override
                public void onSuccess(List<MailSnippetModel> data) {
                    if (data != null && data.size() > 0) {
                        //在队列中添加邮件
                        if (addMails(data)) {
                            //通知邮件列表更新UI
                            notifyObserverDataChanged(data, null, null);
                        }
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {

                }
            });
        }
    }

    public void removeLoaderObserver(LoaderObserver ob) {
        if (ob == null) {
            return;
        }
        if (mLoaderObservers.contains(ob)) {
            mLoaderObservers.remove(ob);
        }
    }

    /**
     * Uses the additional API looked up by account name through MailFacade rather than the one
     * held by this loader, with false to remove the tag; success is reported right away.
     */
    public synchronized void removeMailTag(boolean isWithRelated, String tag, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        final String[] targetIds = getTargetServerIds(isWithRelated, mailServerIds);
        if (null == targetIds || 0 == targetIds.length) {
            if (null != callback) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }

        ArrayList<String> targetIdList = new ArrayList<String>(targetIds.length);
        for (String targetId : targetIds) {
            targetIdList.add(targetId);
        }

        MailFacade.getMailAdditionalApi(mAccountName).changeMailTags(targetIdList, tag, false);
        if (null != callback) {
            callback.onSuccess(Callback2.Singleton.getInstance());
        }
    }

    /**
     * The move is reported as a control event before the ids are checked, so calls with no targets
     * are reported too; with no targets the callback is never called, otherwise it is passed to
     * the mail API.
     */
    public synchronized void moveMailToNewFolder(boolean isWithRelated, long targetFolderId, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        //记录移动事件
        ControlEventReporter.reportControlEvent(mAccountName, "mailaction_move", null);
        if (mailServerIds != null && mailServerIds.length > 0) {
            AlimeilLogger.e(TAG, StringConcat.concat("moveMailToNewFolder mailServerIds size: ", String.valueOf(mailServerIds.length)));
        } else {
            AlimeilLogger.e(TAG, "moveMailToNewFolder mailServerIds is empty");
        }

        String[] targetIds = getTargetServerIds(isWithRelated, mailServerIds);
        if (null == targetIds || 0 == targetIds.length) {
            AlimeilLogger.e(TAG, StringConcat.concat("moveMailToNewFolder fail for mailServerIds is null, withRelationConversations: ", String.valueOf(isWithRelated)));
            return;
        }

        mMailApi.moveMailToNewFolder(targetFolderId, callback, targetIds);
    }
}
