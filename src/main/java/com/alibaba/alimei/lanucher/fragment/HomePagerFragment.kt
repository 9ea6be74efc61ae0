/*
 * Hosts a three-page pager of a home list, a message session and a mail detail page, and sends
 * their events on to a PagerListener, compose screens, contact pages and attachment preview.
 * createContentView binds the containers, adds the page-change hook and installs
 * HomePagerFragmentAdapter, whose page order follows sessionFirst. onActivityCreated then finds
 * the drawer; until it does, page changes have no effect. Each page change sets the drawer lock,
 * the swipe axis and FLAG_SECURE, and hands that page's views to applyOverlay. applyOverlay keeps
 * overlayShown and currentOverlay, which handleBackPress reads before it moves the pager back
 * toward home.
 */
package com.alibaba.alimei.lanucher.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import app.account.util.AttachmentForbiddenChecker
import app.account.util.MailUtils
import app.account2.GeneralFeatureConfigHelper
import app.context2.ArtifactRegistry
import app.contextstate.ContextStateStore
import app.home.BaseIntentHandler
import app.home.HomePagerPresenter
import app.home.HomeView
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import app.util4.MainHandler
import app.util2.ViewUtils2
import app.contact.callback.ViewContainer
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomeFragment
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomePagerFragment
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface
import com.alibaba.alimei.framework.account.AccountApi
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.lanucher.GestureLockProvider
import com.alibaba.alimei.lanucher.activity.MainActivity
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.alimei.sdk.model.AttachmentModel
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.sdk.model.NewMailNumModel
import com.alibaba.alimei.ui.library.MailPageRouter
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen
import com.alibaba.alimei.ui.library.fragment.BaseMessageSessionFragment
import com.alibaba.alimei.ui.library.fragment.MailBaseDetailFragment
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx
import com.alibaba.alimei.ui.library.fragment.MessageSessionFragmentEx
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout
import com.alibaba.cloudmail.R
import com.alibaba.mail.base.util.AnimatorUtils
import com.alibaba.mail.base.widget.CustomSlideViewPager
import foldable.LayoutBreakpoints
import mail.ui.listener.ListenerFactory

class HomePagerFragment : AbsHomePagerFragment() {

    /**
     * Found through the pager in onActivityCreated; while it is null, onPagePositionChanged does
     * nothing at all.
     */
    private var drawerLayout: DrawerPanelWrapperLayout? = null
    private var actionBarEditorContainer: ViewGroup? = null
    private var homeFragment: HomeFragment? = null
    /**
     * Created lazily by ensureMessageSessionFragment or set through removeFragment;
     * sessionListener's onModeChanged uses it as the overlay.
     */
    var messageSessionFragment: MessageSessionFragmentEx? = null
    /**
     * Created lazily by ensureMailDetailFragment or set through addFragment; page changes call
     * refreshContent on it and onDeleteMail deletes through it.
     */
    var mailDetailFragment: MailDetailFragmentEx? = null
    private var actionBarContainer: ViewGroup? = null
    var viewPager: CustomSlideViewPager? = null
    var pagerAdapter: HomePagerFragmentAdapter? = null
    /**
     * Only written by setTabIndex and only read as HostDelegate.currentPage; it is separate from
     * the pager position and from selectedTab.
     */
    private var tabIndex: Int = 0
    private var footerContainer: ViewGroup? = null
    /**
     * Chooses the page order: true gives home, session, detail; false gives home, detail, session.
     * The adapter, onPagePositionChanged and isStandalone all read it.
     */
    var sessionFirst: Boolean = false
    /**
     * The last tab passed to selectTab.
     */
    private var selectedTab: Int = 0
    /**
     * True after applyOverlay last showed an overlay; while it is set, handleBackPress takes Back.
     */
    private var overlayShown: Boolean = false
    /**
     * The last container passed to applyOverlay; it gets refresh() when an overlay is hidden and
     * when Back is taken.
     */
    private var currentOverlay: ViewContainer? = null
    private var listener: PagerListener? = null
    /**
     * The presenter made in onCreate; until then deliverIntent finds null and the intent is lost.
     */
    private var intentDispatcher: BaseIntentHandler? = null

