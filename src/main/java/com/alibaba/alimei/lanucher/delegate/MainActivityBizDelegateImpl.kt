/*
 * Runs the main activity's business setup and teardown as a lifecycle delegate. onCreate acts only
 * when an account is signed in: it registers the gesture lock, starts the push service, subscribes
 * a local broadcast receiver and a config listener, and posts a delayed SDK flag init. onDestroy
 * removes that listener and receiver. The constructor context is cast to MainActivity,
 * BaseActivity or Activity in several places, so it must be that activity. Theme-change broadcasts
 * restyle the status bar, and a recreate that arrives before STARTED is deferred through
 * recreatePending until onStart.
 */
package com.alibaba.alimei.lanucher.delegate

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.context2.ArtifactRegistry
import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.lanucher.GestureLockProvider
import com.alibaba.alimei.lanucher.activity.MainActivity
import com.alibaba.alimei.lanucher.config.enumeration.OrangeConfigInitAt
import com.alibaba.alimei.lanucher.lanvalio.LanvaLioSource
import com.alibaba.alimei.lanucher.mtop.base.AlimeiMtopInterfaceImpl
import com.alibaba.alimei.maininterface.library.AliMailMainInterface
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.maillist.AbsMailItemView
import com.alibaba.mail.base.activity.base.BaseActivity
import com.alibaba.mail.base.darkmode.ThemeHelper
import com.yalantis.ucrop.R
import app.config.ConfigFacade
import app.config.ConfigListener
import app.launcher.LauncherBizUtils
import app.lifecycle.LifecycleListener
import app.log4.Logger2
import app.monitor.MailPerfMonitor
import network.NetworkInitializer
import app.account4.AlimeiSdkProxy
import app.bodyscale.MailStatUtils
import switches.ConfigSwitches
import switches.MailFeatureFlags
import app.util4.MainHandler
import app.util2.AppUtils

/**
 * Property initializers, including both listener objects below, run at construction, so they exist
 * before any lifecycle callback uses them.
 */
class MainActivityBizDelegateImpl(mContext: Context) : LifecycleListener {

    val context: Context = mContext
    private var userAccount: UserAccountModel? = null
    /**
     * Set only by recreateActivity when a recreate broadcast arrives below STARTED; read and
     * cleared in onStart.
     */
    private var recreatePending: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 20000 with RESULT_OK installs the new version file; every other result
        // is ignored.
        if (20000 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                AppUtils.installApk(context, AliMailMainInterface.getInterfaceImpl().getNewVersionFile(context))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast runs before the account check, so a context that is not a MainActivity throws
        // even when no account exists.
        val mainActivity = context as MainActivity
        this.userAccount = AlimeiSdkProxy.getAccountApi()?.getCurrentUserAccount()
        // With no current account, none of the steps below run: no receiver, no push service, no
        // lanvalio listener and no delayed SDK init.
        if (this.userAccount == null) return

        mainActivity.window.setBackgroundDrawable(null)

        GestureLockProvider.getGestureLockManager().register()
        AliMailMainInterface.getInterfaceImpl().startMailPushService(context)

        val filter = IntentFilter("alimail.action.exit.app")
        filter.addAction("com.workapp.action.darkthemechange.notify.recreate")
        filter.addAction("com.workapp.action.darkthemechange")
        // The same receiver instance must be passed to unregisterReceiver in onDestroy; its three
        // actions are dispatched in exitAppReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(exitAppReceiver, filter)

        AliMailMainInterface.getInterfaceImpl().checkVersionUpdate(context, false)

        LauncherBizUtils.checkNotificationPermission(context)
        ConfigFacade.refreshModule(OrangeConfigInitAt.ENTER_HOME.value)
        LauncherBizUtils.logHomeEnter(context)

        MailStatUtils.reportAccountStatistics()

        // The init runs on the main handler about 5 seconds later, after onCreate has returned.
        scheduleSdkInit()

        ConfigFacade.addListener(ConfigKey.LANVALIO_VERSION, mLanvalioKeyListener)

    }

    /**
     * Kept as a property so the identical instance can be removed in onDestroy.
     */
    private val mLanvalioKeyListener = object : ConfigListener {
        override fun onConfigChanged(key: ConfigKey, value: String) {
            Logger2.warn("MainActivityBizDelegateImpl","[mLanvalioKeyListener] onGrayKeyChange: $key, $value")
            // Only LANVALIO_VERSION is handled; any other key falls through to the empty branch.
            when(key) {
                ConfigKey.LANVALIO_VERSION -> {
                    val appVersion = AppUtils.getAppVersionName(context)
                    Logger2.warn("MainActivityBizDelegateImpl","[mLanvalioKeyListener] appVersion: $appVersion, value: $value")
                    // The lanvalio check runs only when the pushed value equals the app version
                    // name, ignoring case: "6.2.0" matches "6.2.0", and a null version name never
                    // matches.
                    val enable = appVersion != null && appVersion.equals(value, true)
                    if (enable) {
                        Logger2.warn("MainActivityBizDelegateImpl","[mLanvalioKeyListener] lanvalio enable: true")
                        // Uses the registry's context, not this activity.
                        AlimeiMtopInterfaceImpl.checkLanvalio(ArtifactRegistry.getContext(), LanvaLioSource.FROM_GAEA_PUSH)
                    }
                }
                else -> {}
            }
        }

    }

