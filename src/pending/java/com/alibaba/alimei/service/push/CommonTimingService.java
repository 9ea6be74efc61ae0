/*
 * Supplies the periodic sync for TimingService. Each run reads all stored accounts, asks for each
 * account's inbox asynchronously, and starts a mail sync command for that inbox. IMAP accounts get
 * the IMAP sync command and others get the regular one. A null inbox starts nothing.
 */
package com.alibaba.alimei.service.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.alimei.adpater.task.cmmd.SyncImapMailsTaskCommnad;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailsTaskCommnad;

import java.util.List;

/**
 * 定时同步
 *
 */
public class CommonTimingService extends TimingService {

    @Override
    public void performSync() {
        // 查询所有邮箱
        List<UserAccountModel> accounts = DisplayNameCacheProvider.getAccountApi().queryAllAccountsSync();
        // A null list means nothing is synced until the next cycle.
        if (accounts != null) {
            // The account is final so the inbox callback, which may run after the loop has moved
            // on, still reads this account's name and IMAP flag.
            for (final UserAccountModel account : accounts) {
                // 查询收件箱
                DisplayNameCacheProvider.getFolderApi(account.accountName).queryInboxFolder(new SDKListener<FolderModel>() {
                    @Override
                    public void onSuccess(FolderModel folderModel) {
                        syncInboxFolder(folderModel);
                    }

                    // A failed inbox lookup is dropped, and that account waits for the next cycle.
                    @Override
                    public void onException(SdkException sdkException) {

                    }

                    public void syncInboxFolder(FolderModel folder) {
                        if (folder != null) {
                            if (account.isImapAccount()) {
                                SyncImapMailsTaskCommnad cmmd = new SyncImapMailsTaskCommnad(account.accountName, folder.getId(), true);
                                if (cmmd != null) {
                                    cmmd.executeCommand();
                                }
                            } else {
                                // create may return null, in which case nothing is synced for this
                                // account.
                                SyncMailsTaskCommnad cmmd = SyncMailsTaskCommnad.create(account.accountName, folder.getId());
                                if (cmmd != null) {
                                    cmmd.executeCommand();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each call delivers a start command, which replaces any queued sync with an immediate one.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, CommonTimingService.class));
    }
}
