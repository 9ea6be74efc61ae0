/*
 * Handles a push notification of changed folders for one account by starting the matching sync
 * commands. execute first checks that the auth store exists and that a stored login exists for the
 * account, and only logs otherwise. When the notification names no folders, every push-subscribed
 * folder of the account is used instead. Each folder's server type is mapped to a local mailbox
 * type, which picks a mail, calendar or contact sync. Calendar and contact syncs run only when
 * enabled in the SDK config.
 */
package com.alibaba.alimei.sdk.task.sync;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.auth.AlimeiAuthStore;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.framework.utils.UserTrackLogger;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.SDKConfig;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.push.data.ChangedFolders;
import com.alibaba.alimei.sdk.task.cmmd.SyncCalendarCommand;
import com.alibaba.alimei.sdk.task.cmmd.SyncContactsCommand;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailsTaskCommnad;
import app.util6.FolderTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class SyncPushDataTask extends AbsTask {

    private static final String TAG="PushDataTask";

    private final String mAccountName;

    /**
     * Push payload. Its folder list may be null or empty, and an empty non-null list returned by
     * getFolders is appended to in execute.
     */
    private final ChangedFolders mFolders;

    public SyncPushDataTask(String accountName, ChangedFolders folders) {
        mAccountName = accountName;
        mFolders = folders;
    }

    @Override
    protected boolean execute() {

        // The calendar and contact branches below read their auto-sync flags from this config.
        SDKConfig sdkConf = AlimeiSdk.getSDKConfig();
        // 推送数据的时候,检查sdk是否已经初始化,以及用户是否已经登陆
        AlimeiAuthStore store = AlimeiFramework.getAuthStore();
        // Without an auth store nothing is synced, yet the method still returns true.
        if (store == null) {
            SDKLogger.d("sync push data error, sdk not initialized---->>");
            UserTrackLogger.logPush(TAG, "sync push data error, sdk not initialized---->>");
        } else {
            // 检查mAccountName是否有登陆
            UserAccountModel model = store.loadUserAccount(mAccountName);
            // A null model means no stored login for this account name, so the push is logged and
            // dropped.
            if (model == null) {
                String message = "sync push check mAccountName " + mAccountName + " not login!!!";
                SDKLogger.d(message);
                UserTrackLogger.logPush(TAG, message);
            } else {
                List<ChangedFolders.ChangedFolder> folders = mFolders.getFolders();
                MailboxDatasource mailboxDatasource = DatasourceCenter.getMailboxDatasource();
                if (folders == null || folders.size() == 0) {
                    SDKLogger
                            .d(mAccountName + ": 服务器端未识别出变化的文件夹是哪个，客户端将对所有进行了消息订阅的文件夹进行数据的同步处理");
                    // Subscribed folders are looked up by the stored account's id. Each one
                    // becomes a ChangedFolder with its server id and server type, the same two
                    // fields a pushed entry supplies.
                    List<FolderModel> subscribedFolders = mailboxDatasource.queryAllPushFolders(model.getId());
                    // Only a null list is replaced with a new one; an empty list from the payload
                    // receives the added entries directly.
                    if (folders == null) {
                        folders = new ArrayList<>(subscribedFolders.size());
                    }
                    for (FolderModel subscribedFolder : subscribedFolders) {
                        ChangedFolders.ChangedFolder changedFolder = new ChangedFolders.ChangedFolder();
                        changedFolder.setFolderId(subscribedFolder.serverId);
                        changedFolder.setFolderType(subscribedFolder.serverType);
                        folders.add(changedFolder);
                    }
                }

                for (ChangedFolders.ChangedFolder folder : folders) {
                    SDKLogger.d("sync push folder = " + folder);
                    // The switch works on local mailbox types, so server types are converted
                    // first. Types without a case match nothing and are ignored.
                    int mailboxType = FolderTypeConverter.toMailboxType(folder
                            .getFolderType());
                    switch (mailboxType) {
                        // 邮件文件夹
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6: {
                            // The push gives a server id, so the local folder is looked up to
                            // obtain the local id the mail command needs. An unknown folder or a
                            // null command is skipped.
                            FolderModel mailbox = mailboxDatasource.queryFolderByServerId(model.getId(),
                                    folder.getFolderId());
                            if (mailbox != null) {
                                AbstractTaskCommand cm = SyncMailsTaskCommnad
                                        .buildPushNewMailTaskCommand(mAccountName, mailbox.getId());
                                if (cm != null) {
                                    cm.executeCommand();
                                }
                            }
                            break;
                        }
                        // 日历文件夹
                        case 65:

                        // Both calendar cases run the same push calendar command, which is built
                        // without the account name.
                        case 70: {
                            if (sdkConf.isAutoSyncCalendar()) {
                                SyncCalendarCommand calendarCM = SyncCalendarCommand
                                        .buildPushCalendarCommand();
                                calendarCM.executeCommand();
                            }
                            break;
                        }
                        // 联系人文件夹
                        case 71: {
                            // Each contact folder type builds a contact sync with a different
                            // first argument. All of them pass the account name and false, and all
                            // depend on the same auto-sync flag.
                            if (sdkConf.isAutoSyncContact()) {
                                SyncContactsCommand contactCM = new SyncContactsCommand(
                                        1, mAccountName, false);
                                contactCM.executeCommand();
                            }
                            break;
                        }
                        case 72: {
                            if (sdkConf.isAutoSyncContact()) {
                                SyncContactsCommand contactCM = new SyncContactsCommand(
                                        4, mAccountName, false);
                                contactCM.executeCommand();
                            }
                            break;
                        }
                        case 73: {
                            if (sdkConf.isAutoSyncContact()) {
                                SyncContactsCommand contactCM = new SyncContactsCommand(
                                        3, mAccountName, false);
                                contactCM.executeCommand();
                            }
                            break;
                        }
                        case 80: {
                            if (sdkConf.isAutoSyncContact()) {
                                SyncContactsCommand contactCM = new SyncContactsCommand(
                                        2, mAccountName, false);
                                contactCM.executeCommand();
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Returns true on every path, including the dropped-push cases above.
        return true;
    }

}