    interface PagerListener {
        fun onUnreadCountsChanged(counts: Map<String, NewMailNumModel>?)
        fun onTabChanged(index: Int)
        fun onOverlayToggled(shown: Boolean)
        fun onSessionClosed()
    }

    /**
     * Passing null stops all forwarding, since every forwarding call uses a null-checked
     * getListener().
     */
    fun setListener(listener: PagerListener?) {
        this.listener = listener
    }

    private val homeFragmentListener: HomeFragment.HomeListener = object : HomeFragment.HomeListener {
        override fun onEmptyStateChanged(editMode: Boolean) {
            // The pager and overlay change only while page 0 shows. setHeaderVisible is always
            // sent, with the inverted flag.
            if (viewPager != null && viewPager?.getCurrentItem() == 0) {
                viewPager?.setSwipeEnabled(!editMode)
                val home = getHomeFragment2()
                if (home != null) {
                    val mailListFragment = home.getMailListFragment()
                    if (mailListFragment != null) {
                        // While editMode is true, the mail list's top and content views move into
                        // the editor and footer containers; when it is false, its bottom view goes
                        // back into the action bar.
                        applyOverlay(mailListFragment, editMode)
                    }
                }
            }
            setHeaderVisible(!editMode)
        }

        // For a draft with a snippet, the compose screen opens and the snippet listener is still
        // notified afterwards; the last flag is false here and true from the session list.
        override fun onMailItemClick(snippet: MailSnippetModel?, folder: FolderModel?, account: UserAccountModel?) {
            if (!isActive()) {
                return
            }
            if (folder != null && folder.isDraftFolder() && snippet != null) {
                MessageComposeOpen.openDraft(getActivity(), snippet.getId())
            }
            // The snippet listener is picked from the context state kept for the host activity.
            val environment = ContextStateStore.getInstance().getDelta(activity)
            val listener = ListenerFactory.getSnippetListener(environment)
            listener.onSnippetUpdated(this@HomePagerFragment, snippet, folder, account?.accountName, false)
        }

        override fun onNewMailCountChanged(counts: Map<String, NewMailNumModel>?) {
            val l = getListener()
            l?.onUnreadCountsChanged(counts)
        }

        // Reapplies the home fragment's own current page index to it; nothing happens when there
        // is no home fragment.
        override fun updateTitleBar() {
            val home = getHomeFragment2()
            home?.setCurrentPage(getHomeTabIndex())
        }

        override fun onPageSelected(tab: Int) {
            val l = getListener()
            l?.onTabChanged(tab)
        }

        // Only passes the flag to onOverlayToggled; no view in this class changes here.
        override fun setHeaderVisible(visible: Boolean) {
            val l = getListener()
            l?.onOverlayToggled(visible)
        }

        // Reported to the pager listener as onSessionClosed.
        override fun onContactTabLayoutChanged() {
            val l = getListener()
            l?.onSessionClosed()
        }

        // Makes the given container current in the hidden state: its bottom view goes into the
        // action bar and the editor and footer slide out.
        override fun setCurrentContainer(overlay: ViewContainer?) {
            applyOverlay(overlay, false)
        }
    }

    private val sessionListener: BaseMessageSessionFragment.SessionCallback = object : BaseMessageSessionFragment.SessionCallback {
        override fun onSnippetSelected(snippet: MailSnippetModel?) {
            if (!isActive()) {
                return
            }
            // A null snippet is ignored, so the listener never gets a call with no mail.
            if (snippet == null) {
                return
            }
            val environment = ContextStateStore.getInstance().getDelta(activity)
            val listener = ListenerFactory.getSnippetListener(environment)
            val api: AccountApi? = AlimeiSdkProxy.getAccountApi()
            // No folder is passed; the account name comes from the SDK account API, and the last
            // flag is true, unlike the home list's false.
            listener.onSnippetUpdated(this@HomePagerFragment, snippet, null, api?.getCurrentAccountName(), true)
        }

        override fun onModeChanged(mode: Boolean) {
            applyOverlay(messageSessionFragment, mode)
        }

        // Returns to home, which is page 0 in both page orders.
        override fun onBack() {
            viewPager?.setCurrentItem(0)
        }
    }

