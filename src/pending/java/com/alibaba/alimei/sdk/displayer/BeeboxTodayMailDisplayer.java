/*
 * Builds a capped list of today's tagged mail conversations, leaving out mails marked done.
 * loadMail sets the day start and the cap, then calls executeLoad. On first use, executeLoad reads
 * the persisted done ids on a background executor before handing off to the parent load.
 * fillTagMails, an override of the parent hook, walks the per-tag mail maps and keeps one entry
 * per conversation whose first mail has a tag and is from today. It then sorts with
 * TodayMailComparator and trims to the cap. removeMailByServerId adds an id to the done set and
 * the store, then reloads.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.AccountManager;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.ResultCallback.ApiVoidResult;
import com.alibaba.alimei.framework.log.Logger;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.comparator.TodayMailComparator;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.TaskExecutor;
import com.alibaba.alimei.sdk.util.BeeboxDoneIdStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BeeboxTodayMailDisplayer extends BeeboxMailDisplayer {

    private static final String TAG = "BeeboxTodayMailDisplayer";
    /**
     * Start of the current day in epoch milliseconds, set by loadMail. It stays 0 until then,
     * which admits every timestamp.
     */
    private long mTodayStart;
    /**
     * Cap on shown entries, set by loadMail. At its default of 0 fillTagMails adds nothing, so
     * loadMail must run before a load.
     */
    private int mLoadMaxCount;
    /**
     * Server ids of mails marked done. It is null until the first executeLoad finishes reading the
     * store on the executor.
     */
    private Set<String> mDoneSerIds;

    protected BeeboxTodayMailDisplayer(final String loginName, final MailApi mailApi) {
        // The loader is keyed by the login name and its hash code.
        super(DefaultMailLoader.buildMailLoaderInstance(loginName, loginName.hashCode(), mailApi));
    }

    @Override
    protected void executeLoad() {
        if(mUserAccount == null) {
            mUserAccount = AccountManager.getInstance().loadUserAccount(mAccountName);
        }
        // The first load reads done ids off the calling thread; later loads reuse the set in
        // memory and call the parent directly.
        if (mDoneSerIds == null) {
            Runnable beeboxTodayMailRunnable = new Runnable() {
                @Override
                public void run() {
                    //first clean done serverIds
                    BeeboxDoneIdStore.clearExpired(AlimeiSdk.getContext());
                    // Reads the store after clearing expired entries; a null result becomes an
                    // empty set so later contains calls work.
                    mDoneSerIds = BeeboxDoneIdStore.loadDoneIds(AlimeiSdk.getContext());
                    if (mDoneSerIds == null) {
                        mDoneSerIds = new HashSet<String>();
                    }
                    // The parent load starts only after mDoneSerIds is set, so fillTagMails
                    // filters with the loaded ids.
                    BeeboxTodayMailDisplayer.super.executeLoad();
                }
            };
            TaskExecutor.getExecutor(TAG).execute(beeboxTodayMailRunnable);
        } else {
           super.executeLoad();
        }
    }

    @Override
    protected void fillTagMails() {
    	final HashMap<String, HashMap<Long, MailSnippetModel>> tagMailMap = mTagMailMap;
    	// With no tag data the list is emptied rather than left with stale entries.
    	if (tagMailMap == null || tagMailMap.isEmpty()) {
    		mListDatas.clear();
    		return;
    	}
    	
        try {
            Iterator<HashMap<Long, MailSnippetModel>> tagMailIterator = tagMailMap.values().iterator();
            ArrayList<MailSnippetModel> seriviceCardModels = new ArrayList<MailSnippetModel>();
            // Conversation ids already added, so a conversation filed under several tags appears
            // once.
            HashMap<String, Boolean> tempTagMailsMap = new HashMap<String, Boolean>();
            String conversationId = null;
            while (tagMailIterator.hasNext()) {
            	HashMap<Long, MailSnippetModel> tagMails = tagMailIterator.next();
            	if (tagMails == null || tagMails.isEmpty()) {
            		continue;
            	}
            	
                MailConversationObject mailConversationObject = null;
                for (MailSnippetModel mailModel : tagMails.values()) {
                    conversationId = DefaultMailLoader.getConversationId(mailModel);
                    if (tempTagMailsMap.containsKey(conversationId)) {
                        continue;
                    }
                    mailConversationObject = mDefaultMailLoader.mConversationMap.get(conversationId);
                    if (mailConversationObject == null) {
                        continue;
                    }
                    // Done is judged by the conversation's first mail, so marking that one server
                    // id hides the whole conversation.
                    if (mDoneSerIds != null && mDoneSerIds.contains(mailConversationObject.firstMail.serverId)) {
                        continue;
                    }
                    if (mailConversationObject.hasTag() && mailConversationObject.firstMail.timeStamp >= mTodayStart) {
                        tempTagMailsMap.put(conversationId, true);
                        seriviceCardModels.add(mailConversationObject.firstMail);
                    }
                }
            }
            // Sorting happens before trimming, so the cap keeps the leading entries in
            // TodayMailComparator order; a cap of 3 with 5 candidates keeps the first 3 sorted
            // ones.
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
            // Errors are logged and swallowed; mListDatas keeps whatever it held when the failure
            // hit.
            Logger.logException(TAG, e);
        } catch (OutOfMemoryError e) {
            Logger.logException(TAG, e);
        }
    }

    /* public api methods */
    public void loadMail(int maxCount) {
    	long now = System.currentTimeMillis();
    	// Epoch millis modulo one day is the time since midnight UTC; for now = 90,000,000 the
    	// remainder is 3,600,000, so mTodayStart is 86,400,000.
    	mTodayStart = now - now%(24*60*60*1000);
    	
        mLoadMaxCount = maxCount;
        executeLoad();
    }

    /**
     * Left empty, so requests for older mail and tag switches are ignored in this view.
     */
    @Override
    public void loadMoreHistoryMail(ResultCallback<ApiVoidResult> loadResultCallback) {
    }

    @Override
    public void switchToTag(LabelModel labelModel) {
    }

    public void removeMailByServerId(String mailServerId) {
    	if (TextUtils.isEmpty(mailServerId)) {
    		return;
    	}
    	
    	// A repeated id only triggers a reload; a new id is also persisted so it stays hidden when
    	// the store is read again.
    	if (mDoneSerIds.contains(mailServerId)) {
    		executeLoad();
    	} else {
    		mDoneSerIds.add(mailServerId);
            BeeboxDoneIdStore.saveDoneId(AlimeiSdk.getContext(), mailServerId);
    		executeLoad();
    	}
    }
}
