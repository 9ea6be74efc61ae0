/*
 * Keeps an in-memory cache of one account's contacts, keyed by box type, and answers sorted-list,
 * black-list and own-address queries from it. Subclasses supply refresh, which starts a sync for a
 * box type, and reloadFromDB, which refills mContactMap and mAliasSet. The constructor registers
 * an observer for ContactGroupModel changes, and that observer reloads from the database only for
 * this account. onRelease unregisters the observer, sets mRelease and clears the map. load and
 * forceLoad first run the base loading step and then call refresh.
 */
package com.alibaba.alimei.contact.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.contact.displayer.comparator.ContactComparator;
import com.alibaba.alimei.contact.model.ContactGroupModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.displayer.Displayer;

import app.mail.api.DatasourceManager;

import app.account.api.AccountChangeListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util4.CollectionUtils2;
import app.util4.StringUtils2;

import app.log3.AlimeilLogger;

public class AbsContactDisplayer extends Displayer<ContactModel> {

    private static final String TAG = "AbsContactDisplayer";

    protected boolean mRelease;

    /**
     * Returns early for models that are not groups and for groups of another account, logging the
     * account mismatch. This keeps one account's change from reloading another account's cache.
     */
    private AccountChangeListener mContactObserver = (loader, model) -> {
        if (!(model instanceof ContactGroupModel)) {
            return;
        }

        ContactGroupModel contactModel = (ContactGroupModel) model;

        if (!TextUtils.equals(mAccountName, contactModel.getAccountName())) {
            AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("mAccount: ", mAccountName, ", group accountName: ",
                    contactModel.getAccountName(), " not equal, return"));
            return;
        }

        reloadFromDB();
    };

    /**
     * Maps a box type to its contacts: 14, 15 and 16 choose comparators in getComparator, and
     * isBlackUser reads 16.
     */
    protected Map<Integer, List<ContactModel>> mContactMap = new HashMap<>();

    /**
     * Holds lower-cased addresses treated as the user's own; isSelf lower-cases its argument so
     * that lookups match.
     */
    protected Set<String> mAliasSet = new HashSet<>();

    protected AbsContactDisplayer(String accountName) {
        super(accountName);
        DatasourceManager.getInstance().registerObserver(ContactGroupModel.class, mContactObserver);
    }

    // 14: contacts, 15: recent contacts, 16: black list
    private Comparator<ContactModel> getComparator(int boxType) {
        switch (boxType) {
            case 15:
                return ContactComparator.sRecentComparator;
            case 16:
                return ContactComparator.sBlackComparator;
            case 14:
            default:
                return ContactComparator.sContactComparator;
        }
    }

    /**
     * Uses the base forceReload instead of load; both paths then start a sync through refresh.
     */
    public void forceLoad(int boxType) {
        super.forceReload();
        refresh(boxType);
    }

    public List<ContactModel> getData(int boxType) {
        if (mContactMap == null) {
            return null;
        }

        // Returns null when the box type has no entry. The list is sorted in place on every call,
        // so other holders of the same list also see the new order.
        List<ContactModel> models = mContactMap.get(boxType);
        if (!CollectionUtils2.isCollectionEmpty(models)) {
            Collections.sort(models, getComparator(boxType));
        }

        return models;
    }


    /*****
     * 判断联系人是不是屏蔽的邮箱
     *****/
    public boolean isBlackUser(String email) {
        if (mContactMap == null || TextUtils.isEmpty(email)) {
            return false;
        }

        List<ContactModel> models = mContactMap.get(16);
        if(CollectionUtils2.isCollectionEmpty(models)){
            return false;
        }

        for (ContactModel item : models) {
            if ((item != null) && email.equalsIgnoreCase(item.email)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSelf(String email){
        if(TextUtils.isEmpty(email)){
            return false;
        }

        email = email.toLowerCase();
        if(!CollectionUtils2.isCollectionEmpty(mAliasSet)){
            return mAliasSet.contains(email);
        }

        return false;
    }

    public void load(int boxType) {
        super.load();
        refresh(boxType);
    }

    @Override
    protected void onRelease() {
        mRelease = true;
        DatasourceManager.getInstance().unregisterObserver(ContactGroupModel.class, mContactObserver);

        if (mContactMap != null) {
            mContactMap.clear();
        }
    }

    @Override
    public void executeLoad() {
        // The base loading path fills the cache from the database; syncing is only started by
        // refresh.
        reloadFromDB();
    }

    public Set<String> getAliasSet(){
        return mAliasSet;
    }

    /**
     * Empty here; subclasses start the sync for the given box type.
     */
    protected void refresh(int boxType) {
    }


    protected void reloadFromDB() {
    }
}