    private val detailListener: MailBaseDetailFragment.MailDetailActionListener = object : MailBaseDetailFragment.MailDetailActionListener {
        // True only while the pager shows the detail page: position 2 with sessionFirst, position
        // 1 otherwise. For example, with sessionFirst false, item 1 gives true and item 2, the
        // session page, gives false.
        override fun isStandalone(): Boolean {
            if (!isActive()) {
                return false
            }
            if (viewPager == null) {
                return false
            }
            try {
                if (isSessionFirst()) {
                    if (viewPager != null && viewPager?.getCurrentItem() == 2) {
                        return true
                    }
                } else {
                    if (viewPager != null && viewPager?.getCurrentItem() == 1) {
                        return true
                    }
                }
            } catch (ignored: Throwable) {
                return false
            }
            return false
        }

        override fun onReply(mailId: String?) {
            if (!isActive()) {
                return
            }
            MessageComposeOpen.openReplyById(getActivity(), mailId)
        }

        override fun onPreviewAttachment(
                clientId: String?,
                mailId: String?,
                attachments: List<AttachmentModel?>?,
                forward: Int,
                attachForward: Int,
                flag: Boolean,
                attachForwardOnly: Any?
        ) {
            if (!isActive()) {
                return
            }
            // The restriction flag passed to the preview is worked out from attachForwardOnly by
            // AttachmentForbiddenChecker.
            val fordward = AttachmentForbiddenChecker.isForbidden(attachForwardOnly)
            MailPageRouter.openAttachmentPreview(getActivity(), clientId, mailId, attachments, attachForward, fordward, flag)
        }

        override fun onCloseMail(mailId: String?) {
            if (!isActive()) {
                return
            }
            // Goes back to home whatever mailId is; the detail page is not cleared here.
            viewPager?.setCurrentItem(0)
        }

        override fun onContactClick(anchor: View?, linkHref: String?, linkText: String?) {
            if (!isActive()) {
                return
            }
            // A null or empty href does nothing. A null link text falls back to the href, so the
            // same string is used as both name and address.
            if (!TextUtils.isEmpty(linkHref)) {
                val name = if (linkText == null) linkHref else linkText
                AliMailContactInterface.getInterfaceImpl().navContactDetail(
                        getActivity(),
                        AlimeiSdkProxy.getAccountApi().getCurrentAccountName(),
                        name,
                        linkHref,
                        101
                )
            }
        }

        override fun onForward(mailId: String?) {
            if (!isActive()) {
                return
            }
            MessageComposeOpen.openForwardById(getActivity(), mailId)
        }

        override fun onForwardAttachment(mailId: String?, clientId: String?) {
            if (!isActive()) {
                return
            }
            MessageComposeOpen.openForwardAttachment(getActivity(), mailId, clientId)
        }

        override fun onDeleteMail(mailId: String?) {
            if (!isActive()) {
                return
            }
            // mailId is not used; the delete goes to the detail fragment held here, and nothing
            // happens while none exists.
            val detailFragment = mailDetailFragment
            detailFragment?.deleteMail()
        }

        override fun onReplyAll(mailId: String?, replyAll: Boolean) {
            if (!isActive()) {
                return
            }
            MessageComposeOpen.openReplyAllById(getActivity(), mailId, replyAll)
        }

        override fun onAddressClick(anchor: View?, address: AddressModel?) {
            if (!isActive()) {
                return
            }
            // A null address is ignored; the name and the address both come from the model.
            if (address != null) {
                AliMailContactInterface.getInterfaceImpl().navContactDetail(
                        getActivity(),
                        AlimeiSdkProxy.getAccountApi().getCurrentAccountName(),
                        address.name,
                        address.address,
                        101
                )
            }
        }

        // Unlike the other actions, this one has no isActive check; it hands Back to the host
        // activity.
        override fun onBack() {
            val activity = getActivity()
            activity?.onBackPressed()
        }
    }

