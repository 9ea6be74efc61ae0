/*
 * Implements the two hooks through the account's ContactApi. refresh starts a sync that matches
 * the box type. reloadFromDB queries all contacts asynchronously, replaces the cached map and
 * rebuilds the alias set from the account name and the aliases of the box 17 entry, then notifies
 * listeners. When no ContactApi is found, both hooks only log.
 */
package com.alibaba.alimei.contact.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.contact.ContactFacade;

import app.account.api.Callback2;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.log3.AlimeilLogger;

import app.util4.CollectionUtils2;

public class ContactDisplayer extends AbsContactDisplayer {
    private static final String TAG = "ContactDisplayer";

    protected ContactDisplayer(String account) {
        super(account);
    }

    @Override
    protected void refresh(int boxType) {
        ContactApi contactApi = ContactFacade.getContactApi(mAccountName);
        if (contactApi != null) {
            // Box 14 syncs contacts with a false argument, 15 syncs recent contacts, 16 the black
            // list and 17 the user's own entry; any other type starts nothing.
            switch (boxType) {
                case 14:
                    contactApi.startSyncContacts(false);
                    break;
                case 15:
                    contactApi.startSyncRecentContacts();
                    break;
                case 16:
                    contactApi.startSyncBlackContacts();
                    break;
                case 17:
                    contactApi.startSyncUserSelf();
                    break;

            }
        } else {
            AlimeilLogger.logErrorTagged(TAG, "reloadFromDB fail for contactApi is null");
        }
    }

    @Override
    protected void reloadFromDB() {
        ContactApi contactApi = ContactFacade.getContactApi(mAccountName);
        if (contactApi != null) {
            contactApi.queryAllContacts(new Callback2<Map<Integer, List<ContactModel>>>() {
                @Override
                public void onSuccess(Map<Integer, List<ContactModel>> modelListMap) {
                    // A result that arrives after release is dropped, so the map that onRelease
                    // cleared stays empty and no listener is notified.
                    if (mRelease) {
                        return;
                    }

                    // Aliases are gathered in a local set and swapped into mAliasSet only after
                    // the map has been replaced.
                    Set<String> set = new HashSet<>();
                    mContactMap.clear();

                    if (!CollectionUtils2.isMapEmpty(modelListMap)) {
                        mContactMap.putAll(modelListMap);
                    }

                    // The account name itself always counts as one of the user's own addresses.
                    if (!TextUtils.isEmpty(mAccountName)) {
                        set.add(mAccountName.toLowerCase());
                    }

                    // 17: the user's own contact entry
                    List<ContactModel> models = mContactMap.get(17);
                    if (!CollectionUtils2.isCollectionEmpty(models)) {
                        // Only the first model in box 17 is read.
                        ContactModel contactModel = models.get(0);
                        if (contactModel != null) {
                            String aliases = contactModel.aliases;

                            if (!TextUtils.isEmpty(aliases)) {
                                String[] aliasArr = aliases.split(";");
                                for (String item : aliasArr) {
                                    if (!TextUtils.isEmpty(item)) {
                                        set.add(item.toLowerCase());
                                    }
                                }
                            }
                        }
                    }

                    // The set is cleared and refilled rather than replaced, so the instance
                    // returned by getAliasSet stays the same.
                    mAliasSet.clear();
                    mAliasSet.addAll(set);

                    notifyDataChanged();
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    // On failure the previous map and alias set are kept and no change is
                    // signalled.
                    AlimeilLogger.logErrorThrowable(TAG, exception);
                }
            });
        } else {
            AlimeilLogger.logErrorTagged(TAG, "reloadFromDB fail for contactApi is null");
        }
    }

}
