/*
 * Routes SDK calls for an account to one of three backends chosen by the account's type: type 10
 * goes to CommonAdapterFacade, type 13 to ComponentProvider, and every other type to MailFacade
 * or, for contacts, ContactFacade. Most methods are stateless getters that repeat this switch;
 * push handling, attachment sending and sync windows apply it to actions, and setSyncWindow acts
 * only for type 10. The only shared state is a static map of display-name caches keyed by account
 * name, filled lazily by getDisplayNameCache. Login turns a MailSDKLoginModel into a LoginRequest
 * and chooses password or OAuth login on the default account API. Each method first checks the
 * IpChange hook and, when supported, returns the hooked result.
 */
package app.account4;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.displayer.DisplayNameCache;
import com.alibaba.alimei.contact.displayer.EmptyDisplayNameCache;
import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.displayer.AbsFolderDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsInvisibleWaterMarkDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsWaterMarkDisplayer;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSDKLoginModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account3.CommonAdapterFacade;
import app.contact.ContactFacade;
import app.debug.MailLogUtils;
import app.event.EventBus;
import app.log3.AlimeilLogger;
import app.log3.StringConcat;
import app.login.LoginRequest;
import mail.provider.ComponentProvider;

import java.util.HashMap;

/**
 * sdk代理类，按账号类型（10、13、其他）分发到对应实现
 */
public class AlimeiSdkProxy {
    /**
     * Hook consulted at the top of each method; when supported for a method's key, ipc$dispatch
     * replaces the body.
     */
    private static transient IpChange $ipChange;

    /**
     * Display-name caches keyed by account name, created on first request per account; no method
     * here removes an entry.
     */
    private static HashMap<String, IDisplayNameCache> displayNameCaches = new HashMap<>();

