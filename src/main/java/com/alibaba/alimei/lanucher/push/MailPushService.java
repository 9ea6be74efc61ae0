/*
 * Supplies the mail-specific settings and hooks that the ALMPushService base class calls: the
 * access token and account name, the folders to subscribe for each master account, the handler for
 * incoming push messages, the HTTP client, logging and foreground behaviour. Incoming message
 * content goes to MailFacade.dispatchPush. Three things call the inherited
 * notifyPushContextChanged: added folders, "FolderPushStateChange" events with status 1, and a
 * successful token refresh. onCreate stores the running instance in a static field that
 * InnerService reads, and registers the listeners before super.onCreate; onDestroy removes them
 * after super.onDestroy.
 */
package com.alibaba.alimei.lanucher.push;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.push.ALMPushService;
import com.alibaba.alimei.push.handler.PushDataHandler;
import com.alibaba.alimei.push.subscribe.SubscribeFolder;
import com.alibaba.alimei.push.support.Logger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.push.handler.PushDispatcher;
import com.alibaba.alimei.sdk.push.handler.SystemHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;

import app.account.api.AccountChangeListener;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.context2.ArtifactRegistry;
import app.event.EventListener;
import app.event.EventMessage;
import app.log3.EventLogger;
import app.log4.Logger2;

public class MailPushService extends ALMPushService {

