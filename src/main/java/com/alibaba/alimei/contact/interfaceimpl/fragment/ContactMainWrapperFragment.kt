/*
 * Hosts the contacts screen, made of a title bar whose left button and title toggle a start-side
 * drawer holding a ContactMenuView, plus a container into which the fragment for the chosen menu
 * entry is swapped. Menu picks go through handleMenuItemClick. It closes the drawer, refreshes the
 * title bar's ops items, skips repeat picks, builds arguments carrying the account name and
 * chooses a fragment by the item's action code. It then replaces the container and updates the
 * title and menu selection. initViews builds the title bar, while the drawer is only looked up
 * when onPageShown calls refreshContactList, which also attaches the menu and replays
 * currentMenuItem.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment

import ui.actionbar.ActionBarBuilder
import ui.actionbar.ActionBarView
import ui.actionbar.PrimaryActionBarConfig
import app.analytics.ContactTracker
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.context2.ArtifactRegistry
import com.alibaba.alimei.biz.base.ui.library.activity.AbsMainActivity
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomePagerFragment
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.AbsContactBaseFragment
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactMainView
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactMainWrapperPresenter
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactMenuBase
import com.alibaba.alimei.contact.interfaceimpl.widget.ContactMenuView
import com.alibaba.android.dingtalk.app.ContainerDelegateActivity
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout
import com.alibaba.mail.base.ThrottledClickListener
import app.contact.res.ContactDimenRes
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.contact.res.ContactRouter
import app.contact.res.StringResIds
import app.contact.fragment.ContactIndexUtils
import app.contact.callback.ViewContainer
import app.util2.ViewUtils2
import app.log4.Logger2
import app.account.util.MailUtils
import app.menu.MenuItem2
import app.menu.MenuItemClickListener
import app.account4.AlimeiSdkProxy

/**
 * 带有标签，分组，黑名单的联系人主界面
 */
class ContactMainWrapperFragment : AbsContactBaseFragment(), ViewContainer {

    /**
     * list容器, 带有抽屉导航栏
     */
    private var listContainer: ViewGroup? = null

    /**
     * 容器fragment, 用来添加 联系人列表，标签联系人列表等
     */
    private var fragmentContainer: ViewGroup? = null
    /**
     * View for adding a contact; its click handler is set in initListeners only when the layout
     * contains it.
     */
    private var actionView: View? = null

    /**
     * Rebuilt each time initTitleBar runs, either from initViews or on demand from getBottomView.
     */
    private var titleBar: ActionBarView? = null

    /**
     * Stays null until refreshContactList finds it, so every drawer operation checks for null
     * first.
     */
    private var drawerLayout: DrawerPanelWrapperLayout? = null
    /**
     * Last selected menu item, used to suppress repeat selections and to replay on refresh;
     * cleared in onDestroy.
     */
    private var currentMenuItem: MenuItem2? = null
    private var presenter: ContactMenuBase? = null


    /**
     * Built on first access from baseActivity, so whichever method touches contactMenuView first
     * creates it.
     */
    private val menuViewLazy: Lazy<ContactMenuView> = lazy {
        ContactMenuView(baseActivity)
    }
    private val contactMenuView: ContactMenuView
        get() = menuViewLazy.value

    /**
     * Does nothing until the drawer is found. Clearing the container before adding lets repeated
     * calls from each onPageShown re-add the same view, and removing the listener first keeps it
     * registered once.
     */
    private fun attachMenuView() {
        val drawerLayout = drawerLayout ?: return
        // The !! throws if the drawer layout lacks the menu container.
        val menu = drawerLayout.findViewById<ViewGroup>(ContactIds.menuContainer)!!
        menu.removeAllViews()
        menu.addView(contactMenuView)
        val drawerListener = drawerListener
        this.drawerLayout?.removePanelListener(drawerListener)
        this.drawerLayout?.addPanelListener(drawerListener)
    }

    /**
     * Every open, close or visibility change resets the left button label, refreshes the menu and
     * asks the current account's contact API to sync categories.
     */
    private val drawerListener: DrawerPanelWrapperLayout.SimplePanelListener =
        object : DrawerPanelWrapperLayout.SimplePanelListener() {
            private fun updateLeftButton(expand: Boolean) {
                titleBar?.setLeftButton(if (expand) StringResIds.leftButtonExpanded else StringResIds.leftButtonCollapsed)
                contactMenuView.refreshMenu()
                // If no contact API is returned, the sync is skipped.
                val api = AlimeiSdkProxy.getContactApi(
                    MailUtils.getCurrentAccountName2()
                )
                api?.syncContactCategoris(null)
            }

