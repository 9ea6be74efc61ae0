package com.alibaba.alimei.lanucher.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.alibaba.alimei.biz.base.ui.library.activity.AbsMainActivity
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.lanucher.delegate.MainActivityBizDelegateImpl
import com.alibaba.alimei.lanucher.fragment.HomePagerFragment
import com.alibaba.alimei.lanucher.phonepad.widget.PadLeftTabContainer
import com.alibaba.alimei.lanucher.popup.AccountListPopupWindow
import com.alibaba.alimei.maininterface.library.AliMailMainInterface
import com.alibaba.alimei.sdk.model.NewMailNumModel
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface
import com.alibaba.android.dingtalk.widget.AutoWindowLayout
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout
import com.alibaba.android.dingtalk.widget.MagicTouchResizeDivider
import com.alibaba.android.dingtalk.widget.MagicTouchResizeLayout
import com.alibaba.cloudmail.R
import com.alibaba.mail.base.fragment.base.BaseFragment
import app.container.ContainerManager
import app.container.PadContainerManager
import app.contextstate.ContextStateStore
import edgeinsets.StatusBarTint
import app.event.EventListener
import app.event.EventMessage
import app.account.api.FrameworkFacade
import foldable.LayoutBreakpoints
import app.lifecycle.LifecycleListener
import mail.ui.listener.ConfigListener
import mail.ui.listener.ListenerFactory
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import app.bodyscale.MailTracker
import app.util6.MailUtils

/**
 * Main activity of the Launcher module.
 *
 * Key responsibilities:
 *  - Hosting the [HomePagerFragment] (the main home screen).
 *  - Applying the responsive layout through the state-specific [ConfigListener].
 *  - Bridging to the auto-window container system via
 *    [ContainerManager] / [PadContainerManager].
 *  - Applying the status-bar height (via [StatusBarTint]) manually as top padding.
 *  - Forwarding lifecycle events and activity results to [MainActivityBizDelegateImpl].
 *  - Handling auto-window drag-resize via [MagicTouchResizeLayout].
 */
class MainActivity : AbsMainActivity() {
    // ---- Views ----------------------------------------------------------

    /** The device status-bar tint helper. */
    private var statusBarHelper: StatusBarTint? = null

    /** Lifecycle delegate for this Activity. */
    private var bizDelegate: LifecycleListener? = null

    /** The left tab container. */
    var tabContainer: PadLeftTabContainer? = null
        private set

    /** The line between the left tab container and the pages. */
    var tabDivider: View? = null
        private set

    /** The drawer panel wrapper. */
    var drawerLayout: DrawerPanelWrapperLayout? = null
        private set

    /** The drawer menu view. */
    var menuContainer: ViewGroup? = null
        private set

    /** The draggable resize layout (left/right split divider). */
    var resizeLayout: MagicTouchResizeLayout? = null
        private set

    /** The auto-window layout. */
    var autoWindowLayout: AutoWindowLayout? = null
        private set

    /** The left container of the auto window. */
    var autoWindowLeftContainer: ViewGroup? = null
        private set

    /** The container for content added to the left window. */
    var windowLeftAddContainer: ViewGroup? = null
        private set

    /** The layout around the right container of the auto window. */
    var autoWindowRightContainerLayout: ViewGroup? = null
        private set

    /** Right-side content container of the auto window. */
    var autoWindowRightContainer: ViewGroup? = null
        private set

    /** The main home pager fragment. */
    var homePagerFragment: HomePagerFragment? = null
        private set

    // ---- Helpers / Managers ---------------------------------------------

    /** Helper that manages the auto-window (responsive dual-pane) mode. */
    var autoWindowHelper: PadContainerManager? = null
        private set

    /**
     * Flag to refresh home data when the Activity is resumed again.
     * Set to true when the Activity is sent to background (move to back).
     */
    var resumeRefresh: Boolean = false

    /** Cached unread counts. */
    var newMailNumMap: Map<String, NewMailNumModel>? = null

    /** Views kept by the activity; cleared on destroy. */
    val tabViews: MutableList<View> = ArrayList()

    // ---- Event listeners ------------------------------------------------

