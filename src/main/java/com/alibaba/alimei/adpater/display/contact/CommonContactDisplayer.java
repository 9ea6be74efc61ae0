/*
 * Contact displayer that reloads its cache asynchronously: reloadFromDB queries all contacts
 * through the account's ContactApi, and the callback replaces mContactMap and mAliasSet wholesale
 * before notifying listeners. Failures are only logged, leaving the cached data as it was.
 */
package com.alibaba.alimei.adpater.display.contact;

import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.account.api.Callback2;

import java.util.List;
import java.util.Map;

import app.util4.CollectionUtils2;

import app.log3.CMailLogger;

import app.account3.CommonAdapterFacade;

public class CommonContactDisplayer extends AbsContactDisplayer {

    private static final String TAG = "CommonContactDisplayer";

    @Override
    protected void reloadFromDB() {
        ContactApi contactApi = CommonAdapterFacade.getContactApi(mAccountName);
        if (contactApi != null) {
            contactApi.queryAllContacts(new Callback2<Map<Integer, List<ContactModel>>>() {
                @Override
                public void onSuccess(Map<Integer, List<ContactModel>> map) {
                    // The query completes later, so a displayer released in the meantime drops the
                    // result instead of repopulating its state.
                    if (mRelease) {
                        return;
                    }
                    // Both collections are cleared before filling, so a null or empty result
                    // leaves an empty contact map rather than stale entries.
                    mContactMap.clear();
                    mAliasSet.clear();
                    if (!CollectionUtils2.isMapEmpty(map)) {
                        mContactMap.putAll(map);
                    }
                    if (!TextUtils.isEmpty(mAccountName)) {
                        // The account's own address, lowercased, is the only alias added; an empty
                        // account name adds none.
                        mAliasSet.add(mAccountName.toLowerCase());
                    }
                    notifyDataChanged();
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    CMailLogger.logErrorThrowable(TAG, e);
                }
            });
        } else {
            CMailLogger.logErrorTagged(TAG, "reloadFromDB fail for contactApi is null");
        }
    }

    protected CommonContactDisplayer(String accountName) {
        super(accountName);
    }
}