            override fun onPanelClosed2(panel: View) {
                super.onPanelClosed2(panel)
                updateLeftButton(false)
            }

            override fun onVisibilityChanged(panel: View, isVisible: Boolean) {
                super.onVisibilityChanged(panel, isVisible)
                updateLeftButton(isVisible)
            }

            override fun onPanelOpened2(panel: View) {
                super.onPanelOpened2(panel)
                updateLeftButton(true)
            }
        }

    /**
     * No separate content or top view; the title bar is supplied as the bottom view instead.
     */
    override fun getContentView(): View? = null

    override fun getTopView(): View? = null

    /**
     * Builds the title bar on demand if this is asked for before initViews has run.
     */
    override fun getBottomView(): View? {
        if (titleBar == null) {
            initTitleBar()
        }
        return titleBar?.bar
    }

    override fun getLayoutId(): Int {
        return ContactLayouts.fragmentContactMainWrapper
    }

    protected override fun isActionBarOverlay(): Boolean {
        return false
    }

    /**
     * Always shows the left button with the expanded label, whatever the drawer state; newConfig
     * may be null.
     */
    private fun applyConfiguration(newConfig: Configuration?) {
        titleBar?.leftButton?.visibility = View.VISIBLE
        titleBar?.setLeftButton(StringResIds.leftButtonExpanded)
        contactMenuView.updateWidth(newConfig)
    }

    /**
     * force bypasses the repeat check. Closing the drawer and updating ops items happen before
     * that check, so they run even for a repeat pick.
     */
    private fun handleMenuItemClick(item: MenuItem2, force: Boolean) {
        Logger2.warn("ContactMainWrapperFragment", "[handleMenuItemClick] item: $item")
        if (drawerLayout != null && drawerLayout!!.isPanelOpen(Gravity.START) == true) {
            drawerLayout!!.closePanel(Gravity.START)
        }
        updateOpsItems(item)

        // A pick is a repeat when the action matches and the titles match ignoring case, e.g.
        // action 6 with "Contacts" after "contacts". An item with a null title is never treated as
        // a repeat.
        currentMenuItem?.let {
            if (!force) {
                if (it.action == item.action && it.title != null && it.title.equals(item.title,
                        ignoreCase = true)) {
                    // 防止重复点击
                    return
                }
            }
        }

        currentMenuItem = item
        var fragment: Fragment? = null
        // account_name is always set; key_type is only set for actions 1 to 5.
        var bundle = Bundle()
        bundle.putString(
            "account_name",
            AlimeiSdkProxy.getAccountApi().currentAccountName
        )
        // Actions 1 and 2 use the same factory with key_type 0 and 1. Actions 3 and 4 both use
        // MailGroupListFragment with key_type 0 and 2.
        when (item.action) {
            1 -> {
                bundle.putInt("key_type", 0)
                fragment =
                    ContactIndexUtils.createFragment(AlimeiSdkProxy.getAccountApi().currentAccountName)
            }
            2 -> {
                bundle.putInt("key_type", 1)
                fragment =
                    ContactIndexUtils.createFragment(AlimeiSdkProxy.getAccountApi().currentAccountName)
            }
            3 -> {
                bundle.putInt("key_type", 0)
                fragment = MailGroupListFragment()
            }
            4 -> {
                bundle.putInt("key_type", 2)
                fragment = MailGroupListFragment()
            }
            5 -> {
                bundle.putInt("key_type", 1)
                fragment = MailGroupMainFragment()
            }
            6 -> {
                fragment = ContactMainFragment()
            }

            7 -> {
                fragment = AllContactListFragment()
            }
            8 -> {
                fragment = SystemContactListFragment()
            }
            9 -> {
                fragment = BlackContactListFragment()
            }
            10 -> {
                fragment = StarredContactFragment()
            }
            11 -> {
                fragment = SharedContactsFragment()
            }
            // The tag is cast to String, so a non-String or null tag throws here.
            1000 -> {
                val tag = item.getTag() as String
                bundle.putString(
                    "category_id",
                    tag
                )
                fragment = CategoryContactListFragment()
            }
            else -> {
                Logger2.verbose("ContactMainWrapperFragment", "[handleMenuItemClick] fail for action: " + item.action + " not match any fragment")
            }
        }

        if (fragment != null) {
            fragment.arguments = bundle
            // Replaces in the activity's fragment manager. commitAllowingStateLoss avoids a throw
            // when called after state is saved, at the cost of the change possibly being lost. If
            // activity is null, no transaction happens but the title and selection still update.
            activity?.supportFragmentManager?.beginTransaction()?.replace(
                ContactIds.fragmentContainer,
                fragment
            )?.commitAllowingStateLoss()

            // 在此处添加设置界面title
            titleBar?.setTitle(item.title)
            contactMenuView.setMenuItemSelect(item)
        } else {
            Logger2.verbose(
                "ContactMainWrapperFragment",
                "no fragment add to contact mainFragment, err!!!"
            )
        }
    }

