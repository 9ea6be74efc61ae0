/*
 * Turns one push notification for an account into sync work. A new-mail push syncs only the
 * mailbox with role 5 and then stops. Otherwise the task reads the changed folders named by the
 * push. When the push names none, it builds that list itself from the account's folder summaries
 * plus the folder of type 5. Each folder is then routed by its converted type: mail types start a
 * push mail sync command, calendar types run a calendar sync, and four other types go to listeners
 * registered on PushDispatcher. Flagged mail folders are finally posted together as one
 * FolderGroupPushModel, but only when the push itself listed folders.
 */
package app.sync;

import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.model.FolderGroupPushModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.push.data.ChangedFolders;
import com.alibaba.alimei.sdk.push.data.ChangedFolders.ChangedFolder;
import com.alibaba.alimei.sdk.push.handler.OnFolderChangeListener;
import com.alibaba.alimei.sdk.push.handler.PushDispatcher;
import com.alibaba.alimei.sdk.task.cmmd.SyncCalendarCommand;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailsTaskCommnad;

import java.util.ArrayList;
import java.util.List;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.account4.SdkConfig;
import auth.MailAuthStore;
import app.log3.AlimeilLogger;
import app.log3.EventLogger;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.util6.FolderTypeConverter;

/**
 * 消息服务的Push处理数据任务<br>
 */
public class SyncPushDataTask extends AbsTask {

    private static final String TAG = "SyncPushDataTask";

    private final String accountName;

    /**
     * When true, changedFolders is never read and only the role-5 mailbox is synced.
     */
    private final boolean newMailPush;

    private final ChangedFolders changedFolders;

    public SyncPushDataTask(String accountName, ChangedFolders changedFolders, boolean newMailPush) {
        this.accountName = accountName;
        this.changedFolders = changedFolders;
        this.newMailPush = newMailPush;
    }

    /**
     * Every path returns true, including the early exits for a missing data store or an account
     * that is not logged in, so those cases are only logged.
     */
    @Override
    protected boolean execute() {
        // config may be null. A null config lets every matched mail folder sync further down.
        SdkConfig config = MailFacade.getSession();
        MailAuthStore dataSource = FrameworkFacade.getDataStore();
        if(dataSource == null){
            AlimeilLogger.logDebug("sync push data error, sdk not initialized---->>");
            EventLogger.logPushEvent(TAG, ("sync push data error, sdk not initialized---->>"));

            return true;
        }

        UserAccountModel account = dataSource.getAccountByName(accountName);
        if (account == null) {
            String errorMessage = "sync push check mAccountName " + accountName + " not login!!!";
            AlimeilLogger.logDebug(errorMessage);
            EventLogger.logPushEvent(TAG, errorMessage);
            return true;
        }

        FolderDatasource datasource = DatasourceManager.getFolderDatasource();
        if (newMailPush) {
            // If no mailbox with role 5 exists, no command runs and the task still ends here.
            MailTableEntry table = datasource.queryMailboxByRole(account.getId(), 5);
            if (table != null) {
                AbstractTaskCommand command = SyncMailsTaskCommnad.buildPushNewMailTaskCommand(accountName, table.mId);
                if (command != null) {
                    command.executeCommand();
                }
            }

            return true;
        }

        if (changedFolders == null) {
            return true;
        }

        // This local list shadows the field from here on. The field itself is used only for the
        // null check above.
        List<ChangedFolder> changedFolders = this.changedFolders.getFolders();

        boolean hasFolders = false;
        // Fallback for a push that lists no folders. Each summary becomes a ChangedFolder with
        // only an id and a server type, and hasFolders stays false. Those folders are synced but
        // never reach the final post.
        if (changedFolders == null || changedFolders.size() == 0) {
            hasFolders = false;
            AlimeilLogger.logDebug(accountName + ": 服务器端未识别出变化的文件夹是哪个，客户端将对所有进行了消息订阅的文件夹进行数据的同步处理");
            List<FolderModel> summaries = datasource.queryFolderSummaries(account.getId());
            FolderModel folder = datasource.queryFolderByType(account.getId(), 5);
            if (folder != null) {
                summaries.add(folder);
            }
            // A null list is replaced by a new one sized to the summaries. An empty list that came
            // with the push is reused and filled instead.
            if (changedFolders == null) {
                changedFolders = new ArrayList<ChangedFolder>(summaries.size());
            }
            for (FolderModel item : summaries) {
                ChangedFolder f = new ChangedFolder();
                f.setFolderId(item.serverId);
                f.setFolderType(item.serverType);
                changedFolders.add(f);
            }
        } else {
            hasFolders = true;
        }

        List<FolderModel> pushFolders = new ArrayList<FolderModel>(changedFolders.size());

        for (ChangedFolder changedFolder : changedFolders) {
            AlimeilLogger.logDebug("sync push folder = " + changedFolder);
            int folderType = changedFolder.getFolderType();
            // Routing uses the converted local type, while the listeners below receive the raw
            // server type.
            int folder_type = FolderTypeConverter.fromServerType(folderType);
            // folder types synced as mail folders
            if (folder_type == 0
                    || folder_type == 1
                    || folder_type == 3
                    || folder_type == 4
                    || folder_type == 5
                    || folder_type == 6
                    ) {
                // Locking on the static TAG string serializes folder lookups and command launches
                // across all instances of this task.
                synchronized (TAG) {
                    FolderModel folder = datasource.queryFolderByName(account.getId(), changedFolder.getFolderId());
                    if (folder != null) {
                        // With no session config, every found folder is synced; otherwise the
                        // config decides for each folder. The new-mail flag below is computed
                        // either way.
                        boolean needToNotify = config != null ? config.isSyncAllowedForFolder(folder) : true;

                        if (needToNotify) {
                            AbstractTaskCommand command = SyncMailsTaskCommnad
                                    .buildPushNewMailTaskCommand(accountName, folder.getId());
                            if (command != null) {
                                command.executeCommand();
                            }
                        }
                        int dataType = changedFolder.getDataType();
                        // The flag is written onto the queried folder model. For example, a listed
                        // folder whose data type contains 2 gets hasNewMail true and is collected.
                        // In the fallback path hasFolders is false, so the flag is forced to
                        // false.
                        folder.hasNewMail = hasFolders && ChangedFolder.containDataType(dataType, 2);
                        if (folder.hasNewMail) {
                            pushFolders.add(folder);
                        }
                    }
                }
            } else if (folder_type == 65 || folder_type == 70) {
                // calendar folders
                new SyncCalendarCommand(accountName, false).executeCommand();
            } else if (folder_type == 80
                    || folder_type == 71
                    || folder_type == 72
                    || folder_type == 73) {
                // folder types handled by the registered listeners
                List<OnFolderChangeListener> listeners = PushDispatcher.getFolderChangeListeners();
                if (listeners != null) {
                    // A Throwable from one listener is logged and the remaining listeners still run.
                    // The loop then goes on with the next folder.
                    for (OnFolderChangeListener listener : listeners) {
                        try {
                            listener.onFolderChanged(folderType, accountName);
                        } catch (Throwable e) {
                            AlimeilLogger.logDebug("folder change listener error: " + e);
                        }
                    }
                }
            }
        }

        // A post happens only for a push that named folders and only if at least one folder was
        // flagged. One model carries all flagged folders.
        if (hasFolders) {
            if (pushFolders.size() > 0) {
                FolderGroupPushModel model = new FolderGroupPushModel(account.getId(), accountName);
                model.setChangedFolders(pushFolders);
                FrameworkDatasourceCenter.getInstance().postContentChanged(FolderGroupPushModel.class, model);
            }
        }

        return true;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
