/*
 * Looks up an account and its inbox folder on a background task, then reports one of three
 * outcomes to a FinderCallback from onPostExecute. With no name or a blank name it uses the
 * default account; otherwise it looks the account up by name. A busy flag makes startLookup return
 * at once while a lookup is pending.
 */
package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.InnerApiAsyncTask;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import app.account.api.FrameworkFacade;
import app.mail.api.DatasourceManager;

public class AlimeiFinder {

    public static interface FinderCallback {
        void onAccountNotFound();
        void onInboxNotFound(UserAccountModel accountModel);
        void onFoundFinished(UserAccountModel accountModel, FolderModel folderModel);
    }

    private String mAccountName = null;

    /**
     * Set by startLookup and cleared only in onPostExecute, so one lookup in flight blocks new
     * ones.
     */
    private boolean isLookuping = false;

    public AlimeiFinder() {
        mAccountName = null;
    }

    public AlimeiFinder(String accountName) {
        mAccountName = accountName;
    }

    public void startLookup(final FinderCallback callback) {
        if (!isLookuping) {
            isLookuping = true;
        } else {
            return;
        }
        final InnerApiAsyncTask task = new InnerApiAsyncTask(FrameworkFacade.getHandler()) {
            private UserAccountModel mUserAccount = null;
            private FolderModel inboxFolder = null;

            @Override
            public void onPostExecute(ApiResult result) {
                // Cleared before any callback runs, so a callback may start another lookup.
                isLookuping = false;
                // A missing account is reported ahead of a missing inbox.
                if (mUserAccount == null) {
                    callback.onAccountNotFound();
                    return;
                }

                if (inboxFolder == null) {
                    callback.onInboxNotFound(mUserAccount);
                    return;
                }

                callback.onFoundFinished(mUserAccount, inboxFolder);
            }

            @Override
            public ApiResult doInBackground() {
                // A name such as "  " trims to empty and falls back to the default account.
                if (mAccountName == null || mAccountName.trim().length() == 0) {
                    mUserAccount = FrameworkFacade.getDataStore().getDefaultAccount();
                } else {
                    mUserAccount = FrameworkFacade.getDataStore().getAccountByName(mAccountName);
                }

                if (mUserAccount != null) {
                    // 0 为收件箱类型
                    inboxFolder = DatasourceManager.getFolderDatasource().queryFolderByType(mUserAccount.getId(), 0);
                }
                // The outcome travels through the two fields, not the returned result.
                return null;
            }

            @Override
            protected ThreadPriority getThreadPriority() {
                return ThreadPriority.IMMEDIATE;
            }

        };
        task.execute();
    }

}