    /**
     * The presenter's host reports baseActivity; parseIntent gets null rather than the activity
     * intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ContactMainWrapperPresenter(ContactMvpHostImpl())
        presenter!!.parseIntent(null)
    }

    /**
     * Same effect as onAttach: when hosted by AbsMainActivity, asks the home pager's home fragment
     * to detach this fragment.
     */
    fun restoreFragmentState(savedInstanceState: Bundle?) {
        val activity = activity
        Logger2.debug("ContactMainWrapperFragment", " ContactMainFragment restoreInstanceState")
        if (activity is AbsMainActivity) {
            val fragment = activity.supportFragmentManager.findFragmentByTag(
                "alimail_home_pager_fragment"
            )
            if (fragment is AbsHomePagerFragment) {
                val pageFragment = fragment.getHomeFragment()
                pageFragment?.detachFragment(this)
            }
            Logger2.debug("ContactMainWrapperFragment", " MessagelistFragmentEx restoreInstanceState reset listener")
        }
    }


    /**
     * Uses the Activity overload of onAttach. Only AbsMainActivity hosts that have a fragment
     * tagged alimail_home_pager_fragment are affected.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        Logger2.debug("ContactMainWrapperFragment", "ContactMainWrapperFragment onAttach")
        if (activity is AbsMainActivity) {
            val fragment = activity.supportFragmentManager.findFragmentByTag(
                "alimail_home_pager_fragment"
            )
            if (fragment is AbsHomePagerFragment) {
                val pageFragment = fragment.getHomeFragment()
                pageFragment?.detachFragment(this)
            }
            Logger2.debug("ContactMainWrapperFragment", "ContactMainWrapperFragment onAttach reset listener")
        }
    }

    /**
     * listContainer must be found before initTitleBar, because that method pads listContainer by
     * the bar height.
     */
    override fun initViews(view: View?) {
        listContainer = findViewIn(view, ContactIds.listContainer) as ViewGroup?
        fragmentContainer = findViewIn(view, ContactIds.fragmentContainer) as ViewGroup?
        actionView = findViewIn(view, ContactIds.actionNewContact)
        initTitleBar()
    }

    /**
     * Replaying currentMenuItem is non-forced and compares the item with itself. A titled item
     * therefore returns at the repeat check after only closing the drawer and refreshing ops
     * items. With no current item, the menu reloads the account instead.
     */
    fun refreshContactList() {
        if (drawerLayout == null) {
            initDrawerLayout(listContainer)
        }
        attachMenuView()
        val api = AlimeiSdkProxy.getContactApi(
            AlimeiSdkProxy.getAccountApi()?.currentAccountName
        )
        api?.syncContactCategoris(null)
        if (currentMenuItem != null) {
            handleMenuItem(currentMenuItem!!)
        } else {
            contactMenuView.refreshCurrentAccount(true)
        }
    }

    /**
     * Intentionally empty; reloading is driven by onPageShown.
     */
    override fun refresh() {}

    override fun onPageShown() {
        super.onPageShown()
        refreshContactList()
    }

