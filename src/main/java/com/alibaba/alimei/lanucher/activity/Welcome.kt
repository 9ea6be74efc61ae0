/*
 * Welcome is a startup activity that decides whether the user goes to the login screen or to
 * MainActivity, and carries launch data such as mailto content, URI query parameters and
 * notification extras into the next screen. onCreate runs subscribeLogout, after privacy consent
 * when app init is deferred. subscribeLogout registers LogoutListener and calls handleIntent,
 * which reaches checkLoginState directly for mailto intents or through agooCallback otherwise.
 * checkLoginState starts an AlimeiFinder lookup whose AccountFinderCallback, or a logout event,
 * ends in navigateTo. pendingIntent records which launch intent is in progress, so navigateTo can
 * restart the flow when onNewIntent swaps the intent mid-lookup.
 */
package com.alibaba.alimei.lanucher.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window

import app.account.util.MailUtils
import account.MessageCenter

import app.bodyscale.MailTracker
import app.event.EventListener
import app.event.EventMessage
import app.launcher.PrivacyUtils
import app.log4.Logger2
import app.util2.AppUtils
import app.util2.ToastUtils2
import app.util2.ViewUtils2
import app.util4.PreferenceStore
import app.util4.UrlUtils2

import stack.ActivityStack

import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.lanucher.AliMailApplication
import com.alibaba.alimei.mailinterface.library.AliMailInterface
import com.alibaba.alimei.maininterface.library.AliMailMainInterface
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey
import com.alibaba.alimei.sdk.displayer.AlimeiFinder
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.ui.library.activity.MessageCompose
import com.alibaba.cloudmail.R

import com.taobao.agoo.a_2

import app.account4.AlimeiSdkProxy
import app.account4.MailFacade

import java.lang.ref.WeakReference

class Welcome : BaseLauncherActivity() {
    companion object {
        private const val TAG = "Welcome"

        // navigation targets
        private const val MAIL_LIST = 1
        private const val LOGIN = 2

        private const val FROM_WIDGET = "from_widget"
        private const val HAS_CREATE_SHORT_CUT = "has_create_short_cut"

        private const val EVENT_SYNC_FOLDER = "basic_SyncFolder"
        private const val EVENT_ACCOUNT_LOGOUT = "logout"
        private const val EVENT_STATUS_SUCCESS = 1
        private const val EVENT_STATUS_FAILURE = 2
    }

    /**
     * Created once and subscribed in subscribeLogout, then unsubscribed in onDestroy; stays null
     * if the privacy callback never ran.
     */
    private var listener: LogoutListener? = null

    private var finder: AlimeiFinder? = null

    private var finderCallback: AlimeiFinder.FinderCallback? = null
    /**
     * Set to the intent being handled; while non-null, handleIntent refuses to start again, and
     * navigateTo compares it by identity with the current intent.
     */
    private var pendingIntent: Intent? = null
    /**
     * Extras from a clicked notification, copied into the MainActivity intent; cleared at the
     * start of each new handling so they don't leak into a later launch.
     */
    private var pendingExtras: Bundle? = null

    private val agooCallback: a_2 = object : a_2() {
        // Hops to the UI thread and drops the call if the activity is already gone; otherwise
        // stores the clicked intent's extras and runs checkLoginState even when the intent is
        // null.
        override fun k(intent: Intent?) {
            runOnUiThread(Runnable {
                if (isFinishing || isDestroyed) {
                    return@Runnable
                }
                intent?.let {
                    Logger2.warn(TAG, "begin handle XPN notify click")
                    pendingExtras = it.extras
                    if (AppUtils.isDebuggable(this@Welcome) && pendingExtras != null) {
                        val body = pendingExtras?.getString("body");
                        "body: $body";
                    }
                    Logger2.warn(TAG, "end handle XPN notify click")
                }
                checkLoginState()
            })
        }

    }

