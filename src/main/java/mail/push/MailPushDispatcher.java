/*
 * Adapts the generic ALMPushDispatcher to mail by supplying the default account's access token,
 * push host, subscribed folders, HTTP client and message handler. One lazily created instance is
 * reached through startPush and stopPush; construction runs init, which registers a folder-change
 * listener, a "FolderPushStateChange" event listener and a system handler under "910", and destroy
 * unregisters the two listeners. Both listeners, and a successful access token refresh, call the
 * inherited notifyPushContextChanged. Incoming push messages are handed to
 * MailFacade.dispatchPush. The static pushEnabled flag decides whether
 * getAutoRestartIntervalAfterClose returns the base interval or -1, and init and destroy both
 * reset it to true.
 */
package mail.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.push.ALMPushDispatcher;
import com.alibaba.alimei.push.handler.PushDataHandler;
import com.alibaba.alimei.push.subscribe.SubscribeFolder;
import com.alibaba.alimei.push.support.Logger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.RPCListener;
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.push.handler.PushDispatcher;
import com.alibaba.alimei.sdk.push.handler.SystemHandler;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.AccountChangeListener;
import app.account.api.FrameworkFacade;

import app.event.EventListener;
import app.event.EventMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util4.StringUtils2;

import app.log3.EventLogger;

import app.log4.Logger2;

import app.context2.ArtifactRegistry;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

import org.apache.http.client.HttpClient;