    public static void handlePushMessage(String channel, String content) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-200891518")) {
            ipChange.ipc$dispatch("-200891518", new Object[]{channel, content});
            return;
        }
        try {
            // The content must parse as a JSON object; a parse error or a non-object value throws,
            // lands in the catch, and nothing is dispatched.
            JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
            // A non-empty channel is lowercased and used as the account name; otherwise the
            // "email" member is read, and if it is absent, Gson's get returns null and getAsString
            // throws into the catch below.
            String accountName = channel != null ? channel.toLowerCase() : null;
            if (TextUtils.isEmpty(accountName)) {
                accountName = jsonObject.get("email").getAsString();
            }

            // An empty resolved name falls through silently with no dispatch and no log.
            if (accountName != null && accountName.length() > 0) {
                // Push, attachment and sync-window routing look the type up through
                // FrameworkFacade's account API, while the getters below use MailFacade's.
                int accountType = FrameworkFacade.getAccountApi().getAccountType(accountName);
                switch (accountType) {
                    case 10:
                        CommonAdapterFacade.pushAccountMessage(accountName, jsonObject);
                        return;
                    case 13:
                        //此类账号不处理推送
                        return;
                    default:
                        //一般账号
                        MailFacade.dispatchPush(channel, content);
                        return;
                }
            }
        } catch (Exception e) {
            // The stack trace prints only when the logger is enabled, but the message is always
            // written to the mail log.
            if (AlimeilLogger.enabled) {
                e.printStackTrace();
            }

            MailLogUtils.logMail("AlimeiSDKProxy", StringConcat.concat("onPushMessageArrived ", e.getMessage()));
        }
    }

    public static void sendAttachment(String account, String financePayId, AttachmentModel attachmentModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-774658269")) {
            ipChange.ipc$dispatch("-774658269", new Object[]{account, financePayId, attachmentModel});
            return;
        }
        // Only the default branch uses financePayId; types 10 and 13 receive just the account and
        // the attachment.
        int accountType = FrameworkFacade.getAccountApi().getAccountType(account);
        switch (accountType) {
            case 10:
                CommonAdapterFacade.handleAttachment(account, attachmentModel);
                return;
            case 13:
                ComponentProvider.processAttachment(account, attachmentModel);
                return;
            default:
                //一般账号
                MailFacade.downloadAttachment(account, financePayId, attachmentModel);
                return;
        }
    }

    public static void setSyncWindow(String account, long startTimestamp, long endTimestamp, long priority) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "677193730")) {
            ipChange.ipc$dispatch("677193730", new Object[]{account, startTimestamp, endTimestamp, priority});
            return;
        }

        // Only type 10 accounts react, forwarding the timestamps and priority unchanged; every
        // other type is a no-op.
        int accountType = FrameworkFacade.getAccountApi().getAccountType(account);
        switch (accountType) {
            case 10:
                CommonAdapterFacade.sendTrackEvent(account, startTimestamp, endTimestamp, priority);
                return;
            default:
                //不做处理
        }
    }

    public static ContactApi getContactApi(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1721643023")) {
            return (ContactApi) ipChange.ipc$dispatch("1721643023", new Object[]{accountName});
        }
        // Same three-way switch as the other getters, except that ordinary accounts get their
        // contact API from ContactFacade rather than MailFacade.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getContactApi(accountName);
            case 13:
                return ComponentProvider.getContactApi(accountName);
            default:
                //一般账号
                return ContactFacade.getContactApi(accountName);
        }
    }

    public static AbsContactCategoryDisplayer getContactCategoryDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-561126580")) {
            return (AbsContactCategoryDisplayer) ipChange.ipc$dispatch("-561126580", new Object[]{accountName});
        }
        // Ordinary accounts take the category displayer from ContactFacade, as with getContactApi.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getContactCategoryDisplayer(accountName);
            case 13:
                return ComponentProvider.getContactCategoryDisplayer(accountName);
            default:
                //一般账号
                return ContactFacade.getContactCategoryDisplayer(accountName);
        }
    }


    public static AbsContactDisplayer getContactDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1338217100")) {
            return (AbsContactDisplayer) ipChange.ipc$dispatch("1338217100", new Object[]{accountName});
        }
        // Same routing as getContactCategoryDisplayer, returning the per-contact displayer
        // instead.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getContactDisplayer(accountName);
            case 13:
                return ComponentProvider.getContactDisplayer(accountName);
            default:
                //一般账号
                return ContactFacade.getContactDisplayer(accountName);
        }
    }

    public static IDisplayNameCache getDisplayNameCache() {
        // The cache belongs to the current account, or to the default account when no current one
        // is set. Example: current name empty and default "a@x" gives key "a@x"; the first call
        // builds and stores a cache, and later calls return that same object.
        String defaultAccount = null;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1753139476")) {
            return (IDisplayNameCache) ipChange.ipc$dispatch("-1753139476", new Object[0]);
        } else if (displayNameCaches == null) {
            displayNameCaches = new HashMap<>();
        }
        String curAccountName = MailFacade.getAccountApi().getCurrentAccountName();
        if (TextUtils.isEmpty(curAccountName)) {
            defaultAccount = MailFacade.getAccountApi().getDefaultAccountName();
        } else {
            defaultAccount = curAccountName;
        }
        // With neither a current nor a default account there is nothing to key on, so null is
        // returned and nothing is cached.
        if (TextUtils.isEmpty(defaultAccount)) {
            return null;
        }
        IDisplayNameCache displayNameCache = null;
        try {
            // Lookup errors are logged and swallowed; the cache then stays null, so a fresh one is
            // built and overwrites the map entry.
            if (!TextUtils.isEmpty(defaultAccount) && displayNameCaches.containsKey(defaultAccount) && displayNameCaches.get(defaultAccount) != null) {
                IDisplayNameCache cache = displayNameCaches.get(defaultAccount);
                displayNameCache = cache;
            }
        } catch (Throwable th) {
            AlimeilLogger.logErrorThrowable("AlimeiSDKProxy", th);
        }
        if (displayNameCache == null) {
            IDisplayNameCache mDisplayNameCache = null;
            // Common accounts get an EmptyDisplayNameCache; all others get a DisplayNameCache
            // bound to that account name.
            if (isCommonAccount2(defaultAccount)) {
                mDisplayNameCache = new EmptyDisplayNameCache();
            } else {
                mDisplayNameCache = new DisplayNameCache(defaultAccount);
            }
            displayNameCaches.put(defaultAccount, mDisplayNameCache);
            return mDisplayNameCache;
        }
        return displayNameCache;
    }

    public static FolderApi getFolderApi(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1305946947")) {
            return (FolderApi) ipChange.ipc$dispatch("-1305946947", new Object[]{accountName});
        }
        // Folder access for ordinary accounts goes to MailFacade; the type switch is evaluated
        // anew on every call, so nothing is cached here.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getFolderApi(accountName);
            case 13:
                return ComponentProvider.getFolderApi(accountName);
            default:
                //一般账号
                return MailFacade.getFolderApi(accountName);
        }
    }

    public static AbsFolderDisplayer getFolderDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2024770658")) {
            return (AbsFolderDisplayer) ipChange.ipc$dispatch("-2024770658", new Object[]{accountName});
        }
        // Routes like getFolderApi but returns the folder displayer.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getFolderDisplayer(accountName);
            case 13:
                return ComponentProvider.getFolderDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getFolderDisplayer(accountName);
        }
    }

    public static AbsInvisibleWaterMarkDisplayer getInvisibleWaterMarkDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1080768880")) {
            return (AbsInvisibleWaterMarkDisplayer) ipChange.ipc$dispatch("1080768880", new Object[]{accountName});
        }
        // The invisible-watermark displayer follows the same three-way split.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getInvisibleWaterMarkDisplayer(accountName);
            case 13:
                return ComponentProvider.getInvisibleWaterMarkDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getInvisibleWaterMarkDisplayer(accountName);
        }
    }

    public static MailAdditionalApi getMailAdditionalApi(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1096421053")) {
            return (MailAdditionalApi) ipChange.ipc$dispatch("1096421053", new Object[]{accountName});
        }
        // Type lookup happens per call, so an account whose type changes is routed to the new
        // backend on the next request.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getMailAdditionalApi(accountName);
            case 13:
                return ComponentProvider.getMailAdditionalApi(accountName);
            default:
                //一般账号
                return MailFacade.getMailAdditionalApi(accountName);
        }
    }

    public static MailApi getMailApi(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1912815261")) {
            return (MailApi) ipChange.ipc$dispatch("1912815261", new Object[]{accountName});
        }
        // Main mail API entry point; ordinary accounts resolve through MailFacade.getMailApi.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getMailApi(accountName);
            case 13:
                return ComponentProvider.getMailApi(accountName);
            default:
                //一般账号
                return MailFacade.getMailApi(accountName);
        }
    }

    public static AbsMailProxyDisplayer getMailProxyDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2061018962")) {
            return (AbsMailProxyDisplayer) ipChange.ipc$dispatch("2061018962", new Object[]{accountName});
        }
        // Mail proxy displayer, routed with the same type switch.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getMailProxyDisplayer(accountName);
            case 13:
                return ComponentProvider.getMailProxyDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getMailProxyDisplayer(accountName);
        }
    }

    public static AbsPermissionDisplayer getPermissionDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1403548000")) {
            return (AbsPermissionDisplayer) ipChange.ipc$dispatch("1403548000", new Object[]{accountName});
        }
        // Permission displayer, routed with the same type switch.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getPermissionDisplayer(accountName);
            case 13:
                return ComponentProvider.getPermissionDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getPermissionDisplayer(accountName);
        }
    }

    public static AbsSmimeDisplayer getSmimeDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "721246162")) {
            return (AbsSmimeDisplayer) ipChange.ipc$dispatch("721246162", new Object[]{accountName});
        }
        // S/MIME displayer, routed with the same type switch.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getSmimeDisplayer(accountName);
            case 13:
                return ComponentProvider.getSmimeDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getSmimeDisplayer(accountName);
        }
    }

    public static AbsSupportTranslateDisplayer getSupportTranslateDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1817979904")) {
            return (AbsSupportTranslateDisplayer) ipChange.ipc$dispatch("-1817979904", new Object[]{accountName});
        }
        // Translation-support displayer, routed with the same type switch.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getSupportTranslateDisplayer(accountName);
            case 13:
                return ComponentProvider.getSupportTranslateDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getSupportTranslateDisplayer(accountName);
        }
    }

    public static TagApi getTagApi(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2083850339")) {
            return (TagApi) ipChange.ipc$dispatch("-2083850339", new Object[]{accountName});
        }
        // Tag API; ordinary accounts get theirs from MailFacade.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getTagApi(accountName);
            case 13:
                return ComponentProvider.getTagApi(accountName);
            default:
                //一般账号
                return MailFacade.getTagApi(accountName);
        }
    }

    public static AbsTagDisplayer getTagDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1145263858")) {
            return (AbsTagDisplayer) ipChange.ipc$dispatch("1145263858", new Object[]{accountName});
        }
        // Tag displayer, routed like getTagApi.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getTagDisplayer(accountName);
            case 13:
                return ComponentProvider.getTagDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getTagDisplayer(accountName);
        }
    }

    public static AbsWaterMarkDisplayer getWaterMarkDisplayer(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1576447282")) {
            return (AbsWaterMarkDisplayer) ipChange.ipc$dispatch("1576447282", new Object[]{accountName});
        }
        // Visible-watermark displayer, the counterpart of getInvisibleWaterMarkDisplayer.
        int accountType = MailFacade.getAccountApi().getAccountType(accountName);
        switch (accountType) {
            case 10:
                return CommonAdapterFacade.getWaterMarkDisplayer(accountName);
            case 13:
                return ComponentProvider.getWaterMarkDisplayer(accountName);
            default:
                //一般账号
                return MailFacade.getWaterMarkDisplayer(accountName);
        }
    }


    /**
     * Password login path; like loginOAuth2, it always uses CommonAdapterFacade's default account
     * API, since no account type exists yet to switch on.
     */
    private static void loginAccount(LoginRequest request, Callback2<UserAccountModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-266088265")) {
            ipChange.ipc$dispatch("-266088265", new Object[]{request, callback});
            return;
        }
        CommonAdapterFacade.getDefaultAccountApi().login(request, callback);
    }

    /**
     * A null model reports ILLEGAL_ARGUMENT_ERROR to the callback if there is one; with a null
     * callback as well, the call does nothing.
     */
    public static void login3(MailSDKLoginModel loginModel, Callback2<UserAccountModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1547249539")) {
            ipChange.ipc$dispatch("1547249539", new Object[]{loginModel, callback});
        } else if (loginModel == null) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ILLEGAL_ARGUMENT_ERROR));
            }
        } else {
            LoginRequest request = new LoginRequest();
            request.mail = loginModel.mail;
            request.oauthToken = loginModel.oauthToken;
            request.oauthRefreshToken = loginModel.oauthRefreshToken;
            // A missing expiry time becomes 0; every other field is copied as is, including null
            // values.
            request.tokenExpireTime = loginModel.tokenExpireTime != null ? loginModel.tokenExpireTime.longValue() : 0;
            request.loginUserName = loginModel.loginUserName;
            request.incomingPassword = loginModel.incomingPassword;
            request.incomingServer = loginModel.incomingServer;
            request.incomingPort = loginModel.incomingPort;
            request.incomingSsl = loginModel.incomingSsl;
            request.smtpPassword = loginModel.smtpPassword;
            request.smtpServer = loginModel.smtpServer;
            request.smtpPort = loginModel.smtpPort;
            request.smtpSsl = loginModel.smtpSsl;
            request.allowInvalidCertificates = loginModel.allowInvalidCertificates;

            // A null or empty OAuth token selects password login; any non-empty token selects
            // OAuth login.
            if (TextUtils.isEmpty(loginModel.oauthToken)) {
                loginAccount(request, callback);
                return;
            }
            loginOAuth2(request, callback);
        }
    }

    private static void loginOAuth2(LoginRequest request, Callback2<UserAccountModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "822725282")) {
            ipChange.ipc$dispatch("822725282", new Object[]{request, callback});
            return;
        }
        CommonAdapterFacade.getDefaultAccountApi().loginOAuth(request, callback);
    }


    public static void syncDataGroup(Class<? extends DataGroupModel> modelClass, AccountChangeListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "262289611")) {
            ipChange.ipc$dispatch("262289611", new Object[]{modelClass, listener});
            return;
        }
        // Registers the listener for changes to data groups of the given model class through
        // MailFacade.
        MailFacade.registerDataGroup(modelClass, listener);
    }

    public static void sendAttachmentOnly(String account, AttachmentModel attachmentModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1489051303")) {
            ipChange.ipc$dispatch("-1489051303", new Object[]{account, attachmentModel});
            return;
        }
        // Passes a null finance pay id, so ordinary accounts reach downloadAttachment with null
        // and types 10 and 13 are unaffected.
        sendAttachment(account, null, attachmentModel);
    }

    public static void loadDataGroup(Class<? extends DataGroupModel> modelClass, AccountChangeListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "908988690")) {
            ipChange.ipc$dispatch("908988690", new Object[]{modelClass, listener});
            return;
        }
        // Forwards to MailFacade.unregisterDataGroup, the counterpart of the registration done by
        // syncDataGroup.
        MailFacade.unregisterDataGroup(modelClass, listener);
    }

    public static AccountAdditionalApi getAccountAdditionalApi() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1227611321")) {
            return (AccountAdditionalApi) ipChange.ipc$dispatch("-1227611321", new Object[0]);
        }
        // Not account-specific: always MailFacade's additional account API, with no type switch.
        return MailFacade.getAccountAdditionalApi();
    }

    public static AccountApi getAccountApi() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "51766736")) {
            return (AccountApi) ipChange.ipc$dispatch("51766736", new Object[0]);
        }
        // Always MailFacade's account API, the same one the getters above use for type lookups.
        return MailFacade.getAccountApi();
    }

    public static final Context getContext() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1572264719")) {
            return (Context) ipChange.ipc$dispatch("-1572264719", new Object[0]);
        }
        return MailFacade.getContext();
    }

    public static EventBus getAccountConfig() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1201011858")) {
            return (EventBus) ipChange.ipc$dispatch("-1201011858", new Object[0]);
        }
        // Returns MailFacade.getStorage typed as an EventBus.
        return MailFacade.getStorage();
    }

    public static boolean isCommonAccount2(String accountName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-54660973")) {
            return ((Boolean) ipChange.ipc$dispatch("-54660973", new Object[]{accountName})).booleanValue();
        }
        // Decided by CommonAdapterFacade's account API, not by the numeric type switch used
        // elsewhere; getDisplayNameCache relies on it to pick the cache kind.
        return CommonAdapterFacade.getAccountApi().isCommonAccount(accountName);
    }

    public static void handlePushMessage(String mesage) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-990185544")) {
            ipChange.ipc$dispatch("-990185544", new Object[]{mesage});
            return;
        }
        // With a null channel, the account name always comes from the content's "email" member.
        handlePushMessage(null, mesage);
    }
}
