/*
 * Initializes the mail application process at startup and handles its shutdown. onCreate first
 * loads build flags from resources into static fields. It then configures SdkConfig, logging,
 * framework bundles and trackers on the main thread. A background Runnable follows, which reads
 * user settings, registers receivers, starts services and push, queries the accs switch and trims
 * old mails. The main thread meanwhile sets up the web container, network session, hot patching
 * and update checks. exitApp tears everything down and persists a closed-by-user flag, which
 * isAutoStartAllowed reads on the next start to decide whether push services start.
 */
package com.alibaba.alimei;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import anet.channel.Session;
import anet.channel.SessionCenter;
import anet.channel.util.ALog;

import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.EnvironmentSettingActivity;
import com.alibaba.alimei.activity.setup.AlilangSdkApplicationReceiver;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.base.notification.NotificationHelper;
import com.alibaba.alimei.base.utils.FileSizeUtils;
import com.alibaba.alimei.base.utils.LocaleUtils;
import com.alibaba.alimei.base.utils.MailLogger;
import com.alibaba.alimei.big.BigDataBundle;
import com.alibaba.alimei.config.MailTypeConfig;
import com.alibaba.alimei.contact.ContactBundle;
import com.alibaba.alimei.context.ContextInitializer;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.utils.log.EmailLogger;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.FrameworkRegistry;
import com.alibaba.alimei.framework.common.DebugLog;
import com.alibaba.alimei.framework.common.FrameworkInitializer;
import com.alibaba.alimei.framework.statistics.StatisticsRegistry;
import com.alibaba.alimei.guesturelock.ScreenReceiver;
import com.alibaba.alimei.guesturelock.UpdateService;
import com.alibaba.alimei.leak.LeakCanaryHelper;
import com.alibaba.alimei.motu.MotuBootstrap;
import com.alibaba.alimei.motu.MotuCore;
import com.alibaba.alimei.motu.MotuTrackerFactory;
import com.alibaba.alimei.motu.PerformanceMonitor;
import com.alibaba.alimei.motu.trackers.DbSizeTracker;
import com.alibaba.alimei.motu.trackers.H5Tracker;
import com.alibaba.alimei.motu.trackers.ThreadPoolTracker;
import com.alibaba.alimei.motu.trackers.TimingTracker;
import com.alibaba.alimei.net.SslSocketFactories;
import com.alibaba.alimei.orm.util.OrmLogger;
import com.alibaba.alimei.push.support.Logger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.DefaultHttpClientFactory;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.exception.TimestampOutoftimeException;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.SdkBundle;
import com.alibaba.alimei.sdk.SdkConfig;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.lookup.MailContactService;
import com.alibaba.alimei.sdk.service.MailTagService;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolMonitor;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.service.push.CommonTimingService;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.share.biz.weixin.CloudmailWeixinShare;
import com.alibaba.alimei.share.weinxin.WeixinShareManager;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.SpaceBundle;
import com.alibaba.alimei.state.AppState;
import com.alibaba.alimei.tracking.ActionTracker;
import com.alibaba.alimei.update.UpdateManager;
import com.alibaba.alimei.util.ActivityUtils;
import com.alibaba.alimei.util.ApplicationSetup;
import com.alibaba.alimei.util.AttachmentHelper;
import com.alibaba.alimei.util.DeviceUtils;
import com.alibaba.alimei.util.ExceptionReporter;
import com.alibaba.alimei.util.ProcessUtils;
import com.alibaba.alimei.util.log.FileLogger;
import com.alibaba.alimei.util.log.LogAdapter;
import com.alibaba.alimei.ut.UTManager;
import com.alibaba.alimei.ut.UserTrackHelper;
import com.alibaba.alimei.ut.UtLogCollector;
import com.alibaba.alimei.ut.UtTracker;
import com.alibaba.alimei.version.VersionChecker;
import com.alibaba.alimei.version.VersionUpdater;
import com.alibaba.alimei.version.featureUpdater.FeatureUpdater;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.NebulaApp;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.aliyun.calendar.CalendarInitializer;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.taobao.barrier.core.BarrierManager;
import com.taobao.barrier.entry.offline.HurdleStart;
import com.taobao.updatecenter.hotpatch.HotPatchManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mtopsdk.common.a.j;