public class MailPushDispatcher extends ALMPushDispatcher {
    private static transient /* synthetic */ IpChange $ipChange;
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed dispatcher.
     */
    private static volatile MailPushDispatcher instance;
    /**
     * Static, so it is shared across instances; when false, automatic restart after close is
     * reported as -1 instead of the base interval.
     */
    private static boolean pushEnabled = true;
    private PushDataHandler dataHandler;
    /**
     * Reacts only to non-empty FolderGroupModel updates that contain added folders; changes with
     * no added folders do not refresh the push context.
     */
    private AccountChangeListener folderListener = new AccountChangeListener() {
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onChanged(Class<? extends DataGroupModel> dataType, DataGroupModel model) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-148916044")) {
                ipChange.ipc$dispatch("-148916044", new Object[]{this, dataType, model});
            } else if ((model instanceof FolderGroupModel) && !((FolderGroupModel) model).isEmpty()) {
                FolderGroupModel folderGroupModel = (FolderGroupModel) model;
                if (!folderGroupModel.isEmpty(folderGroupModel.getAddedFolders())) {
                    MailPushDispatcher.this.notifyPushContextChanged();
                }
            }
        }
    };
    /**
     * Registered for "FolderPushStateChange" events in init; only events with status 1 refresh the
     * push context.
     */
    private EventListener pushStateListener = new EventListener() {
        private static transient /* synthetic */ IpChange $ipChange;

        @Override
        public void onEvent(EventMessage event) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1607685785")) {
                ipChange.ipc$dispatch("-1607685785", new Object[]{this, event});
            } else if (event.status == 1) {
                MailPushDispatcher.this.notifyPushContextChanged();
            }
        }
    };

    private MailPushDispatcher() {
        init();
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating a dispatcher.
     */
    private static MailPushDispatcher getInstance() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "481502381")) {
            return (MailPushDispatcher) ipChange.ipc$dispatch("481502381", new Object[0]);
        }
        if (instance == null) {
            synchronized (MailPushDispatcher.class) {
                if (instance == null) {
                    instance = new MailPushDispatcher();
                }
            }
        }
        return instance;
    }

    public static void startPush() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1004929300")) {
            ipChange.ipc$dispatch("1004929300", new Object[0]);
            return;
        }
        try {
            // Any failure is logged and swallowed, so callers of startPush never see an exception.
            getInstance().startMailPushServiceAsync(true);
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MailPushDispatcher", e);
        }
    }

    public static void stopPush() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "25461922")) {
            ipChange.ipc$dispatch("25461922", new Object[0]);
            return;
        }
        try {
            // As with startPush, errors are logged rather than thrown.
            getInstance().stopPushService();
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MailPushDispatcher", e);
        }
    }

    @Override
    public void destroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1831431660")) {
            ipChange.ipc$dispatch("-1831431660", new Object[]{this});
            return;
        }
        // The base class is torn down before the listeners registered in init are removed.
        super.destroy();
        MailFacade.unregisterDataGroup(FolderGroupModel.class, this.folderListener);
        MailFacade.getStorage().unregisterEventListener(this.pushStateListener);
        pushEnabled = true;
    }

    @Override
    protected int getAutoRestartIntervalAfterClose() {
        IpChange ipChange = $ipChange;
        // Example: with pushEnabled true the base class interval is returned; with it false, -1 is
        // returned.
        return AndroidInstantRuntime.support(ipChange, "-625212700") ? ((Integer) ipChange.ipc$dispatch("-625212700", new Object[]{this})).intValue() : pushEnabled ? super.getAutoRestartIntervalAfterClose() : -1;
    }

    @Override
    protected PushDataHandler getPushDataHandler() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1022836426")) {
            return (PushDataHandler) ipChange.ipc$dispatch("-1022836426", new Object[]{this});
        }
        // The handler is created once and reused for every later call.
        if (this.dataHandler == null) {
            this.dataHandler = new PushDataHandler() {
                private static transient /* synthetic */ IpChange $ipChange;

                @Override
                public void handlePushMessage(Context context, String messageContent) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "447055033")) {
                        ipChange.ipc$dispatch("447055033", new Object[]{this, context, messageContent});
                        return;
                    }
                    Logger.v("receive data messageContent: " + messageContent);
                    try {
                        // Errors while dispatching are logged here so one bad message does not
                        // escape the handler.
                        MailFacade.dispatchPush(messageContent);
                    } catch (Throwable e) {
                        Logger2.errorWithThrowable("AlimeiPush handle message error--->", e);
                    }
                }
            };
        }
        return this.dataHandler;
    }

    @Override
    protected String getPushHostUrl(String defaultPushUrl) {
        String result;
        String pushUrl;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-986982959")) {
            return (String) ipChange.ipc$dispatch("-986982959", new Object[]{this, defaultPushUrl});
        }
        // The caller's default stays the result unless a non-empty push URL is found for the
        // default account's domain.
        result = defaultPushUrl;
        FrameworkFacade.getAccountConfig();
        try {
            // Example: a domain with an empty push URL, a missing domain, or a lookup that throws
            // all leave defaultPushUrl as the result.
            Domain domain = DomainDataSourceImpl.getInstance().queryDomainInfoV2(AlimeiSdkProxy.getAccountApi().getDefaultAccountName());
            pushUrl = "";
            if (!(domain == null || TextUtils.isEmpty(domain.getPushUrl()))) {
                pushUrl = domain.getPushUrl();
            }
            if (!TextUtils.isEmpty(pushUrl)) {
                result = pushUrl;
            }
        } catch (Throwable th) {
            Logger.e("MailPushDispatcher", th);
        }
        return result;
    }

    @Override
    protected Map<String, List<SubscribeFolder>> getSubscribeFolders() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1676486674")) {
            return (Map) ipChange.ipc$dispatch("1676486674", new Object[]{this});
        }
        // Returns an empty map when there is no default account, no account API, no stored account
        // for the name, or a common account.
        String defaultAccountName = MailFacade.getAccountApi().getDefaultAccountName();
        Map subscribeFolderMap = new HashMap();
        if (defaultAccountName != null) {
            AccountApi accountApi = MailFacade.getAccountApi();
            if (accountApi == null) {
                return subscribeFolderMap;
            }
            UserAccountModel userAccountModel = FrameworkFacade.getDataStore().queryAccountByName(defaultAccountName);
            if (userAccountModel == null) {
                return subscribeFolderMap;
            }
            Logger.i("getSubscribeFolders accountName: " + userAccountModel.accountName + ", masterAccountName: " + userAccountModel.masterAccount);
            if (userAccountModel.isCommonAccount()) {
                return subscribeFolderMap;
            }
            // Only folders reported as push folders by the folder API are subscribed.
            List<FolderModel> querysPushFolders = AlimeiSdkProxy.getFolderApi(userAccountModel.accountName).queryAllPushFolders();
            List<SubscribeFolder> subFolderList = new ArrayList();
            if (querysPushFolders != null && querysPushFolders.size() > 0) {
                for (FolderModel folderModel : querysPushFolders) {
                    // Each folder becomes a SubscribeFolder of its server ID and its server type
                    // as a string; a serverType of 5 becomes "5".
                    subFolderList.add(new SubscribeFolder(folderModel.serverId, "" + folderModel.serverType));
                }
            }
            // The contact folder is added only when a session exists and asks for contact sync on
            // push.
            if (MailFacade.getSession() != null && MailFacade.getSession().shouldSyncContactOnPush() && defaultAccountName.equals(userAccountModel.accountName)) {
                subFolderList.add(SubscribeFolder.newContactFolderInstance());
            }
            // The map is keyed by the master account name, not the account name, with one list per
            // key.
            subscribeFolderMap.put(userAccountModel.masterAccount, subFolderList);
        }
        Logger.v("getSubscribeFolders accountName: " + defaultAccountName + ", accountsFolderModels: " + subscribeFolderMap);
        return subscribeFolderMap;
    }

    @Override
    public void init() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1223713324")) {
            ipChange.ipc$dispatch("1223713324", new Object[]{this});
            return;
        }
        // The base class is initialised before this class registers its listeners and handler.
        super.init();
        // Reset here so a newly initialised dispatcher restarts automatically after a close.
        pushEnabled = true;
        MailFacade.registerDataGroup(FolderGroupModel.class, this.folderListener);
        MailFacade.getStorage().registerEventListener(this.pushStateListener, "FolderPushStateChange");
        // Routes pushes with type "910" to the shared system handler.
        PushDispatcher.addPushHandler("910", SystemHandler.getSystemHandler());
    }

    @Override
    protected void refreshAccessTokenWhenInvalid(String oldAccessToken) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-517376555")) {
            ipChange.ipc$dispatch("-517376555", new Object[]{this, oldAccessToken});
            return;
        }
        // The refresh runs asynchronously for the default account; only success refreshes the push
        // context.
        RPCListener<String> callback = new RPCListener<String>() {
            private static transient /* synthetic */ IpChange $ipChange;

            @Override
            public void onSuccess(String newAccessToken) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1455507523")) {
                    ipChange.ipc$dispatch("1455507523", new Object[]{this, newAccessToken});
                    return;
                }
                MailPushDispatcher.this.notifyPushContextChanged();
            }

            @Override
            public void onException(int errorCode, String errorMsg) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-133298240")) {
                    ipChange.ipc$dispatch("-133298240", new Object[]{this, Integer.valueOf(errorCode), errorMsg});
                } else {
                    // A failed refresh is only logged at debug level; nothing is retried here.
                    Logger.d(StringUtils2.concatStrings("Refresh accessToken error --->>> errCode: ", String.valueOf(errorCode), ", errMsg: ", errorMsg));
                }
            }
        };
        AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener().onAccessTokenExpired(MailFacade.getAccountApi().getDefaultAccountName(), callback);
    }

    @Override
    protected void writeFileLog(String tag, String log, Throwable e) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-600349586")) {
            ipChange.ipc$dispatch("-600349586", new Object[]{this, tag, log, e});
            return;
        }
        // The log line goes to the registry's logger; for a throwable only its message is written,
        // at debug level.
        ArtifactRegistry.getLogger().log(tag, log);
        if (e != null) {
            Logger2.debug(tag, e.getMessage());
        }
    }

    @Override
    protected String getAccessToken() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1637258269")) {
            return (String) ipChange.ipc$dispatch("-1637258269", new Object[]{this});
        }
        AccountApi accountApi = MailFacade.getAccountApi();
        // Returns null when no account is logged in, so the base class gets no token.
        if (accountApi.hasAccountLogin()) {
            return accountApi.getDefaultAccessToken();
        }
        return null;
    }

    @Override
    protected String getAccountName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1454023622")) {
            return (String) ipChange.ipc$dispatch("1454023622", new Object[]{this});
        }
        // Push always runs as the default account, matching getAccessToken and
        // getSubscribeFolders.
        return MailFacade.getAccountApi().getDefaultAccountName();
    }

    @Override
    protected HttpClient newPushHttpClient(int connectionTimeout, int soTimeout, int connectionManagerTimeout, int maxConnections) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1932794644")) {
            return (HttpClient) ipChange.ipc$dispatch("-1932794644", new Object[]{this, Integer.valueOf(connectionTimeout), Integer.valueOf(soTimeout), Integer.valueOf(connectionManagerTimeout), Integer.valueOf(maxConnections)});
        }
        // The timeouts and connection limit from the base class are passed on unchanged to the
        // shared HTTP client factory.
        return AlimeiResfulApi.getHttpClientFactory().newHttpClient(connectionTimeout, soTimeout, connectionManagerTimeout, maxConnections);
    }

    // The push service does not run as a foreground service.
    @Override
    protected void startForeground() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "263096809")) {
            ipChange.ipc$dispatch("263096809", new Object[]{this});
        }
    }

    @Override
    protected void stopForeground() {
        // Left empty like startForeground, since nothing is started in the foreground.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1675131767")) {
            ipChange.ipc$dispatch("1675131767", new Object[]{this});
        }
    }

    @Override
    protected void writeUTLog(String cmd, String sign) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "560186538")) {
            ipChange.ipc$dispatch("560186538", new Object[]{this, cmd, sign});
        } else {
            // Push commands and signatures are forwarded to the event logger.
            EventLogger.logPushEvent(cmd, sign);
        }
    }

    @Override
    protected int getNotificationId() {
        IpChange ipChange = $ipChange;
        // A fixed notification ID of 1013 is returned for every account.
        return AndroidInstantRuntime.support(ipChange, "1506571045") ? ((Integer) ipChange.ipc$dispatch("1506571045", new Object[]{this})).intValue() : 1013;
    }
}
