/*
 * Shows a contacts side menu: a FrameLayout that wraps a ListView whose rows are section header
 * strings and MenuItem2 entries, rebuilt by refreshData from the current account's type and
 * feature flags. Category rows come from a contact category displayer bound to the current account
 * name, and its observer rebuilds extraItems and then calls refreshMenu for an unforced rebuild.
 * Account changes, logouts and removals reach the view through AccountRefreshListener, which posts
 * a forced rebuild one second later. Clicks go to OnMenuListener and mark the item selected by its
 * subtitle. release detaches the account listener and the displayer observer.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer
import com.alibaba.alimei.framework.account.AccountListener
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import app.contact.fragment.ContactIndexUtils
import app.account2.GeneralFeatureConfigHelper
import foldable.LayoutBreakpoints
import app.account.api.FrameworkFacade
import app.mail.support.GeneralGrayConfigHelper
import app.util4.MainHandler
import app.log4.Logger2
import app.account.util.MailUtils
import app.menu.MenuItem2
import contact.adapter.SelectableListAdapter
import app.contact.res.ColorIds
import app.contact.res.ContactDimenRes
import app.contact.res.StringResIds
import app.account4.AlimeiSdkProxy
import app.util2.ViewUtils2
import java.lang.ref.WeakReference

/**
 * 通 录 菜 单 视 图
 */
