/*
 * Application startup and account-dependent component control for the mail app. onCreate
 * initializes the SDK and service-type config in every process, then returns early in any process
 * other than the main one. In the main process it reads config into static flags, builds the
 * refresh and observer singletons and applies background flags. It then refreshes component state
 * on a worker thread, starts model and mail services, loads accounts on another thread, and sets
 * up do-not-disturb and calendar preferences. updateComponentState enables or disables the mail
 * and attachment services depending on whether any account row exists, and static fields such as
 * app, density and the foreground flag are shared with the rest of the process.
 */
package com.alibaba.cloudmail;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.alimei.AlimeiConfig;
import com.alibaba.alimei.AlimeiSDKManager;
import com.alibaba.alimei.callback.ActionDoneCallBack;
import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.service.DNDHelper;
import com.alibaba.alimei.model.service.MessageItemModelServiceProxy;
import com.alibaba.alimei.service.AttachmentDownloadService;
import com.alibaba.alimei.service.EmailServiceUtils;
import com.alibaba.alimei.service.MailContentDownloadService;
import com.alibaba.cloudmail.service.MailService;
import com.alibaba.cloudmail.util.AlibabaIdcURLConfig;
import com.alibaba.cloudmail.version.VersionNoticeHelper;
import com.aliyun.calendar.CalendarMailBridge;
import com.android.emailcommon.CommonContext;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Email extends Application {
  
    private static String TAG =  "Email";
    
    /**
     * Overwritten in onCreate from the isDebug string resource; true only when that string equals
     * "1".
     */
    public static boolean isDebug = true;
    
    public static  boolean backgroundEnabled = true;
    public static boolean calendarSyncOn = false;
    public static boolean syncOn;
    
    private static boolean foreground = false;

    private static long lastCheckTime = 0;

    /**
     * 6 × 3600 × 1000 = 21,600,000 ms, six hours.
     */
    private static long refreshIntervalMs = 6 * 3600 * 1000;
    
    private Timer refreshTimer;
    
    private TimerTask refreshTimerTask;
    
    /**
     * Fallback of 3 until onCreate reads the real display density.
     */
    public static float density = 3;
    
    /**
     * Set near the start of onCreate; getDensity and the account-loading thread read it, so they
     * need onCreate to have run first.
     */
    public static Application app =null;


    @Override
    public void onCreate() {
        super.onCreate();
        
        isDebug = getString(R.string.isDebug).equals("1");
        
        Log.v(TAG, "app debug model=" + isDebug);
        app = this;
        syncOn = false;
        // 初始化Email SDK
        AlimeiSDKManager.init(this);
        
        /**
         * 加载配置信息
         */
        AlibabaIdcURLConfig.getInstance().loadServiceTypeConfig(this);

        Log.v("ALimeiSDKManager", "ALimeiSDKManager=" + AlimeiSDKManager.instance.getStatus());

		// Everything above runs in every process, everything below only in the main one.
		if (!isMainProcess(getApplicationContext())) {
			return;
		}
		
        final AlimeiConfig configs = AlimeiConfig.getInstance(this);
        calendarSyncOn = configs.isCalendarSyncOn();
        
        Utility.setMessageSyncEnabled(configs.isMessageSyncEnabled());

        CommonContext.init(this);
        // Creating RefreshManager here registers its result callback with AccountObserverHub and
        // binds its handler to the main thread.
        RefreshManager.getInstance(this);
        AccountObserverHub.getInstance(this);
        AccountObserverHub.initialize();
        /**
         * 设置默认属性
         */
        applyPreferenceFlags(this);

        /**
         * 刷新账户
         */
        refreshAccountsAsync(this);
        
        
        VersionNoticeHelper.initialize();
        VersionNoticeHelper.checkNotice(this);
        
        density = getResources().getDisplayMetrics().density;
        
        Log.v("density", "density=" + density);

        startService(new Intent(MessageItemModelServiceProxy.MESSAGEITEMMODEL_SERVICE_INTENT));
        
        EmailServiceUtils.startEmailService(this.getApplicationContext());
        
        /** 邮件Model数据管理
         * Model Manager*
         */
        ModelManager.getInstance(this.getApplicationContext()).init(null);
        
        new Thread() {
            @Override
            public void run() {
                // Loads accounts on a worker thread with no completion callback.
                Account.loadAccounts((Context) app, (ActionDoneCallBack) null);
            };
        }.start();

        // 免打扰的设置
        DNDHelper.startDNDAlarm(app);
        
		// Passing false as the last argument means defaults are written only if they were never
		// applied before.
		PreferenceManager.setDefaultValues(this, "com.aliyun.calendar_preferences", Context.MODE_PRIVATE, R.xml.general_preferences, false);
		
    	CalendarMailBridge.putPreference(this, "preferences_version", CalendarMailBridge.getVersion(this));
    	
    }
    
    
    
    /**
     * Re-reads the display density when it is 0 and returns 2 if it is still 0, so callers never
     * get 0; it needs app to be set.
     */
    public static float getDensity(){
    	if(density == 0){
    	density = app.getResources().getDisplayMetrics().density;
    	}
    	return density == 0 ? 2 : density;
    }


    /**
     * Finds the running-process entry with this process's pid and compares its name with the main
     * package name; returns false if no entry matches.
     */
    private static boolean isMainProcess(Context context) {

        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        String mainProcessName = "com.alibaba.cloudmail";
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                return mainProcessName.equals(info.processName);
            }
        }
        return false;
    }


    public static void applyPreferenceFlags(Context context) {
        final AlimeiConfig configs = AlimeiConfig.getInstance(context);
        // Packs the config into bits: contact sync 1, calendar sync 2, calendar notify 4, message
        // sync 8. Contact and message sync alone give 1 | 8 = 9.
        int backgroundMode = 0;
        if (configs.isContactSyncEnabled()) {
            backgroundMode |= 1;
        }
        if (configs.isCalendarSyncEnabled()) {
            backgroundMode |= 2;
        }
        if (configs.isCalendarNotifyEnabled()) {
            backgroundMode |= 4;
        }

        if(configs.isMessageSyncEnabled()){
            backgroundMode |= 8;
        }

        // 设置后台的同步状态
        AccountObserverHub.getInstance(context);
        AccountObserverHub.setBackgroundFlags(backgroundMode);
    }

    /**
     * Updates all related components depending on whether any account exists
     */
    public static void refreshAccountsAsync(final Context context) {

        // 此处只有在进程服务的时候才能开这个线程,所以这里有所限制
        if (isMainProcess(context)) {
            // Outside the main process nothing is refreshed.
            new Thread() {
                @Override
                public final void run() {
                    updateComponentState(context);
                };
            }.start();
        }
    }

    /**
     * Returns whether the account table has at least one row; a null cursor counts as no account.
     * Services are enabled or disabled to match, with DONT_KILL_APP keeping the process running.
     */
    public static boolean updateComponentState(Context context) {
        boolean hasAccount = false;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Account.CONTENT_URI, Account.EXISTS_PROJECTION, null,
            		null, null);
            hasAccount = c != null && c.getCount() > 0;

            PackageManager pm = context.getPackageManager();

            // With no accounts, MailService is rescheduled while it is still enabled, before it is
            // disabled below.
            if (!hasAccount
                    && pm.getComponentEnabledSetting(new ComponentName(context,
							MailService.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                MailService.reschedule(context);
            }
            pm.setComponentEnabledSetting(new ComponentName(context, MailService.class),
                    hasAccount ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(context, AttachmentDownloadService.class),
                    hasAccount ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            
            // The enabled state is read again after the change, so this reschedule happens only
            // once MailService is enabled.
            if (hasAccount
                    && pm.getComponentEnabledSetting(new ComponentName(context,
							MailService.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                MailService.reschedule(context);
            }
            

            Intent intent = new Intent(context, AttachmentDownloadService.class);
            startOrStopService(hasAccount, context, intent);

            // Content downloads start only when an account exists; otherwise that service is
            // stopped.
            if(hasAccount){
            	MailContentDownloadService.startDownloads(context);
            }else{
            	startOrStopService(false, context, new Intent(context, MailContentDownloadService.class));
            }
            
            // Records the result for other components after the services have been adjusted.
            MailboxStateStore.getInstance(context).setHasAccounts(hasAccount);
        } finally {
            // Closed even when a package-manager call throws.
            if (c != null) {
                c.close();
            }
        }

        return hasAccount;
    }

	private static void startOrStopService(boolean start ,Context context,
			Intent intent) {
		
		if(start){
			context.startService(intent);
		}else{
			context.stopService(intent);
		}
	}



    public static void logDebug(String msg) {
        Log.d("Email", msg);
    }

    /**
     * Both accessors synchronize on the class, so reads and writes from different threads see one
     * value.
     */
    public synchronized static void setForeground(boolean newVal) {
        foreground = newVal;
    }

    public synchronized static boolean isForeground() {
        return foreground;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Cancels the timer and its task if they are set, and drops the references.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
    }
}
