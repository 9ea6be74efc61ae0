/*
 * Loads every contact for one account through the contact API and hands them to the base
 * displayer. reloadFromDB queries asynchronously. On success the callback replaces the inherited
 * mContactMap and mAliasSet, then calls notifyDataChanged. Failures and a missing API are only
 * logged.
 */
package contact;

import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;

import com.alibaba.alimei.framework.ResultCallback;

import app.log3.CMailLogger;

import mail.provider.ComponentProvider;

import java.util.List;
import java.util.Map;

/**
 * 通用联系人显示组件
 *
 */
public class CommonContactDisplayer2 extends AbsContactDisplayer {
    protected CommonContactDisplayer2(String accountName) {
        super(accountName);
    }

    @Override
    protected void reloadFromDB() {
        ContactApi contactApi = ComponentProvider.getContactApi(mAccountName);
        if (contactApi != null) {
            contactApi.queryAllContacts(new ResultCallback<Map<Integer, List<ContactModel>>>() {
                @Override
                public void onSuccess(Map<Integer, List<ContactModel>> result) {
                    // The query finishes later, and once mRelease is set the results are dropped
                    // so a released displayer is not refilled.
                    if (mRelease) {
                        return;
                    }
                    // Both collections are cleared before refilling, so an empty or null result
                    // leaves no contacts rather than stale ones.
                    mContactMap.clear();
                    mAliasSet.clear();
                    if (!CollectionUtils.isEmpty(result)) {
                        mContactMap.putAll(result);
                    }
                    // The account's own name is added to the alias set in lower case.
                    if (!TextUtils.isEmpty(mAccountName)) {
                        mAliasSet.add(mAccountName.toLowerCase());
                    }
                    notifyDataChanged();
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    CMailLogger.logErrorThrowable("CommonContactDisplayer", e);
                }
            });
        } else {
            CMailLogger.logErrorTagged("CommonContactDisplayer", "reloadFromDB fail for contactApi is null");
        }
    }

}