    /** Listener for account change, avatar change and account removal events. */
    private val eventListener: EventListener = object : EventListener {
        override fun onEvent(msg: EventMessage?) {
            if (msg == null) return
            val action: String? = msg.action
            var tabAccount: UserAccountModel? = null
            if (action != null) {
                when (action) {
                    "basic_AvatarChanged" -> {
                        // avatar changed
                        val account: UserAccountModel? = FrameworkFacade.getDataStore()?.getCurrentAccount()
                        if (account == null) return
                        // The tab is rebound only when the avatar event names the current account,
                        // compared case-insensitively; other accounts' avatar changes are ignored.
                        if (account.accountName
                                .equals(msg.accountName, ignoreCase = true)) {
                            tabAccount = account
                        }
                    }

                    "account_changed" -> {
                        val userModel = msg.data
                        if (userModel != null) {
                            // The event data is expected to be a UserAccountModel; null data
                            // leaves the tab unchanged.
                            tabAccount = userModel as UserAccountModel?
                        }
                    }

                    "account_removed" -> {
                        // account removed → rebind the tab with the new current account
                        tabAccount = FrameworkFacade.getDataStore()?.getCurrentAccount()
                    }

                    else -> return
                }
                // For account_removed this binds whatever account is now current; with no account
                // left, nothing is rebound.
                if (tabAccount != null) {
                    tabContainer?.bindAccount(
                        tabAccount.accountName,
                        MailUtils.getDisplayName(
                            tabAccount.accountName, tabAccount.nickName))
                }
            }
        }

    }

    /** Listener callback interface for pager / tab events. */
    private val homePagerListener: HomePagerFragment.PagerListener = object : HomePagerFragment.PagerListener {
        override fun onTabChanged(tabIndex: Int) {
            tabContainer?.setTabSelect(tabIndex)
            layoutHelper
                .onConfigurationChanged(this@MainActivity,
                    this@MainActivity.resources.getConfiguration())
        }

        override fun onOverlayToggled(overlayShown: Boolean) {
            if (overlayShown) {
                drawerLayout?.setLockMode(0, GravityCompat.START)
            } else {
                drawerLayout?.setLockMode(1, GravityCompat.START)
            }
        }

        override fun onUnreadCountsChanged(numMap: Map<String, NewMailNumModel>?) {
            this@MainActivity.newMailNumMap = numMap
        }

        override fun onSessionClosed() {
            drawerLayout?.closePanel(GravityCompat.START)
        }

    }

    /** Panel listener for the drawer mechanics. */
    private val panelListener: DrawerPanelWrapperLayout.SimplePanelListener =
        object : DrawerPanelWrapperLayout.SimplePanelListener() {
            override fun onPanelSlide2(panel: View, slideOffset: Float) {
                layoutHelper
                    .onFontScaleChanged(this@MainActivity, slideOffset)
            }

            override fun onPanelClosed2(panel: View) {
                layoutHelper.onShow(this@MainActivity)
            }

            override fun onPanelOpened2(panel: View) {
                layoutHelper.onHide(this@MainActivity)
            }
        }

    /**
     * Initialize the [PadContainerManager] for auto-window mode when the
     * responsive layout is enabled, otherwise clear it.
     */
    private fun setupAutoWindow() {
        val isResponsive: Boolean = LayoutBreakpoints.isResponsiveLayoutEnabled(this)
        // When the responsive layout is off, autoWindowHelper stays null, so the back handler and
        // updateAutoWindowState skip auto-window logic entirely.
        if (!isResponsive) {
            ContainerManager.getInstance().setDelegate(null)
        } else {
            autoWindowHelper =
                PadContainerManager(
                    this,
                    R.id.auto_window_right_container)
            ContainerManager.getInstance().setDelegate(autoWindowHelper)
            // Sets enablement right away so the state is correct before the home pager is set up.
            updateAutoWindowState()
        }
    }

    /**
     * Deliver the accompanying [Intent] to the home pager fragment.
     *
     * If the Intent carries FLAG_ACTIVITY_CLEAR_TOP, the current Activity
     * is finished.
     *
     * @param intent the incoming Intent; null is a no-op.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            // An intent carrying CLEAR_TOP finishes this activity and is not passed to the pager.
            if ((intent.getFlags() and Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                finish()
                return
            }
            // let the home pager fragment deliver the intent
            homePagerFragment?.postDeliverIntent(intent)
        }
    }

    /**
     * Apply the responsive layout for the given responsive state and
     * configuration, delegating to the state-specific [ConfigListener].
     *
     * @param state   the responsive state.
     * @param newConfig the current configuration.
     */
    private fun applyLayout(state: Int, newConfig: Configuration?) {
        layoutHelper.onConfigurationChanged(this, newConfig)
    }

