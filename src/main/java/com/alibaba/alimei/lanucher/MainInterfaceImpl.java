/*
 * Implements the hooks the mail SDK calls back into the app for navigation, push, privacy notices,
 * preferences, device identifiers, password-encryption keys and Alilang login. Most methods
 * forward straight to one helper. Each method first asks the runtime whether a patch is registered
 * for its id; if so, the call and its arguments go to $ipChange and that result is returned in
 * place of the body. Two pieces of state are shared. The appContext field is set by init and read
 * by getClientSecretId and getEncryptPWKey. The "Email" preference namespace is written by
 * putBoolean and putString and read by getNewVersionFile.
 */
package com.alibaba.alimei.lanucher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import helper.CalendarUtils;
import app.account.util.UiUtilities;

import app.avatar.AvatarManager;
import app.badge.BadgeUtils;
import push.fcm.FcmUtils;
import app.launcher.BooleanSwitch;
import app.launcher.LauncherBizUtils;
import app.launcher.MainPageIntents;
import app.launcher.PrivacyUtils;
import app.log4.Logger2;
import mail.push.MailPushDispatcher;
import app.route.AppInfo;
import app.route.ActivityRouter;
import app.scan.ScanNavigator;
import app.account4.AlimeiSdkProxy;
import app.util4.PreferenceStore;
import app.util2.AliTextUtils;

import app.account.api.Callback2;
import app.util2.ToastUtils2;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.activity.EnvironmentSettingActivity;
import com.alibaba.alimei.lanucher.alilang.AlilangLoginUIController;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.agoo.AgooUtils;
import com.alibaba.alimei.lanucher.mtop.base.AlimeiMtopInterfaceImpl;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.LoginPresenter;
import com.alibaba.alimei.ui.library.model.NewMailPushModel;
import com.alibaba.cloudmail.R;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.bumptech.glide.Glide;
import com.laiwang.protocol.ipstack.IpStackDetectTool;
import com.ta.utdid2.device.Device;
import com.ta.utdid2.device.DeviceInfo;
import com.ta.utdid2.device.UTUtdid;
import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.LoginCallback;

import java.io.File;

public class MainInterfaceImpl extends AliMailMainInterface {
    // Hot-patch dispatch hook, assigned by the runtime
    private static transient IpChange $ipChange;
    /**
     * Application context captured by init; getClientSecretId and getEncryptPWKey read string
     * resources through it, so init must run before them or they dereference a null field.
     */
    private Context appContext;

    @Override
    public String getUtdid() {
        if (AndroidInstantRuntime.support($ipChange, "1957239394")) {
            return (String)$ipChange.ipc$dispatch("1957239394", new Object[]{this});
        }
        // The device identifier comes from the UT utdid instance for the proxy's context, not from
        // the appContext field set in init.
        return UTUtdid.instance(AlimeiSdkProxy.getContext()).getValue();
    }

    @Override
    public void handleOpenFile(Context context, String fullFilePath, String fileName, String mimeType) {
        if (AndroidInstantRuntime.support($ipChange, "18823308")) {
            $ipChange.ipc$dispatch("18823308", new Object[]{this, context, fullFilePath, fileName, mimeType});
            return;
        }
        // The base class handling runs first, then CalendarUtils opens the same path, name and
        // MIME type.
        super.handleOpenFile(context, fullFilePath, fileName, mimeType);
        CalendarUtils.openFile(context, fullFilePath, fileName, mimeType);
    }

    @Override
    public void handleWebviewUrl(Context context, String url) {
        if (AndroidInstantRuntime.support($ipChange, "1920076296")) {
            $ipChange.ipc$dispatch("1920076296", new Object[]{this, context, url});
            return;
        }
        super.handleWebviewUrl(context, url);
        UiUtilities.openUrl(context, url);
    }