public class Email extends Application {

    /**
     * Reads true until onCreate replaces it from R.string.isDebug; installLeakCanary and several
     * branches in onCreate depend on it.
     */
    public static boolean debugMode = true;
    /**
     * Set in milliseconds at the top of onCreate and used to log how long the background task and
     * initialization took to start.
     */
    public static long startTime;

    /**
     * These flags keep their initializers only until onCreate overwrites them from boolean and
     * integer resources.
     */
    private static boolean projectModel = false;
    public static boolean scanEnabled = true;
    public static boolean phoneEnabled = true;
    public static boolean noteEnabled = true;
    public static boolean spaceEnabled = true;
    public static boolean alilangEnabled = true;
    /**
     * Compared against MailType.getValue(): 0 Alimei, 1 Cloudmail, 2 Chinatower, 3 YunOsMail.
     */
    public static int mailType = 0;

    public static boolean sdkReady;
    /**
     * Replaced in onCreate from R.string.tbs_appKey before initMotu and initSessionCenter pass it
     * on.
     */
    public static String tbsAppKey = "TBS_APP_KEY";
    public static String tbsAppSecret = "TBS_APP_SECRET";
    public static boolean inviteGiftEnabled = false;
    public static String aplusSite = "a2c0w.";
    public static boolean sdkEnabled = true;

    private static int retryCount = 0;

    /**
     * Null until onCreate assigns it; the background Runnable and getDensity dereference it.
     */
    public static Email instance = null;
    private Handler mainHandler = null;
    private AppState appState = null;
    private SdkConfig sdkConfig;
    // register screen receiver
    ScreenReceiver screenReceiver;
    // 定时器
    private Timer timer;
    private TimerTask timerTask;
    // 阿里朗 sdk 全局提醒接收器
    public AlilangSdkApplicationReceiver alilangReceiver = null;
    /**
     * Holds RefWatcher.DISABLED outside debug mode, otherwise the result of LeakCanary.install;
     * onTerminate clears it.
     */
    private RefWatcher refWatcher;

    /**
     * The numeric values must match R.integer.mailType, because onCreate chooses the client id by
     * comparing mailType with getValue().
     */
    public static enum MailType {
        Alimei(0), Cloudmail(1), Chinatower(2), YunOsMail(3);
        private int value = 0;

        MailType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Null means not registered; the register and unregister methods below rely on this to act at
     * most once each.
     */
    private BroadcastReceiver localeReceiver;

