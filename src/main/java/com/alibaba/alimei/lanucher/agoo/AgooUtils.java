/*
 * Connects the mail app to the agoo push channel: it registers the device with TaobaoRegister,
 * saves the device token in preferences, binds it to accounts and sends each account's
 * notification settings to the server. Incoming pushes arrive either as an Intent
 * (handleAgooPushMsg) or as raw JSON (handleAgooXPNMsg). Both paths parse the body into
 * AgooPushModel with Gson and resolve the push's email to a local account; then they either show a
 * new-mail notification or pass the ext model to an interceptor and handleAgooPushJmp.
 * Registration also picks an XPNPolicy and passes it to AppContextHolder, whose callbacks fetch a
 * vendor push token and report it back. All members are static, and the only state they share is
 * the token kept in preferences.
 */
package com.alibaba.alimei.lanucher.agoo;

import static app.log4.Logger2.error;
import static app.log4.Logger2.errorWithThrowable;
import static app.log4.Logger2.notice;
import static app.log4.Logger2.verbose;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.agoo.model.AgooPushExtModel;
import com.alibaba.alimei.lanucher.agoo.model.AgooPushModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.model.NewMailPushModel;
import com.alibaba.alimei.ui.library.notification.NotificationController;
import com.alibaba.cloudmail.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.meizu.cloud.pushsdk.PushManager;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.util2.AppUtils;

import app.launcher.AgooPushConverter;

import java.util.List;

import app.util4.Callback2;
import app.util4.CollectionUtils2;
import app.util4.GsonProvider;
import app.util4.MainHandler;
import app.util4.Predicate;
import app.util4.PreferenceStore;
import app.util4.SimpleCallback;
import app.util4.StringUtils2;

import app.account.util.AccountUtils;
import app.log4.Logger2;
import app.log6.LogFacade;
import app.log6.LogWriter;
import app.task.TaskRunnerFactory;
import push.fcm.FcmUtils;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import ok.AppContextHolder;
import ok.PushRegisterCallback;

import org.android.agoo.assist.policy.XPNPolicy;
import org.android.agoo.honor.HonorRegister;
import org.jetbrains.annotations.NotNull;

/**
 * agoo 相关功能
 *
 */
public class AgooUtils {

    private static final String TAG = "AgooUtils";

    /**
     * 绑定 agoo token
     */
    public static void bindXPNToken() {
        // Binds the saved token without naming an account, while the accountName overload further
        // down names one. The token is read back from preferences, so if none has been saved the
        // value passed on is whatever getXPNToken returns for a missing key.
        final AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        if (accountApi == null) {
            verbose(TAG, "bindXPNToken fail for accountApi is null");
            return;
        }
        accountApi.bindXPNToken(getXPNToken(AlimeiSdkProxy.getContext()), null);
    }

    /**
     * 获取保存在本地偏好设置的xpn token
     */
    public static String getXPNToken(Context context) {
        if (context == null) {
            verbose(TAG, "getXPNToken fail for context is null");
            return null;
        }

        // Uses the same group "Email" and key "xpn_token" as saveXPNToken, so this returns the
        // token stored after a successful registration.
        return PreferenceStore.getStringOrNull(context, "Email", "xpn_token");
    }

    /**
     * Reports the click of an agoo message on a background runner named "agoo", so the caller's
     * thread does not block on the SDK; empty or null ids are ignored.
     */
    public static void handleAgooMsgTrace(Context context, String msgId ) {
        if (!TextUtils.isEmpty(msgId)) {
            TaskRunnerFactory.createNamed("agoo").execute(() -> TaobaoRegister.clickMessage(context, msgId, null));
        }
    }

    /**
     * Writes the resolved local account name into the ext model, replacing the email the push
     * carried, which may have been a master account name. The predicate then gets a chance to
     * consume the push before it falls through to handleAgooPushJmp. A null model or an empty name
     * stops the call with a verbose log.
     */
    private static void handleAgooNotificationPushInner(String accountName, final AgooPushExtModel extModel,
                                                        Predicate<AgooPushExtModel> agooPushExtModelPredicate) {
        if (extModel == null) {
            verbose(TAG, "handleAgooNotificationPushInner fail for extModel is null");
            return;
        }

        if (TextUtils.isEmpty(accountName)) {
            verbose(TAG, "handleAgooNotificationPushInner fail for accountName is empty");
            return;
        }
        extModel.email = accountName;

        // an interceptor returning true consumes the push
        if (agooPushExtModelPredicate != null) {
            if (agooPushExtModelPredicate.test(extModel)) {
                return;
            }
        }

        AgooUtils.handleAgooPushJmp(AliMailSDK.getContext(), accountName, extModel);
    }

