/*
 * Builds a capped list of today's mails from one folder of the account, leaving out mails marked
 * done. loadMail sets the day start and the cap, then calls executeLoad. executeLoad signals load
 * start and, the first time, loads persisted done ids and resolves the folder on a background
 * executor before starting the DefaultMailLoader. Every loader callback rebuilds the list through
 * fillMails. fillMails reads the loader's mails for that folder, keeps one mail per conversation
 * when the folder is sessionable, drops done and older mails, then sorts and trims. onRelease
 * releases the loader and resets state so the next load repeats the setup.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.AccountManager;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.log.Logger;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.comparator.TodayMailComparator;
import com.alibaba.alimei.sdk.manager.FolderManager;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.TaskExecutor;
import com.alibaba.alimei.sdk.util.MailDoneIdStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TodayMailDisplayer extends Displayer<MailSnippetModel> {

    private static final String TAG = "TodayMailDisplayer ";
    /**
     * Null until the background setup resolves it; while it is null, executeLoad reruns that
     * setup.
     */
    private FolderModel mFolderModel;
    private final DefaultMailLoader mDefaultMailLoader;
    /**
     * Start of the current UTC day in epoch milliseconds, set by loadMail.
     */
    private long mTodayStart;
    /**
     * Starts empty so removeMailByServerId can add to it before the first load; the setup then
     * replaces it with the stored ids.
     */
    private Set<String> mDoneSerIds;
    /**
     * Stays 0 until loadMail sets it, and fillMails adds nothing while it is 0.
     */
    private int mLoadMaxCount;

    public TodayMailDisplayer(String accountKey, MailApi mailApi) {
        super(accountKey);
        // The loader is keyed by the account key and its hash code.
        mDefaultMailLoader = DefaultMailLoader.buildMailLoaderInstance(accountKey, accountKey.hashCode(),
                mailApi);
        mDoneSerIds = new HashSet<String>();
    }

    @Override
    protected void executeLoad() {
        if (mUserAccount == null) {
            mUserAccount = AccountManager.getInstance().loadUserAccount(mAccountName);
        }

        // Load start is signalled on every executeLoad, before the setup or the loader runs.
        notifyLoadStarted();
        // A null folder means a first load or a load after release, so the setup runs off the
        // calling thread.
        if (mFolderModel == null) {
            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    //first clean done serverIds
                    MailDoneIdStore.clearExpired(AlimeiSdk.getContext());
                    mDoneSerIds = MailDoneIdStore.loadDoneIds(AlimeiSdk.getContext());
                    if (mDoneSerIds == null) {
                        mDoneSerIds = new HashSet<String>();
                    }

                    // The type 0 folder must be set before the loader starts, because every loader
                    // callback calls fillMails, which reads mFolderModel.
                    mFolderModel = FolderManager.getInstance()
                            .queryFolderByType(mUserAccount.getId(), 0);
                    mDefaultMailLoader.executeLoading(mLoaderCallback, mLoaderQuery);
                }
            };
            TaskExecutor.getExecutor(TAG).execute(loadRunnable);
        } else {
            mDefaultMailLoader.executeLoading(mLoaderCallback, mLoaderQuery);
        }
    }

    @Override
    protected void onRelease() {
        mDefaultMailLoader.releaseLoader();
        // Clearing the folder makes the next executeLoad reload the done ids and the folder.
        mFolderModel = null;
        if (mDoneSerIds != null) {
            mDoneSerIds.clear();
            // A new empty set replaces the cleared one so the field stays non-null for
            // removeMailByServerId.
            mDoneSerIds = new HashSet<String>();
        }
    }


    /**
     * Both queries return null, so this displayer gives the loader no first or last UI model.
     */
    DefaultMailLoader.LoaderQuery mLoaderQuery = new DefaultMailLoader.LoaderQuery() {
        @Override
        public MailSnippetModel queryFirstUIModel() {
            //ignore
            return null;
        }

        @Override
        public MailSnippetModel queryLastUIModel() {
            //ignore
            return null;
        }
    };

    /**
     * Each callback rebuilds the list before notifying, so listeners read an up-to-date
     * mListDatas.
     */
    private DefaultMailLoader.LoaderCallback mLoaderCallback = new DefaultMailLoader.LoaderCallback() {
        @Override
        public void onPreloadFinished(List<MailSnippetModel> mailModels) {
            fillMails();
            notifyPreLoadSuccess();
        }

        @Override
        public void onRefreshPreloadFinished() {
            fillMails();
            notifyPreLoadSuccess();
        }

        @Override
        public void onLoadFinished() {
            fillMails();
            notifyLoadSuccess();
        }

        @Override
        public void onDataChanged(List<MailSnippetModel> added, List<MailSnippetModel> changed, List<MailSnippetModel> removed) {
            // Refreshes only when some list is non-null and non-empty; with added empty, changed
            // null and removed holding one mail, isNeedUpdate is true.
            boolean hasAdded = (null != added && added.size() > 0);
            boolean hasAddedOrChanged = ((null != changed && changed.size() > 0) || hasAdded);
            boolean isNeedUpdate = (hasAddedOrChanged || (null != removed && removed.size() > 0));
            if (isNeedUpdate) {
                fillMails();
                notifyDataChanged();
            }
        }
    };

    /* public api methods */
    public void loadMail(int maxCount) {
    	long now = System.currentTimeMillis();
    	// Epoch millis modulo one day is the time since midnight UTC; for now = 90,000,000 the
    	// remainder 3,600,000 gives mTodayStart 86,400,000.
    	mTodayStart = now - now%(24*60*60*1000);
    	
        mLoadMaxCount = maxCount;
        executeLoad();
    }

    public void removeMailByServerId(String mailServerId) {
    	if (TextUtils.isEmpty(mailServerId)) {
    		return;
    	}
    	
    	// An id that is already done goes through executeLoad. A new id is added and persisted,
    	// then, once the folder is loaded, the loader runs directly without notifyLoadStarted.
    	if (mDoneSerIds.contains(mailServerId)) {
    		executeLoad();
    	} else {
    		mDoneSerIds.add(mailServerId);
            // Persisting the id keeps it excluded when the setup reads the store again after a
            // release.
            MailDoneIdStore.saveDoneId(AlimeiSdk.getContext(), mailServerId);
    		
    		if (mFolderModel != null) {
    			mDefaultMailLoader.executeLoading(mLoaderCallback, mLoaderQuery);
    		}
    	}
    }

    private void fillMails() {
        // Reads the mails the loader holds for this folder, keyed by folder id.
        long folderId = mFolderModel.getId();
        Map<Long, MailSnippetModel> mailSnippetModelMap = mDefaultMailLoader.mFolderMailMaps
                .get(folderId);
        // With no mails for the folder, the list is emptied instead of keeping old entries.
        if (mailSnippetModelMap == null || mailSnippetModelMap.size() == 0) {
            mListDatas.clear();
            return;
        }
        ArrayList<MailSnippetModel> seriviceCardModels = new ArrayList<MailSnippetModel>();
        // Sessionable folders show one entry per conversation; other folders list each mail on its
        // own.
        boolean isSessionable = MailDisplayerRuler.isSessionable(mFolderModel);
        try {
            if (isSessionable) {
                // Conversation ids already added, so several mails of one conversation yield one
                // entry.
                HashMap<String, Boolean> tempTagMailsMap = new HashMap<String, Boolean>();
                String conversationId = null;
                MailConversationObject mailConversationObject = null;
                for (MailSnippetModel mailModel : mailSnippetModelMap.values()) {
                    conversationId = DefaultMailLoader.getConversationId(mailModel);
                    if (tempTagMailsMap.containsKey(conversationId)) {
                        continue;
                    }
                    mailConversationObject = mDefaultMailLoader.mConversationMap
                            .get(conversationId);
                    if (mailConversationObject == null) {
                        continue;
                    }
                    // The conversation's first mail decides both the day check and the done check,
                    // and it is the entry shown.
                    if (mailConversationObject.firstMail.timeStamp >= mTodayStart &&
                    		!mDoneSerIds.contains(mailConversationObject.firstMail.serverId)) {
                        tempTagMailsMap.put(conversationId, true);
                        seriviceCardModels.add(mailConversationObject.firstMail);
                    }
                }
            } else {
                for (MailSnippetModel mailModel : mailSnippetModelMap.values()) {

                	// Without conversations, each mail is judged by its own server id and
                	// timestamp.
                	if (mDoneSerIds.contains(mailModel.serverId)) {
                		continue;
                	}
                	
                	if (mailModel.timeStamp >= mTodayStart) {
                        seriviceCardModels.add(mailModel);
                    }
                }
            }
            // Sorting first means the cap keeps the leading mails in comparator order; with a cap
            // of 2 and 4 candidates, the first 2 sorted mails are kept.
            Collections.sort(seriviceCardModels, TodayMailComparator.instance);
            mListDatas.clear();
            if (seriviceCardModels.size() > 0) {
                for (MailSnippetModel model : seriviceCardModels) {
                    if (mListDatas.size() >= mLoadMaxCount || model.timeStamp < mTodayStart) {
                        break;
                    }
                    mListDatas.add(model);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; mListDatas keeps whatever it held at that point.
            Logger.logException(TAG, e);
        } catch (OutOfMemoryError e) {
            Logger.logException(TAG, e);
        }
    }
}