class ContactMenuView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var listView: ListView? = null
    private var adapter: SelectableListAdapter? = null
    private var menuListener: OnMenuListener? = null
    private var accountListener: AccountListener? = null
    private var categoryDisplayer: AbsContactCategoryDisplayer? = null
    /**
     * Category rows built by the displayer observer. refreshData adds them only for accounts that
     * are not common accounts, and they are cleared when the displayer is replaced or the view is
     * released.
     */
    private val extraItems = mutableListOf<MenuItem2>()

    private val displayerObserver: SimpleDisplayerObserver =
        object : SimpleDisplayerObserver() {
            // Gives every category id 1000 and a subtitle of 1000 plus its index, so the third
            // category gets "1002". The subtitle acts as the selection key, and the category id is
            // kept in the tag.
            private fun reloadCategories() {
                // A null displayer or null data gives an empty list, which removes all category
                // rows on the next rebuild.
                val displayerDatas = categoryDisplayer?.allDatas?.toList() ?: emptyList()
                extraItems.clear()
                displayerDatas.forEachIndexed { index, category ->
                    extraItems.add(MenuItem2.ofIconTitleSubtitle(1000,
                        StringResIds.categoryIcon,
                        ContactIndexUtils.getLabelByKey(category.categoryId, category.name),
                        (1000 + index).toString()
                    ).apply {
                        setTag(category.categoryId)
                    })
                }
                refreshMenu()
            }

            override fun onLoadError(e: AlimeiSdkException?) {
                // On a load error the rows are rebuilt only when isCommonAccount2 accepts the
                // displayer's account name; otherwise the previous extraItems stay.
                if (AlimeiSdkProxy.isCommonAccount2(categoryDisplayer?.accountName)) {
                    reloadCategories()
                }
            }

            override fun onDataChanged() {
                reloadCategories()
            }

            override fun onLoadSuccess() {
                reloadCategories()
            }
        }

    /**
     * Passes null attrs, and the constructor below passes -1 as defStyleAttr.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    /**
     * The order matters: initViews creates listView before the click listener and adapter are
     * attached, and the ?. calls would otherwise do nothing.
     */
    init {
        initViews()
        bindListeners()
        setupAdapter()
    }

    private fun setupAdapter() {
        adapter = SelectableListAdapter(context)
        listView?.adapter = adapter
        // This first rebuild is forced, so recent contacts becomes the selected key; menuListener
        // is still null here, so nobody is notified.
        refreshForAccount(AlimeiSdkProxy.getAccountApi()?.currentUserAccount, true)
    }

    private fun bindListeners() {
        listView?.setOnItemClickListener { parent, view, position, id ->
            val item = adapter?.getItem(position)
            // Header strings are list items too, and clicks on them are ignored.
            if (item !is MenuItem2) {
                return@setOnItemClickListener
            }
            menuListener?.onMenuItemClick(item)
            setMenuItemSelect(item)
        }

        // The listener holds the view only weakly; release removes it from FrameworkFacade.
        accountListener = AccountRefreshListener(this).also {
            FrameworkFacade.addAccountListener(it)
        }
    }

    /**
     * Keeps one displayer for the current account name, compared ignoring case. On a mismatch it
     * detaches the observer, drops the old category rows, and, if a current name exists, binds a
     * new displayer and forces a reload whose callbacks rebuild the menu. With no displayer yet,
     * it binds one without checking the name for emptiness.
     */
    private fun refreshDisplayer() {
        val displayer = categoryDisplayer
        if (displayer != null) {
            if (!displayer.accountName.equals(MailUtils.getCurrentAccountName2(), true)) {
                displayer.unregisterObserver(displayerObserver)
                extraItems.clear()
                categoryDisplayer = null
                // With no current account name the displayer stays null, so the next call takes
                // the else branch.
                if (!MailUtils.getCurrentAccountName2().isNullOrEmpty()) {
                    categoryDisplayer = AlimeiSdkProxy.getContactCategoryDisplayer(MailUtils.getCurrentAccountName2())
                    categoryDisplayer?.registerObserver(displayerObserver)
                    categoryDisplayer?.forceReload()
                }
            }
        } else {
            categoryDisplayer = AlimeiSdkProxy.getContactCategoryDisplayer(MailUtils.getCurrentAccountName2())
            categoryDisplayer?.registerObserver(displayerObserver)
            categoryDisplayer?.forceReload()
        }
    }

    private fun initViews() {
        listView = ListView(context).apply {
            ShapeDrawable().apply {
                // The divider is fully transparent, so it only adds vertical spacing of
                // menuDividerHeight between rows.
                intrinsicHeight = context.resources.getDimensionPixelSize(ContactDimenRes.menuDividerHeight)
                alpha = 0
                setDivider(this)
            }
            setHeaderDividersEnabled(false)
            setFooterDividersEnabled(false)
            setSelector(ColorIds.menuSelectorColor)
            isHorizontalScrollBarEnabled = false
            cacheColorHint = context.resources.getColor(ColorIds.menuSelectorColor)
            isVerticalScrollBarEnabled = false
        }

        addView(listView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        setBackgroundResource(ColorIds.menuBackground)
        // Top padding is half the status bar height, so 48 px gives 24 px.
        val statusBarHeight: Int =
            ViewUtils2.getStatusBarHeight(getContext()) shr 1
        val extraSpaceLarge =
            context.applicationContext.resources.getDimensionPixelSize(ContactDimenRes.menuHorizontalPadding)
        val extraSpaceMedium =
            context.applicationContext.resources.getDimensionPixelSize(ContactDimenRes.menuBottomPadding)
        this.setPadding(extraSpaceLarge,
            statusBarHeight,
            extraSpaceLarge,
            extraSpaceMedium)
        updateWidth(resources.configuration)
    }

    /**
     * Section headers are plain strings. Entries carry numeric ids whose string form is their
     * subtitle, which serves as the selection key. Company accounts get organization rows when org
     * contacts are enabled, and always get mail-group rows. Accounts that are not common accounts
     * also get care contacts, category rows and the blacklist. A null account leaves the current
     * list untouched.
     */
    private fun refreshData(account: UserAccountModel?, force: Boolean, isWindowMode: Boolean) {
        if (account == null) {
            Logger2.verbose("ContactMenuView", "[refreshData] fail for account null")
            return
        }

        // This uses whatever extraItems already holds. When the displayer is replaced, its forced
        // reload calls back later through refreshMenu with the new categories.
        refreshDisplayer()

        val organization = context.getString(StringResIds.enterpriseContactHeader)
        val enterprise1 = MenuItem2.ofIconTitleSubtitle(1,
            StringResIds.corporateIcon,
            context.getString(StringResIds.corporateTitle),
            "1")
        val enterprise2 = MenuItem2.ofIconTitleSubtitle(2,
            StringResIds.departmentIcon,
            context.getString(StringResIds.departmentTitle),
            "2")
        val enterpriseShared = MenuItem2.ofIconTitleSubtitle(11,
            StringResIds.departmentIcon,
            context.getString(StringResIds.sharedContactTitle),
            "11")
        val mailGroup = context.getString(StringResIds.contactMailGroupHeader)
        val mailGroup1 = MenuItem2.ofIconTitleSubtitle(3,
            StringResIds.allMailGroupIcon,
            context.getString(StringResIds.allMailGroupTitle),
            "3")
        val mailGroup2 = MenuItem2.ofIconTitleSubtitle(4,
            StringResIds.mailGroupIcon,
            context.getString(StringResIds.managerMailGroupTitle),
            "4")
        val mailGroup3 = MenuItem2.ofIconTitleSubtitle(5,
            StringResIds.mailGroupIcon,
            context.getString(StringResIds.joinedMailGroupTitle),
            "5")
        val categories = context.getString(StringResIds.contactHeader)
        val categories1 = MenuItem2.ofIconTitleSubtitle(6,
            StringResIds.recentContactsIcon,
            context.getString(StringResIds.recentContactsTitle),
            "6")
        val categories2 = MenuItem2.ofIconTitleSubtitle(7,
            StringResIds.allContactsIcon,
            context.getString(StringResIds.allContactsTitle),
            "7")
        val careList = MenuItem2.ofIconTitleSubtitle(10,
            StringResIds.careContactsIcon,
            context.getString(StringResIds.careContactsTitle),
            "10")
        val categories3 = MenuItem2.ofIconTitleSubtitle(8,
            StringResIds.phoneContactsIcon,
            context.getString(StringResIds.phoneContactsTitle),
            "8")
        val categories4 = MenuItem2.ofIconTitleSubtitle(9,
            StringResIds.blackContactsIcon,
            context.getString(StringResIds.blackContactsTitle),
            "9")
        val items = mutableListOf<Any?>().apply {
            if (account.isCompanyAccount) {
                if (GeneralFeatureConfigHelper.isOrgContactsEnable(account.accountName)) {
                    add(organization)
                    add(enterprise1)
                    add(enterprise2)
                }
                // Because org contacts must also be enabled, this row always follows the
                // organization header and rows added above.
                if (GeneralGrayConfigHelper.isSharedContactsEnabled(account.accountName)
                    && GeneralFeatureConfigHelper.isOrgContactsEnable(account.accountName)) {
                    add(enterpriseShared)
                }
                add(mailGroup)
                add(mailGroup1)
                add(mailGroup2)
                add(mailGroup3)
            }
            add(categories)
            add(categories1)
            add(categories2)
            if (!account.isCommonAccount) {
                add(careList)
            }
            if (!account.isCommonAccount) {
                addAll(extraItems)
            }
            add(categories3)
            if (!account.isCommonAccount) {
                add(categories4)
            }
        }
        // A forced rebuild selects recent contacts and reports it, passing isWindowMode as the
        // listener's second argument.
        if (force) {
            menuListener?.onMenuItemChecked(categories1, isWindowMode)
            adapter?.setSelectedKey(categories1.subtitle)
        }
        // The selected key is set before the items, so the new list shows the chosen row.
        adapter?.setItems(items)
    }

    fun release() {
        FrameworkFacade.removeAccountListener(accountListener)
        // Empties the adapter's own item list directly, without going through setItems.
        adapter?.items?.clear()
        categoryDisplayer?.unregisterObserver(displayerObserver)
        extraItems.clear()
    }

    /**
     * On compact widths the menu width is capped at (screenWidthDp minus the drawer margin) times
     * density, rounded. For example, 360 dp with a margin of 56 at density 3 gives 912 px, which
     * is used only if it is below menuWidth. A null config keeps menuWidth. Wider layouts always
     * use menuWidthLarge.
     */
    fun updateWidth(config: Configuration?) {
        var iWidth: Int =
            context.resources.getDimensionPixelSize(ContactDimenRes.menuWidth)
        if (LayoutBreakpoints.isCompactWidth(getContext())) {
            if (config != null && (config.screenWidthDp - ViewUtils2.getDrawerMinMargin()) * resources.displayMetrics.density < iWidth) {
                iWidth =
                    ((config.screenWidthDp - ViewUtils2.getDrawerMinMargin()) * resources.displayMetrics.density + 0.5f).toInt()
            }
        } else {
            iWidth = context.resources.getDimensionPixelSize(ContactDimenRes.menuWidthLarge)
        }
        // Height always matches the parent; only the width varies.
        ViewUtils2.setViewSize(this, iWidth, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun refreshForAccount(account: UserAccountModel?, force: Boolean) {
        refreshData(account, force, false)
    }

    /**
     * An unforced rebuild keeps the current selection and does not notify the listener.
     */
    fun refreshMenu() {
        refreshCurrentAccount(false)
    }

    /**
     * fouce is passed through unchanged as the force flag.
     */
    fun refreshCurrentAccount(fouce: Boolean) {
        refreshForAccount(AlimeiSdkProxy.getAccountApi()?.currentUserAccount, fouce)
    }

    /**
     * A null item leaves the selection unchanged.
     */
    fun setMenuItemSelect(item: MenuItem2?) {
        if (item != null) {
            adapter?.setSelectedKey(item.subtitle)
        }
    }

    fun setOnMenuListener(listener: OnMenuListener?) {
        menuListener = listener
    }

    interface OnMenuListener {
        /**
         * 菜 单 功 能 点 击 通 知
         *
         * @param menu 菜 单
         */
        fun onMenuItemClick(menu: MenuItem2)

        /**
         * 菜单 Checked 通知
         *
         * @param menu      菜 单
         * @param isChecked ischeck
         */
        fun onMenuItemChecked(menu: MenuItem2, isChecked: Boolean)
    }

    /**
     * The weak reference keeps a registered account listener from holding the view alive on its
     * own.
     */
    class AccountRefreshListener(menuView: ContactMenuView) : AccountListener() {
        private val menuViewRef: WeakReference<ContactMenuView> = WeakReference(menuView)
        private val menuView: ContactMenuView?
            get() = menuViewRef.get()

        override fun onAccountChange(account: UserAccountModel?) {
            refreshAccount()
        }

        /**
         * A login triggers no rebuild.
         */
        override fun onAccountLogin(account: UserAccountModel?) {
        }

        override fun onAccountLogout(account: UserAccountModel?) {
            refreshAccount()
        }

        override fun onAccountRemoved(account: UserAccountModel?) {
            refreshAccount()
        }

        private fun refreshAccount() {
            // The account is read when the event arrives but applied one second later, and the
            // posted lambda holds the view strongly until it runs.
            val account = AlimeiSdkProxy.getAccountApi()?.getCurrentUserAccount()
            val menuView = menuView
            if (menuView != null) {
                // Uses a forced rebuild with isWindowMode true, so recent contacts is reselected
                // and reported to the listener.
                MainHandler.getInstance().postDelayed({ menuView.refreshData(account, true, true) }, 1000)
            }
        }
    }
}
