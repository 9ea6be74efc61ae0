/*
 * Starts the mail app's process and runs its one-time setup in a fixed order. onCreate reads
 * resource settings into fields through initAppConfig, then calls initApp. In the main process it
 * holds initApp back while the privacy policy still has to be shown, and records that in the
 * skipInit flag. initApp sets up logging, the push channel and crash reporting in every process,
 * and the rest of the SDKs only in the main process. Later, an account listener binds or unbinds
 * the push alias on login and logout, and a locale receiver clears the cached locale when the
 * system language changes.
 */
package com.alibaba.alimei.lanucher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.alibaba.alimei.base.interfaces.ImplRegistry;
import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface;
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.activity.EnvironmentSettingActivity;
import com.alibaba.alimei.lanucher.agoo.AgooUtils;
import com.alibaba.alimei.lanucher.config.enumeration.OrangeConfigInitAt;
import com.alibaba.alimei.lanucher.config.enumeration.OrangeConfigInitModule;
import com.alibaba.alimei.lanucher.mtop.base.MtopManager;
import com.alibaba.alimei.lanucher.push.CommonTimingService;
import com.alibaba.alimei.lanucher.vip.AlarmImpl;
import com.alibaba.alimei.push.AlimeiPushSDK;
import com.alibaba.alimei.restfulapi.oauth.factory.OAuthConfigFactory;
import com.alibaba.alimei.restfulapi.statistics.OAuthStatisticKt;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.login.oauth.OAuthBaseConfiguration;
import com.alibaba.android.dingtalk.anrcanary.compat.ANRCanaryCompat;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.model.LanguageModel;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.firebase.FirebaseApp;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.aaid.init.AutoInitHelper;
import com.huawei.hms.utils.HMSPackageManager;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.utl.ForeBackManager;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogInitializer;

import account.AccountSession;
import app.accs.AccsAppReceiver;
import app.accs.AccsUtil;
import app.analytics2.MailUtStatistics;
import app.analytics2.UtEventTracker;
import beltelio.LandaNorUtils;
import app.compat.SpanroptCompat;
import app.config.ConfigFacade;
import app.config.api.MailConfig2;
import app.context.AppPackageHolder;
import crypto2.StringCipher;
import darktheme.DarkThemeManager;
import app.util2.AppUtils;
import app.util2.BrandUtils;
import app.util2.LanguageUtil;
import app.monitor3.ThreadDispatchReporter;
import app.account4.MailFacade;
import mail.ui.listener.PadFoldConfigImpl;
import app.account.api.FrameworkFacade;
import app.lanvalio.InstantPatchManager;
import app.launcher.BooleanSwitch;
import app.launcher.PrivacyUtils;
import app.launcher.ShortcutUtils;
import app.lifecycle.LayoutStateHolder;
import app.log4.Logger2;
import logcontrol.LogListener;
import logcontrol.LogManager;
import app.logging.AliMailLogger;
import app.monitor.AppMonitorHelper;
import app.monitor.MailPerfMonitor;
import app.monitor.MonitorBridge;
import app.log3.NetworkUtils2;
import network.NetworkInitializer;
import app.orange.AppLogger;
import app.orange.OrangeConfigInitializer;
import app.orange.OrangeConfigProvider;
import mail.push.MailPushDispatcher;
import app.context2.ArtifactRegistry;
import app.bodyscale.ScaleReporter;
import switches.ConfigSwitches;
import switches.MailFeatureFlags;
import app.task.TaskRunnerFactory;
import app.util4.GsonProvider;
import app.util4.PreferenceStore;
import app.util4.ProcessUtils;
import app.util4.SecurityKeyProvider;
import app.util4.StringUtils2;
import app.watermark.WaterMarkHelper;

import net.openid.appauth.q_2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Application subclass that owns process startup. Its fields are filled during onCreate and
 * initApp and are then read by the init helpers, so the helpers depend on the order in which
 * onCreate and initApp call them.
 */
public class AliMailApplication extends Application {
    /**
     * Patch hook read at the start of most methods here. When AndroidInstantRuntime.support
     * reports a handler for the method's key, the call is passed to ipc$dispatch with this object
     * and the arguments, and the body after the check does not run.
     */
    private static transient IpChange $ipChange;
    /**
     * Assigned in onCreate right after super.onCreate, so getInstance returns null before that
     * point.
     */
    private static AliMailApplication instance;
    /** Set when the user asks to leave the app; the mail screen closes when it comes back. */
    public static volatile boolean exitRequested;
    /**
     * Null until createComponent runs inside initApp. Every method that calls logger.log must
     * therefore run after createComponent.
     */
    private AliMailLogger logger;
    private BroadcastReceiver localeReceiver;
    /**
     * ttid, appKey and appSecret come from string resources in initAppConfig. initAccs, bindAccs,
     * initServices, initMtop and initAgooAssist all read them, so initAppConfig has to run before
     * initApp.
     */
    private String ttid;
    private boolean noteEnabled;
    private boolean spaceEnabled;
    private int mailType;
    private String appKey;
    private String appSecret;
    /**
     * True only when onCreate deferred initApp in the main process because the privacy policy was
     * still pending.
     */
    private boolean skipInit = false;

