/*
 * Extends MailApiImpl by overriding its mail-processing hooks, so that mail bodies, search results
 * and sync results are handed to MailEptDataHelper along with the account's id. The three result
 * hooks reject a null account model by logging through Logger2 and throwing IllegalStateException
 * before any helper call. The body hook reads accountModel.getId() without that check.
 */
package com.alibaba.alimei.sdk.api.impl;

import c2.Logger2;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;

import y3.MailEptDataHelper;

public class MailEptApiImpl extends MailApiImpl
{
    /**
     * Log tag used for the null-account errors below.
     */
    private static final String TAG = "MailEptApiImpl";

    public MailEptApiImpl(String accountName)
    {
        super(accountName);
    }

    @Override
    protected void handleMailBodyBeforeSave(UserAccountModel accountModel,
            String folderId, Mail mail) {
    	MailEptDataHelper.handleMailBody(accountModel.getId(), folderId, mail);
    }

    /**
     * The search result is passed to the helper as is, together with the account's id and name.
     */
    @Override
    protected void handleMailSearchResult(UserAccountModel accountModel,SearchMailResult searchResult) {
        if (accountModel == null) {
            Logger2.error(TAG, "handleMailSearchResult fail for accountModel is null");
            throw new IllegalStateException(
                    "handleMailSearchResult fail for accountModel is null");
        }
        MailEptDataHelper.handleSearchResult(accountModel.getId(),
                accountModel.accountName, searchResult);
    }

    @Override
    protected void onHandleMailSyncResultBefore(UserAccountModel accountModel,
            SyncMailResult mailSyncSimpleResult) {
        if (accountModel == null) {
            Logger2.error(TAG, "handleMailSearchResult fail for accountModel is null");
            throw new IllegalStateException(
                    "handleMailSearchResult fail for accountModel is null");
        }
        MailEptDataHelper.handleMailSyncResult(accountModel.getId(),
                accountModel.accountName, mailSyncSimpleResult);
    }

    /**
     * Array overload of the sync hook: the whole array goes to handleMailSyncResults in one call
     * rather than one element at a time through handleMailSyncResult.
     */
    @Override
    protected void onHandleMailSyncResultBefore(UserAccountModel accountModel,
            SyncMailResult[] mailSyncSimpleResult) {
        if (accountModel == null) {
            Logger2.error(TAG, "handleMailSearchResult fail for accountModel is null");
            throw new IllegalStateException(
                    "handleMailSearchResult fail for accountModel is null");
        }
        MailEptDataHelper.handleMailSyncResults(accountModel.getId(),
                accountModel.accountName, mailSyncSimpleResult);
    }
}