    /**
     * Handles a push delivered as an Intent by reading its "id" and "body" extras. For new-mail
     * messages it maps the email in exts to a local account name before it shows a NotifyNewMailV2
     * notification. An empty body does nothing, and any Throwable raised while parsing or handling
     * is caught and logged, so it never reaches the caller.
     */
    public static void handleAgooPushMsg(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        if (intent == null) {
            verbose(TAG, "handleAgooPushMsg fail for intent is null");
            return;
        }

        String messageId = intent.getStringExtra("id");
        String body = intent.getStringExtra("body");

        ALog.i(TAG, "onMessage", "messageId", messageId, "body: ", body);
        if (!TextUtils.isEmpty(body)) {
            try {
                final AgooPushModel agooPushModel = GsonProvider.getGson().fromJson(body, AgooPushModel.class);
                if (agooPushModel == null) {
                    verbose(TAG, "onMessage agooPushModel is null");
                    return;
                }

                AgooPushExtModel extModel = agooPushModel.exts;
                if (extModel != null) {
                    // The SDK data is passed on before the new-mail check, so pushes that are not
                    // new mail still reach the SDK.
                    AlimeiSdkProxy.handlePushMessage(extModel.alimeiSdkData);
                }

                if (agooPushModel.isNewMail()) {
                    // Only onSuccess acts here: failures are logged and progress is ignored, so no
                    // notification appears when the account lookup fails.
                    final Callback2<String> callback = new Callback2<String>() {

                        @Override
                        public void onException(String s, String s1) {
                            Logger2.verbose(TAG, StringUtils2.concat("code: ", s, ", reason: ", s1));
                        }

                        @Override
                        public void onProgress(String s, int i) {

                        }

                        @Override
                        public void onSuccess(String accountName) {
                            // The message id from the Intent and the resolved account name
                            // overwrite whatever the converter set, which ties the notification to
                            // this message and to the local account rather than the master name.
                            NewMailPushModel pushModel = AgooPushConverter.toNewMailPushModel(agooPushModel);
                            pushModel.messageId = messageId;
                            pushModel.accountName = accountName;
                            NotificationController.getControllerByType(NotificationController.NotifyType.NotifyNewMailV2, accountName, context).showNotification(accountName, pushModel);
                        }
                    };
                    // The notification is built only inside the callback, after exts.email has
                    // been resolved through the master-account lookup.
                    AccountUtils.queryAccountNameByMaster(agooPushModel.exts.email, callback);
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "onMessage handle message fail", e);
            }
        }
    }

