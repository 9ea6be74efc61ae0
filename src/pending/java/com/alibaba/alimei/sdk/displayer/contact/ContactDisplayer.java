/*
 * Fills the contact displayer from the account's ContactApi. refresh starts a server sync for one
 * group type. reloadFromDB queries all contact groups, replaces mContactMap with the result, and
 * rebuilds mAliasSet from the account name plus the aliases on the user's own card before
 * notifying listeners. Both methods look up the API on each call and only log when it is null.
 */
package com.alibaba.alimei.sdk.displayer.contact;

import android.text.TextUtils;

import logging.Logger2;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.ContactApi;
import com.alibaba.alimei.sdk.model.contact.ContactModel;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import util.CollectionUtils;

import account.AccountManager;

public class ContactDisplayer extends AbsContactDisplayer {

    private final static String TAG = "ContactDisplayer";

    protected ContactDisplayer(String mAccount) {
        super(mAccount);
    }

    @Override
    protected void refresh(int type) {
        ContactApi api = AccountManager.getContactApi(this.mAccountName);
        if (api != null) {
            // Types other than 14, 15, 16 and 17 start no sync.
            switch (type) {
                case 16:
                    api.startSyncBlackContacts();
                    break;
                case 14:
                    api.startSyncContacts(false);
                    break;
                case 15:
                    api.startSyncRecentContacts();
                    break;
                case 17:
                    api.startSyncUserSelf();
                    break;
            }
        } else {
            Logger2.warn(TAG, "reloadFromDB fail for contactApi is null");
        }
    }

    @Override
    protected void reloadFromDB() {
        ContactApi api = AccountManager.getContactApi(this.mAccountName);
        if (api != null) {
            api.queryAllContacts(new ResultCallback<Map<Integer, List<ContactModel>>>() {
                @Override
                public void onSuccess(Map<Integer, List<ContactModel>> stringListMap) {
                    // Results that arrive after onRelease are discarded, so a released displayer
                    // is not repopulated.
                    if (mRelease) {
                        return;
                    }
                    // Aliases are collected in a local set first and swapped in at the end, so
                    // mAliasSet is left empty only briefly.
                    HashSet<String> aliases = new HashSet<String>();
                    // Clearing before putAll makes an empty or null result empty the map rather
                    // than keep stale groups.
                    mContactMap.clear();
                    if (!CollectionUtils.isMapEmpty(stringListMap)) {
                        mContactMap.putAll(stringListMap);
                    }
                    if (!TextUtils.isEmpty(mAccountName)) {
                        aliases.add(mAccountName.toLowerCase());
                    }

                    // 17: the user's own card
                    List<ContactModel> selfs = mContactMap.get(17);
                    if (!CollectionUtils.isEmpty(selfs)) {
                        ContactModel self = selfs.get(0);
                        if (self != null) {
                            String _aliases = self.aliases;
                            if (!TextUtils.isEmpty(_aliases)) {
                                for (String alias : _aliases.split(";")) {
                                    if (!TextUtils.isEmpty(alias))
                                        aliases.add(alias.toLowerCase());
                                }
                            }
                        }
                    }
                    mAliasSet.clear();

                    mAliasSet.addAll(aliases);

                    notifyDataChanged();
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    // Query failures are only logged, and the existing map and alias set stay as
                    // they were.
                    Logger2.error(TAG, e);
                }
            });
        } else {
            Logger2.warn(TAG, "reloadFromDB fail for contactApi is null");
        }
    }
}
