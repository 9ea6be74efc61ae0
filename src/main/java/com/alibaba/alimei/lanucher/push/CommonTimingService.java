/*
 * Runs a mail pull for every account the SDK reports each time the base TimingService fires
 * pullMails on its background thread. For each account it asks for the inbox folder, and in the
 * success callback runs an IMAP sync command for common accounts or a push-new-mail sync command
 * for all others, both keyed by the inbox id. start2 starts the service, and each start request
 * triggers an immediate pull. Errors from the account query are logged, and folder lookup failures
 * are logged through the callback.
 */
package com.alibaba.alimei.lanucher.push;

import android.content.Context;
import android.content.Intent;

import app.account.api.Callback2;
import app.log4.Logger2;
import com.alibaba.alimei.adpater.task.cmmd.SyncImapMailsTaskCommnad;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.push.support.Logger;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailsTaskCommnad;

import app.account4.AlimeiSdkProxy;

import java.util.List;

public class CommonTimingService extends TimingService {

     /**
      * Any Throwable from startService is logged under the TimingService tag instead of reaching
      * the caller.
      */
     public static void start2(Context context) {
        try {
            context.startService(new Intent(context, CommonTimingService.class));
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("TimingService", throwable);
        }
    }

    @Override
    public void pullMails() {
        Logger.i("pull common account mails");
        try {
            // A null list means there is nothing to pull, and an empty list loops zero times.
            List<UserAccountModel> accounts = AlimeiSdkProxy.getAccountApi().queryAllAccountsSync();
            if (accounts != null) {
                for (UserAccountModel account : accounts) {
                    // The sync command runs inside this callback, so when it starts depends on
                    // when the folder API delivers the inbox, not on this loop.
                    AlimeiSdkProxy.getFolderApi(account.accountName).queryInboxFolder(new Callback2<FolderModel>() {
                        @Override
                        public void onSuccess(FolderModel result) {
                            if (result != null) {
                                // isCommonAccount selects the IMAP sync path, and every other
                                // account takes the push-new-mail command built from the same
                                // inbox id.
                                if (account.isCommonAccount()) {
                                    Logger.i("pull common account mails for accountName: " + account.accountName);
                                    new SyncImapMailsTaskCommnad(account.accountName, result.getId()).executeCommand();
                                } else {
                                    Logger.i("pull alibaba account mails for accountName: " + account.accountName);
                                    AbstractTaskCommand command = SyncMailsTaskCommnad.buildPushNewMailTaskCommand(
                                            account.accountName, result.getId());
                                    // The builder may return null, and then this account gets no
                                    // sync in this round.
                                    if (command != null) {
                                        command.executeCommand();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            Logger2.errorWithThrowable("TimingService", exception);
                        }
                    });
                }
            }
        } catch (Throwable throwable) {
            // Catching Throwable keeps a failure from escaping into TimingHandler.handleMessage,
            // which would otherwise skip its delayed re-send and end the repeating pulls.
            Logger2.errorWithThrowable("TimingService", throwable);
        }
    }

}