    /**
     * Helper service started from startForeground only on API levels up to N_MR1. If a push
     * service instance exists, it puts that instance and itself in the foreground under
     * notification id 1013, the same id getNotificationId returns, and then takes the push service
     * out of the foreground. START_STICKY asks the system to recreate it after it is killed.
     */
    public static class InnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (instance != null) {
                instance.startForeground(1013, new Notification());
                startForeground(1013, new Notification());
                instance.stopForeground(true);
            }
            return START_STICKY;
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }
    }

    /**
     * Set in onCreate and read by InnerService to reach the running push service.
     */
    private static MailPushService instance;

    /**
     * Static, so it is shared by every instance; onCreate and onDestroy both reset it to true.
     */
    private static boolean autoRestartEnabled = true;

    private PushDataHandler pushDataHandler;

    @Override
    protected String getAccessToken() {
        AccountApi accountApi = MailFacade.getAccountApi();

        if (!accountApi.hasAccountLogin()) {
            return null;
        }

        return accountApi.getDefaultAccessToken();
    }

    @Override
    protected int getAutoRestartIntervalAfterClose() {
        // -1 replaces the base class's restart interval while auto-restart is disabled.
        if (autoRestartEnabled) {
            return super.getAutoRestartIntervalAfterClose();
        } else {
            return -1;
        }
    }

    @Override
    protected PushDataHandler getPushDataHandler() {

        // Built lazily on the first call, then the same handler is returned on every later call.
        if (pushDataHandler == null) {
            pushDataHandler = new PushDataHandler() {
                @Override
                public void handlePushMessage(Context context, String messageContent) {
                    Logger.v("receive data messageContent: " + messageContent);
                    // Any Throwable from dispatching is logged and swallowed, so one bad message
                    // does not escape into the push base class.
                    try {
                        MailFacade.dispatchPush(messageContent);
                    } catch (Throwable t) {
                        Logger2.errorWithThrowable("AlimeiPush handle message error--->", t);
                    }
                }
            };
        }

        return pushDataHandler;
    }

    @Override
    protected String getPushHostUrl(String accessToken) {
        FrameworkFacade.getAccountConfig();
        String hostUrl = "";
        TextUtils.isEmpty(hostUrl);
        return hostUrl;
    }

    @Override
    protected Map<String, List<SubscribeFolder>> getSubscribeFolders() {

        String accountName = MailFacade.getAccountApi().getDefaultAccountName();
        Map<String, List<SubscribeFolder>> accountsFolderModels = new HashMap<String, List<SubscribeFolder>>();
        if (accountName != null) {
            AccountApi accountApi = MailFacade.getAccountApi();
            if (accountApi == null) {
                return accountsFolderModels;
            }
            List<UserAccountModel> userAccountModels = queryAccountAndSlaveAccountSync(accountApi, accountName);
            for (UserAccountModel userAccountModel : userAccountModels) {
                if (userAccountModel == null) {
                    continue;
                }
                Logger.i("getSubscribeFolders accountName: "
                        + userAccountModel.accountName
                        + ", masterAccountName: "
                        + userAccountModel.masterAccount);
                if (userAccountModel.isCommonAccount()) {
                    continue;
                }
                List<FolderModel> folderModels = AlimeiSdkProxy.getFolderApi(userAccountModel.accountName)
                        .queryAllPushFolders();
                List<SubscribeFolder> subscribeFolders = new ArrayList<SubscribeFolder>();
                // The contact folder is added only inside this branch, so an account with no push
                // folders never subscribes to contacts.
                if (folderModels != null && folderModels.size() > 0) {
                    for (FolderModel folderModel : folderModels) {
                        // serverType is turned into a string by concatenating it with an empty
                        // string.
                        subscribeFolders.add(new SubscribeFolder(folderModel.serverId, folderModel.serverType + ""));
                    }
                    if (MailFacade.getSession() != null
                            && MailFacade.getSession().shouldSyncContactOnPush()
                            && accountName.equals(userAccountModel.accountName)) {
                        subscribeFolders.add(SubscribeFolder.newContactFolderInstance());
                    }
                }
                // An account with no push folders still gets an empty list. An account sharing a
                // masterAccount with an earlier one adds its folders to that earlier list.
                List<SubscribeFolder> existingFolders = accountsFolderModels.get(userAccountModel.masterAccount);
                // Example: default account A (master A) has push folder inbox, and account B
                // (master A) has folder x, so the result is {A: [inbox, x]}, plus the contact
                // folder when the session asks for it.
                if (existingFolders != null) {
                    existingFolders.addAll(subscribeFolders);
                } else {
                    accountsFolderModels.put(userAccountModel.masterAccount, subscribeFolders);
                }
            }
        }

        Logger.v("getSubscribeFolders accountName: " + accountName
                + ", accountsFolderModels: " + accountsFolderModels);

        return accountsFolderModels;
    }

    /**
     * The account of this name and the accounts whose master account it is.
     */
    private static List<UserAccountModel> queryAccountAndSlaveAccountSync(AccountApi accountApi, String accountName) {
        List<UserAccountModel> accounts = new ArrayList<UserAccountModel>();
        // Null entries and a null result list are skipped, giving an empty list in the worst case;
        // accountName must be non-null, which the only caller checks.
        List<UserAccountModel> all = accountApi.queryAllAccountsSync();
        if (all != null) {
            for (UserAccountModel model : all) {
                if (model != null && (accountName.equals(model.accountName) || accountName.equals(model.masterAccount))) {
                    accounts.add(model);
                }
            }
        }
        return accounts;
    }

    @Override
    public void onCreate() {
        instance = this;
        autoRestartEnabled = true;

        MailFacade.registerDataGroup(FolderGroupModel.class, folderGroupListener);
        MailFacade.getStorage().registerEventListener(pushEventListener, "FolderPushStateChange");
        PushDispatcher.addPushHandler("910", SystemHandler.getSystemHandler());
        super.onCreate();
    }

    private AccountChangeListener folderGroupListener = new AccountChangeListener() {
        @Override
        public void onChanged(Class<? extends DataGroupModel> clazz, DataGroupModel groupModel) {
            // Fires only for a non-empty folder group with added folders; groups that hold no
            // added folders cause no notification.
            if (groupModel instanceof FolderGroupModel) {
                FolderGroupModel folderGroupModel = (FolderGroupModel) groupModel;
                if (!folderGroupModel.isEmpty() &&
                        !folderGroupModel.isEmpty(folderGroupModel.getAddedFolders())) {
                    notifyPushContextChanged();
                }
            }
        }
    };

    private EventListener pushEventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {
            // Events with any status other than 1 are ignored.
            if (event.status != 1) {
                return;
            }
            notifyPushContextChanged();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MailFacade.unregisterDataGroup(FolderGroupModel.class, folderGroupListener);
        MailFacade.getStorage().unregisterEventListener(pushEventListener);
        autoRestartEnabled = true;
    }

    @Override
    protected void refreshAccessTokenWhenInvalid(String currentAccessToken) {
        ResultCallback<UserAccountModel> resultCallback = new ResultCallback<UserAccountModel>() {
            @Override
            public void onSuccess(UserAccountModel result) {
                notifyPushContextChanged();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger.d("Refresh accessToken error --->>>", exception);
            }
        };

        String accountName = MailFacade.getAccountApi().getDefaultAccountName();

        MailFacade.getAccountApi().refreshToken(accountName, resultCallback);
    }

    @Override
    protected void startForeground() {
        // Above API level 25 (N_MR1) nothing is started; at or below it, InnerService is started
        // and any failure is logged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Intent intent = new Intent(this, InnerService.class);
            startService(intent);
        } catch (Throwable tr) {
            Logger2.errorWithThrowable(MailPushService.class.getSimpleName(), tr);
        }
    }

    @Override
    protected void writeFileLog(String operation, String content, Throwable tr) {
        ArtifactRegistry.getLogger().log(operation, content);
        if (tr != null) {
            Logger2.debug(operation, tr.getMessage());
        }
    }

    @Override
    protected String getAccountName() {
        return MailFacade.getAccountApi().getDefaultAccountName();
    }

    @Override
    protected int getNotificationId() {
        // Matches the id InnerService uses for its foreground notification.
        return 1013;
    }

    @Override
    protected HttpClient newPushHttpClient(int connectionTimeout,
                                           int soTimeout,
                                           int maxTotalConnections,
                                           int maxConnectionsPerRoute) {
        // Passes the base class's timeout and connection limits unchanged to the REST API's shared
        // client factory.
        return AlimeiResfulApi.getHttpClientFactory().newHttpClient(connectionTimeout,
                soTimeout,
                maxTotalConnections,
                maxConnectionsPerRoute);
    }

    @Override
    protected void stopForeground() {
        // true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    protected void writeUTLog(String page, String content) {
        EventLogger.logPushEvent(page, content);
    }
}