    @Override
    public void onSDKInit(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-1451504175")) {
            $ipChange.ipc$dispatch("-1451504175", new Object[]{this, context});
            return;
        }
        // SDK initialisation here only starts the application's scheduler.
        AliMailApplication.getInstance().initScheduler();
    }

    @Override
    public String getMainPageUrl() {
        if (AndroidInstantRuntime.support($ipChange, "-856046967")) {
            return (String)$ipChange.ipc$dispatch("-856046967", new Object[]{this});
        }
        // The main page is the welcome route under the app scheme, the same address
        // nav2WelcomePage opens.
        return AppInfo.schemeBase + "/welcome";
    }

    @Override
    public Intent getNotificationIntent(Context context, String actionName, Bundle bundle) {
        if (AndroidInstantRuntime.support($ipChange, "-1454960980")) {
            return (Intent)$ipChange.ipc$dispatch("-1454960980", new Object[]{this, context, actionName, bundle});
        }
        // nav2HomePage builds its intent through this method, so a change here alters both
        // notification taps and home navigation.
        return MainPageIntents.createMainPageIntent(context, actionName, bundle);
    }

    @Override
    public void nav2HomePage(Context context, String actionName, Bundle bundle, int taskFlag) {
        if (AndroidInstantRuntime.support($ipChange, "-822136042")) {
            $ipChange.ipc$dispatch("-822136042", new Object[]{this, context, actionName, bundle, Integer.valueOf(taskFlag)});
            return;
        }
        // Going through getNotificationIntent means a patched version of that method also shapes
        // this navigation.
        Intent intent = getNotificationIntent(context, actionName, bundle);
        // CLEAR_TOP finishes the activities above an existing main page instance instead of
        // stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Logger2.warn("MainInterfaceImpl", "context: " + context + " nav2HomePage");
        context.startActivity(intent);
    }

    @Override
    public void nav2WelcomePage(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-2006616152")) {
            $ipChange.ipc$dispatch("-2006616152", new Object[]{this, context});
            return;
        }
        // Opens the same welcome address that getMainPageUrl returns, through the activity router
        // rather than an explicit intent.
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/welcome");
    }

    @Override
    public void nav2EnviromentPage(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "1757878965")) {
            $ipChange.ipc$dispatch("1757878965", new Object[]{this, context});
            return;
        }
        EnvironmentSettingActivity.start(context);
    }

    @Override
    public void init(Application application) {
        if (AndroidInstantRuntime.support($ipChange, "592512359")) {
            $ipChange.ipc$dispatch("592512359", new Object[]{this, application});
            return;
        }
        // The application context outlives any activity, so keeping it here does not pin an
        // activity in memory.
        this.appContext = application.getApplicationContext();
    }


    @Override
    public boolean isGp() {
        if (AndroidInstantRuntime.support($ipChange, "1549062905")) {
            return (Boolean)$ipChange.ipc$dispatch("1549062905", new Object[]{this});
        }
        // The Play-distribution answer is whatever BooleanSwitch reports at call time.
        return BooleanSwitch.isFeatureEnabled();
    }


    @Override
    public void setBageCount(Context applicationContext, int count) {
        if (AndroidInstantRuntime.support($ipChange, "-706518701")) {
            $ipChange.ipc$dispatch("-706518701", new Object[]{this, applicationContext, count});
            return;
        }
        BadgeUtils.setBadgeCount(applicationContext, count);
    }

    @Override
    public boolean isPrivacyHasImportantUpdate(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "434800825")) {
            return (Boolean)$ipChange.ipc$dispatch("434800825", new Object[]{this, context});
        }
        // Important and normal privacy updates are tracked separately; each check here has a
        // matching consume method below that hands the context to PrivacyUtils.
        return PrivacyUtils.isImportantUpdatePending(context);
    }

    @Override
    public boolean isPrivacyHasNormalUpdate(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-486579152")) {
            return (Boolean)$ipChange.ipc$dispatch("-486579152", new Object[]{this, context});
        }
        return PrivacyUtils.isNormalUpdatePending(context);
    }

    @Override
    public void consumePrivacyImportantUpdate(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "62016709")) {
            $ipChange.ipc$dispatch("62016709", new Object[]{this, context});
            return;
        }
        PrivacyUtils.notifyImportantUpdate(context);
    }

    @Override
    public void consumePrivacyNormalUpdate(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "1352440348")) {
            $ipChange.ipc$dispatch("1352440348", new Object[]{this, context});
            return;
        }
        PrivacyUtils.notifyNormalUpdate(context);
    }

    @Override
    public void putBoolean(Context context, String key, boolean value) {
        if (AndroidInstantRuntime.support($ipChange, "-1604767855")) {
            $ipChange.ipc$dispatch("-1604767855", new Object[]{this, context, key, Boolean.valueOf(value)});
            return;
        }
        // Values go into the "Email" preference store, the same namespace getNewVersionFile reads
        // its path from.
        PreferenceStore.putBoolean(context, "Email", key, value);
    }

    @Override
    public void putString(Context context, String key, String value) {
        if (AndroidInstantRuntime.support($ipChange, "112810202")) {
            $ipChange.ipc$dispatch("112810202", new Object[]{this, context, key, value});
            return;
        }
        PreferenceStore.putString(context, "Email", key, value);
    }

    @Override
    public void restartApp(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "82224658")) {
            $ipChange.ipc$dispatch("82224658", new Object[]{this, context});
            return;
        }
        Intent launcherIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK: the existing task is wiped and
        // MainActivity starts as its new root. NEW_TASK also lets a non-activity context start it.
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launcherIntent);
    }

    @Override
    public boolean isSupportFcm() {
        if (AndroidInstantRuntime.support($ipChange, "-124886303")) {
            return (Boolean)$ipChange.ipc$dispatch("-124886303", new Object[]{this});
        }
        // Play services availability is checked against the SDK context, not the appContext field.
        return FcmUtils.isGooglePlayServicesAvailable2(AliMailSDK.getContext());
    }

    @Override
    public void notifyFcmSwitchChanged(boolean enable) {
        if (AndroidInstantRuntime.support($ipChange, "9035621")) {
            $ipChange.ipc$dispatch("9035621", new Object[]{this, enable});
            return;
        }
        // Both the FCM switch change and the subscription calls below are handed to AgooUtils
        // unchanged.
        AgooUtils.handleFcmSwitchChanged(enable);
    }

    @Override
    public void notify2SubscribeSetting() {
        if (AndroidInstantRuntime.support($ipChange, "593644627")) {
            $ipChange.ipc$dispatch("593644627", new Object[]{this});
            return;
        }
        AgooUtils.subscribeSetting();
    }

    @Override
    public void startMailPushService(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-70289534")) {
            $ipChange.ipc$dispatch("-70289534", new Object[]{this, context});
            return;
        }
        MailPushDispatcher.startPush();
    }

    @Override
    public void stopMailPushService(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-1917368408")) {
            $ipChange.ipc$dispatch("-1917368408", new Object[]{this, context});
            return;
        }
        MailPushDispatcher.stopPush();
    }

    @Override
    public void handleNewMailPushTrace(Context context, Object newMailPushModel) {
        if (AndroidInstantRuntime.support($ipChange, "1478859192")) {
            $ipChange.ipc$dispatch("1478859192", new Object[]{this, context, newMailPushModel});
            return;
        }
        // Null or any other type fails the instanceof test and returns quietly; only the message
        // id of a real push model is traced.
        if (!(newMailPushModel instanceof NewMailPushModel)) {
            return;
        }
        AgooUtils.handleAgooMsgTrace(context, ((NewMailPushModel)newMailPushModel).messageId);
    }


    @Override
    public boolean isIpv6Support() {
        if (AndroidInstantRuntime.support($ipChange, "944204712")) {
            return (Boolean)$ipChange.ipc$dispatch("944204712", new Object[]{this});
        }
        try {
            // IPv6 counts as supported only when the setting enables it and the detected local
            // stack type is 3 or 4; any other type gives false.
            if (!Settings.isIpv6Enable()) {
                return false;
            } else {
                int ipstackType = IpStackDetectTool.detectLocalIpStack();
                return 3 == ipstackType || 4 == ipstackType;
            }
        } catch (Throwable e) {
            Logger2.error("MainInterfaceImpl", "isIpv6Support exception", e);
            return false;
        }
    }

    @Override
    public File getNewVersionFile(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-1389410147")) {
            return (File)$ipChange.ipc$dispatch("-1389410147", new Object[]{this, context});
        }
        // The path is stored under "new_version_file_path" in the "Email" store. A null or empty
        // path gives null. A path whose file does not exist also gives null, so a stored path to a
        // deleted download returns null rather than a File that cannot be opened.
        String filePath = PreferenceStore.getStringOrNull(context, "Email", "new_version_file_path");
        File file = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            File tempFile = new File(filePath);
            if (tempFile.exists()) {
                file = tempFile;
            }

            return file;
        }
    }

    /**
     * The three scan overloads differ only in what they pass on: nothing, extras, or extras plus a
     * request code for a result.
     */
    @Override
    public void nav2ScanPage(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "1038315771")) {
            $ipChange.ipc$dispatch("1038315771", new Object[]{this, context});
            return;
        }
        ScanNavigator.openScanPage(context);
    }

    @Override
    public void nav2ScanPage(Context context, Bundle bundle) {
        if (AndroidInstantRuntime.support($ipChange, "1121395705")) {
            $ipChange.ipc$dispatch("1121395705", new Object[]{this, context, bundle});
            return;
        }
        ScanNavigator.openScanPageWithExtras(context, bundle);
    }

    @Override
    public void nav2ScanPage(Context context, Bundle intent, int requestCode) {
        if (AndroidInstantRuntime.support($ipChange, "403557930")) {
            $ipChange.ipc$dispatch("403557930", new Object[]{this, context, intent, Integer.valueOf(requestCode)});
            return;
        }
        ScanNavigator.openScanPageForResult(context, intent, requestCode);
    }

    @Override
    public void nav2ScanLoginVerifyPage(Context context, String account, String authcode) {
        if (AndroidInstantRuntime.support($ipChange, "1544645215")) {
            $ipChange.ipc$dispatch("1544645215", new Object[]{this, context, account, authcode});
            return;
        }
        // The account and auth code go unchanged to the verify page that confirms a scanned login.
        ScanNavigator.startVerifyPage(context, account, authcode);
    }

    @Override
    public String getClientSecretId(String userName) {
        if (AndroidInstantRuntime.support($ipChange, "1088427872")) {
            return (String)$ipChange.ipc$dispatch("1088427872", new Object[]{this, userName});
        }
        // Reads the string resource through appContext, so it needs init to have run.
        return this.appContext.getString(R.string.cs_clientSecretId);
    }

    @Override
    public void checkVersionUpdate(Context context, boolean isManually) {
        if (AndroidInstantRuntime.support($ipChange, "1945533275")) {
            $ipChange.ipc$dispatch("1945533275", new Object[]{this, context, isManually});
            return;
        }
        // The context is cast to Activity, so a non-activity context here throws
        // ClassCastException.
        AlimeiMtopInterfaceImpl.checkVersion((Activity)context, isManually);
    }

    @Override
    public int getLauncherIcon() {
        if (AndroidInstantRuntime.support($ipChange, "-1181482906")) {
            return (Integer)$ipChange.ipc$dispatch("-1181482906", new Object[]{this});
        }
        // The launcher icon is a fixed drawable resource id.
        return R.drawable.ic_launcher_email;
    }

    @Override
    public String getEncryptPWKey(String userName) {
        if (AndroidInstantRuntime.support($ipChange, "1318516381")) {
            return (String)$ipChange.ipc$dispatch("1318516381", new Object[]{this, userName});
        }
        // Picks one of two key resources. An empty name, an unknown domain or a Public domain type
        // all give the public key; any other domain type gives the private key. For example, a
        // user whose domain lookup returns a non-Public type gets alm_ept_pw_private_pub_key.
        if (TextUtils.isEmpty(userName)) {
            return this.appContext.getString(R.string.alm_ept_pw_public_pub_key);
        } else {
            Domain domain = DomainDataSourceImpl.getInstance().queryDomainInfoV2(userName);
            if (domain == null) {
                return this.appContext.getString(R.string.alm_ept_pw_public_pub_key);
            } else {
                return com.alibaba.alimei.restfulapi.domain.Domain.Type.Public == domain.getType() ? this.appContext.getString(R.string.alm_ept_pw_public_pub_key) : this.appContext.getString(R.string.alm_ept_pw_private_pub_key);
            }
        }
    }

    @Override
    public void notify2SubscribeSetting(String notifyId) {
        if (AndroidInstantRuntime.support($ipChange, "-1796593827")) {
            $ipChange.ipc$dispatch("-1796593827", new Object[]{this, notifyId});
            return;
        }
        // Unlike the no-argument overload, this passes the notify id through to AgooUtils.
        AgooUtils.subscribeSetting(notifyId);
    }

    @Override
    public void finsihAllPage(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "1066052271")) {
            $ipChange.ipc$dispatch("1066052271", new Object[]{this, context});
            return;
        }
        // Closing every page is done by sending the exit broadcast through LauncherBizUtils, not
        // by finishing activities here.
        LauncherBizUtils.sendExitBroadcast(context);
    }

    @Override
    public String getXPNToken() {
        if (AndroidInstantRuntime.support($ipChange, "-1504820489")) {
            return (String)$ipChange.ipc$dispatch("-1504820489", new Object[]{this});
        }
        // The push token is read through AgooUtils with the proxy's context.
        return AgooUtils.getXPNToken(AlimeiSdkProxy.getContext());
    }

    @Override
    public String getUMID() {
        if (AndroidInstantRuntime.support($ipChange, "-1462117913")) {
            return (String)$ipChange.ipc$dispatch("-1462117913", new Object[]{this});
        }
        try {
            // Asks the UMID component for token index 0. Any Throwable is logged and turned into
            // an empty string instead of propagating.
            return SecurityGuardManager.getInstance(AliMailSDK.getContext()).getUMIDComp().getSecurityToken(0);
        } catch (Throwable e) {
            Logger2.error("MainInterfaceImpl", "getUMIDToken fail", e);
            return "";
        }
    }

    @Override
    public void handleLogout(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "2007847698")) {
            $ipChange.ipc$dispatch("2007847698", new Object[]{this, context});
            return;
        }
        // Only in-memory caches are cleared: the text utility cache, Glide's memory cache and the
        // avatar memory cache. Glide requires clearMemory on the main thread, so this method must
        // run there too.
        AliTextUtils.clearCache();
        Glide.get(context.getApplicationContext()).clearMemory();
        AvatarManager.getInstance(context.getApplicationContext()).clearMemoryCache();
    }

    @Override
    public String getUtDeviceID() {
        if (AndroidInstantRuntime.support($ipChange, "1548169924")) {
            return (String)$ipChange.ipc$dispatch("1548169924", new Object[]{this});
        }
        Device utdevice = DeviceInfo.getDevice(AlimeiSdkProxy.getContext());
        // Gives null when no device info is available.
        return utdevice != null ? utdevice.getDeviceId() : null;
    }

    @Override
    public void loginWithAlilang(final Context context) {
        if (AndroidInstantRuntime.support($ipChange, "-1672346811")) {
            $ipChange.ipc$dispatch("-1672346811", new Object[]{this, context});
            return;
        }
        // The Alilang login's screens run on their own; when they end, the session's token logs in
        // to mail, and the waiting login screen (if the call came from one) closes to the welcome page.
        final LoginPresenter presenter = new LoginPresenter(context instanceof Activity ? (Activity) context : null, true);
        AliLoginManager.getInstance().login(context, new AlilangLoginUIController(), new LoginCallback() {
            @Override
            public void onAuthFinished(int code) {
                // Whatever code arrives, the account login goes ahead with the token that
                // getAlilangToken reads from AliLoginManager at that moment.
                AlimeiSdkProxy.getAccountApi().loginForAlilang(getAlilangToken(), new Callback2<UserAccountModel>() {
                    @Override
                    public void onSuccess(UserAccountModel account) {
                        // On success the presenter receives the new account.
                        presenter.updateAccount(account);
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger2.error("MainInterfaceImpl", "loginForAlilang fail", exception);
                        // On failure the waiting state is hidden first, then the SDK's error
                        // message is toasted through the application context, so no live activity
                        // is needed.
                        presenter.hide();
                        ToastUtils2.showShortToast(context.getApplicationContext(), exception.getErrorMsg());
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // The Alilang screens show their own errors; a cancelled login stops the waiting.
                Logger2.info("MainInterfaceImpl", "alilang login error " + errorCode + ": " + message);
                // Other error codes are only logged and leave the presenter showing.
                if (errorCode == AliLoginManager.CODE_CANCELLED) {
                    presenter.hide();
                }
            }

            @Override
            public void registerCancelCallback(AuthCancelCallback cancelCallback) {
            }
        });
    }

    @Override
    public boolean isAlilangEnable() {
        if (AndroidInstantRuntime.support($ipChange, "1418372285")) {
            return ((Boolean) $ipChange.ipc$dispatch("1418372285", new Object[]{this})).booleanValue();
        }
        // Whether Alilang is offered is fixed by a boolean resource.
        return AlimeiSdkProxy.getContext().getResources().getBoolean(R.bool.alilangEnable);
    }

    @Override
    public String getAlilangToken() {
        if (AndroidInstantRuntime.support($ipChange, "-530946157")) {
            return (String) $ipChange.ipc$dispatch("-530946157", new Object[]{this});
        }
        // Read afresh on each call, so it reflects whatever session AliLoginManager holds now.
        return AliLoginManager.getInstance().getAccessToken();
    }

    @Override
    public void logoutAlilang(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "1203380064")) {
            $ipChange.ipc$dispatch("1203380064", new Object[]{this, context});
            return;
        }
        // Clears the Alilang session by setting both of its values to null.
        AliLoginManager.getInstance().setSession(null, null);
    }
}
