/*
 * Keeps an account's contacts grouped by type in mContactMap and the account's own addresses in
 * mAliasSet, and reloads them when a ContactGroupModel change for the same account is observed.
 * load and forceLoad first call the base class and then the refresh hook, while executeLoad and
 * the observer call the reloadFromDB hook; both hooks are empty here and are filled by subclasses.
 * getData sorts a group in place before returning it. onRelease unregisters the observer and
 * empties the map.
 */
package com.alibaba.alimei.sdk.displayer.contact;

import android.text.TextUtils;

import logging.Logger2;

import com.alibaba.alimei.framework.DataContentObserver;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.sdk.displayer.comparator.contact.ContactComparator;
import com.alibaba.alimei.sdk.model.contact.ContactGroupModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.CollectionUtils;
import util.CacheKeys;

import data.ContactDatabaseManager;

public class AbsContactDisplayer extends Displayer<ContactModel> {

    private static final String TAG = "AbsContactDisplayer";

    /**
     * Set by onRelease; subclasses check it to drop query results that arrive after release.
     */
    protected boolean mRelease;

    /**
     * Keyed by group type: 14 all contacts, 15 recent, 16 blacklist, and 17 the user's own card as
     * read by ContactDisplayer.
     */
    protected Map<Integer, List<ContactModel>> mContactMap;

    /**
     * Holds lowercase addresses, which is why isSelf lowercases its argument before the lookup.
     */
    protected Set<String> mAliasSet;

    private DataContentObserver mContactObserver = (dataModelType, changedModel) -> {
        if (!(changedModel instanceof ContactGroupModel)) {
            return;
        }
        ContactGroupModel model = (ContactGroupModel) changedModel;
        // Changes for other accounts are ignored, so each displayer reloads only for its own
        // account.
        if (!TextUtils.equals(mAccountName, model.getAccountName())) {
            Logger2.warn(TAG, CacheKeys.concat("mAccount: ", mAccountName, ", group accountName: ",
                    model.getAccountName(), " not equal, return"));
            return;
        }

        reloadFromDB();
    };

    protected AbsContactDisplayer(String mAccountName) {
        super(mAccountName);

        mContactMap = new HashMap<Integer, List<ContactModel>>();
        mAliasSet = new HashSet<String>();

        // Stays registered for the displayer's lifetime; onRelease removes this same observer
        // instance.
        ContactDatabaseManager.getObserverCenter().registerObserver(ContactGroupModel.class,
                mContactObserver);
    }

    // 14: all contacts, 15: recent contacts, 16: black list
    private Comparator<ContactModel> getComparator(int type) {
        Comparator<ContactModel> comparator = null;
        // Unknown types, including 17, fall back to the all-contacts comparator.
        switch (type) {
            case 14:
                comparator = ContactComparator.sContactComparator;
                break;
            case 15:
                comparator = ContactComparator.sRecentComparator;
                break;
            case 16:
                comparator = ContactComparator.sBlackComparator;
                break;
            default:
                comparator = ContactComparator.sContactComparator;
                break;
        }
        return comparator;
    }

    public void forceLoad(int type) {
        super.forceReload();
        refresh(type);
    }

    /**
     * Returns the stored list itself, sorted in place, so callers share it with later reloads; a
     * null map or an absent group yields null.
     */
    public List<ContactModel> getData(int groupId) {
        if (mContactMap == null) {
            return null;
        }
        List<ContactModel> list = mContactMap.get(groupId);
        if (!CollectionUtils.isEmpty(list)) {
            Collections.sort(list, getComparator(groupId));
        }
        return list;
    }

    public boolean isBlackUser(String email) {
        if (mContactMap == null || TextUtils.isEmpty(email)) {
            return false;
        }
        List<ContactModel> list = mContactMap.get(16);
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        for (ContactModel model : list) {
            if (model != null && email.equalsIgnoreCase(model.email)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelf(String email) {
        if (TextUtils.isEmpty(email))
            return false;
        String str = email.toLowerCase();
        if (!CollectionUtils.isEmpty(mAliasSet))
            return mAliasSet.contains(str);
        return false;
    }

    public void load(int type) {
        super.load();
        refresh(type);
    }

    protected void refresh(int type) {
    }

    @Override
    protected void onRelease() {
        // The flag is set before cleanup so a query still in flight sees the release and returns
        // without refilling the map.
        mRelease = true;
        ContactDatabaseManager.getObserverCenter().unregisterObserver(ContactGroupModel.class,
                mContactObserver);

        if (mContactMap != null) {
            mContactMap.clear();
        }
    }

    protected void reloadFromDB() {
    }

    @Override
    public void executeLoad() {
        reloadFromDB();
    }

    public Set<String> getAliasSet() {
        return mAliasSet;
    }
}