    /**
     * FLAG_SECURE is added only when secure is asked for and the current account name is non-empty
     * and set to forbid snapshots. Every other case clears it, so any call with false lifts it
     * again.
     */
    private fun updateSecureFlag(secure: Boolean) {
        if (secure) {
            val currentAccountName = MailUtils.getCurrentAccountName2()
            if (!TextUtils.isEmpty(currentAccountName) && GeneralFeatureConfigHelper.isForbiddenSnapshot(currentAccountName)) {
                val act = activity
                act?.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                val act = activity
                act?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        } else {
            val act = activity
            act?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * Worked case, sessionFirst true and position 2: the first block does nothing, and the second
     * shows the detail overlay, passes lock mode 1, limits sliding to the x axis and applies the
     * secure flag. sessionFirst false with position 1 does the same. Position 0 runs its own
     * branch and then the final else, so the flag is cleared and the detail page refreshed twice.
     */
    private fun onPagePositionChanged(position: Int) {
        if (drawerLayout != null) {
            if (position == 0) {
                updateSecureFlag(false)
                val home = homeFragment
                if (home != null) {
                    applyOverlay(home, false)
                }
                // Page 0 passes lock mode 0 for the start edge; the session and detail branches
                // pass 1.
                drawerLayout?.setLockMode(0, Gravity.START)
                if (mailDetailFragment != null) {
                    mailDetailFragment?.refreshContent()
                }
            } else {
                if (sessionFirst && 1 == position) {
                    updateSecureFlag(false)
                    val session = messageSessionFragment
                    if (session != null) {
                        applyOverlay(session, false)
                    }
                    drawerLayout?.setLockMode(1, Gravity.START)
                    if (mailDetailFragment != null) {
                        mailDetailFragment?.refreshContent()
                    }
                }
            }
            if (sessionFirst && position == 2) {
                val detail = mailDetailFragment
                if (detail != null) {
                    applyOverlay(detail, false)
                }
                drawerLayout?.setLockMode(1, Gravity.START)
                viewPager?.setOnlySlidX(true)
                updateSecureFlag(true)
            } else {
                if (!sessionFirst && position == 1) {
                    updateSecureFlag(true)
                    val detail = mailDetailFragment
                    if (detail != null) {
                        applyOverlay(detail, false)
                    }
                    drawerLayout?.setLockMode(1, Gravity.START)
                    viewPager?.setOnlySlidX(true)
                } else {
                    updateSecureFlag(false)
                    viewPager?.setOnlySlidX(false)
                    if (mailDetailFragment != null) {
                        mailDetailFragment?.refreshContent()
                    }
                }
            }
        }
    }

    private fun setupViewPager() {
        // A limit of 2 keeps both neighbours of any of the three pages alive, so no page is
        // released while swiping.
        viewPager?.setOffscreenPageLimit(2)
        val act = activity
        if (act != null) {
            // Uses the activity's fragment manager, not a child manager of this fragment; with no
            // activity, the pager gets no adapter.
            val fm = act.getSupportFragmentManager()
            pagerAdapter = HomePagerFragmentAdapter(fm)
            viewPager?.setAdapter(pagerAdapter)
        }
    }

    /**
     * Creates the page on first use and sets the listener on every call, so a fragment given
     * through setHomeFragment gets it too. The adapter reaches pages only through these ensure
     * methods.
     */
    private fun ensureHomeFragment(): HomeFragment {
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        val fragment = homeFragment
        fragment?.setListener(homeFragmentListener)
        return homeFragment!!
    }

    private fun ensureMailDetailFragment(): MailDetailFragmentEx {
        if (mailDetailFragment == null) {
            mailDetailFragment = MailDetailFragmentEx.newInstance("aaa")
        }
        val fragment = mailDetailFragment
        // The listener is set on every call, so a fragment stored by addFragment is wired the same
        // way as a new one.
        fragment?.setListener(detailListener)
        return mailDetailFragment!!
    }

    private fun ensureMessageSessionFragment(): MessageSessionFragmentEx {
        if (messageSessionFragment == null) {
            messageSessionFragment = MessageSessionFragmentEx()
        }
        val fragment = messageSessionFragment
        // The callback is set on every call, so a fragment stored by removeFragment gets
        // sessionListener as well.
        fragment?.setCallback(sessionListener)
        return messageSessionFragment!!
    }

    private fun bindViews(root: View?) {
        // Each lookup yields null when the id is missing. applyOverlay's !! reads need the editor
        // and footer containers found here.
        actionBarContainer = findViewIn<View>(root, R.id.alm_actionbar_container) as ViewGroup?
        actionBarEditorContainer = findViewIn<View>(root, R.id.alm_actionbar_editor_container) as ViewGroup?
        viewPager = findViewIn<View>(root, R.id.alm_home_view_pager) as CustomSlideViewPager?
        footerContainer = findViewIn<View>(root, R.id.alm_footer_container) as ViewGroup?
    }

    private fun applyOverlay(overlay: ViewContainer?, visible: Boolean) {
        // changed is true only when going from shown to hidden, and then both the old and the new
        // container get refresh(). For example, shown with visible false gives true; not shown
        // with visible true gives false, and nothing is refreshed.
        val changed = overlayShown && visible != overlayShown
        if (changed) {
            overlayShown = visible
            currentOverlay?.refresh()
            overlay?.refresh()
        }
        // The state is stored before any view work, so handleBackPress sees the new value even
        // while animations are still running.
        overlayShown = visible
        currentOverlay = overlay
        if (visible) {
            viewPager?.setSwipeEnabled(false)
            // Emptied first, so the editor holds only the newest overlay's top view.
            actionBarEditorContainer?.removeAllViews()
            val editorView = overlay?.getTopView()
            if (editorView != null) {
                editorView.setVisibility(View.VISIBLE)
                // Detached from its old parent first, because addView throws for a view that
                // already has a parent.
                ViewUtils2.removeFromParent(editorView)
                actionBarEditorContainer?.addView(editorView)
                actionBarEditorContainer?.setVisibility(View.VISIBLE)
                val h = actionBarEditorContainer?.getMeasuredHeight()!!
                // An unmeasured container, height 0 or less, is measured with unspecified specs
                // before the slide-in is built.
                if (h <= 0) {
                    actionBarEditorContainer?.measure(0, 0)
                }
                val anim = AnimatorUtils.slideIn(actionBarEditorContainer, AnimatorUtils.Orientation.TOP_TO_BOTTOM)
                anim.start()
            }
            // The footer is always emptied, even when the overlay has no content view to put in.
            footerContainer?.removeAllViews()
            val footerView = overlay?.getContentView()
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE)
                footerContainer?.setVisibility(View.VISIBLE)
                ViewUtils2.removeFromParent(footerView)
                footerContainer?.addView(footerView)
                val fh = footerContainer?.getMeasuredHeight()!!
                if (fh <= 0) {
                    footerContainer?.measure(0, 0)
                }
                val anim2 = AnimatorUtils.slideIn(footerContainer, AnimatorUtils.Orientation.BOTTOM_TO_TOP)
                anim2.start()
            }
        } else {
            // Hiding turns swiping back on before the views are moved.
            viewPager?.setSwipeEnabled(true)
            val barView = overlay?.getBottomView()
            // The action bar is emptied even when the overlay gives no bottom view, but the editor
            // slides out only when one is given.
            actionBarContainer?.removeAllViews()
            if (barView != null) {
                ViewUtils2.removeFromParent(barView)
                barView.setVisibility(View.VISIBLE)
                actionBarContainer?.addView(barView)
                val animOut = AnimatorUtils.slideOut(actionBarEditorContainer, AnimatorUtils.Orientation.BOTTOM_TO_TOP)
                // Both end and cancel empty the editor and set it GONE, so an interrupted slide
                // leaves no stale views in it.
                animOut.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        actionBarEditorContainer?.removeAllViews()
                        actionBarEditorContainer?.setVisibility(View.GONE)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        actionBarEditorContainer?.removeAllViews()
                        actionBarEditorContainer?.setVisibility(View.GONE)
                    }
                })
                animOut.start()
            }
            // Made visible before the slide-out so the slide is drawn; it is emptied and set GONE
            // when the slide ends or is cancelled.
            footerContainer?.setVisibility(View.VISIBLE)
            val footerAnimOut = AnimatorUtils.slideOut(footerContainer, AnimatorUtils.Orientation.TOP_TO_BOTTOM)
            footerAnimOut.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    footerContainer?.removeAllViews()
                    footerContainer?.setVisibility(View.GONE)
                }

                override fun onAnimationCancel(animation: Animator) {
                    footerContainer?.removeAllViews()
                    footerContainer?.setVisibility(View.GONE)
                }
            })
            footerAnimOut.start()
        }
    }

    override fun addFragment(fragment: Fragment) {
        // Any other fragment type throws ClassCastException here.
        mailDetailFragment = fragment as MailDetailFragmentEx
        ensureMailDetailFragment()
    }

    override fun removeFragment(fragment: Fragment) {
        // Stores the fragment as the session page and sets sessionListener on it; nothing is
        // removed. Any other type throws ClassCastException.
        messageSessionFragment = fragment as MessageSessionFragmentEx
        ensureMessageSessionFragment()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent. bindViews must run first, or the listener and adapter calls
        // after it find a null pager and do nothing; a null inflater makes view!! throw.
        val view = inflater?.inflate(R.layout.alm_fragment_home_pager, null)
        bindViews(view)
        addPageChangeListener()
        setupViewPager()
        return view!!
    }

    fun handleBackPress(): Boolean {
        // An open overlay takes Back first, but only refresh() is called on it; overlayShown is
        // not cleared here.
        if (overlayShown) {
            currentOverlay?.refresh()
            return true
        }
        val vp = viewPager ?: return false
        // Each Back moves one page toward home and shows the feedback dialog. Page 0 returns false
        // so the caller handles Back.
        if (vp.getCurrentItem() == 2) {
            vp.setCurrentItem(1)
            AlimeiFeedbackInterface.instance.showFeedbackDialog(null)
            return true
        }
        if (vp.getCurrentItem() == 1) {
            vp.setCurrentItem(0)
            AlimeiFeedbackInterface.instance.showFeedbackDialog(null)
            return true
        }
        return false
    }

    /**
     * Registers with MainActivity again and passes the same bundle to all three pages that exist.
     */
    fun restoreState(state: Bundle?) {
        val act = activity
        if (act is MainActivity) {
            act.setCurrentFragment(this)
            Logger2.debug("HomePagerFragment", "HomePagerFragment restoreInstanceState reset listener")
        }
        homeFragment?.restoreState(state)
        messageSessionFragment?.restoreInstanceState(state)
        mailDetailFragment?.restoreInstanceState(state)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view is built, so the pager that the drawer lookup starts from is already
        // bound.
        bindDrawerLayout()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val act = activity
        if (act is MainActivity) {
            // Re-registers as the activity's current fragment whenever it attaches to a
            // MainActivity.
            act.setCurrentFragment(this)
            Logger2.debug("HomePagerFragment", "HomePagerFragment onAttach reset listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = HostDelegate()
        // The presenter is kept as intentDispatcher, and the activity's launch intent is handled
        // at once.
        val presenter = HomePagerPresenter(host)
        intentDispatcher = presenter
        presenter.handleIntent(activity?.getIntent())
    }

    override fun onResponsiveLayout(newConfig: Configuration?, config: Int, isLayoutChanged: Boolean) {
        if (isLayoutChanged) {
            // When the layout changes to a non-narrow width, the pager goes back to home if it was
            // elsewhere.
            if (!LayoutBreakpoints.isNarrowWidth(activity)) {
                if (viewPager != null && viewPager?.getCurrentItem() != 0) {
                    viewPager?.setCurrentItem(0)
                }
            }
        }
    }

    fun selectTab(tab: Int) {
        // Always returns the pager to home before passing the tab to the home fragment.
        viewPager?.setCurrentItem(0)
        selectedTab = tab
        homeFragment?.setCurrentPage(tab)
    }

    /**
     * Gives the presenter the host activity, active state, lifecycle owner and tabIndex. Resume
     * selects tab 1 and pause selects tab 0, and each also moves the pager to home.
     */
    inner class HostDelegate : HomeView() {
        override fun getHostActivity(): Activity? {
            return this@HomePagerFragment.activity
        }

        override fun isActive(): Boolean {
            return this@HomePagerFragment.isActive()
        }

        override val lifecycleOwner: LifecycleOwner?
            get() = this@HomePagerFragment

        override val currentPage: Int
            get() = getTabIndex()

        override fun onResume() {
            selectTab(1)
        }

        override fun onPause() {
            selectTab(0)
        }
    }

    fun setHomeFragment(fragment: Fragment) {
        homeFragment = fragment as HomeFragment
        ensureHomeFragment()
    }

    private fun bindDrawerLayout() {
        // Stays null when no drawer panel wrapper is found from the pager, which keeps page
        // changes inert.
        drawerLayout = ViewUtils2.findDrawerPanelWrapper(viewPager)
    }

    private fun addPageChangeListener() {
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPagePositionChanged(position)
            }
        })
    }

    override fun getHomeFragment(): AbsHomeFragment? {
        return homeFragment
    }

    fun getCurrentPageIndex(): Int {
        return if (viewPager != null) {
            // Returns 0 when there is no pager, the same value as the home page.
            viewPager?.getCurrentItem() ?: 0
        } else {
            0
        }
    }

    fun getHomeTabIndex(): Int {
        return if (homeFragment != null) {
            // Returns 0 when there is no home fragment.
            homeFragment?.getCurrentPageIndex() ?: 0
        } else {
            0
        }
    }

    fun getSelectedTab(): Int = selectedTab
    fun getFooterContainer(): ViewGroup? = footerContainer
    fun isSessionFirst(): Boolean = sessionFirst
    fun getEditorContainer(): ViewGroup? = actionBarEditorContainer
    fun getHomeFragment2(): HomeFragment? = homeFragment
    fun getListener(): PagerListener? = listener
    fun getTabIndex(): Int = tabIndex

    fun postDeliverIntent(intent: Intent?) {
        val self = this
        // Runs 800 ms later on the main handler and keeps the fragment referenced until then; the
        // notch and lock checks are made only at run time.
        MainHandler.getInstance().postDelayed({
            routeDelayedIntent(self, intent)
        }, 800L)
    }

    fun refreshHome() {
        // Only turns edit mode on in the home fragment; with no home fragment it does nothing.
        homeFragment?.setEditMode(true)
    }

    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    inner class HomePagerFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }

        override fun getCount(): Int {
            return 3
        }

        override fun getItemPosition(`object`: Any): Int {
            // Home keeps its slot; the other two report POSITION_NONE, so a data-set change makes
            // the pager fetch them again, for example after sessionFirst flips.
            return if (`object` is HomeFragment) {
                POSITION_UNCHANGED
            } else {
                POSITION_NONE
            }
        }

        // Page order: home first, then session and detail, swapped when the session page is not first.
        override fun getItem(position: Int): Fragment {
            if (isSessionFirst()) {
                if (position == 0) {
                    return ensureHomeFragment()
                }
                return if (position == 1) {
                    ensureMessageSessionFragment()
                } else {
                    ensureMailDetailFragment()
                }
            }
            if (position == 0) {
                return ensureHomeFragment()
            }
            return if (position == 1) {
                ensureMailDetailFragment()
            } else {
                ensureMessageSessionFragment()
            }
        }

        override fun getItemId(position: Int): Long {
            // Ids name the fragment, not the slot: home 0, session 1, detail 2 in either order.
            // With sessionFirst false, slot 1 is detail with id 2 and slot 2 is session with id 1,
            // so FragmentPagerAdapter's id-based tags find the same instances after a swap.
            if (isSessionFirst()) {
                if (position == 0) {
                    return 0
                }
                return if (position == 1) {
                    1
                } else 2
            }
            if (position == 0) {
                return 0
            }
            return if (position == 1) {
                2
            } else 1
        }
    }

    companion object {
        private fun deliverIntent(f: HomePagerFragment, intent: Intent?) {
            // Nothing happens while the presenter does not yet exist.
            f.intentDispatcher?.handleIntent(intent)
        }

        private fun routeDelayedIntent(f: HomePagerFragment, intent: Intent?) {
            // A fragment that reports a notch drops the intent. On a non-narrow layout with the
            // gesture lock on, delivery is queued through addTask(1); otherwise it happens at
            // once.
            if (f.hasNotch()) {
                return
            }
            val narrow = LayoutBreakpoints.isNarrowWidth(f.activity)
            if (!narrow && GestureLockProvider.getGestureLockManager().isEnabled()) {
                ArtifactRegistry.getConfig().addTask(1) {
                    deliverIntent(f, intent)
                }
                return
            }
            deliverIntent(f, intent)
        }
    }
}