    private void initOAuth() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1200859442")) {
            ipChange.ipc$dispatch("1200859442", new Object[]{this});
            return;
        }
        // Sets the string cipher and the OAuth configuration getter, so OAuth requests made later
        // in startup can find both.
        q_2.a(new StringCipher());
        OAuthConfigFactory.setAuthConfigGetter(new OAuthBaseConfiguration.OAuthConfigurationGetter());
    }

    private void initPlugins() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1550340864")) {
            ipChange.ipc$dispatch("1550340864", new Object[]{this});

        } else {
            // Turns logging on and installs an empty listener. It then gives LayoutStateHolder a
            // PadFoldConfigImpl as its layout state.
            LogManager.setEnabled(true);
            LogManager.setListener(new LogListener() {
                private static transient IpChange $ipChange;
            });
            LayoutStateHolder.getInstance().setState(new PadFoldConfigImpl());
        }
    }

    private void initMailSdk() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "625180251")) {
            ipChange.ipc$dispatch("625180251", new Object[]{this});
            return;
        }

        // The debuggable flag controls the SDK logger below. It is written both to the app logger
        // and to logcat, so it is visible even if the app logger is not writing.
        boolean isDebug = AppUtils.isDebuggable(this);
        logger.log("AliMailApplication", "isDebug: " + isDebug);
        Log.e("AliMailApplication", "isDebug: " + isDebug);
        boolean dbEncrypt = getResources().getBoolean(R.bool.alm_db_encrypt);
        logger.log("AliMailApplication", StringUtils2.concat("dbEncrypt: ", String.valueOf(dbEncrypt)));
        boolean isForeignApp = getResources().getBoolean(R.bool.alm_is_foreign_app);
        // The flag is true for a foreign build, or for a domestic build whose device matches none
        // of the brand checks. Example: a domestic build on a device where BrandUtils.isXiaomi()
        // is true gives false. The same build on a device that matches no listed brand gives true.
        boolean foreignFlag = !isForeignApp && !BrandUtils.isHuaweiFamily() && !BrandUtils.isOppoFamily() && !BrandUtils.isXiaomi() && !BrandUtils.isMeizu() && !BrandUtils.isVivo() ? true : isForeignApp;
        MailConfig.MailConfigBuilder builder = new MailConfig.MailConfigBuilder();
        // Most options are fixed here. The resource-driven ones set database encryption, request
        // signing, end-to-end encryption (which turns file sharing off when enabled), the FCM
        // settings and whether feedback is shown.
        builder.setEnableNotification(true)
                .setPageCanSlide(true)
                .setOnlyShowCurrentAccount(false)
                .setMailType(mailType)
                .setAutoDownloadMailDetail(false)
                .setCanShowPrivatePolicy(true)
                .setEnableOkhttp(true)
                .setDbCipher(dbEncrypt)
                .setEnableLogger(isDebug)
                .setCanLandscape(true)
                .setEnableReqSign(getResources().getBoolean(R.bool.enableSign))
                .setEncryptPassword(true)
                .setEnableFileShare2(!getResources().getBoolean(R.bool.is_end_to_end_encrypt))
                .setMailEncryptEnable(getResources().getBoolean(R.bool.is_end_to_end_encrypt))
                .setShowAttachDefOnMailList(getResources().getBoolean(R.bool.alm_show_attach_on_mail_list))
                .setShowFcmSetting(!getResources().getBoolean(R.bool.alm_is_foreign_app))
                .setFcmDefaultOn(foreignFlag)
                .setShowAttachDefOnMailList(getResources().getBoolean(R.bool.alm_show_attach_on_mail_list))
                .setShowFeedback(getResources().getBoolean(R.bool.alm_setting_show_feed_back));
        String clientId = getString(R.string.cs_appName);
        String clientSecret = getString(R.string.cs_appKey);
        // mailType is read from the field, so initAppConfig must already have run; onCreate
        // ensures this.
        AliMailSDK.getMailService().init(this, builder.build(), clientId, clientSecret);
        // initBuildType sets MODE_THIRD for builds that are not debuggable, so the environment
        // settings screen's choice is applied only on debuggable builds.
        if (!ArtifactRegistry.isModeThird()) {
            EnvironmentSettingActivity.applyEnvironment(getApplicationContext());
        }
    }

    private void initSecurity() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "701364949")) {
            ipChange.ipc$dispatch("701364949", new Object[]{this});
            return;
        }

        logger.log("AliMailApplication", "-----------initSecurity----------");
        // The safe store is given to the network layer first. Then UMID setup starts, and its
        // result arrives asynchronously in onUmidResult.
        NetworkUtils2.setSafeStore(new SecureDataStore(this));
        try {
            SecurityGuardManager.getInstance(this).getUMIDComp().initUMID(0, this::onUmidResult);
        } catch (SecException e) {
            // A SecException is only logged, so startup carries on without a UMID token.
            logger.log("AliMailApplication", "Should not throw Excetion: ", e);
        }
    }

    private void initServices() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1660856592")) {
            ipChange.ipc$dispatch("-1660856592", new Object[]{this});
            return;
        }
        // Passes the ttid, app key and secret loaded by initAppConfig to monitoring, then gives
        // the event tracker the application context.
        AppMonitorHelper.init(this, ttid, appKey, appSecret);
        UtEventTracker.setContext(this);
    }

    /**
     * Runs on a background task started by initInBackground, not on the main thread. It also
     * registers the locale receiver and sets up package name and clipboard state.
     */
    private void initDefaultAccount() {
        registerLocaleReceiver();
        AppPackageHolder.initPackageName(this);
        AppUtils.initClipboardUiManager(this);
        String accountName = MailFacade.getAccountApi().getDefaultAccountName();
        // Alarms, push and the timing service start only when a default account exists. If there
        // is none, for example on a fresh install, they are skipped until some other path starts
        // them.
        if (!TextUtils.isEmpty(accountName)) {
            CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
            // getCalendarApi can return null for the account, and in that case no calendar alarm
            // is scheduled.
            if (calendarApi != null) {
                calendarApi.scheduleAlarm();
            }
            MailPushDispatcher.startPush();
            CommonTimingService.start2(getApplicationContext());
        }
    }

    /**
     * Code 200 is treated as success and the token is logged. Any other code is logged as a
     * failure and nothing is retried.
     */
    private void onUmidResult(String token, int code) {
        if (200 == code) {
            logger.log("AliMailApplication", StringUtils2.concat("initUMID success, token: ", token));
        } else {
            logger.log("AliMailApplication", "initUMID fail");
        }
    }

    /**
     * Called from the account listener on login. A null account is ignored.
     */
    private void bindAccount(UserAccountModel account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1121444893")) {
            ipChange.ipc$dispatch("1121444893", new Object[]{this, account});
            return;
        }

        if (account == null) {
            return;
        }
        logger.log("AliMailApplication", StringUtils2.concat("loginSuccess, account=", account.accountName));
        // Only the default account is bound as the ACCS user and set as the push alias. The XPN
        // token below is bound for any non-null account that logs in.
        if (account.isDefaultAccount) {
            AccsUtil.bindUser2(account.accountName);
            // The alias result comes back asynchronously, and both outcomes are only logged.
            TaobaoRegister.setAlias(this, account.accountName, new ICallback() {
                private static transient IpChange $ipChange;

                @Override
                public void onFailure(String s, String s1) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1235001858")) {
                        ipChange.ipc$dispatch("-1235001858", new Object[]{this, s, s1});
                        return;
                    }
                    logger.log("AliMailApplication", "accs setAlias fail, errDesc:" + s1 + " errorCode:" + s);
                }

                @Override
                public void onSuccess() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "257591505")) {
                        ipChange.ipc$dispatch("257591505", new Object[]{this});
                        return;
                    }
                    logger.log("AliMailApplication", "accs setAlias success");
                }
            });
        }

        AgooUtils.bindXPNToken(account.accountName);
    }

    /**
     * Called from the account listener on logout. ACCS unbinding and alias removal happen only for
     * the default account.
     */
    private void unbindAccount(UserAccountModel account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "94051661")) {
            ipChange.ipc$dispatch("94051661", new Object[]{this, account});
            return;
        }

        if (account == null) {
            return;
        }
        logger.log("AliMailApplication", StringUtils2.concat("logout, account=", account.accountName));
        if (account.isDefaultAccount) {
            AccsUtil.unbindUser2();
            TaobaoRegister.removeAlias(this, new ICallback() {
                private static transient IpChange $ipChange;

                @Override
                public void onFailure(String s, String s1) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-101811265")) {
                        ipChange.ipc$dispatch("-101811265", new Object[]{this, s, s1});
                        return;
                    }
                    logger.log("AliMailApplication", "accs removeAlias fail, errorCode:" + s + " errorMsg:" + s1);
                }

                @Override
                public void onSuccess() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1765143314")) {
                        ipChange.ipc$dispatch("1765143314", new Object[]{this});
                        return;
                    }
                    logger.log("AliMailApplication", "accs removeAlias success");
                }
            });
        }
    }

    private void registerStatistics() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2011668641")) {
            ipChange.ipc$dispatch("-2011668641", new Object[]{this});
            return;
        }
        // Registers performance, scale, thread-dispatch and OAuth metrics, in that order.
        MailPerfMonitor.registerAllMetrics();
        ScaleReporter.register2();
        ThreadDispatchReporter.registerThreadDispatch();
        OAuthStatisticKt.register();
    }

    private void unregisterLocaleReceiver() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1271619568")) {
            ipChange.ipc$dispatch("-1271619568", new Object[]{this});

        } else if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }

    private void bindAccs() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-810638189")) {
            ipChange.ipc$dispatch("-810638189", new Object[]{this});
            return;
        }
        String versionName = AppUtils.getAppVersionName(this);
        try {
            // Uses the ACCS client under the "default" tag that initAccs sets up just before. The
            // mail address is built from ttid and the version name, and bind errors are only
            // logged.
            ACCSClient.getAccsClient("default").bindApp(AppUtils.buildMailAddress(ttid, versionName), new AccsAppReceiver());
        } catch (AccsException e) {
            logger.log("AliMailApplication", "bindACCSApp err=" + e.getMessage());
        }
    }

    private void bindDefaultAlias() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1288155339")) {
            ipChange.ipc$dispatch("1288155339", new Object[]{this});
            return;
        }

        // Reads the default account name at startup, before any login event. Nothing is bound when
        // the name is empty.
        String defaultAccount = FrameworkFacade.getAccountApi().getDefaultAccountName();
        if (!TextUtils.isEmpty(defaultAccount)) {
            AccsUtil.bindUser2(defaultAccount);
        }
    }

    private void initFirebase() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1793506062")) {
            ipChange.ipc$dispatch("1793506062", new Object[]{this});
            return;
        }
        // Firebase is skipped when BrandUtils.isHuaweiFamily() is true. Any Throwable from
        // initializeApp is caught, so Firebase failing does not stop startup.
        if (!BrandUtils.isHuaweiFamily()) {
            try {
                FirebaseApp firebaseApp = FirebaseApp.initializeApp(this);
                // initializeApp can return null instead of throwing, so both results are logged
                // separately.
                if (firebaseApp == null) {
                    logger.log("AliMailApplication", "FirebaseApp initialization unsuccessful");
                } else {
                    logger.log("AliMailApplication", "FirebaseApp initialization successful");
                }
            } catch (Throwable e) {
                logger.log("AliMailApplication", "FirebaseApp.initializeApp exception", e);
            }
        } else {
            logger.log("AliMailApplication", "do not initlization firebase for rom is huawei, vivo, meizu, xiaomi, oppo rom");
        }
        // Auto-init runs for every brand, whichever branch ran above. HMS package setup runs on a
        // new plain thread so it stays off the startup path.
        AutoInitHelper.doAutoInit(this);
        new Thread(() -> initHms()).start();
    }

    private void updateDatabaseToCipher(Application application) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-406448020")) {
            ipChange.ipc$dispatch("-406448020", new Object[]{this, application});
            return;
        }
        boolean dbEncrypt = getResources().getBoolean(R.bool.alm_db_encrypt);
        logger.log("AliMailApplication", "handleUpdateDatabaseToCipher dbEncrypt: " + dbEncrypt);
        // The migration runs only when the build enables database encryption. The preference
        // defaults to true, so the first launch with encryption on goes through the size checks.
        if (dbEncrypt) {
            boolean updated = PreferenceStore.getBoolean(application, "Email", "pref_key_alimeidb_tocipher", true);
            if (updated) {
                try {
                    logger.log("AliMailApplication", "begin to updateDatabase to cipher ");
                    boolean deleteDB = false;
                    File dbFile = application.getDatabasePath("EmailProvider.db");
                    File bodyDbFile = application.getDatabasePath("EmailProviderBody.db");
                    // databases larger than 25 MB are dropped together instead of being converted
                    if (dbFile != null) {
                        // File.length returns 0 for a missing file, and exists() is checked as
                        // well, so a missing database is never deleted.
                        long length = dbFile.length();
                        // The limit is 26214400 bytes (25 × 1024 × 1024). Example: a 30 MB
                        // EmailProvider.db (31457280 bytes) is over it, so both database files are
                        // deleted and deleteDB makes the body-file check below skip.
                        if (dbFile.exists() && length > 26214400) {
                            dbFile.delete();
                            if (bodyDbFile != null && bodyDbFile.exists()) {
                                bodyDbFile.delete();
                            }
                            deleteDB = true;
                            logger.log("AliMailApplication", StringUtils2.concat("delete database ", "EmailProvider.db"));
                        }
                    }
                    // If the main database was small enough but the body database is over the
                    // limit, both files are still deleted, so the pair is never left half present.
                    if (!deleteDB && bodyDbFile != null) {
                        long length = bodyDbFile.length();
                        if (bodyDbFile.exists() && length > 26214400) {
                            bodyDbFile.delete();
                            if (dbFile != null && dbFile.exists()) {
                                dbFile.delete();
                            }
                            logger.log("AliMailApplication", StringUtils2.concat("delete database ", "EmailProviderBody.db"));
                        }
                    }
                } catch (Throwable e) {
                    logger.log("AliMailApplication", e.getMessage());
                }
                // The flag is set to false after the try block, even when something threw, so
                // later launches skip the migration.
                PreferenceStore.putBoolean(application, "Email", "pref_key_alimeidb_tocipher", false);
            }
        }
    }

    private void initAccs() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-924184349")) {
            ipChange.ipc$dispatch("-924184349", new Object[]{this});
            return;
        }
        // TLog is set up before ACCS. It logs at ALL level on debuggable builds and at E
        // otherwise.
        TLogInitializer.getInstance().
                builder(this,
                        AppUtils.isDebuggable(this) ? LogLevel.ALL : LogLevel.E,
                        "logs",
                        AppUtils.getPackageName2(this),
                        getString(R.string.tbs_appKey),
                        AppUtils.getAppVersionName(this))
                .setApplication(this)
                .setSecurityKey(SecurityKeyProvider.getSecurityKey())
                .setUserNick("")
                .setUtdid(TLogInitializer.getUTDID())
                .setAppId(getString(R.string.tbs_appKey))
                .setProcessName(AppUtils.getProcessName())
                .setPackageName(AppUtils.getPackageName2(this))
                .init();
        // The foreground/background manager is set up before the ACCS client is created.
        ForeBackManager.getManager().initialize(this);
        // The same environment group is used for ACCS's global environment and for the client
        // config, so the two stay in step.
        final int group = AccsUtil.getAccsEnvType(this);
        logger.log("AliMailApplication", "initACCS Enviroment = " + group);
        ACCSClient.setEnvironment(this, group);
        AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
        // The "default" tag must match the tag bindAccs uses when it looks up the client. An init
        // failure is only logged, and bindAccs will then hit its own AccsException.
        builder.setAppKey(appKey).setConfigEnv(group).setRegidEnable(true).setTag("default");
        try {
            ACCSClient.init(this, builder.build());
        } catch (AccsException e) {
            logger.log("AliMailApplication", "initACCS err=" + e.getMessage());
        }
    }

    private void initCrashReporting() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-125125416")) {
            ipChange.ipc$dispatch("-125125416", new Object[]{this});
            return;
        }
        // Sets up ANR monitoring, the compatibility fix and the crash utilities. The last of these
        // uses logger, so createComponent must already have run.
        ANRCanaryCompat.init(this);
        SpanroptCompat.applySpanroptFix(this);
        LandaNorUtils.init(this, logger);
    }

    private void initInBackground() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1656742695")) {
            ipChange.ipc$dispatch("-1656742695", new Object[]{this});
            return;
        }
        // Moves account-dependent work (alarms, push, the locale receiver) to a named task runner
        // so initApp does not wait for it.
        Runnable r = () -> initDefaultAccount();
        TaskRunnerFactory.createNamed("AliMailApplication").execute(r);
    }

    private void initBuildType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-724428918")) {
            ipChange.ipc$dispatch("-724428918", new Object[]{this});
            return;
        }
        // Debuggable builds get MODE_FIRST and all others get MODE_THIRD. initMailSdk reads this
        // mode when deciding whether to apply the environment settings.
        if (AppUtils.isDebuggable(this)) {
            ArtifactRegistry.setMode(ArtifactRegistry.MODE_FIRST);
        } else {
            ArtifactRegistry.setMode(ArtifactRegistry.MODE_THIRD);
        }
        logger.log("AliMailApplication", "buildTypes: " + ArtifactRegistry.getMode());
    }

    private void initOrangeConfig() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1085112211")) {
            ipChange.ipc$dispatch("1085112211", new Object[]{this});

        } else {
            try {
                // Registers three module groups (application standard, application custom and home
                // standard), each with its own init point and type.
                MailConfig2 mailConfig = new MailConfig2.Builder()
                        .withFetcher(new OrangeConfigProvider())
                        .withCaller(new OrangeConfigInitializer())
                        .withListener(new AppLogger())
                        .addItems(OrangeConfigInitModule.APPLICATION_STANDARD.getInitAt().getValue(),
                                OrangeConfigInitModule.APPLICATION_STANDARD.getType().getValue(),
                                OrangeConfigInitModule.APPLICATION_STANDARD.getModules())
                        .addItems(OrangeConfigInitModule.APPLICATION_CUSTOM.getInitAt().getValue(),
                                OrangeConfigInitModule.APPLICATION_CUSTOM.getType().getValue(),
                                OrangeConfigInitModule.APPLICATION_CUSTOM.getModules())
                        .addItems(OrangeConfigInitModule.HOME_STANDARD.getInitAt().getValue(),
                                OrangeConfigInitModule.HOME_STANDARD.getType().getValue(),
                                OrangeConfigInitModule.HOME_STANDARD.getModules())
                        .build();
                ConfigFacade.init(this, mailConfig);
                // Only modules tied to the application-create point are refreshed now. Any
                // Throwable while building or refreshing is caught and logged.
                ConfigFacade.refreshModule(OrangeConfigInitAt.APPLICATION_CREATE.getValue());
            } catch (Throwable e) {
                logger.log("AliMailApplication", "initConfig err=" + e.getMessage());
            }
        }
    }

    private void initAppConfig() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1482194975")) {
            ipChange.ipc$dispatch("1482194975", new Object[]{this});
            return;
        }

        // Fills the fields that later init helpers read. This runs in onCreate even when initApp
        // is deferred, so the values exist whenever initApp does run.
        ttid = getString(R.string.ttid);
        noteEnabled = getResources().getBoolean(R.bool.noteEnable);
        spaceEnabled = getResources().getBoolean(R.bool.spaceEnable);
        mailType = getResources().getInteger(R.integer.mailType);
        appKey = getString(R.string.tbs_appKey);
        appSecret = getString(R.string.tbs_appSecret);

        String languages = getResources().getString(R.string.alm_language_config);

        AccountSession accountSession = new AccountSession();
        accountSession.setMailType(mailType);
        accountSession.setNoteEnabled(noteEnabled);
        accountSession.setSpaceEnabled(spaceEnabled);
        accountSession.setAppKey(appKey);
        accountSession.setMtlIdentify(getString(R.string.mtl_identify));
        accountSession.setUseThirdLoginPage(getResources().getBoolean(R.bool.use_third_login_page));
        accountSession.setThirdPlaceHolderDomain(getResources().getString(R.string.third_place_holder_domain));
        accountSession.setCanAddMultipleAccounts(getResources().getBoolean(R.bool.can_add_multiple_accounts));
        // The session object holding account-related settings is shared through BaseComponent,
        // which onCreate has already initialized.
        BaseComponent.setService(accountSession);

        // An empty language config leaves the BaseComponent languages unset. The TypeToken
        // subclass keeps the ArrayList<LanguageModel> element type so Gson can parse the JSON into
        // it.
        if (!TextUtils.isEmpty(languages)) {
            Type type = new TypeToken<ArrayList<LanguageModel>>() {
            }.getType();
            BaseComponent.setLanguages(GsonProvider.getGson().fromJson(languages, type));
        }
    }

    private void initLanvalio() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1524465733")) {
            ipChange.ipc$dispatch("1524465733", new Object[]{this});
            return;
        }
        // When the switch is on, patch loading is skipped and only a log line is written.
        if (BooleanSwitch.isFeatureEnabled()) {
            logger.log("AliMailApplication", "[initInstanceLanvalio] fail for gp channel");
            return;
        }
        InstantPatchManager.initAndApply(this);
    }

    protected void registerLocaleReceiver() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1149924809")) {
            ipChange.ipc$dispatch("1149924809", new Object[]{this});
            return;
        }
        // Returns early if a receiver is already registered, so repeated calls do not register a
        // second one.
        if (localeReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        localeReceiver = new BroadcastReceiver() {
            private static transient IpChange $ipChange;

            @Override
            public void onReceive(Context context, Intent intent) {
                IpChange ipChange2 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange2, "-1628582410")) {
                    ipChange2.ipc$dispatch("-1628582410", new Object[]{this, context, intent});
                    return;
                }
                // A system locale change only clears the cached locale. The next lookup then reads
                // the new system language.
                LanguageUtil.resetCachedLocale();
            }
        };
        registerReceiver(localeReceiver, intentFilter);
    }

    @Override
    protected void attachBaseContext(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2045612452")) {
            ipChange.ipc$dispatch("-2045612452", new Object[]{this, context});
            return;
        }
        // MultiDex is installed right after the base context is attached, before onCreate, so
        // classes in secondary dex files can be loaded during startup.
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    /**
     * Runs the startup sequence. It needs the fields from initAppConfig, and createComponent must
     * run before any step that logs.
     */
    public void initApp() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1169960395")) {
            ipChange.ipc$dispatch("-1169960395", new Object[]{this});
            return;
        }
        System.out.println("AliMailApplication onCreate");
        ArtifactRegistry.init(this);
        createComponent();
        initBuildType();
        initCrashReporting();
        logger.log("AliMailApplication", "--------AliMailApplicaiton onCreate start--------");
        // ACCS setup, binding and Agoo setup run in every process, in this order, because bindAccs
        // needs the client that initAccs creates.
        initAccs();
        bindAccs();
        initAgoo();
        // The rest of the setup runs only in the main process. Within it, updateDatabaseToCipher
        // runs before initMailSdk opens the mail SDK with the database cipher setting.
        if (ProcessUtils.isMainProcess(this)) {
            ImplRegistry.loadImplsFromManifest(this);
            initFirebase();
            updateDatabaseToCipher(this);
            initSecurity();
            initOAuth();
            initMtop();
            initLanvalio();
            initServices();
            initPlugins();
            DarkThemeManager.getInstance().onAppCreate(this);
            initMailSdk();
            LanguageUtil.applyUserLanguage(this);
            registerStatistics();
            initInBackground();
            initPush();
            initOrangeConfig();
            initMailSync();
            initDeviceInfo();
            // The account listener is registered before bindDefaultAlias binds the user stored at
            // startup.
            registerAccountListener();
            bindDefaultAlias();
            initAgooAssist();
            initCalendarInterface();
            initUserTracking();
            initFeedback();
        }
        logger.log("AliMailApplication", "--------AliMailApplicaiton onCreate end-----------");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "559972904")) {
            ipChange.ipc$dispatch("559972904", new Object[]{this, newConfig});
            return;
        }
        super.onConfigurationChanged(newConfig);
        boolean isMainProcess = ProcessUtils.isMainProcess(this);
        // The dark theme manager is told about configuration changes only in the main process, and
        // only when ArtifactRegistry has a context.
        if (isMainProcess && ArtifactRegistry.getContext() != null) {
            DarkThemeManager.getInstance().onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "447206314")) {
            ipChange.ipc$dispatch("447206314", new Object[]{this});
            return;
        }
        super.onCreate();
        instance = this;
        // Feature flags and the network layer are loaded only in the main process, before
        // BaseComponent and initAppConfig.
        boolean isMainProcess = ProcessUtils.isMainProcess(this);
        if (isMainProcess) {
            ConfigSwitches.loadFlags(this);
            MailFeatureFlags.loadFlags(this);
            NetworkInitializer.init(this);
        }
        // The base screens (BaseActivity, BaseFragment, toasts, permissions) read this, Welcome's
        // privacy dialog included, so it runs before the policy gate.
        BaseComponent.initialize(this);
        initAppConfig();
        // the main process defers full initialization while the privacy policy still has to be shown
        if (!PrivacyUtils.shouldShowPolicy(this) || !isMainProcess) {
            skipInit = false;
            initApp();
        } else {
            skipInit = true;
        }
    }

    @Override
    public void onTerminate() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "153559331")) {
            ipChange.ipc$dispatch("153559331", new Object[]{this});
            return;
        }
        super.onTerminate();
        // Undoes the locale receiver registration done in initDefaultAccount.
        unregisterLocaleReceiver();
    }

    public void initScheduler() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "867059108")) {
            ipChange.ipc$dispatch("867059108", new Object[]{this});
            return;
        }

        // Gives the inject service its statistics, logger, alarm and monitor implementations.
        // Because it passes logger, it must run after createComponent or the service gets null.
        ArtifactRegistry
                .getInjectService()
                .setStatistics(new MailUtStatistics())
                .setLogger(logger)
                .setAlarm(new AlarmImpl())
                .setMonitor(new MonitorBridge());
    }

    @Override
    public ComponentName startService(Intent service) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "668814222")) {
            return (ComponentName) ipChange.ipc$dispatch("668814222", new Object[]{this, service});
        }
        // Any Throwable from starting the service is logged and swallowed. The method then returns
        // null, so callers must handle a null ComponentName.
        try {
            Logger2.info("startService: " + service);
            return super.startService(service);
        } catch (Throwable e) {
            Logger2.error("AliMailApplication", "startService exception", e);
        }
        return null;
    }

    private void initMtop() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1714714803")) {
            ipChange.ipc$dispatch("-1714714803", new Object[]{this});
            return;
        }

        // Needs the ttid and appKey set in initAppConfig.
        MtopManager.getInstance().init(this, ttid, appKey);
    }

    private void initFeedback() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "493355076")) {
            ipChange.ipc$dispatch("493355076", new Object[]{this});
            return;
        }
        // Calling getInstance only to make the feedback singleton create itself now.
        AlimeiFeedbackInterface.Companion.getInstance();
    }

    private void initPush() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "979881147")) {
            ipChange.ipc$dispatch("979881147", new Object[]{this});

        } else {
            AlimeiPushSDK.init(this);
        }
    }

    private void initMailSync() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1555384187")) {
            ipChange.ipc$dispatch("-1555384187", new Object[]{this});
            return;
        }

        // Sets up the gesture lock manager with this application.
        GestureLockProvider.getGestureLockManager().init(this);
    }

    private void initUserTracking() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-438307375")) {
            ipChange.ipc$dispatch("-438307375", new Object[]{this});
            return;
        }

        WaterMarkHelper.init(this);
    }

    private void initHms() {
        // Runs on the thread started in initFirebase, not on the main thread.
        HMSPackageManager.getInstance(this);
    }

    private void initDeviceInfo() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-429481410")) {
            ipChange.ipc$dispatch("-429481410", new Object[]{this});
            return;
        }

        // Refreshes the app's launcher shortcuts once during main-process startup.
        ShortcutUtils.refreshShortcuts(this);
    }

    public static AliMailApplication getInstance() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "237036234")) {
            return (AliMailApplication) ipChange.ipc$dispatch("237036234", new Object[0]);
        }
        return instance;
    }

    private void initAgoo() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "147934159")) {
            ipChange.ipc$dispatch("147934159", new Object[]{this});
            return;
        }

        AgooUtils.initAgoo(this);
    }

    private void initAgooAssist() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-618120922")) {
            ipChange.ipc$dispatch("-618120922", new Object[]{this});
            return;
        }
        // Reads appKey and ttid from the fields that initAppConfig filled.
        AgooUtils.initAgooAssit(this, appKey, ttid);
    }

    private void initCalendarInterface() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-444461545")) {
            ipChange.ipc$dispatch("-444461545", new Object[]{this});
            return;
        }

        // Called only so the calendar interface implementation gets created now.
        AliMailCalendarInterface.getInteraceImpl();
    }

    private void createComponent() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "44852141")) {
            ipChange.ipc$dispatch("44852141", new Object[]{this});
            return;
        }

        // Every later logger.log call in initApp depends on this assignment, which is why
        // createComponent is among the first steps.
        logger = new AliMailLogger(this);
    }

    private void registerAccountListener() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "579125818")) {
            ipChange.ipc$dispatch("579125818", new Object[]{this});
            return;
        }

        // Login goes to bindAccount and logout goes to unbindAccount. Removal and change events do
        // nothing beyond the patch dispatch check.
        FrameworkFacade.addAccountListener(new AccountListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onAccountLogin(UserAccountModel loginAccount) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-39903411")) {
                    ipChange.ipc$dispatch("-39903411", new Object[]{this, loginAccount});
                    return;
                }
                bindAccount(loginAccount);
            }

            @Override
            public void onAccountLogout(UserAccountModel logoutAccount) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1863617044")) {
                    ipChange.ipc$dispatch("-1863617044", new Object[]{this, logoutAccount});
                    return;
                }
                unbindAccount(logoutAccount);
            }

            @Override
            public void onAccountRemoved(UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-408230140")) {
                    ipChange.ipc$dispatch("-408230140", new Object[]{this, account});

                }
            }

            @Override
            public void onAccountChange(UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "605145618")) {
                    ipChange.ipc$dispatch("605145618", new Object[]{this, account});

                }
            }
        });
    }

    public boolean isSkipInit() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-883167525")) {
            return (Boolean) ipChange.ipc$dispatch("-883167525", new Object[]{this});
        }
        // Tells callers whether onCreate held initApp back because the privacy policy still needed
        // to be shown.
        return skipInit;
    }

    public void setSkipInit(boolean skipInit) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "756297989")) {
            ipChange.ipc$dispatch("756297989", new Object[]{this, skipInit});

        } else {
            // Only stores the flag. It does not run or cancel initApp.
            this.skipInit = skipInit;
        }
    }
}