    /**
     * Routes a raw JSON push to its account. If the push's email equals the current account's name
     * or its master account, the push is handled at once under the current account name. Otherwise
     * the account is looked up by name or master name, made current, and only then handled. For
     * example, with account A current and a push for an existing local account B, the code calls
     * setCurrentAccountName(B) and then handleAgooNotificationPushInner(B, ...).
     */
    public static void handleAgooXPNMsg(String agooData, Predicate<AgooPushExtModel> agooPushExtModelPredicate) {
        if (TextUtils.isEmpty(agooData)) {
            verbose(TAG, "handleAgooNotificationPush fail agooPushMsg is null");
            return;
        }

        final UserAccountModel userAccount = MailFacade.getAccountApi().getCurrentUserAccount();
        if (userAccount == null) {
            verbose(TAG, "handleAgooNotificationPush fail current account is null");
            return;
        }

        AgooPushModel pushModel = null;
        // A parse failure leaves pushModel null and is logged here; the null check below then ends
        // the call, so malformed JSON never throws out of this method.
        try {
            pushModel = GsonProvider.getGson().fromJson(agooData, AgooPushModel.class);
        } catch (Throwable t) {
            verbose(TAG, "handleAgooNotificationPush fail for fromJson msg: " + agooData);
        }

        if (pushModel == null || pushModel.exts == null) {
            verbose(TAG, "handleAgooNotificationPush fail for parser agoo json msg fail" + agooData);
            return;
        }

        final String accountName = pushModel.exts.email;
        if (TextUtils.isEmpty(accountName)) {
            verbose(TAG, "handleAgooNotificationPush fail accountName is null");
            return;
        }

        if (TextUtils.equals(accountName, userAccount.accountName)
                || TextUtils.equals(accountName, userAccount.masterAccount)) {
            handleAgooNotificationPushInner(userAccount.accountName, pushModel.exts, agooPushExtModelPredicate);
            return;
        }

        // Copied into a final local so the anonymous callbacks below can capture it.
        final AgooPushModel agooPushModel = pushModel;
        AlimeiSdkProxy.getAccountApi().queryAccountByNameOrMasterName(accountName,
                new app.account.api.Callback2<UserAccountModel>() {

            @Override
            public void onSuccess(UserAccountModel newUserAccount) {
                // A null result means no local account matches the email, so the push is dropped
                // and the current account stays as it is.
                if (newUserAccount == null) {
                    verbose(TAG, StringUtils2.concat("accountName: ", accountName, " not exists"));
                    return;
                }

                // The push is handled only in this success callback, so the interceptor and the
                // jump run after the switch to the target account has completed.
                AccountUtils.setCurrentAccountName(newUserAccount.accountName, new SimpleCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleAgooNotificationPushInner(newUserAccount.accountName, agooPushModel.exts, agooPushExtModelPredicate);
                    }
                });
            }

            @Override
            public void onException(AlimeiSdkException e) {
                errorWithThrowable(TAG, e);
            }
        });
    }

    /**
     * Makes accountName the current account and reports the result through callback. mailId is
     * only checked for the log message and is not otherwise used here. An empty accountName
     * returns early without invoking callback.
     */
    public static void handleMailNotification(String accountName, String mailId, SimpleCallback<String> callback) {
        if (TextUtils.isEmpty(accountName)) {
            verbose(TAG, "handleMailNotification fail for accountName is empty");
            return;
        }

        if (TextUtils.isEmpty(mailId)){
            verbose(TAG, "handleMailNotification fail for mailId is empty");
        }

        AccountUtils.setCurrentAccountName(accountName, callback);
    }

    /**
     * 初始化agoo相关服务
     */
    public static void initAgoo(final Context context) {
        // Debuggable builds call setUseTlog(false) on both ALog classes, the network channel one
        // and the ACCS one.
        if (AppUtils.isDebuggable(context)) {
            anet.channel.util.ALog.setUseTlog(false);
            ALog.setUseTlog(false);
        }

        // The receiving service is named by its fully qualified class name as a string, so moving
        // or renaming AliMailAgooService means this literal must change too.
        TaobaoRegister.setAgooMsgReceiveService("com.alibaba.alimei.lanucher.agoo.AliMailAgooService");
        // Uses the same "default" config tag that initAgooAssistInner passes to
        // TaobaoRegister.register.
        TaobaoRegister.setAccsConfigTag(context, "default");
    }

    /**
     * 初始化agooass
     */
    private static void initAgooAssistInner(final Context context, String appKey, String appSecret) throws Exception {
        // Sends the assist library's log output to Logger2: plain messages at notice level, and
        // messages that carry a throwable at error level.
        LogFacade.setLoggerEnabled(true);
        LogFacade.setLogger(new LogWriter() {
            @Override
            public void log(@NotNull String s, @NotNull String s1) {
                notice(s, s1);
            }

            @Override
            public void log(@NotNull String s, @NotNull String s1, @NotNull Throwable throwable) {
                error(s, s1, throwable);
            }
        });
        // On success the token is saved first, then bound, then every account's settings are
        // subscribed again. The save has to come first because bindXPNToken reads the token back
        // from preferences rather than receiving it. A failure is only logged, and this method
        // makes no retry.
        TaobaoRegister.register(context, "default", appKey, null, appSecret, new IRegister() {

            private String TAG = "agooRegister";

            @Override
            public void onSuccess(final String deviceToken) {
                notice(TAG, StringUtils2.concat("register onSuccess, ", ", deviceToken: ", deviceToken));
                saveXPNToken(context, deviceToken);
                bindXPNToken();
                subscribeSetting();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                verbose(TAG, StringUtils2.concat("register onFailure",
                        ", errorCode: ", errorCode,
                        ", errorMsg: ", errorMsg));
            }
        });

        // Chooses the policy. It is Foreign when the build resource marks the app as foreign, or
        // when Play services are available and the FCM switch is on; otherwise it is Normal.
        // Example: a domestic build with Play services present and the switch off gives Normal,
        // and the same build with the switch on gives Foreign. A Throwable while probing leaves
        // both FCM flags false.
        boolean isForginApp = context.getResources().getBoolean(R.bool.alm_is_foreign_app);
        boolean isSupportFcm = false;
        boolean isFcmOn = false;
        try {
            isSupportFcm = FcmUtils.isGooglePlayServicesAvailable2(context);
            if (isSupportFcm) {
                final SettingApi settingApi = MailFacade.getSettingApi();
                if (settingApi != null) {
                    isFcmOn = settingApi.isFcmSwitchOn();
                }
            }
        } catch (Throwable t) {
            Logger2.errorWithThrowable("AgooUtils", t);
        }

        notice("AgooUtils", StringUtils2.concat("isForeiginApp: ", String.valueOf(isForginApp),
                ", isSupportFcm: ", String.valueOf(isSupportFcm),
                ", isFcmOn: ", String.valueOf(isFcmOn)));

        XPNPolicy xpnPolicy;
        if (isForginApp || isFcmOn) {
            xpnPolicy = XPNPolicy.Foreign;
        } else {
            xpnPolicy = XPNPolicy.Normal;
        }

        // false marks this as the initial registration and not a reaction to the FCM switch
        // changing.
        initAgooAssistManager(context, xpnPolicy, false);
    }

    /**
     * Compares only the URI path, so scheme, host and query are ignored: any link whose path is
     * exactly /calendardetail matches. Empty or null input gives false.
     */
    public static boolean isCalendarDetailPage(String jmp) {
        if (TextUtils.isEmpty(jmp)) {
            return false;
        }
        final Uri uri = Uri.parse(jmp);
        return TextUtils.equals(uri.getPath(), "/calendardetail");
    }

    /**
     * Same path-only test as isCalendarDetailPage, here against /maildetail.
     */
    public static boolean isMailDetailPage(String jmp) {
        if (TextUtils.isEmpty(jmp)) {
            return false;
        }
        final Uri uri = Uri.parse(jmp);
        return TextUtils.equals(uri.getPath(), "/maildetail");
    }

    /**
     * Empty or null tokens are rejected, so they never overwrite a token that was already saved; a
     * null context also does nothing.
     */
    public static void saveXPNToken(Context context, String xpnToken) {
        if (context == null) {
            verbose(TAG, "saveXPNToken fail for context is null");
            return;
        }

        if (TextUtils.isEmpty(xpnToken)) {
            verbose(TAG, "saveXPNToken fail for xpnToken is null");
            return;
        }

        PreferenceStore.putString(context, "Email", "xpn_token", xpnToken);
    }

    /**
     * Queries all accounts synchronously on a background runner and calls the per-account overload
     * for each non-null entry. That overload then starts its own background task, one per account.
     */
    public static void subscribeSetting() {
        TaskRunnerFactory.createNamed("AgooUtils").execute(() -> {
            final List<UserAccountModel> accountList = AlimeiSdkProxy.getAccountApi().queryAllAccountsSync();
            if (CollectionUtils2.isCollectionEmpty(accountList)) {
                return;
            }

            for (UserAccountModel item : accountList) {
                if (item == null) {
                    continue;
                }

                subscribeSetting(item.accountName);
            }
        });
    }

    /**
     * Sends one account's do-not-disturb window and notification flag to the server through its
     * FolderApi. Common accounts, as judged by isCommonAccount2, and accounts without a FolderApi
     * are skipped. The notification flag is true only when both the global new-mail switch and
     * this account's notify switch are on.
     */
    public static void subscribeSetting(final String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            verbose(TAG, "subscribeSetting fail for accountName is empty");
            return;
        }

        if (AlimeiSdkProxy.isCommonAccount2(accountName)) {
            verbose(TAG, StringUtils2.concat("subscribeSetting fail for accountName: ", accountName, " is common account"));
            return;
        }

        final FolderApi folderApi = AlimeiSdkProxy.getFolderApi(accountName);
        if (folderApi == null) {
            verbose(TAG, "subscribeSetting fail for mailApi is null");
            return;
        }

        TaskRunnerFactory.createNamed("AgooUtils").execute(() -> {
            final boolean isAliMailEnable = AliMailInterface.getInterfaceImpl().isNewMailSwitcherEnable(AliMailSDK.getContext());
            final boolean isAccountNotifyEnable = AliMailInterface.getInterfaceImpl().isAccountNotifyEnable(AliMailSDK.getContext(), accountName);
            final SettingApi settingApi = MailFacade.getSettingApi();
            // These defaults are sent only when no SettingApi is available: do-not-disturb on,
            // start hour 22 and span 10.
            boolean dndOn = true;
            int dndStartTimeHour = 22;
            int dndTimeSpan = 10;
            if (settingApi != null) {
                dndOn = settingApi.queryDNDSync();
                dndStartTimeHour = settingApi.getDndStartTime();
                dndTimeSpan = settingApi.getDndDuration();
            }
            // The callback is null, so the result of the subscription is not observed here.
            folderApi.subscribeSettings(dndStartTimeHour, dndTimeSpan, dndOn, isAliMailEnable && isAccountNotifyEnable, null);
        });
    }

    /**
     * Binds the saved token to the named account. Unlike the no-argument overload, it passes
     * accountName explicitly.
     */
    public static void bindXPNToken(String accountName) {
        final AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        if (accountApi == null) {
            verbose(TAG, "bindXPNToken fail for accountApi is null");
            return;
        }
        accountApi.bindXPNToken(accountName, getXPNToken(AlimeiSdkProxy.getContext()), null);
    }

    private static void handleAgooPushJmp(final Context context, final String accountName, final AgooPushExtModel pushExtModel) {
    }

    /**
     * Runs on the main handler. Foreign builds return early without registering again, because
     * their policy is Foreign whatever the switch says. For the remaining builds the switch value
     * alone picks Foreign or Normal, and registration is repeated with isFcmSwitchChange set to
     * true.
     */
    public static void handleFcmSwitchChanged(final boolean isFcmOn) {
        MainHandler.getInstance().post(() -> {
            boolean isForginApp = AliMailSDK.getContext().getResources().getBoolean(R.bool.alm_is_foreign_app);
            if (isForginApp) {
                verbose(TAG, "handleFcmSwitchChanged fail for isForginApp");
                return;
            }

            XPNPolicy xpnPolicy;
            if (isFcmOn || isForginApp) {
                xpnPolicy = XPNPolicy.Foreign;
            } else {
                xpnPolicy = XPNPolicy.Normal;
            }

            initAgooAssistManager(AliMailSDK.getContext(), xpnPolicy, true);
        });
    }

    /**
     * Passes the policy and a PushRegisterCallback to AppContextHolder. Each callback method deals
     * with one vendor channel. The FCM, Huawei, Oppo and Vivo methods get a token in this code and
     * pass it to AppContextHolder.reportToken. The Flyme, Honor and Xiaomi methods only call their
     * SDK's register and report nothing here.
     */
    private static void initAgooAssistManager(Context context, XPNPolicy xpnPolicy, boolean isFcmSwitchChange) {
        AppContextHolder.register(context, xpnPolicy, isFcmSwitchChange, new PushRegisterCallback() {
            @Override
            public void onRegisterFcm(Context context) {
                try {
                    // The token arrives asynchronously, and only a success listener is attached;
                    // the catch covers only exceptions thrown while starting the request.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult result) {
                                    if (result == null) {
                                        verbose(TAG, "obtain FCM token fail, result is null");
                                        return;
                                    }
                                    String tk = result.getToken();
                                    // For a non-empty token this logs its length instead of the
                                    // token text; an empty or null token is logged as it is. In
                                    // both cases the token is still reported.
                                    notice(TAG, "onRegisterFcm token: " + (TextUtils.isEmpty(tk) ? tk : tk.length()));
                                    AppContextHolder.reportToken(tk);
                                }
                            });
                } catch (Throwable t) {
                    error("AgooUtils", "obtain FCM token exception", t);
                }
            }

            @Override
            public void onRegisterFlyme(Context context, String flymeAppId, String flymeAppKey) {
                notice(TAG, "onRegisterFlyme");
                PushManager.register(context, flymeAppId, flymeAppKey);
            }

            @Override
            public void onRegisterHonor(Context context) {
                notice(TAG, "onRegisterHonor");
                HonorRegister.register(context);
            }

            @Override
            public void onRegisterHuawei(Context context, String appIdHwAGCConnect) {
                try {
                    notice(TAG, "onRegisterHuawei");
                    // getToken runs on the calling thread with the "HCM" scope. If it throws
                    // ApiException, the error is logged and no token is reported.
                    String tk = HmsInstanceId.getInstance(context).getToken(appIdHwAGCConnect, "HCM");
                    AppContextHolder.reportToken(tk);
                } catch (ApiException apiException) {
                    apiException.printStackTrace();
                    errorWithThrowable(TAG, apiException);
                }
            }

            @Override
            public void onRegisterOppo(Context context, String oppoPushAppKey, String oppoPushAppSecret) {
                notice(TAG, "onRegisterOppo");

                // Debug mode for the Heytap SDK follows the app's FLAG_DEBUGGABLE bit.
                HeytapPushManager.init(context, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                HeytapPushManager.register(context, oppoPushAppKey, oppoPushAppSecret, new ICallBackResultService() {
                    @Override
                    public void onError(int i, String s, String s1, String s2) {
                    }

                    @Override
                    public void onGetNotificationStatus(int i, int i1) {
                    }

                    @Override
                    public void onGetPushStatus(int i, int i1) {
                    }

                    @Override
                    public void onRegister(int i, String s, String s1, String s2) {
                        // Only onRegister acts, reporting its first string argument as the token;
                        // every other callback has an empty body.
                        AppContextHolder.reportToken(s);
                    }

                    @Override
                    public void onSetPushTime(int i, String s) {

                    }

                    @Override
                    public void onUnRegister(int i, String s, String s1) {
                    }
                });
            }

            @Override
            public void onRegisterVivo(Context context) {
                notice(TAG, "onRegisterVivo");
                try {
                    // The privacy statement is marked as agreed and multi-user mode is turned off
                    // before initialize is called.
                    PushConfig config = new PushConfig.Builder()
                            .agreePrivacyStatement(true)
                            .openMultiUserMode(false)
                            .build();
                    PushClient.getInstance(context).initialize(config);
                    PushClient.getInstance(context).turnOnPush(state -> {
                        notice(TAG, "onRegisterVivo state: " + state);
                        // Only state 0 from turnOnPush goes on to fetch the registration id; any
                        // other state is just logged.
                        if (state == 0) {
                            PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {

                                @Override
                                public void onFail(Integer resultCode) {
                                    notice(TAG, "onRegisterVivo fail code: "
                                                    + resultCode);
                                }

                                @Override
                                public void onSuccess(String regId) {
                                    notice(TAG, "onRegisterVivo regId: "
                                                    + regId);
                                    AppContextHolder.reportToken(regId);
                                }
                            });
                        }
                    });
                } catch (VivoPushException e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "onRegisterVivo exception", e);
                }
            }

            @Override
            public void onRegisterXiaomi(Context context, String xiaomiPushAppId, String xiaomiPushAppKey) {
                notice(TAG, "onRegisterXiaomi");
                MiPushClient.registerPush(context, xiaomiPushAppId, xiaomiPushAppKey);
            }
        });
    }

    /**
     * Defers initAgooAssistInner on the main handler by the 3000 passed to postDelayed. Any
     * Exception it throws is printed and swallowed, so callers never see a registration failure.
     */
    public static void initAgooAssit(final Context context, final String appkey, final String appSecret) {
        MainHandler.getInstance().postDelayed(() -> {
            try {
                initAgooAssistInner(context, appkey, appSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 3000);
    }
}