    /**
     * Runs whether or not onCreate got past the account check, so the removals here may target a
     * listener or receiver that was never added.
     */
    override fun onDestroy() {
        super.onDestroy()

        AbsMailItemView.invalidateResources()
        ConfigFacade.removeListener(ConfigKey.LANVALIO_VERSION, mLanvalioKeyListener)
        // Any Throwable from unregistering is logged rather than rethrown, so destroy finishes.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(exitAppReceiver)
        } catch (e: Throwable) {
            Logger2.errorWithThrowable("MainActivityBizDelegateImpl", e)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reapplied on every resume, so a theme change made while paused shows once the activity
        // is back in front.
        val mainActivity = context as BaseActivity
        mainActivity.setStatusBarColor(context.resources.getColor(R.color.ui_common_fg_color))
    }

    override fun onStart() {
        super.onStart()
        // The flag is cleared before the checks, so a finishing or destroyed activity drops the
        // pending recreate rather than retrying it on a later start.
        if (recreatePending) {
            recreatePending = false
            // Safe cast: a non-BaseActivity context just returns.
            val activity = context as? BaseActivity ?: return
            if (!activity.isFinishing && !activity.isDestroyed) {
                Logger2.warn("MainActivityBizDelegateImpl","[onStart] execute pending recreate for theme change")
                ActivityCompat.recreate(activity)
            }
        }
    }

    private fun scheduleSdkInit() {
        // The delay is 5000 ms; the runnable calls the companion function and does not touch the
        // activity.
        MainHandler.getInstance().postDelayed(Runnable {
            initSdkConfig()
        }, 5000L)
    }

    companion object {
        /**
         * Declared in the companion, so it reads only AliMailSDK's context and holds no delegate
         * reference.
         */
        private fun initSdkConfig() {
            // 初始化 config 开关
            ConfigSwitches.saveSafeModeFlag(AliMailSDK.getContext())
            ConfigSwitches.saveLimitConfigFlag(AliMailSDK.getContext())
            ConfigSwitches.saveThreadOptimizedFlag(AliMailSDK.getContext())
            MailFeatureFlags.saveThreadStatisticFlag(AliMailSDK.getContext())

            // 上报灰度命中信息
            MailPerfMonitor.reportGrayMatch(
                ConfigKey.SAFE_MODE_ENABLED.value,
                NetworkInitializer.isSafeModeEnabled()
            )
            // LIMIT_CONFIG_ENABLED is always reported as true, whereas safe mode reports the state
            // read from NetworkInitializer.
            MailPerfMonitor.reportGrayMatch(
                ConfigKey.LIMIT_CONFIG_ENABLED.value,
                true
            )
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onAttachBaseContext(context: Context?) {
        super.onAttachBaseContext(context)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResponsiveLayout(newConfig: Configuration?, layoutType: Int, isLandscape: Boolean) {
        super.onResponsiveLayout(newConfig, layoutType, isLandscape)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * If the activity is finishing or destroyed, nothing happens. At STARTED or RESUMED it
     * recreates at once. At CREATED, for example while stopped in the background, it sets
     * recreatePending, and onStart performs the recreate.
     */
    private fun recreateActivity(activity: BaseActivity) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            ActivityCompat.recreate(activity)
        } else {
            recreatePending = true
        }
    }

    /**
     * Dispatches on the action. Exit finishes the activity. Plain dark-theme change restyles in
     * place. The notify.recreate variant restyles and then recreates.
     */
    private val exitAppReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an unlisted action matches no branch and is ignored.
            val broadcastAction = intent?.action
            when (broadcastAction) {
                "alimail.action.exit.app" -> {
                    (this@MainActivityBizDelegateImpl.context as Activity).finish()
                }
                "com.workapp.action.darkthemechange" -> {
                    Logger2.warn("MainActivityBizDelegateImpl","[MAIN]onReceive:com.workapp.action.darkthemechange:${ThemeHelper.isDarkTheme()}")
                    // Drops the cached item-view resources so list items pick up the new theme; no
                    // recreate is done for this action.
                    AbsMailItemView.invalidateResources()
                    val mainActivity = this@MainActivityBizDelegateImpl.context as BaseActivity
                    mainActivity.setStatusBarColor(this@MainActivityBizDelegateImpl.context.resources.getColor(R.color.ui_common_fg_color))
                }
                "com.workapp.action.darkthemechange.notify.recreate" -> {
                    Logger2.warn("MainActivityBizDelegateImpl","[MAIN]onReceive:com.workapp.action.darkthemechange.notify.recreate:${ThemeHelper.isDarkTheme()}")
                    AbsMailItemView.invalidateResources()
                    val mainActivity = this@MainActivityBizDelegateImpl.context as BaseActivity
                    mainActivity.setStatusBarColor(this@MainActivityBizDelegateImpl.context.resources.getColor(R.color.ui_common_fg_color))
                    // Restyling first updates the status bar right away, even when the recreate
                    // itself is deferred until onStart.
                    recreateActivity(this@MainActivityBizDelegateImpl.context as BaseActivity)
                }
            }

        }
    }

}