    /**
     * 顶部Bar
     */
    private fun initTitleBar() {
        // The builder itself is kept as titleBar.
        val builder = ActionBarBuilder.create(
            activity,
            PrimaryActionBarConfig()
        )
        titleBar = builder
        val titleView: TextView? = titleBar?.titleView
        titleView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(ContactDimenRes.titleTextSize).toFloat()
        )
        // The host must be a ContainerDelegateActivity or null, otherwise this cast throws.
        val activity: ContainerDelegateActivity? =
            getActivity() as ContainerDelegateActivity?
        val configuration: Configuration? = activity?.getResources()?.getConfiguration()
        applyConfiguration(configuration)
        builder.setLeftClickListener { toggleDrawer() }
        titleBar?.titleView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                toggleDrawer()
            }
        })
        // measure(0, 0) uses UNSPECIFIED specs to get the bar's natural height before layout. That
        // height becomes listContainer's top padding, e.g. a 56px bar gives 56px top padding while
        // the other sides keep their padding.
        titleBar!!.bar.measure(0, 0)
        val mMeasuredHeight: Int = titleBar!!.bar.measuredHeight
        val container: ViewGroup? = listContainer
        if (container != null) {
            container.setPadding(
                container.paddingLeft, mMeasuredHeight, container.paddingRight,
                container.paddingBottom
            )
        }
    }

    /**
     * Has no effect until initDrawerLayout has found the drawer.
     */
    private fun toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout!!.isPanelOpen(Gravity.START) == true) {
                drawerLayout!!.closePanel(Gravity.START)
            } else {
                drawerLayout!!.openPanel(Gravity.START)
            }
        }
    }

    /**
     * drawer - 侧滑菜单
     */
    private fun initDrawerLayout(contentView: View?) {
        // Runs the lookup only while no drawer is stored. If contentView holds no drawer, the
        // field stays null and the next refreshContactList tries again.
        if (drawerLayout != null) {
            return
        }
        if (contentView != null) {
            drawerLayout = ViewUtils2.findDrawerPanelWrapper(contentView)
        }
        // Throws IllegalArgumentException when contentView is null, unless
        // ArtifactRegistry.isModeThird() is true.
        require(!(contentView == null && !ArtifactRegistry.isModeThird())) { "获取SlideMenu的参数不能为空" }
    }

    /**
     * A plain click is non-forced. A checked change passes isChecked as force, so checking always
     * reloads the fragment while unchecking behaves like a click.
     */
    override fun initListeners() {
        contactMenuView.setOnMenuListener(object : ContactMenuView.OnMenuListener {
            override fun onMenuItemClick(item: MenuItem2) {
                handleMenuItem(item)
            }

            override fun onMenuItemChecked(item: MenuItem2, isChecked: Boolean) {
                handleMenuItemClick(item, isChecked)
            }
        })
        // Records the click with ContactTracker, then opens add-contact for the current account.
        if (actionView != null) {
            actionView!!.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View?) {
                    ContactTracker.trackNewClick()
                    ContactRouter.openAddContactDefault(
                        activity,
                        AlimeiSdkProxy.getAccountApi().currentAccountName
                    )
                }
            })
        }
    }

    private fun handleMenuItem(item: MenuItem2) {
        handleMenuItemClick(item, false)
    }

    /**
     * Only action 6 with a valid current account gets the action-12 "more" item. Every other case,
     * including a null item, passes an empty list to the title bar.
     */
    fun updateOpsItems(item: MenuItem2?) {
        val opsItems = ArrayList<MenuItem2>()
        if (item != null) {
            val accountName: String = AlimeiSdkProxy.getAccountApi().getCurrentAccountName()
            if (item.action == 6 && MailUtils.isValidAccount(accountName)) {
                val actionMore: MenuItem2 = MenuItem2.ofActionAndIcon(
                    12,
                    StringResIds.iconMore
                )
                opsItems.add(actionMore)
            }
        }
        titleBar?.setOpsItems(opsItems, opsClickCallback)
    }

    // action 12 is the "more" item added by updateOpsItems
    private val opsClickCallback: MenuItemClickListener<View> = MenuItemClickListener { item, anchor ->
        if (12 == item.action) {
            // Does nothing if the presenter has not been created yet.
            presenter?.showMenu(anchor)
        }
    }

    fun setDrawerEnabled(enabled: Boolean) {
        // do nothing
    }

    /**
     * Only when the layout mode actually changed does this reapply the configuration and select
     * action 6. That selection is non-forced, so it is skipped as a repeat if the same titled item
     * is already current.
     */
    override fun onResponsiveLayout(configuration: Configuration?, mode: Int, changed: Boolean) {
        super.onResponsiveLayout(configuration, mode, changed)
        if (changed) {
            applyConfiguration(configuration)
            handleMenuItem(
                MenuItem2.ofIconTitle(
                    6,
                    StringResIds.iconContactMain, activity?.getString(StringResIds.titleContactMain)
                )
            )
        }
    }

    /**
     * Touching contactMenuView here creates it if it was never built. Clearing currentMenuItem
     * means no stale item is replayed later.
     */
    override fun onDestroy() {
        super.onDestroy()
        contactMenuView.release()
        currentMenuItem = null
        Logger2.warn("ContactMainWrapperFragment", "[onDestroy] onDestroy called")
    }

    /**
     * Gives the presenter baseActivity as its host and reports it active until that activity is
     * finishing.
     */
    internal inner class ContactMvpHostImpl : ContactMainView() {
        override fun getHostActivity(): Activity = baseActivity

        override fun isActive(): Boolean {
            return !ViewUtils2.isActivityFinished(baseActivity)
        }
    }
}
