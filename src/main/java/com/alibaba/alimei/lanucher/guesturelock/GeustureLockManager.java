/*
 * Decides when to show the gesture lock page and opens it. A lock flag is set by screen-off
 * broadcasts and by a local "action.gesture.lock" broadcast. The app state listener records when
 * the app went to the background and, on return to the foreground, schedules a check. That check
 * combines the flag, a two-minute background timeout and whether CacheManager holds a key, then
 * navigates unless the verify page is already on top. register must be called, or the foreground
 * and background callbacks never arrive.
 */
package com.alibaba.alimei.lanucher.guesturelock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.base.ALMBaseInterface;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.doraemon.utils.CommonUtils;

import app.activity.AppStateListener;

import app.context2.ArtifactRegistry;

import app.init.PluginInitializer;

import app.store.CacheManager;

import app.util4.MainHandler;

import app.log4.Logger2;

/**
 * 手势锁界面管理器
 *
 */
public class GeustureLockManager implements PluginInitializer {

    /**
     * Created lazily by getInstance; volatile so the double-checked null test sees a fully built
     * instance.
     */
    private static volatile GeustureLockManager sInstance;

    /**
     * Set by the receiver and by init, read in isEnabled; when true, the page opens no matter how
     * long the app was away.
     */
    private boolean isLocked;
    /**
     * Stays 0 until the first onBackground, so until then the timeout term in isEnabled is true.
     */
    private long lastBackgroundTime;
    private Context appContext;


    /**
     * 锁屏广播
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                Logger2.warn("GeustureLockManager", "receive screen off");
                // Screen-off sets the lock only when CacheManager holds a key; with no key the
                // flag is left as it was.
                if (CacheManager.getInstance().hasKey(AliMailSDK.getContext())) {
                    GeustureLockManager.this.isLocked = true;
                }

            } else if (TextUtils.equals(action, "action.gesture.lock")) {
                // A missing extra defaults to unlocked, so a broadcast without "key.unlock" clears
                // the lock.
                boolean isUnlock = intent.getBooleanExtra("key.unlock", true);
                GeustureLockManager.this.isLocked = !isUnlock;
                ArtifactRegistry.getConfig().runTasks(1);
            }
        }
    };

    /**
     * 前后台状态监听
     */
    private final AppStateListener appStateListener = new AppStateListener() {
        @Override
        public void onForeground() {
            checkGestureLock();
        }

        @Override
        public void onBackground() {
            GeustureLockManager.this.lastBackgroundTime = System.currentTimeMillis();
        }
    };

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static GeustureLockManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GeustureLockManager.class) {
                if (sInstance == null) {
                    return sInstance = new GeustureLockManager(context);
                }
            }
        }

        return sInstance;
    }

    private GeustureLockManager(Context context) {
        this.appContext = context.getApplicationContext();

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.setPriority(999);
        // The overload with the exported flag is used when needCompatTarget33 reports true. Either
        // way the receiver is registered on the application context, so it is not tied to any
        // Activity.
        if (CommonUtils.needCompatTarget33(context)) {
            appContext.registerReceiver(screenReceiver, screenFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.appContext.registerReceiver(screenReceiver, screenFilter);
        }

        IntentFilter gestureLockFilter = new IntentFilter();
        gestureLockFilter.addAction("action.gesture.lock");
        // The same receiver object also listens on the local broadcast manager, which is how
        // onReceive gets "action.gesture.lock".
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(screenReceiver, gestureLockFilter);
    }

    private void navigateToGestureLock() {
        if (!isEnabled()) {
            return;
        }

        Activity topActivity = ALMBaseInterface.getImpl().getForegroundTopActivity();
        // Stops a second lock page from opening over the verify page when the app comes to the
        // foreground again.
        if (AliMailSettingInterface.getInterfaceImpl().isGestureVerifyActivity(topActivity)) {
            Logger2.warn("GeustureLockManager", "GestureVerifyActivity is top activity, so return");
            return;
        }

        Context ctx = AliMailSDK.getContext();
        AliMailSettingInterface.getInterfaceImpl().nav2GestureLockPage(ctx);
    }

    /**
     * 手势锁界面是否可用
     */
    @Override
    public boolean isEnabled() {
        // 1.主动锁屏
        boolean bLockByPlayerAction = isLocked;
        // 2.超过2分钟没有回到app
        boolean bLockByTimeout = (System.currentTimeMillis() - lastBackgroundTime > 120000);
        // Example: backgrounded at 1,000,000 ms and back at 1,150,000 ms gives 150,000 > 120,000,
        // so the page opens if a key exists. Back at 1,100,000 ms, it opens only if isLocked is
        // true.
        return (bLockByPlayerAction || bLockByTimeout) && CacheManager.getInstance().hasKey(AliMailSDK.getContext()) ;
    }

    @Override
    public void init(Context context) {
        CacheManager.getInstance().init(context);
        // CacheManager is initialised before the key check; a stored key makes the app start
        // locked.
        isLocked = CacheManager.getInstance().hasKey(context);
    }

    public void checkGestureLock() {
        // 延迟100ms后检查是否需要打开手势锁界面
        MainHandler.getInstance().postDelayed(() -> navigateToGestureLock(), 100);
    }

    @Override
    public void register() {
        // Without this registration, onForeground never runs, so checkGestureLock is never
        // triggered by returning to the app.
        ALMBaseInterface.getImpl().registerAppStateListener(appStateListener);
    }

}