    /**
     * The null check makes repeated calls register only one receiver; on a locale change it calls
     * LocaleUtils.onLocaleChanged.
     */
    protected void registerLocaleReceiver() {
        if (localeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            localeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LocaleUtils.onLocaleChanged();
                }
            };
            registerReceiver(localeReceiver, filter);
        }
    }


    private void unregisterLocaleReceiver() {
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
            // Resetting to null lets registerLocaleReceiver register again later and makes a
            // second unregister a no-op.
            localeReceiver = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs after super.attachBaseContext, so the base context is already set when
        // ContextInitializer receives this.
        ContextInitializer.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // When ProcessUtils reports true, the process kills itself, and the return skips all of
        // the initialization below.
        if (ProcessUtils.shouldKillProcess(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        deleteSgLibFiles();

        Email.startTime = System.currentTimeMillis();
        Log.d("Email", "startTime = " + Email.startTime);
        preloadAsyncTask();

        // Assigned before any resource reads, because the background Runnable and
        // AlimeiLoginActivity.initSecurity use Email.instance.
        Email.instance = this;

        Resources res = getResources();
        // Without resources, onCreate stops here and every flag and SDK keeps its default.
        if (res == null) {
            return;
        }
        // Only the exact string "1" turns a flag on; for example "0" or "true" both give false.
        debugMode = "1".equals(res.getString(R.string.isDebug));
        projectModel = "1".equals(res.getString(R.string.isProjectModel));
        // installLeakCanary reads debugMode, so it must run after debugMode has been set from
        // resources.
        refWatcher = installLeakCanary();

        Email.scanEnabled = res.getBoolean(R.bool.scaneEnable);
        Email.phoneEnabled = res.getBoolean(R.bool.phoneEnable);
        Email.noteEnabled = res.getBoolean(R.bool.noteEnable);
        Email.spaceEnabled = res.getBoolean(R.bool.spaceEnable);
        Email.alilangEnabled = res.getBoolean(R.bool.alilangEnable);
        Email.mailType = res.getInteger(R.integer.mailType);

        Email.tbsAppKey = res.getString(R.string.tbs_appKey);
        Email.tbsAppSecret = res.getString(R.string.tbs_appSecret);
        Email.inviteGiftEnabled = res.getBoolean(R.bool.inviteGift);
        Email.aplusSite = res.getString(R.string.aplusSite);

        ActionTracker.init(Email.aplusSite);
        initMotu();
        // The label must equal the one passed to end near the bottom of onCreate for the
        // main-thread time to be recorded; later steps are therefore excluded from it.
        TimingTracker.getInstance().start("SDK初始化耗时-主线程");
        H5Tracker.getInstance().start();

        if (Email.debugMode) {
            AttachmentHelper.init();
        }

        mainHandler = new Handler(Looper.getMainLooper());
        appState = new AppState();
        sdkConfig = new SdkConfig();
        sdkConfig.setPushEnabled(true);
        sdkConfig.setCalendarEnabled(true);
        sdkConfig.setContactEnabled(true);
        sdkConfig.setLogEnabled(true);
        sdkConfig.setPreloadEnabled(false);
        sdkConfig.setTagEnabled(true);
        // The page size is fixed at 30, while the maximum load count comes from FileSizeUtils and
        // is logged.
        int maxLoadCount = FileSizeUtils.getMaxLoadCount();
        MailLogger.debug("Email", "maxLoadCount = " + maxLoadCount);
        sdkConfig.setPageSize(30);
        sdkConfig.setMaxLoadCount(maxLoadCount);
        sdkConfig.setLookupEnabled(true);
        // Chinatower (2) and any unknown mailType fall through to the else branch and get the same
        // id as Alimei; for example, mailType 2 yields the ALIMEI id.
        if (Email.mailType == MailType.Alimei.getValue()) {
            sdkConfig.setGoogleClientId("YOUR_GOOGLE_CLIENT_ID_ALIMEI");
        } else if (Email.mailType == MailType.Cloudmail.getValue()) {
            sdkConfig.setGoogleClientId("YOUR_GOOGLE_CLIENT_ID_CLOUDMAIL");
        } else if (Email.mailType == MailType.YunOsMail.getValue()) {
            sdkConfig.setGoogleClientId("YOUR_GOOGLE_CLIENT_ID_YUNOS");
        } else {
            sdkConfig.setGoogleClientId("YOUR_GOOGLE_CLIENT_ID_ALIMEI");
        }
        Log.e("Email", "cpu type: " + android.os.Build.CPU_ABI);
        FrameworkInitializer.init(new ApplicationSetup(this));

        // In debug mode, the stored environment is applied and logging is turned on; otherwise log
        // levels are set to -1 and the loggers are disabled.
        if (Email.debugMode) {

            EnvironmentSettingActivity.applyStoredEnvironment(getApplicationContext());
            AlimeiLoginActivity.setLoggedIn(false);
            DebugLog.debugMode = true;
            MailLogger.enabled = true;
            H5Log.setEnable(true);

            ALog.setUseTlog(false);
        } else {
            AlimeiLoginActivity.setLoggedIn(true);
            Logger.setLoggerLevel(-1);
            ARFLogger.setLoggerLevel(-1);
            MailLogger.enabled = false;
            DebugLog.debugMode = false;
            H5Log.setEnable(false);
        }
        // This runs after the debug branch, so the final logged-in flag depends only on
        // alilangEnabled.
        if (Email.alilangEnabled) {
            AlimeiLoginActivity.setLoggedIn(true);
        } else {
            AlimeiLoginActivity.setLoggedIn(false);
        }

        if (Email.debugMode) {
            DefaultHttpClientFactory.setUserSSLSocketFactory(SslSocketFactories.create());
        }
        if (Email.alilangEnabled) {
            // initSecurity receives Email.instance, which was assigned earlier in onCreate.
            AlimeiLoginActivity.initSecurity(Email.instance);
        }

        initFeatureUpdater();

        AlimeiFramework.registerBundleClass(ContactBundle.class);
        AlimeiSdk.init(sdkConfig);
        AlimeiFramework.registerBundle(SdkBundle.getInstance());
        AlimeiFramework.registerBundle(BigDataBundle.getInstance());
        AlimeiFramework.registerBundle(SpaceBundle.getInstance());
        AlimeiFramework.init(getApplicationContext(), appState, mainHandler);
        NotificationHelper.init(this);

        // A single FileLogger instance backs the push, REST and email-common loggers.
        FileLogger fileLogger = new FileLogger();
        Logger.setFileLogger(fileLogger);
        ARFLogger.setFileLogger(fileLogger);
        EmailLogger.setFileLogger(fileLogger);
        AlimeiFramework.registerImplementation(FileLogger.class, LogAdapter.class);

        // The tracker is set on FrameworkRegistry before the registry is registered as a bundle.
        FrameworkRegistry frameworkRegistry = FrameworkRegistry.getInstance();
        frameworkRegistry.setTracker(MotuTrackerFactory.getTracker());
        AlimeiFramework.registerBundle(frameworkRegistry);
        AlimeiResfulApi.setRpcTracker(MotuTrackerFactory.getTracker());
        ThreadPoolMonitor.setTracker(ThreadPoolTracker.getInstance());
        OrmLogger.setORMTracker(DbSizeTracker.getInstance());
        PerformanceMonitor.setTracker(H5Tracker.getInstance());
        StatisticsRegistry.setTracker(new UtTracker());
        H5Utils.setH5Tracker(H5Tracker.getH5Tracker());

        CommonEmailSdk.init(this);
        sdkReady = false;
        // The density is cached here; getDensity recomputes it if it is still 0.
        DensityUtils.density = getResources().getDisplayMetrics().density;
        // The exception reporter is installed only in release builds.
        if (!Email.debugMode) {
            ExceptionReporter.getInstance().init(this);
        }
        UTManager.setLogCollector(new UtLogCollector());
        // Runs on a NORMAL-priority pool thread, concurrently with the rest of onCreate, so
        // receivers and services set up here may not exist yet when onCreate returns.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                MailLogger.debug("Email", "thread start spend time : " + (System.currentTimeMillis() - Email.startTime));
                TimingTracker.getInstance().start("SDK初始化耗时-非主线程");
                VersionChecker.getInstance().check(Email.instance);
                SettingApi settingApi = AlimeiSdk.getSettingApi();
                // A null SettingApi or an empty download directory leaves the config defaults in
                // place; these setters change the same sdkConfig object that AlimeiSdk.init was
                // given.
                if (settingApi != null) {
                    int shownType = settingApi.queryMailShownType();
                    sdkConfig.setMailShownType(shownType);
                    String downloadDir = settingApi.queryAttachmentDownloadDir();
                    if (!TextUtils.isEmpty(downloadDir)) {
                        sdkConfig.setAttachmentDownloadDir(new File(downloadDir));
                    }
                }

                Locale locale = Locale.getDefault();
                registerLocaleReceiver();
                MailLogger.debug("Email", "default locale = " + locale);
                MailTypeConfig.setMailType(mailType);
                AppState.setMailType(mailType);
                ActivityUtils.init(Email.instance);
                VersionUpdater.init(Email.instance);

                setupWeixinShare();

                // The receiver is created before the calendar initializes, but it is registered
                // only after the screen receiver.
                alilangReceiver = new AlilangSdkApplicationReceiver(Email.instance);

                MailLogger.debug("Email", "calendar start time : " + System.currentTimeMillis());
                CalendarInitializer.init(Email.this);
                MailLogger.debug("Email", "calendar end time : " + System.currentTimeMillis());

                registerScreenReceiver();
                alilangReceiver.register();
                startLookupService();

                startMailTagService();
                initClipboardManager();

                // Registered on this background thread; onTerminate unregisters it and nulls the
                // field.
                IntentFilter intent = new IntentFilter();
                intent.addAction("accs.switch.action");
                registerReceiver(accsSwitchReceiver, intent);

                String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
                // With no default account name, no calendar alarms are scheduled and push services
                // are not started.
                if (!TextUtils.isEmpty(accountName)) {
                    CalendarApi calendarApi = AlimeiSdk.getCalendarApi(accountName);
                    if (calendarApi != null) {
                        calendarApi.scheduleAlarm();
                    }

                    //判断应用是否被用户手动终结，如果不是手动终结，需要保证开启一次推送服务
                    if (Email.isAutoStartAllowed(getApplicationContext())) {
                        // The flag isAutoStartAllowed reads is the one exitApp sets through
                        // setClosedByUser.
                        MailPushService.start(getApplicationContext());
                        CommonTimingService.start(getApplicationContext());
                    }
                }

                try {
                    // A nonzero switch enables accs and 0 disables it; any of the three caught
                    // exceptions leaves the current setting unchanged. accsSwitchReceiver repeats
                    // this same query.
                    int switcher = AlimeiResfulApi.getRpcInstanceService().getAccsSwitch();
                    MailLogger.log("accs switch = " + switcher);
                    AlimeiResfulApi.setEnableAccs(switcher != 0);

                } catch (ServiceException e) {
                    e.printStackTrace();
                } catch (NetworkException e) {
                    e.printStackTrace();
                } catch (TimestampOutoftimeException e) {
                    e.printStackTrace();
                }

                final int MAX_COUNT = 2000;
                final int DELETE_COUNT_REAL = 1990;

                // Any exception from the size check or the mail cleanup is swallowed, so the
                // timing end below still runs. Both counts and a null are passed to cleanOldMails.
                try {
                    // 监测数据库体积
                    DbSizeTracker.getInstance().checkAndWarningDBSize();

                    AlimeiSdk.getMailApi(AlimeiSdk.getAccountApi().getDefaultAccountName()).cleanOldMails(
                            MAX_COUNT,
                            DELETE_COUNT_REAL,
                            null);
                } catch (Exception e) {
                }
                TimingTracker.getInstance().end("SDK初始化耗时-非主线程");
            }
        };
        ThreadPoolManager.get(ThreadPriority.NORMAL).execute(runnable);
        if (Email.debugMode) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }

        // In release builds this passes RefWatcher.DISABLED, since installLeakCanary returned it.
        LeakCanaryHelper.setRefWatcher(refWatcher);

        //init nebula
        int type = EnvironmentSettingActivity.getEnvType(this);
        // A failure in NebulaApp.init is only printed, and startup continues.
        try {
            NebulaApp.init(this, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initSessionCenter();
        MailLogger.debug("Email", "initAccs initnization spend time : " + (System.currentTimeMillis() - startTime));

        // For package com.alibaba.cloudmail, the log directory is
        // /sdcard/Android/data/com.alibaba.cloudmail/files/tnetlogs/inapp.
        Session.configTnetALog(this, "/sdcard/Android/data/" + this.getPackageName() + "/files/tnetlogs/inapp", (10 * 1024 * 1024), 5);

        j.b(false);

        String deviceId = DeviceUtils.getDeviceId(this);
        // The ttid is read once and reused for the mtop setup and HotPatchManager.appendInit.
        String ttid = this.getString(R.string.ttid);
        mtopsdk.mtop.d.c.a(0, 1);
        mtopsdk.mtop.d.c.a(deviceId);

        mtopsdk.mtop.d.a mtopinstance = mtopsdk.mtop.d.a.a(this, ttid);
        mtopsdk.mtop.c.c.b(ttid);
        mtopinstance.a(mtopsdk.mtop.domain.d.ONLINE);

        // can be use dexposed for lanvalio
        loadDexposedLibrary();

        // This runs after loadDexposedLibrary. appendInit must come before startLanvaLio.
        HotPatchManager.getInstance().appendInit(this, DeviceUtils.getDeviceId(this), ttid, null);
        HotPatchManager.getInstance().startLanvaLio();

        TimingTracker.getInstance().end("SDK初始化耗时-主线程");
        HurdleStart.start(this, null);
        UpdateManager.getInstance(this).checkUpdate();
        AliSpaceSDK.initialize(this);
        AliSpaceSDK.releaseCache();
    }

    /**
     * Catching Throwable keeps a missing native library, such as an UnsatisfiedLinkError, from
     * stopping startup. SDK_INT 10 loads "dexposed2.3", while 19 loads "dexposed".
     */
    private void loadDexposedLibrary() {
        try {
            if (10 >= Build.VERSION.SDK_INT) {
                System.loadLibrary("dexposed2.3");
            } else {
                System.loadLibrary("dexposed");
            }
        } catch(Throwable e) {
            Log.e(BarrierManager.TAG, "Exception happened during load dexposed so.", e);
        }
    }

    /**
     * onCreate calls this only after tbsAppKey and tbsAppSecret have been read from resources.
     */
    public void initMotu() {
        MotuBootstrap.init(this, getString(R.string.ttid), tbsAppKey, tbsAppSecret);
        MotuCore.start();
    }

    private void initSessionCenter() {
        SessionCenter.init(this, tbsAppKey);
    }

    /**
     * Only mailType 1 (Cloudmail) installs a share implementation; every other type leaves the
     * share manager untouched.
     */
    private void setupWeixinShare() {
        switch (mailType) {
            case 1:
                WeixinShareManager.getInstance(this).setWeixinShare(new CloudmailWeixinShare());
                break;
        }
    }

    public static boolean isProjectModel() {
        return projectModel;
    }

    public void flushUtLogs() {
        UserTrackHelper.flush();
    }

    /**
     * The field keeps the receiver so that onTerminate can unregister it.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(
                "android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Class.forName initializes AsyncTask, so its static setup runs on the calling thread (the
     * main thread in onCreate) before any worker thread first touches the class; failures are
     * ignored.
     */
    public void preloadAsyncTask() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable tr) {
            // ignored
        }
    }

    /**
     * Order matters: logs are flushed, activities finished, push and updates stopped and receivers
     * released first; then the closed-by-user flag is written synchronously, and only then is the
     * process killed.
     */
    public void exitApp() {
        flushUtLogs();

        ActivityManagerHolder.getInstance().finishAll();
        MailPushService.stopPermanently(this);
        UpdateService.stopUpdates(this);

        onTerminate();

        setClosedByUser(this, true);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A null context does nothing. commit writes synchronously, so the value is saved before
     * exitApp kills the process.
     */
    public static void setClosedByUser(Context context, boolean isClosed) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Email", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("em_key_close_byuser", isClosed);
            editor.commit();
        }
    }

    /**
     * When the key is absent, auto start is allowed; the context must not be null. It uses the
     * same "Email" preferences file and key as setClosedByUser.
     */
    public static boolean isAutoStartAllowed(Context context) {
        return !context.getSharedPreferences("Email", Context.MODE_PRIVATE).getBoolean("em_key_close_byuser", false);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterLocaleReceiver();
        if (accsSwitchReceiver != null) {
            unregisterReceiver(accsSwitchReceiver);
            accsSwitchReceiver = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (alilangReceiver != null) {
            alilangReceiver.unregister();
        }
        LeakCanaryHelper.setRefWatcher(null);
        UTManager.setLogCollector(null);
        refWatcher = null;
        MotuBootstrap.destroy();
        UserTrackHelper.flush();
    }

    /**
     * A cached 0 triggers a recompute from Email.instance, which must already be set; if the
     * result is still 0, it returns 2.0f. For example, a cached 3.0 returns 3.0.
     */
    public static float getDensity() {
        if (DensityUtils.density == 0) {
            DensityUtils.density = Email.instance.getResources().getDisplayMetrics().density;
        }

        return DensityUtils.density == 0 ? 2.0f : DensityUtils.density;
    }

    /**
     * onCreate calls this after mailType is read from resources, so the updater is created for the
     * configured type.
     */
    private void initFeatureUpdater() {
        FeatureUpdater.create(mailType, this).update();
    }

    /**
     * Started from the background Runnable with an explicit Intent naming MailContactService.
     */
    private void startLookupService() {
        DebugLog.log("start LookupService");
        Intent intent = new Intent();
        intent.setClass(this, MailContactService.class);
        startService(intent);
    }

    /**
     * Started from the background Runnable with an explicit Intent naming MailTagService.
     */
    private void startMailTagService() {
        DebugLog.log("start MailTagService");
        Intent intent = new Intent();
        intent.setClass(this, MailTagService.class);
        startService(intent);
    }

    /**
     * Outside debug mode LeakCanary is not installed, and RefWatcher.DISABLED is returned instead.
     */
    protected RefWatcher installLeakCanary() {
        return !debugMode ? RefWatcher.DISABLED : LeakCanary.install(this);
    }

    /**
     * The cast throws ClassCastException if the application context is not an Email.
     */
    public static RefWatcher getRefWatcher(Context context) {
        Email application = (Email) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * Looks up and invokes a static getInstance by reflection. Any Throwable, including
     * ClassNotFoundException on devices without the class, is swallowed so startup continues.
     */
    private void initClipboardManager() {
        try {
            Class<?> cUIManagerClass = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method getInstance = cUIManagerClass.getDeclaredMethod("getInstance", Context.class);
            if (!getInstance.isAccessible()) {
                getInstance.setAccessible(true);
            }
            getInstance.invoke(null, getApplicationContext());
        } catch (Throwable t) {
        }
    }

    /**
     * Deletes only the regular files directly inside the directory, keeping subdirectories and the
     * directory itself; listFiles returns null if the directory is missing, so nothing happens
     * then.
     */
    private void deleteSgLibFiles() {
        File dir = new File("/data/data/com.alibaba.cloudmail/app_SGLib");
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    MailLogger.info("Email", "delete file: " + file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    /**
     * onReceive runs on the main thread, so the switch query, which can throw NetworkException, is
     * moved to the NORMAL pool. Any other action is ignored.
     */
    private BroadcastReceiver accsSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("accs.switch.action".equals(action)) {

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int switcher = AlimeiResfulApi.getRpcInstanceService().getAccsSwitch();
                            MailLogger.log("accs switch = " + switcher);
                            AlimeiResfulApi.setEnableAccs(switcher != 0);

                        } catch (ServiceException e) {
                            e.printStackTrace();
                        } catch (NetworkException e) {
                            e.printStackTrace();
                        } catch (TimestampOutoftimeException e) {
                            e.printStackTrace();
                        }
                    }
                };

                ThreadPoolManager.get(ThreadPriority.NORMAL).execute(task);
            }
        }
    };

}