    /**
     * Set up the [HomePagerFragment] and add it to the home container if it
     * is not there yet. Registers a pre-draw listener for deferred layout
     * application and sets up pager listeners.
     */
    private fun setupHomePager() {
        // check if fragment already exists
        val foundFragment: Fragment? = getSupportFragmentManager()
            .findFragmentByTag(TAG_HOME_PAGER)
        // After recreation the fragment manager already holds the pager under TAG_HOME_PAGER;
        // reusing it avoids adding a second instance.
        if (foundFragment is HomePagerFragment) {
            homePagerFragment = foundFragment
        }
        if (homePagerFragment == null) {
            homePagerFragment = HomePagerFragment()
        }
        bindHomePagerCallbacks()
        val state: Int = ContextStateStore.getInstance().getDelta(this)
        applyLayout(state, resources.getConfiguration())
        tabContainer?.let { tabContent ->
            tabContent.getViewTreeObserver()
                ?.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself, so the layout is applied only once, on the
                        // first draw after setup.
                        tabContainer?.getViewTreeObserver()
                            ?.removeOnPreDrawListener(this)
                        applyLayout(
                            state,
                            resources.getConfiguration())
                        // Returning true lets that first frame draw instead of being cancelled.
                        return true
                    }
                })
        }
        // Only a newly created pager is added; a found one is already attached to home_container.
        if (foundFragment == null) {
            homePagerFragment?.let { pager ->
                val fragment: HomePagerFragment = pager
                val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
                // add pager to the home container
                ft.add(
                    R.id.home_container,
                    fragment,
                    TAG_HOME_PAGER)
                // Does not throw if state was already saved, but the add may then be lost.
                ft.commitAllowingStateLoss()
            }
        }
    }

    /** Wires pager callbacks on the home pager fragment. */
    private fun bindHomePagerCallbacks() {
        homePagerFragment?.setTabIndex(R.id.auto_window_right_container)
        homePagerFragment?.setListener(this.homePagerListener)
    }

    /** Wire up view-level listeners (back-press, pad-tab click, panel listeners). */
    private fun bindListeners() {
        drawerLayout?.addPanelListener(panelListener)
        tabContainer?.setPadTabClickListener(object : PadLeftTabContainer.PadTabClickListener {
            override fun onMailClick(view: View?) {
                homePagerFragment?.selectTab(0)
            }

            override fun onCalendarClick(view: View?) {
                homePagerFragment?.selectTab(1)
            }

            override fun onContactClick(view: View?) {
                homePagerFragment?.selectTab(2)
            }

            override fun onSettingClick(view: View?) {
                AliMailSettingInterface.getInterfaceImpl().nav2SettingPage(this@MainActivity)
            }

            override fun onScanClick(view: View?) {
                MailTracker.onMailListScan()
                AliMailMainInterface.getInterfaceImpl().nav2ScanPage(this@MainActivity)
            }

            override fun onAvatarClick(view: View?) {
                showAccountList(view)
                // Re-applies the layout after the popup is shown, using the current configuration.
                applyLayout(
                    ContextStateStore.getInstance().getDelta(this@MainActivity),
                    this@MainActivity.resources.getConfiguration())
            }
        })
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // check auto window first
                    if (autoWindowHelper != null &&
                        autoWindowHelper?.hasActiveContainer() == true
                    ) {
                        return
                    }
                    // drawer is opened: close it first
                    if (LayoutBreakpoints.isNarrowWidth(this@MainActivity)) {
                        if (drawerLayout != null && drawerLayout?.isPanelOpen(
                                GravityCompat.START) == true
                        ) {
                            drawerLayout?.closePanel(GravityCompat.START)
                            return
                        }
                    }
                    // let fragment handle first
                    homePagerFragment?.let { pager ->
                        if (pager.handleBackPress()) {
                            return
                        }
                    }
                    // when no fragment up, move Activity to the back ground
                    moveTaskToBack(true)
                    resumeRefresh = true
                }
            })
        // set up auto-window listener
        autoWindowLayout?.setAutoWindowListener {
            layoutHelper.getLayoutMode(this@MainActivity)
        }
        // register for account change / avatar refresh events
        AlimeiSdkProxy.getAccountConfig()?.subscribe(
            this.eventListener,
            "account_changed",
            "basic_AvatarChanged",
            "account_removed")
    }

    /**
     * Bind all view references from the XML layout.
     * Also configures the resize layout divider appearance.
     */
    private fun bindViews() {
        tabContainer =
            retrieveView(R.id.pad_left_container) as PadLeftTabContainer?
        tabDivider = retrieveView(R.id.tab_divider)
        drawerLayout =
            retrieveView(com.yalantis.ucrop.R.id.drawer_layout) as DrawerPanelWrapperLayout?
        menuContainer =
            retrieveView(com.yalantis.ucrop.R.id.menu) as ViewGroup?
        autoWindowLayout =
            retrieveView(R.id.drawer_content) as AutoWindowLayout?
        resizeLayout =
            retrieveView(R.id.resize_layout) as MagicTouchResizeLayout?
        autoWindowLeftContainer =
            retrieveView(com.yalantis.ucrop.R.id.auto_window_left_container) as ViewGroup?
        windowLeftAddContainer =
            retrieveView(R.id.window_left_add_container) as ViewGroup?
        autoWindowRightContainerLayout =
            retrieveView(com.yalantis.ucrop.R.id.auto_window_right_container_layout) as ViewGroup?
        autoWindowRightContainer =
            retrieveView(R.id.auto_window_right_container) as ViewGroup?

        resizeLayout?.setDividerNormalColor(resources.getColor(com.yalantis.ucrop.R.color.base_divider))
        resizeLayout?.setDividerPressedColor(resources.getColor(com.yalantis.ucrop.R.color.ui_theme_primary2_color))
        // Slide icons are set only when the divider is a MagicTouchResizeDivider; other divider
        // types keep just the colors.
        if (resizeLayout?.dividerView is MagicTouchResizeDivider) {
            (resizeLayout?.dividerView as MagicTouchResizeDivider)
                .setMidNormalSlideIcon(R.drawable.dt_slide_normal_icon)
            (resizeLayout?.dividerView as MagicTouchResizeDivider)
                .setMidPressSlideIcon(R.drawable.dt_slide_press_icon)
        }
        // Handed over after the divider colors and icons are set.
        autoWindowLayout?.setMagicTouchResizeLayout(resizeLayout)
    }

    /**
     * Show a popup [AccountListPopupWindow] anchored to the given view
     * (typically the avatar button in the tab container).
     *
     * @param anchor the view to anchor the popup to.
     */
    private fun showAccountList(anchor: View?) {
        if (anchor != null) {
            val popup: AccountListPopupWindow =
                AccountListPopupWindow(this@MainActivity)

            // May pass null when no unread counts have arrived from the pager yet.
            popup.updateUnreadCounts(newMailNumMap)

            if (tabContainer != null) {
                // Offsets the popup by four fifths of the tab container width, using integer
                // division: a width of 99 gives 99*4/5 = 79. Before layout the measured width is
                // 0, giving no offset.
                val xOffset: Int = tabContainer?.measuredWidth!! * 4 / 5
                popup.setHorizontalOffset(xOffset)
            }

            popup.showAt(anchor)
        }
    }

    /**
     * Full initialization: bind views, status bar, listeners, auto-window,
     * home pager, and intent handling.
     */
    private fun init() {
        // bind views
        bindViews()
        // set up status bar
        initStatusBar()
        // listeners
        bindListeners()
        // auto window
        setupAutoWindow()
        // home pager
        setupHomePager()
        // handle intent
        handleIntent(getIntent())
    }

    /**
     * Obtain insets from [StatusBarTint] and manually apply the top inset
     * as padding to the tab container, menu container, and auto-window left container.
     *
     * Also sets `fitsSystemWindows` on the right content container.
     */
    private fun initStatusBar() {
        var statusBarHeight: Int = 0

        statusBarHelper = StatusBarTint(this)
        val insets: StatusBarTint.SystemBarInsets? = statusBarHelper?.getInsets()
        if (insets != null) {
            statusBarHeight = insets.getStatusBarHeight()
        }

        // The status-bar height is added to the existing top padding, so this must run only once
        // per view; a second call would add it again. With no insets the height stays 0 and
        // padding is unchanged.
        tabContainer?.let { tabContent ->
            tabContent.setPadding(tabContent.paddingLeft,
                tabContent.paddingTop + statusBarHeight, tabContent.paddingRight,
                tabContent.paddingBottom)
        }
        menuContainer?.let { tabContent ->
            tabContent.setPadding(
                tabContent.paddingLeft, tabContent.paddingTop + statusBarHeight,
                tabContent.paddingRight, tabContent.paddingBottom)
        }
        autoWindowLeftContainer?.let { tabContent ->
            tabContent.setPadding(tabContent.paddingLeft,
                tabContent.paddingTop + statusBarHeight, tabContent.paddingRight,
                tabContent.paddingBottom)
        }
        autoWindowRightContainer?.setFitsSystemWindows(true)
    }

    /**
     * Update the auto-window enabled/disabled state based on the current
     * responsive layout state and log the result.
     */
    private fun updateAutoWindowState() {
        val state: Int = computeState()
        autoWindowHelper?.let { helper ->
            val autoWindowHelper: PadContainerManager = helper
            // Enabled only for 1000, 1001 and 1002. Because computeState may add 10, a 1001 delta
            // on page 0 with home tab 1 becomes 1011 and disables the auto window.
            val enable: Boolean = state == 1001 ||
                state == 1002 ||
                state == 1000
            autoWindowHelper.setEnabled(enable)
        }
        // Logs even when no helper exists (non-responsive layout); the enable part then prints
        // null.
        Logger2.warn(TAG, "state: " + state + ", enable: " +
            autoWindowHelper?.isEnabled())
    }

    /**
     * Resolve the [ConfigListener] for the current layout state, taking
     * into account the pager indexes, and refresh the auto-window state.
     *
     * @return the matching [ConfigListener] implementation.
     */
    private val layoutHelper: ConfigListener
        get() {
            // Every read of this property recomputes the state and re-applies auto-window
            // enablement as a side effect, so each drawer slide frame and tab change also
            // refreshes setEnabled.
            val state: Int = computeState()
            updateAutoWindowState()
            return ListenerFactory.getConfigListener(state)
        }

    /**
     * Compute the effective layout state by adding 10 to the base states
     * 1000 to 1002 when the current page index is 0 and the home tab index is 1.
     *
     * @return the adjusted layout state.
     */
    private fun computeState(): Int {
        // The returned state is the stored delta, plus 10 only when the home pager exists, its
        // current page index is 0 and its home tab index is 1. Example: delta 1001, page 0, home
        // tab 1 gives 1011; delta 1005, or page 2, stays unchanged. Without a fragment the delta
        // is returned as is.
        var state: Int = ContextStateStore.getInstance().getDelta(this)
        val tabIndex: Int = homePagerFragment?.getCurrentPageIndex() ?: 0
        val mime: Int = if (homePagerFragment != null) homePagerFragment?.getHomeTabIndex() ?: -1 else -1
        if (homePagerFragment != null && tabIndex == 0 &&
            mime == 1
        ) {
            when (state) {
                1000, 1001, 1002 -> state += 10
            }
        }
        return state
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        bizDelegate?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // register the biz delegate before super.onCreate
        bizDelegate = MainActivityBizDelegateImpl(this@MainActivity)
        addLifecyleDelegate(bizDelegate)

        super.onCreate(savedInstanceState)

        // init layout
        setContentView(R.layout.alm_activity_home)
        // init all views
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters what bindListeners registered: the panel listener, the pager listener and
        // the event subscription, so callbacks no longer reach this destroyed activity.
        drawerLayout?.removePanelListener(this.panelListener)

        tabViews.clear()
        homePagerFragment?.setListener(null)

        AlimeiSdkProxy.getAccountConfig()?.unsubscribe(this.eventListener)

        if (autoWindowHelper != null && ContainerManager.getInstance().getListener() === autoWindowHelper) {
            ContainerManager.getInstance().setDelegate(null)
            autoWindowHelper = null
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so the pager reference from setupHomePager is already set here.
        homePagerFragment?.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (resumeRefresh) {
            homePagerFragment?.refreshHome()
            // Cleared after one refresh, so each move to background causes at most one refresh.
            resumeRefresh = false
        }
    }

    /**
     * Paired with initStatusBar, which supplies the status-bar inset as padding on the left-side
     * views itself.
     */
    override fun isAutoFitsSystemWindow(): Boolean {
        return false
    }

    override fun getStatusBarColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onResponsiveLayout(newConfig: Configuration?,
                                    state: Int, reason: Boolean) {
        applyLayout(state, newConfig)
    }

    override fun setCurrentFragment(fragment: BaseFragment) {
        super.setCurrentFragment(fragment)
        // A newly current HomePagerFragment replaces the cached one and gets this activity's
        // listener, so tab and unread callbacks keep arriving.
        if (fragment is HomePagerFragment) {
            homePagerFragment = fragment as HomePagerFragment?
            bindHomePagerCallbacks()
        }
    }

    companion object {
        /** Source tag for log output. */
        private val TAG: String = "MainActivity"

        /** Fragment tag used to identify the [HomePagerFragment] instance. */
        private val TAG_HOME_PAGER: String = "alimail_home_pager_fragment"
    }
}