    private fun navigateTo(where: Int) {
        if (isFinishing || isDestroyed) {
            return
        }

        // onNewIntent may replace the intent while a lookup is running; the result then belongs to
        // the old intent, so pendingIntent is cleared (else handleIntent would return early) and
        // the new intent is handled instead of navigating.
        if (pendingIntent !== intent) {
            pendingIntent = null;
            handleIntent()
            return
        }

        when (where) {
            LOGIN -> {
                Logger2.warn(TAG, "start login activity")
                AliMailInterface.getInterfaceImpl().login(this)
                // Finishing keeps this screen out of the back stack; the same holds for the
                // main-list branch.
                finish()
            }
            MAIL_LIST -> {
                // A mailto launch while a compose screen is already on the stack is refused with a
                // toast rather than opening a second composer.
                if (MessageCompose.isMailtoIntent(this, intent) && ActivityStack.getInstance().contains(MessageCompose::class.java)) {
                    ToastUtils2.showLongToast(this, R.string.mailto_finish_current)
                    finish()
                    return
                }
                Logger2.warn(TAG, "start main activity")
                // This local shadows the activity's intent; applyLaunchExtras reads the launch
                // intent through getIntent().
                val intent = MessageCenter.createIntent(this, MainActivity::class.java)
                pendingExtras?.let {
                    intent.putExtras(it)
                }
                // Runs after pendingExtras are added, so launch-intent extras with the same keys
                // overwrite notification extras.
                applyLaunchExtras(intent)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun handleIntent() {
        // Only one intent is handled at a time; a later one is picked up through the identity
        // check in navigateTo.
        if (pendingIntent != null) {
            return
        }
        intent?.let {
            pendingIntent = it
            pendingExtras = null
            // Mailto launches skip the notification path and go straight to the login check.
            if (MessageCompose.isMailtoIntent(this, getIntent())) {
                checkLoginState()
            } else {
                agooCallback.j(this, getIntent())
            }
        }
    }

    private fun checkLoginState() {
        // Null when the account API is unavailable, which then counts as no stored account.
        val accountName = AlimeiSdkProxy.getAccountApi()?.getDefaultAccountName()
        val isLogin: Boolean = MailUtils.isAccountLoggedIn(accountName)
        if (isLogin) {
            lookupAccount()
        } else if (!isLogin) {
            // A stored account that is not logged in gets logged out; navigation then waits for
            // the logout event, which LogoutListener turns into LOGIN on success. With no name at
            // all, login opens directly.
            if (!TextUtils.isEmpty(accountName)) {
                Logger2.warn(TAG, "logout for accountName: $accountName")
                MailFacade.logoutAccount(accountName!!)
            } else {
                Logger2.warn(TAG, "login activity")
                navigateTo(LOGIN)
            }
        }
        // Called on every branch; the preference flag limits the shortcut to one creation.
        ensureShortcut()
    }

    private fun subscribeLogout() {
        if (listener == null) {
            listener = LogoutListener(this)
        }
        // Subscribing before handleIntent means the logout started by checkLoginState cannot fire
        // before the listener exists.
        AlimeiSdkProxy.getAccountConfig()?.subscribe(listener, EVENT_ACCOUNT_LOGOUT)
        handleIntent()
    }

    private fun lookupAccount() {
        if (finder == null) {
            finder = AlimeiFinder()
        }
        if (finderCallback == null) {
            finderCallback = AccountFinderCallback(this)
        }
        // The callback that fires decides the target: found account or missing inbox lead to the
        // mail list, a missing account to login.
        finder?.startLookup(finderCallback)
    }

    /**
     * Copies the standard mail extras into the target; subject and text are read as CharSequence
     * and stored as String, absent ones as null. Action, data and to_page=to_mail_compose mark the
     * target as a compose request. A RuntimeException from malformed extras shows a toast and may
     * leave the intent partly filled.
     */
    private fun wrapMailtoIntent(originIntent: Intent, intent: Intent) {
        try {
            val mailtoExtra = Bundle()
            mailtoExtra.putStringArray(
                Intent.EXTRA_EMAIL,
                originIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)
            )
            mailtoExtra.putStringArray(
                Intent.EXTRA_CC,
                originIntent.getStringArrayExtra(Intent.EXTRA_CC)
            )
            mailtoExtra.putStringArray(
                Intent.EXTRA_BCC,
                originIntent.getStringArrayExtra(Intent.EXTRA_BCC)
            )
            mailtoExtra.putString(
                Intent.EXTRA_SUBJECT,
                originIntent.getCharSequenceExtra(
                    Intent.EXTRA_SUBJECT
                )?.toString()
            )
            mailtoExtra.putString(
                Intent.EXTRA_TEXT,
                originIntent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
            )
            intent.putExtras(mailtoExtra)
            intent.action = originIntent.action
            intent.data = originIntent.data
            intent.putExtra("to_page", "to_mail_compose")
        } catch (ex: RuntimeException) {
            Logger2.verbose(TAG, "wrapMailtoIntent invalid extras")
            ToastUtils2.showShortToast(this, getString(R.string.mailto_invalid))
        }
    }

    private fun applyLaunchExtras(intent: Intent?) {
        if (intent == null) {
            return
        }

        val launchedIntent = getIntent()
        if (launchedIntent == null) {
            return
        }

        // Mailto returns early, so the launch intent's remaining extras are not copied wholesale.
        if (MessageCompose.isMailtoIntent(this, launchedIntent)) {
            wrapMailtoIntent(launchedIntent, intent)
            return
        }

        val uri: Uri? = launchedIntent.data
        // Query parameters exist only on hierarchical URIs. For example,
        // ?to_page=to_mail_list&from_page=from_widget puts to_page into the intent and records a
        // widget-to-list event.
        if (uri != null && uri.isHierarchical) {
            var toPage = UrlUtils2.getQueryParameterIgnoreCase(uri, "to_page")
            val accountName = UrlUtils2.getQueryParameterIgnoreCase(uri, "account_name")
            val fromPage = UrlUtils2.getQueryParameterIgnoreCase(uri, "from_page")

            if (!TextUtils.isEmpty(toPage)) {
                intent.putExtra("to_page", toPage)
            } else {
                // The fallback feeds only routeFromWidget; the extra itself reaches the target
                // through the bulk copy below.
                toPage = getIntent().getStringExtra("to_page")
            }

            routeFromWidget(fromPage, toPage)

            if (!TextUtils.isEmpty(accountName)) {
                intent.putExtra("account_name", accountName)
            }
        }

        // Copied last, so launch-intent extras override to_page and account_name taken from the
        // URI when both exist.
        launchedIntent.extras?.let {
            intent.putExtras(it)
        }
    }

    /**
     * Uses the launcher's INSTALL_SHORTCUT broadcast with a MAIN/LAUNCHER intent back to this
     * activity; duplicate=false asks the launcher not to add a second icon.
     */
    private fun createShortcut() {
        val shortcut = Intent(Intent.ACTION_MAIN)
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER)
        shortcut.setClassName(this, javaClass.name)
        val iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_email)
        val add = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(com.yalantis.ucrop.R.string.alm_app_name))
        add.putExtra("duplicate", false)
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
        add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes)
        sendBroadcast(add)
    }

    /**
     * The flag is set right after the broadcast whether or not the launcher acted on it, so
     * creation is attempted at most once per stored preference.
     */
    private fun ensureShortcut() {
        val hasCreateShortcut =
            PreferenceStore.getBoolean(this.applicationContext, "Email", HAS_CREATE_SHORT_CUT, false)
        if (!hasCreateShortcut) {
            createShortcut()
            PreferenceStore.putBoolean(this.applicationContext, "Email", HAS_CREATE_SHORT_CUT, true)
            ToastUtils2.showShortToast(this.applicationContext, getString(com.yalantis.ucrop.R.string.alm_create_short_cut_success))
        }
    }

    private fun routeFromWidget(fromPage: String?, toPage: String?) {
        // Only widget launches naming a page are tracked; unknown page values match no branch and
        // do nothing.
        if (FROM_WIDGET != fromPage || toPage == null) {
            return
        }
        when (toPage) {
            "to_mail_list" -> MailTracker.onWidgetToMailList();
            "to_mail_detail" -> MailTracker.onWidgetReadMail();
            "to_mail_compose" -> MailTracker.onWidgetWriteMail();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A launcher tap on a task that is already running finishes here, so the startup flow does
        // not restart on top of it.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(
                        action,
                        true
                    )
                ) {
                    finish()
                    return;
                }
            }
        }
        // An empty View is the whole UI; this screen only routes.
        setContentView(View(this))

        // When init was deferred, app init and subscription wait for the privacy-policy callback;
        // otherwise they start at once.
        if (AliMailApplication.getInstance().isSkipInit) {
            PrivacyUtils.showPrivacyPolicy(this) {
                AliMailApplication.getInstance().initApp()
                subscribeLogout()
            }
        } else {
            subscribeLogout()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AlimeiSdkProxy.getAccountConfig()?.unsubscribe(listener)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent lets navigateTo's identity check see the new intent. While init is deferred,
        // handling is left to the privacy callback, which reads the intent set here.
        if (intent !== null && !isFinishing) {
            setIntent(intent)
            if (!AliMailApplication.getInstance().isSkipInit) {
                handleIntent()
            }
        }
    }

    override fun startActivity(intent: Intent) {
        // Assignment replaces any flags the caller set; the zero transition removes the switch
        // animation.
        intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
        super.startActivity(intent)
        overridePendingTransition(0, 0)
    }

    override fun canSlide(x: Float, y: Float) = false;

    override fun getStatusBarColor() = resources.getColor(com.yalantis.ucrop.R.color.alm_common_primary_white)

    /**
     * Holds the activity weakly so a slow lookup does not keep a destroyed screen alive; each
     * callback bails out if the activity is finished.
     */
    class AccountFinderCallback(welcome: Welcome) : AlimeiFinder.FinderCallback {

        private val welcomeRef: WeakReference<Welcome>

        // Starts a non-forced folder and tag sync; non-common accounts also sync gray keys,
        // features, font and the watermark switch. It then syncs the current user's own contact,
        // starts the push service and opens the mail list.
        override fun onFoundFinished(user: UserAccountModel?, folder: FolderModel?) {
            Logger2.warn(TAG, "onFoundFinished accountName: ${user?.accountName}")
            val welcome: Welcome? = currentWelcome()
            if (ViewUtils2.isActivityFinished(welcome)) {
                Logger2.debug(TAG, "onFoundFinished fail for welcome destroy")
                return
            }

            user?.let {
                AlimeiSdkProxy.getFolderApi(it.accountName).startSyncFolder(false)
                AlimeiSdkProxy.getTagApi(it.accountName).startSyncTags(false)
                if (!it.isCommonAccount) {
                    MailFacade.getGeneralApi(it.accountName).syncServerGrayKeys()
                    MailFacade.getGeneralApi(it.accountName).syncFeatures()
                    MailFacade.getGeneralApi(it.accountName).checkAndDownloadFont()
                    MailFacade.getGeneralApi(it.accountName)
                        .syncSwitchScope(SwitchScopeKey.SK_WATERMARK_MANAGEMENT)
                }
            }


            //同步用户自己的联系人信息
            AlimeiSdkProxy.getContactApi(MailFacade.getAccountApi().getCurrentAccountName())
                ?.startSyncUserSelf()

            AliMailMainInterface.getInterfaceImpl().startMailPushService(welcome?.applicationContext)

            Logger2.debug(TAG, "onFoundFinished goto MainActivity")
            welcome?.navigateTo(MAIL_LIST)
        }

        // Missing inbox forces a folder and tag sync (true) and still opens the mail list.
        override fun onInboxNotFound(user: UserAccountModel?) {
            Logger2.warn(TAG, "onInboxNotFound accountName: ${user?.accountName}")
            val welcome = currentWelcome()
            if (ViewUtils2.isActivityFinished(welcome)) {
                Logger2.debug(TAG, "onInboxNotFound fail for welcome destroy")
                return
            }
            user?.let {
                AlimeiSdkProxy.getFolderApi(it.accountName).startSyncFolder(true)
                AlimeiSdkProxy.getTagApi(it.accountName).startSyncTags(true)
            }
            Logger2.debug(TAG, "onInboxNotFound goto MainActivity")
            welcome?.navigateTo(MAIL_LIST)
        }

        override fun onAccountNotFound() {
            Logger2.debug(TAG, "onAccountNotFound")
            val welcome = currentWelcome()
            if (ViewUtils2.isActivityFinished(welcome)) {
                Logger2.debug(TAG, "onAccountNotFound fail for welcome destroy")
                return
            }
            welcome?.navigateTo(LOGIN)
        }

        init {
            welcomeRef = WeakReference(welcome)
        }

        private fun currentWelcome(): Welcome? {
            return welcomeRef.get()
        }
    }

    /**
     * Reacts to folder-sync results, where both success and failure open the mail list, and to a
     * successful logout, which opens login.
     */
    class LogoutListener(welcome: Welcome) : EventListener {

        private val welcomeRef: WeakReference<Welcome> = WeakReference(welcome)

        override fun onEvent(eventMessage: EventMessage) {
            // Ignores events once the activity has been collected.
            val welcome: Welcome = welcomeRef.get() ?: return
            if (EVENT_SYNC_FOLDER == eventMessage.action) {
                val status: Int = eventMessage.status
                if (status == EVENT_STATUS_SUCCESS) {
                    welcome.navigateTo(MAIL_LIST)
                } else if (EVENT_STATUS_FAILURE == status) {
                    welcome.navigateTo(MAIL_LIST)
                }
            } else if (EVENT_ACCOUNT_LOGOUT == eventMessage.action) {
                if (eventMessage.status == EVENT_STATUS_SUCCESS) {
                    welcome.navigateTo(LOGIN)
                }
            }
        }

    }
}
