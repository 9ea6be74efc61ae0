/*
 * Keeps an account's mail tags cached and shown as a sorted list, reloading them from the local
 * store when asked and whenever a tag change is reported for that account. executeLoad registers a
 * change listener with MailFacade, then queries all tags through TagApi. The callback rebuilds a
 * map keyed by tag id and a parallel list, copies the list into the inherited display data, sorts
 * it and notifies listeners. A load started by executeLoad also asks TagApi to sync tags from the
 * server, while reloads triggered by change notifications do not. getTagColors answers lookups
 * from the map, and onRelease empties both caches and unregisters the listener.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.TagGroupModel;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.log3.CMailLogger;
import app.util6.MailUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagDisplayer
    extends AbsTagDisplayer
{
    private static final String TAG = "TagDisplayer";
    private AccountChangeListener mTagContentObserver = null;
    /**
     * Tags in the order they were added; it mirrors the values of mTagMap and is the source copied
     * into the display data.
     */
    private List<MailTagModel> mTagList = new ArrayList();
    /**
     * Maps tag id to model, used to reject duplicate ids and to answer getTagColors; it must be
     * changed together with mTagList.
     */
    private Map<String, MailTagModel> mTagMap = new HashMap();
    private volatile boolean mFirstLoad = true;
    private volatile boolean mRelease = false;
    
    public TagDisplayer(String paramString)
    {
        super(paramString);
    }
    
    /**
     * Replaces mListDatas wholesale with mTagList and then sorts it, so the display order comes
     * from handleDataSorting, not from insertion order.
     */
    private void fillData()
    {
        if (!this.mListDatas.isEmpty()) {
            this.mListDatas.clear();
        }
        this.mListDatas.addAll(this.mTagList);
        handleDataSorting(this.mListDatas);
    }
    
    /**
     * Adds only tags whose id is non-empty, is not a Beebox address and is not cached yet, so for
     * a repeated id the first model stays. An exception is logged and ends the loop, keeping the
     * tags added before it.
     */
    private synchronized void handleAddTags(List<MailTagModel> paramList)
    {
        if ((paramList == null) || (paramList.isEmpty())) {
            return;
        }
        try
        {
            for (MailTagModel localMailTagModel : paramList)
            {
                String str = localMailTagModel.mTagId;
                if ((!TextUtils.isEmpty(str)) && (!MailUtils.isBeeboxAddress(str)) && (!this.mTagMap.containsKey(str)))
                {
                    this.mTagMap.put(str, localMailTagModel);
                    this.mTagList.add(localMailTagModel);
                }
            }
        }
        catch (Throwable localThrowable)
        {
            CMailLogger.logErrorTagged("TagDisplayer", "handle add tags" + localThrowable);
        }
    }
    
    /**
     * Upserts tags: an existing model for the id is removed from both map and list and the new one
     * is appended. With the list [a, b, c], a change to a gives [b, c, a] before sorting.
     */
    private synchronized void handleChangeTags(List<MailTagModel> paramList)
    {
        if ((paramList == null) || (paramList.isEmpty())) {
            return;
        }
        try
        {
            for (MailTagModel localMailTagModel : paramList)
            {
                String str = localMailTagModel.mTagId;
                if ((!TextUtils.isEmpty(str)) && (!MailUtils.isBeeboxAddress(str)))
                {
                    if (this.mTagMap.containsKey(str))
                    {
                        MailTagModel localOldModel = this.mTagMap.remove(str);
                        this.mTagList.remove(localOldModel);
                    }
                    this.mTagMap.put(str, localMailTagModel);
                    this.mTagList.add(localMailTagModel);
                }
            }
        }
        catch (Throwable localThrowable)
        {
            CMailLogger.logErrorTagged("TagDisplayer", "handle change tags" + localThrowable);
        }
    }
    
    private synchronized void handleDataChangedGroup(TagGroupModel paramTagGroupModel)
    {
        if ((paramTagGroupModel == null) || (paramTagGroupModel.isEmpty())) {
            return;
        }
        List<MailTagModel> localList1 = paramTagGroupModel.getDeletedTags();
        List<MailTagModel> localList2 = paramTagGroupModel.getChangedTags();
        List<MailTagModel> localList3 = paramTagGroupModel.getAddedTags();
        handleDeleteTags(localList1);
        handleChangeTags(localList2);
        handleAddTags(localList3);
        fillData();
        notifyDataChanged();
    }
    
    private synchronized void handleDeleteTags(List<MailTagModel> paramList)
    {
        if ((paramList == null) || (paramList.isEmpty())) {
            return;
        }
        try
        {
            for (MailTagModel localMailTagModel : paramList)
            {
                String str = localMailTagModel.mTagId;
                // Ids that are not cached are ignored; removing from the map first yields the
                // exact model instance to remove from the list.
                if ((!TextUtils.isEmpty(str)) && (this.mTagMap.containsKey(str)))
                {
                    MailTagModel localRemovedModel = this.mTagMap.remove(str);
                    this.mTagList.remove(localRemovedModel);
                }
            }
        }
        catch (Throwable localThrowable)
        {
            CMailLogger.logErrorTagged("TagDisplayer", "handle delete tags" + localThrowable);
        }
    }
    
    // Reloads all tags from the local store; optionally triggers a server sync afterwards.
    private void loadTagsFromLocal(final boolean paramBoolean)
    {
        // With no TagApi for the account, nothing is loaded and no callback fires.
        final TagApi localTagApi = MailFacade.getTagApi(this.mAccountName);
        if (localTagApi != null) {
            localTagApi.queryAllTags(new Callback2<List<MailTagModel>>()
            {
                @Override
                public void onException(AlimeiSdkException paramAnonymousAlimeiSdkException)
                {
                    CMailLogger.logErrorThrowable("TagDisplayer", paramAnonymousAlimeiSdkException);
                }
                
                @Override
                public void onSuccess(List<MailTagModel> paramAnonymousList)
                {
                    // Clearing first makes each callback a full replacement, so tags gone from the
                    // store also leave the cache.
                    TagDisplayer.this.mTagMap.clear();
                    TagDisplayer.this.mTagList.clear();
                    // A null or empty result leaves the cache and the displayed list empty.
                    if ((paramAnonymousList != null) && (!paramAnonymousList.isEmpty()))
                    {
                        for (MailTagModel localMailTagModel : paramAnonymousList)
                        {
                            // When the result repeats an id, the first model is kept; unlike
                            // handleAddTags, no filtering of empty ids or Beebox addresses happens
                            // here.
                            if (!TagDisplayer.this.mTagMap.containsKey(localMailTagModel.mTagId))
                            {
                                TagDisplayer.this.mTagMap.put(localMailTagModel.mTagId, localMailTagModel);
                                TagDisplayer.this.mTagList.add(localMailTagModel);
                            }
                        }
                    }
                    TagDisplayer.this.fillData();
                    TagDisplayer.this.notifyLoadSuccess();
                    // Loads started from executeLoad pass true, and observer-driven reloads pass
                    // false, so a change notification does not start another server sync.
                    if (paramBoolean) {
                        TagDisplayer.this.loadFromServer(localTagApi);
                    }
                }
            });
        }
    }
    
    @Override
    public void executeLoad()
    {
        // The account is resolved once and kept until onRelease clears it; the tag observer needs
        // it to match account ids.
        if (this.mUserAccount == null) {
            this.mUserAccount = FrameworkFacade.getDataStore().getAccountByName(this.mAccountName);
        }
        // The listener is registered before the query, so tag changes reported while the load runs
        // still trigger a reload.
        initTagObserver();
        loadTagsFromLocal(true);
        this.mRelease = false;
    }
    
    /**
     * Maps tag ids to colors in input order, leaving out ids with no cached tag as well as follow
     * and complete tags. For ids [x, y], where x is a follow tag and y has color 3, the result is
     * [3]. Returns null, not an empty list, when the input is null or the cache is empty.
     */
    @Override
    public List<Integer> getTagColors(List<String> paramList)
    {
        if (paramList == null) {
            return null;
        }
        if ((this.mTagMap == null) || (this.mTagMap.isEmpty())) {
            return null;
        }
        ArrayList localArrayList = new ArrayList();
        for (String localTagId : paramList)
        {
            MailTagModel localMailTagModel = this.mTagMap.get(localTagId);
            if ((!MailTagModel.isFollowTag(localMailTagModel)) && (!MailTagModel.isCompleteTag(localMailTagModel)) && (localMailTagModel != null)) {
                localArrayList.add(Integer.valueOf(localMailTagModel.getColor()));
            }
        }
        return localArrayList;
    }
    
    protected void initTagObserver()
    {
        // Registers at most once; the field also serves as the registered flag that onRelease
        // resets.
        if (this.mTagContentObserver == null)
        {
            this.mTagContentObserver = new AccountChangeListener()
            {
                @Override
                public void onChanged(Class<? extends DataGroupModel> paramAnonymousClass, DataGroupModel paramAnonymousDataGroupModel)
                {
                    if ((paramAnonymousDataGroupModel instanceof TagGroupModel))
                    {
                        TagGroupModel localTagGroupModel = (TagGroupModel)paramAnonymousDataGroupModel;
                        // After onRelease has cleared the account, notifications that still arrive
                        // are ignored.
                        if (TagDisplayer.this.mUserAccount == null) {
                            return;
                        }
                        // Changes for other accounts are ignored; a match reloads local tags
                        // without a server sync.
                        if (TagDisplayer.this.mUserAccount.getId() == localTagGroupModel.getAccountId()) {
                            TagDisplayer.this.loadTagsFromLocal(false);
                        }
                    }
                }
            };
            MailFacade.registerDataGroup(TagGroupModel.class, this.mTagContentObserver);
        }
    }
    
    @Override
    protected void onRelease()
    {
        if (!this.mTagMap.isEmpty()) {
            this.mTagMap.clear();
        }
        if (!this.mTagList.isEmpty()) {
            this.mTagList.clear();
        }
        if (this.mTagContentObserver != null)
        {
            // Unregistering and nulling the field lets a later initTagObserver register a fresh
            // listener.
            MailFacade.unregisterDataGroup(TagGroupModel.class, this.mTagContentObserver);
            this.mTagContentObserver = null;
        }
        // Clearing the account makes executeLoad look it up again on the next load.
        this.mUserAccount = null;
        this.mRelease = true;
    }
    
    private void loadFromServer(TagApi paramTagApi)
    {
        // Without a TagApi no sync is started.
        if (paramTagApi == null) {
            return;
        }
        paramTagApi.startSyncTags(false);
    }
}
