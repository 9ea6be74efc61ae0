/*
 * Builds a vertical side menu for a mail client: an account header on top, a weighted content area
 * that stacks an account list and a folder list in one frame, and a footer. Framework account
 * changes reach a weakly held listener, which posts work to the main handler that ends in
 * setCurrentAccount; that method records the account name, pushes it to the header, folder list
 * and footer, then tells the host's MailMenuListener. Folder-list callbacks are posted the same
 * way and dropped unless isActiveRequest still accepts their account and sequence. The destroyed
 * flag, set by release, makes late work a no-op, and adjustLayout picks the menu width and which
 * parts show.
 */
package com.alibaba.alimei.ui.library.biz;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.library.AccountManager;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.adapter.AuditType;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.event.EventListener;
import app.event.EventMessage;
import foldable.LayoutBreakpoints;
import app.account.api.FrameworkFacade;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.util4.MainHandler;
import app.bodyscale.MailTracker;
import app.util2.ViewUtils2;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MailMenuView extends LinearLayout {
    /**
     * Per-class dispatcher; when AndroidInstantRuntime.support reports a handler for a method's
     * key, that method forwards its arguments there and skips its own body.
     */
    private static transient IpChange $ipChange;
    /**
     * Account last applied by setCurrentAccount; isActiveRequest compares folder callbacks against
     * it, so while it is null every callback carrying a non-null account name is dropped.
     */
    private String currentAccountName;
    /**
     * Kept so release can hand the same instance back to FrameworkFacade.removeAccountListener.
     */
    private AccountListener accountListener;
    /**
     * Cleared in release, so a second release skips unregistering it again.
     */
    private EventListener eventListener;
    /**
     * Set only by release and never reset; isActiveRequest and AccountChangeListener check it so
     * work posted before release does nothing once it runs.
     */
    private boolean destroyed;
    private MailFolderListView folderListView;
    private MailAccountListView accountListView;
    private MailMenuFooterView footerView;
    private MailMenuListener mailMenuListener;
    /**
     * Frame holding both lists; also the scene root for the header toggle transition.
     */
    private ViewGroup folderContainer;
    private MailMenuAccountHeaderView accountHeaderView;

    /**
     * Chains through the two- and three-argument constructors, so init runs once for any
     * constructor.
     */
    public MailMenuView(Context context) {
        this(context, null);
    }

    /**
     * Both lists fill the same FrameLayout and the account list starts GONE, so the folder list is
     * what shows first.
     */
    private void initContentArea(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1541480595")) {
            ipChange.ipc$dispatch("1541480595", new Object[]{this, context});
        } else {
            FrameLayout container = new FrameLayout(context);
            accountListView = new MailAccountListView(context);
            folderListView = new MailFolderListView(context);
            container.addView(accountListView, -1, -1);
            container.addView(folderListView, -1, -1);
            accountListView.setVisibility(GONE);
            // A height of 0 with weight 1 makes the frame take all space left between the header
            // and the footer.
            LayoutParams layoutParams = new LayoutParams(-1, 0);
            layoutParams.weight = 1f;
            addView(container, layoutParams);
            folderContainer = container;
        }
    }

    /**
     * Added after the content area, so the footer is the last, bottom child.
     */
    private void initFooterView(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1414857807")) {
            ipChange.ipc$dispatch("-1414857807", new Object[]{this, context});
        } else {
            footerView = new MailMenuFooterView(context);
            addView(footerView, -1, -2);
        }
    }

    /**
     * Added first, so the header is the top child of the vertical layout.
     */
    private void initAccountHeader(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-524230493")) {
            ipChange.ipc$dispatch("-524230493", new Object[]{this, context});
        } else {
            accountHeaderView = new MailMenuAccountHeaderView(context);
            addView(accountHeaderView, -1, -2);
        }
    }

    /**
     * setupLayout must run before bindCallbacks, because bindCallbacks sets callbacks on the child
     * views that setupLayout creates.
     */
    private void init(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1503702235")) {
            ipChange.ipc$dispatch("1503702235", new Object[]{this, context});
        } else {
            setupLayout(context);
            bindCallbacks();
            AccountManager.getInstance().registerAccountListener();
        }
    }

    /**
     * Connects every child view and both external listeners to this view; the references kept here
     * are what release later uses to disconnect.
     */
    private void bindCallbacks() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-533912007")) {
            ipChange.ipc$dispatch("-533912007", new Object[]{this});
        } else {
            MailMenuView menuView = this;
            accountHeaderView.setCallback(menuView::onHeaderToggle);
            // AccountChangeListener holds this view only weakly, so the framework's registration
            // alone does not keep the view reachable.
            accountListener = new AccountChangeListener(menuView);
            FrameworkFacade.addAccountListener(accountListener);
            // Item clicks go straight to the host; an account switch only flips back to the folder
            // list, and the switched account name is not used here.
            accountListView.setCallback(new MailAccountListView.AccountListCallback() {
                private static transient IpChange $ipChange;

                @Override
                public void onItemClicked(View v) {
                    IpChange p$ = $ipChange;
                    if (AndroidInstantRuntime.support(p$, "1435608557")) {
                        p$.ipc$dispatch("1435608557", new Object[]{this, v});
                    } else {
                        if (mailMenuListener != null) {
                            mailMenuListener.onViewClick(v);
                        }

                    }
                }

                @Override
                public void onAccountSwitched(String accountName) {
                    IpChange p$ = $ipChange;
                    if (AndroidInstantRuntime.support(p$, "-1042585494")) {
                        p$.ipc$dispatch("-1042585494", new Object[]{this, accountName});
                    } else {
                        setFolderListVisible(true);
                    }
                }
            });
            folderListView.setMailFolderListListener(new MailFolderListView.MailFolderListListener() {
                private static transient IpChange $ipChange;

                // These helpers run later on the main handler; each re-checks isActiveRequest
                // first, so results for a previous account, an older sequence or a released view
                // are discarded.
                private void handleFolderLoaded(String accountName, long sequence, AuditType auditType) {
                    if (!isActiveRequest(accountName, sequence)) {
                        return;
                    }
                    if (mailMenuListener != null) {
                        mailMenuListener.onFolderLoaded(auditType);
                    }
                }

                private void handleFolderLoadError(String accountName, long sequence, AlimeiSdkException e) {
                    if (!isActiveRequest(accountName, sequence)) {
                        return;
                    }
                    Logger2.error("MailMenuView", "onFolderLoaderError", e);
                    if (mailMenuListener != null) {
                        mailMenuListener.onFolderLoadError(e);
                    }

                }

                private void handleFolderSelected(String accountName, long sequence, AbsBaseModel folderModel) {
                    if (!isActiveRequest(accountName, sequence)) {
                        // Only a stale selection is logged; stale load results and errors are
                        // dropped silently.
                        Logger2.warn("MailMenuView", "ignore stale folder selection, accountName: " + accountName + ", generation: " + sequence);
                        return;
                    }
                    if (mailMenuListener != null) {
                        mailMenuListener.onFolderSelected(folderModel);
                    }

                }

                // A group click is relayed to the host as onFolderLoaded with its audit type.
                @Override
                public void onGroupClick(String accountName, long sequence, AuditType auditType) {
                    IpChange p$ = $ipChange;
                    if (AndroidInstantRuntime.support(p$, "1239619305")) {
                        p$.ipc$dispatch("1239619305", new Object[]{this, accountName, sequence, auditType});
                    } else {
                        // Posting defers the staleness check to delivery time, so a release or
                        // account change between callback and delivery still drops the result.
                        MainHandler.getInstance().post(() -> handleFolderLoaded(accountName, sequence, auditType));
                    }
                }

                @Override
                public void onFolderSelected(String accountName, long sequence, AbsBaseModel folderModel) {
                    IpChange p$ = $ipChange;
                    if (AndroidInstantRuntime.support(p$, "-158796010")) {
                        p$.ipc$dispatch("-158796010", new Object[]{this, accountName, sequence, folderModel});
                    } else {
                        MainHandler.getInstance().post(() -> handleFolderSelected(accountName, sequence, folderModel));
                    }
                }

                @Override
                public void onLoadError2(String accountName, long sequence, AlimeiSdkException e) {
                    IpChange p$ = $ipChange;
                    if (AndroidInstantRuntime.support(p$, "783663590")) {
                        p$.ipc$dispatch("783663590", new Object[]{this, accountName, sequence, e});
                    } else {
                        MainHandler.getInstance().post(() -> handleFolderLoadError(accountName, sequence, e));
                    }
                }
            });
            // Footer clicks are forwarded to the host as plain view clicks.
            footerView.setCallback(menuView::onFooterClick);
            eventListener = menuView::onAccountEvent;
            // Only these two actions are subscribed; onAccountEvent still filters on them and on
            // status.
            AlimeiSdkProxy.getAccountConfig().registerEventListener(eventListener,
                    "basic_AvatarChanged",
                    "basic_UpdateUserSelf");
        }
    }

    /**
     * Builds the children top to bottom, then applies padding, background and layout for the
     * current configuration.
     */
    private void setupLayout(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1049002464")) {
            ipChange.ipc$dispatch("-1049002464", new Object[]{this, context});
        } else {
            setOrientation(VERTICAL);
            initAccountHeader(context);
            initContentArea(context);
            initFooterView(context);
            // Top padding is half the status bar height, rounded down by the shift: a 48 px bar
            // gives 24 px, a 25 px bar gives 12 px.
            int padding = ViewUtils2.getStatusBarHeight(context) >> 1;
            setPadding(0, padding, 0, 0);
            setBackgroundColor(getResources().getColor(ColorRes2.menuBackground));
            // Must come after all three init calls, because adjustLayout sets the visibility of
            // the header, both lists and the footer.
            adjustLayout(getResources().getConfiguration());
        }
    }

    /**
     * A folder callback counts only if the view is not released, its account equals
     * currentAccountName (TextUtils.equals, so two nulls match) and the folder list itself accepts
     * the account and sequence.
     */
    private boolean isActiveRequest(String accountName, long sequence) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1840438861")) {
            return (boolean) ipChange.ipc$dispatch("-1840438861", new Object[]{this, accountName, sequence});
        }
        return !destroyed
                && TextUtils.equals(currentAccountName, accountName)
                && folderListView != null
                && folderListView.isValidCallback(accountName, sequence);
    }

    /**
     * Starting the delayed transition before the visibility change is what animates the swap
     * between the two lists.
     */
    private void onHeaderToggle(View header) {
        MailTracker.onFolderListAccountFolderSwitch();
        TransitionManager.beginDelayedTransition(folderContainer);
        // Shows the account list when the folder list is visible, otherwise brings the folder list
        // back.
        setFolderListVisible(!(folderListView.getVisibility() == VISIBLE));
    }

    private void onFooterClick(View footer) {
        if (mailMenuListener != null) {
            mailMenuListener.onViewClick(footer);
        }

    }

    /**
     * Acts only on the two subscribed actions with status 1: the account list and header reload
     * their data, then the host gets the event's account name.
     */
    private void onAccountEvent(EventMessage event) {
        String action = event.action;
        if (("basic_AvatarChanged".equals(action) || "basic_UpdateUserSelf".equals(action))
                && event.status == 1) {
            if (accountListView != null) {
                accountListView.refresh();
            }

            if (accountHeaderView != null) {
                accountHeaderView.reloadAccount();
            }

            if (mailMenuListener != null) {
                mailMenuListener.onUserInfoChanged(event.accountName);
            }

        }
    }

    /**
     * A null model is logged and leaves all state unchanged.
     */
    private void setCurrentAccount(UserAccountModel accountModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "456459313")) {
            ipChange.ipc$dispatch("456459313", new Object[]{this, accountModel});
        } else {
            if (accountModel == null) {
                Logger2.verbose("MailMenuView", "setCurrentAccount fail for accountModel is null");
                return;
            }
            // Recorded before loadAccount, so folder callbacks raised for the new account already
            // pass isActiveRequest's account comparison.
            currentAccountName = accountModel.accountName;
            if (accountHeaderView != null) {
                accountHeaderView.setAccount(accountModel);
            }
            if (folderListView != null) {
                folderListView.loadAccount(accountModel.accountName);
            }
            if (footerView != null) {
                footerView.setAccountName(currentAccountName);
            }
            if (mailMenuListener != null) {
                mailMenuListener.onAccountSelected(accountModel);
            }

        }
    }

    /**
     * Sets destroyed first so anything already posted sees it, then disconnects listeners and
     * child resources; the host listener is cleared last, so no host callback follows release.
     */
    public void release() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1974363411")) {
            ipChange.ipc$dispatch("1974363411", new Object[]{this});
        } else {
            destroyed = true;
            FrameworkFacade.removeAccountListener(accountListener);
            if (eventListener != null) {
                AlimeiSdkProxy.getAccountConfig().unregisterEventListener(eventListener);
                eventListener = null;
            }
            if (folderListView != null) {
                folderListView.release();
            }

            if (footerView != null) {
                footerView.unregisterReceiver2();
            }

            if (accountListView != null) {
                accountListView.detach();
            }

            mailMenuListener = null;
        }
    }

    /**
     * The map is passed only to the account list; the folder list refreshes its counts on its own.
     */
    public void updateNewMailNum(Map<String, NewMailNumModel> unreadCounts) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1941091384")) {
            ipChange.ipc$dispatch("-1941091384", new Object[]{this, unreadCounts});
        } else {
            if (accountListView != null) {
                accountListView.updateUnreadNum(unreadCounts);
            }
            if (folderListView != null) {
                folderListView.refreshCounts();
            }
        }
    }

    /**
     * Keeps exactly one of the two lists visible in the shared frame.
     */
    public void setFolderListVisible(boolean visible) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "460489906")) {
            ipChange.ipc$dispatch("460489906", new Object[]{this, visible});
        } else {
            if (visible) {
                folderListView.setVisibility(VISIBLE);
                accountListView.setVisibility(GONE);
            } else {
                folderListView.setVisibility(GONE);
                accountListView.setVisibility(VISIBLE);
            }
        }
    }

    public MailMenuView(Context context, @Nullable
            AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public MailMenuView(Context context, @Nullable
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AbsBaseModel getCurrentFolderModel() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1504175730")) {
            return (AbsBaseModel) ipChange.ipc$dispatch("-1504175730", new Object[]{this});
        }
        // Delegates to the folder list, which tracks the selection.
        return folderListView.getCurrentFolderModel();
    }

    /**
     * Width rules: a non-compact screen uses menuFixedWidth; a compact one with no configuration
     * uses menuWidth; otherwise the drawer width is (screenWidthDp minus the drawer margin) times
     * density.
     */
    public void adjustLayout(Configuration config) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "412524355")) {
            ipChange.ipc$dispatch("412524355", new Object[]{this, config});
        } else {
            Context context = getContext();
            int width;
            int compactWidth = context.getResources().getDimensionPixelSize(DimenRes.menuWidth);
            if (LayoutBreakpoints.isCompactWidth(context)) {
                if (config != null) {
                    int margin = ViewUtils2.getDrawerMinMargin();
                    boolean isLandscape = LayoutBreakpoints.isResponsiveLayoutEnabled(context);
                    float compactDensity = getResources().getDisplayMetrics().density;
                    float drawerWidth = (config.screenWidthDp - margin) * compactDensity;
                    // Screen-based width is used when the isResponsiveLayoutEnabled flag is false
                    // or that width falls below menuWidth. Example: 360 dp, margin 56, density 3
                    // gives 912 px; with the flag set and menuWidth 840 px, 840 is used, otherwise
                    // 912.
                    boolean useScreenWidth = !isLandscape || drawerWidth < compactWidth;
                    // Adding 0.5 before the int cast rounds the pixel width to the nearest whole
                    // pixel instead of truncating.
                    width = useScreenWidth ? (int) (drawerWidth + 0.5f) : compactWidth;
                } else {
                    width = compactWidth;
                }
            } else {
                width = context.getResources().getDimensionPixelSize(DimenRes.menuFixedWidth);
            }
            // A narrow width shows header, folder list and footer; any other width shows only the
            // folder list. Both branches hide the account list, undoing an earlier header toggle.
            if (LayoutBreakpoints.isNarrowWidth(context)) {
                accountHeaderView.setVisibility(VISIBLE);
                footerView.setVisibility(VISIBLE);
                folderListView.setVisibility(VISIBLE);
                accountListView.setVisibility(GONE);
            } else {
                accountHeaderView.setVisibility(GONE);
                accountListView.setVisibility(GONE);
                folderListView.setVisibility(VISIBLE);
                footerView.setVisibility(GONE);
            }

            // Height -1 keeps the menu matching its parent's height.
            ViewUtils2.setViewSize(this, width, -1);
        }
    }

    /**
     * Selects with byUser false, the same call as selectFolder(model, false).
     */
    public void setCurrentFolder(AbsBaseModel model) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1677048689")) {
            ipChange.ipc$dispatch("1677048689", new Object[]{this, model});
        } else {
            folderListView.selectFolder(model, false);
        }
    }

    /**
     * Holds one host listener; each call replaces the previous one, and null stops all host
     * callbacks.
     */
    public void setOnMailMenuListener(MailMenuListener
                                              mailMenuListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "772155740")) {
            ipChange.ipc$dispatch("772155740", new Object[]{this, mailMenuListener});
        } else {
            this.mailMenuListener = mailMenuListener;
        }
    }

    /**
     * Re-reads the current account from the SDK; if none is returned, setCurrentAccount only logs.
     */
    public void refreshAccount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-305099027")) {
            ipChange.ipc$dispatch("-305099027", new Object[]{this});
        } else {
            setCurrentAccount(AlimeiSdkProxy.getAccountApi().getCurrentUserAccount());
        }
    }

    /**
     * Loads folders without updating currentAccountName, so if the two names differ,
     * isActiveRequest drops this account's folder callbacks.
     */
    public void setFolderAccountName(String currentAccount) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1767360078")) {
            ipChange.ipc$dispatch("1767360078", new Object[]{this, currentAccount});
        } else {
            folderListView.loadAccount(currentAccount);
        }
    }

    /**
     * Thin pass-through; byUser is handed to the folder list unchanged.
     */
    public void selectFolder(AbsBaseModel selectedModel, boolean byUser) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "448947587")) {
            ipChange.ipc$dispatch("448947587", new Object[]{this, selectedModel, byUser});
        } else {
            folderListView.selectFolder(selectedModel, byUser);
        }
    }

    /**
     * Host callbacks; the folder-related ones arrive after a MainHandler post and the
     * isActiveRequest check.
     */
    public interface MailMenuListener {
        void onViewClick(View view);

        void onFolderLoaded(AuditType auditType);

        void onFolderLoadError(AlimeiSdkException e);

        void onUserInfoChanged(String account);

        void onAccountSelected(UserAccountModel account);

        void onFolderSelected(AbsBaseModel model);
    }

    /**
     * Each callback resolves the view through the weak reference, returns if it is gone, and posts
     * an apply method that re-checks destroyed, since release may run between post and execution.
     */
    public static class AccountChangeListener
            extends AccountListener {
        private static transient IpChange $ipChange;
        private WeakReference<MailMenuView> viewRef;

        public AccountChangeListener(MailMenuView menuView) {
            viewRef = new WeakReference<MailMenuView>(menuView);
        }

        /**
         * Uses the SDK's current account rather than the model passed to onAccountChange.
         */
        private static void applyCurrentAccount(MailMenuView menuView) {
            if (menuView.destroyed) {
                return;
            }
            menuView.setCurrentAccount(AlimeiSdkProxy.getAccountApi().getCurrentUserAccount());
        }

        /**
         * On login only the account list marks the current account; setCurrentAccount is not
         * called, so header, folders and footer keep their account.
         */
        private static void applyLoginAccount(MailMenuView menuView) {
            if (menuView.destroyed) {
                return;
            }
            UserAccountModel userAccountModel = AlimeiSdkProxy.getAccountApi().getCurrentUserAccount();
            if (userAccountModel != null) {
                menuView.accountListView.setCurrentAccount(userAccountModel.accountName);
            }
        }

        /**
         * After removal, whatever account the SDK now reports as current is applied; if it returns
         * null, setCurrentAccount only logs and the old account stays.
         */
        private static void applyRemovedAccount(MailMenuView menuView) {
            if (menuView.destroyed) {
                return;
            }
            menuView.setCurrentAccount(AlimeiSdkProxy.getAccountApi().getCurrentUserAccount());
        }

        /**
         * The passed model is ignored; applyCurrentAccount fetches the account again when it runs.
         */
        @Override
        public void onAccountChange(UserAccountModel accountModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "525282428")) {
                ipChange.ipc$dispatch("525282428", new Object[]{this, accountModel});
            } else {
                MailMenuView menuView = getView();
                if (menuView == null || menuView.destroyed) {
                    return;
                }
                MainHandler.getInstance().post(() -> applyCurrentAccount(menuView));
            }
        }

        /**
         * Returns null once the view has been garbage collected.
         */
        private MailMenuView getView() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-656194111")) {
                return (MailMenuView) ipChange.ipc$dispatch("-656194111", new Object[]{this});
            }
            return viewRef.get();
        }

        /**
         * Checks only for a collected view here; destroyed is checked when applyLoginAccount runs.
         */
        @Override
        public void onAccountLogin(UserAccountModel accountModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "2035730339")) {
                ipChange.ipc$dispatch("2035730339", new Object[]{this, accountModel});
            } else {
                MailMenuView menuView = getView();
                if (menuView == null) {
                    return;
                }
                MainHandler.getInstance().post(() -> applyLoginAccount(menuView));
            }
        }

        /**
         * A logout is handled exactly like a removal.
         */
        @Override
        public void onAccountLogout(UserAccountModel accountModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1943480234")) {
                ipChange.ipc$dispatch("-1943480234", new Object[]{this, accountModel});
            } else {
                onAccountRemoved(accountModel);
            }
        }

        /**
         * Returns early for a collected or released view; otherwise schedules applyRemovedAccount
         * on the main handler.
         */
        @Override
        public void onAccountRemoved(UserAccountModel accountModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1410978266")) {
                ipChange.ipc$dispatch("1410978266", new Object[]{this, accountModel});
            } else {
                MailMenuView menuView = getView();
                if (menuView == null || menuView.destroyed) {
                    return;
                }
                MainHandler.getInstance().post(() -> applyRemovedAccount(menuView));
            }
        }
    }
}
