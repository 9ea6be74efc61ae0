/*
 * Shows the mail list for one account and one selected folder or tag, fed by a mail proxy
 * displayer whose observer rebuilds the adapter for the active filter tab and toggles the loading
 * and status views. Selecting a different account in the drawer menu drops the old displayer,
 * increments accountGeneration, clears the selected model and reopens the inbox. Every
 * asynchronous result first captures the account name, generation and model, then passes through
 * isCurrentCallback or isCurrentAccount and is dropped once any of them has changed. The app-state
 * listener and midnight sync task are set up in onCreate and the new-mail count listener in
 * onActivityCreated; onDestroy removes all of them, along with the drawer listener and displayer
 * observer. Subclasses extend it through protected hooks such as onAccountSwitched,
 * onUserInfoChanged and shouldShowHeaderDivider.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.alimei.base.ALMBaseInterface;
import com.alibaba.alimei.biz.base.ui.library.activity.AbsMainActivity;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentImageLoader;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentPreviewListener;
import com.alibaba.alimei.biz.base.ui.library.attachment.GlideAttachmentImageLoader;
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomeFragment;
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomePagerFragment;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailFilterModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.library.AccountManager;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.NewMailManager;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.adapter.AuditType;
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.biz.MailMenuView;
import com.alibaba.alimei.ui.library.fragment.maillist.AbsMailListV2Fragment;
import com.alibaba.alimei.ui.library.mail.FolderNameFormatter;
import com.alibaba.alimei.ui.library.utils.MailAccountUtils;
import com.alibaba.android.dingtalk.widget.DrawerPanelWrapperLayout;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.FooterActionLayout;
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView;
import com.alibaba.mail.base.popup.SlideFromBottomPopupWindow;
import com.alibaba.mail.base.popup.SlideFromTopPopupWindow;
import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;
import com.alibaba.mail.base.util.AnimatorUtils;

import app.activity.AppStateListener;
import app.account.api.Callback2;
import app.util4.MainHandler;
import app.util4.StringUtils2;
import app.util4.UrlUtils2;
import app.dialog.BaseDialog2;
import foldable.LayoutBreakpoints;
import app.log4.Logger2;
import app.account.util.MailUtils;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import notification.MessageNotifier;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.task.TaskRunnerFactory;
import app.log3.AlimeilLogger;
import app.bodyscale.MailTracker;
import app.util2.TimeUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.widget2.MailWidgetUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MessageListFragment extends AbsMailListV2Fragment implements CommonRecyclerView.CommonListener {
    protected UserAccountModel userAccount;
    protected String accountName;
    private MailListUiCallback uiCallback;
    private View loadingView;
    private TextView loadingText;
    private View errorView;
    protected CommonRecyclerView recyclerView;
    private MailItemActionListener itemActionListener;
    protected DrawerPanelWrapperLayout drawerLayout;
    protected MailMenuView menuView;
    private TextView titleText;
    private TextView subtitleText;
    private View filterButton;
    private View composeButton;
    private View rootView;
    protected CMailRecyclerListAdapter adapter;
    protected ViewGroup contentGroup;
    private FooterActionLayout footerLayout;
    private boolean started;
    private EventListener inboxSyncListener;

    private AbsMailProxyDisplayer mailDisplayer;
    /**
     * Incremented on every account switch and again in onDestroy. Callbacks record it when their
     * request starts and compare on return: a request started at generation 3 that completes after
     * a switch to generation 4 is ignored.
     */
    private volatile long accountGeneration;
    private AnimatorSet inAnimator;
    private AnimatorSet outAnimator;
    private View filterAnchor;
    private static AttachmentImageLoader attachmentLoader;
    /**
     * The folder or tag now on screen. isCurrentCallback compares it by reference, so selecting
     * another model object (even one equal in content) invalidates callbacks that captured the old
     * one.
     */
    protected volatile AbsBaseModel currentModel;

    //onResume时是否需要刷新邮件
    private boolean pendingRefresh;

    /**
     * 全部：0
     * 重要：1
     * 未读：2
     * 附件：3
     * 跟进：4
     */
    private int folderTabIndex = 0;

    /**
     * The tab index is reset to 0 by switchModel, and any tab other than 0 turns off the load-more
     * footer in refreshMailList.
     */
    private MailFilterModel filterModel = new MailFilterModel();

    /**
     * Set by switchModel to the FolderModel view of currentModel, or null when a tag is selected;
     * getCurrentModel and the adapter read this field, not currentModel.
     */
    private FolderModel currentFolder = null;
    /**
     * Each successful load, preload or data change rebuilds the list for the current tab and then
     * shows the content views; a load start shows the non-timeout loading text, and a failure
     * shows the status view over an empty list.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {
        @Override
        public void onDataChanged() {
            refreshMailList();
            showContent();
        }

        @Override
        public void onLoadSuccess() {
            refreshMailList();
            showContent();
        }

        @Override
        public void onPreloadSuccess() {
            refreshMailList();
            showContent();
        }

        @Override
        public void onLoadError(AlimeiSdkException exception) {
            showErrorView(true, exception);
        }

        @Override
        public void onLoadStarted() {
            showLoading(false);
        }
    };
    /**
     * Tracks drawer visibility in drawerOpen so closeDrawerIfNeeded can skip posting a close while
     * the panel is hidden.
     */
    private DrawerPanelWrapperLayout.PanelListener drawerListener = new DrawerPanelWrapperLayout.SimplePanelListener() {
        @Override
        public void onPanelClosed2(@NonNull View panel) {
            super.onPanelClosed2(panel);
            // Closing the panel resets the menu to its folder list, through
            // updateMenuVisibility(false).
            updateMenuVisibility(false);
        }

        @Override
        public void onVisibilityChanged(@NonNull View panel, boolean visible) {
            super.onVisibilityChanged(panel, visible);
            updateMenuVisibility(visible);
            drawerOpen = visible;
        }

        // Each open (and each handled switch) re-enables the folder list; an open resyncs folders in the background.
        @Override
        public void onPanelOpened2(@NonNull View panel) {
            super.onPanelOpened2(panel);
            // A static flag on MailFolderListView, so setting it here affects every folder list,
            // not just the one in this fragment's menu.
            MailFolderListView.enabled = true;
            reloadFolder();
            updateMenuVisibility(true);
        }
    };
    /**
     * Reacts to the whole app moving between foreground and background, not to this fragment's own
     * lifecycle.
     */
    private AppStateListener appStateListener = new AppStateListener() {
        /**
         * 在后台处理应用Cleanup
         */
        private void cleanupInBackground() {
            // The folder visit time is recorded only while the fragment is active, because it
            // depends on the current model and account.
            if (isActive()) {
                updateFolderVisitTime();
            }

            // The cleanup calls are wrapped so that an exception from the account APIs is logged
            // and does not escape the main-handler runnable that invokes this method.
            try {
                MailAccountUtils.scheduleCleanOldMails();

                AccountAdditionalApi additionalApi = MailFacade.getAccountAdditionalApi();
                if (additionalApi != null) {
                    additionalApi.checkMailBodyMultiple(null);
                }
            } catch (Throwable t) {
                Logger2.errorWithThrowable(TAG, t);
            }
        }

        @Override
        public void onForeground() {
            Logger2.verbose(TAG, "app enter foreground");

            // Marks the host BaseActivity as having entered the foreground; other host types are
            // left alone.
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setEnterForeground(true);
            }
        }

        @Override
        public void onBackground() {
            Logger2.verbose(TAG, "app enter background");

            // The widget refresh broadcast goes out immediately, and the heavier cleanup runs 200
            // ms later on the main handler.
            MailWidgetUpdater.sendRefreshBroadcast(AliMailSDK.getContext());

            MainHandler.getInstance().postDelayed(() -> cleanupInBackground(), 200);
        }
    };

    private static final String TAG = "MessageListFragment";

    /**
     * Handles account, folder and menu clicks coming from the drawer menu view. onDestroy sets
     * this field to null after detaching it from the menu.
     */
    MailMenuView.MailMenuListener menuListener = new MailMenuView.MailMenuListener() {
        @Override
        public void onAccountSelected(UserAccountModel account) {
            // Choosing the account already shown only closes the drawer; nothing is reloaded.
            if (account != null && userAccount != null && TextUtils.equals(account.accountName, userAccount.accountName)) {
                closeDrawerIfNeeded();
                return;
            }

            // When the fragment is no longer active, a switch cannot be applied here, so the host
            // activity is finished instead.
            if (!isActive()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }


            if (account == null) {
                return;
            }

            // The displayer is tied to an account name and created lazily. Unregistering it before
            // accountName changes lets the next getMailDisplayer call create and observe the new
            // account's displayer instead of reusing the old one.
            unregisterMailDisplayer();

            userAccount = account;
            accountName = account.accountName;
            // Clearing the model and incrementing the generation makes every callback still
            // pending for the old account fail its staleness check.
            currentModel = null;
            currentFolder = null;
            accountGeneration++;

            if (uiCallback != null) {
                uiCallback.onAccountChanged(accountName);
            }

            if (adapter != null) {
                // The adapter is re-pointed at the new mailbox and loses its folder until
                // returnToInbox selects one.
                adapter.setMailboxId(account.accountName);
                adapter.setFolder(null);
            }

            MailUtils.startSyncSignature(accountName);

            //初始化当前account
            AccountManager.getInstance().refreshAccount(account);

            //邮件账号变化处理
            onAccountSwitched(account);
            // the list shows the new account's inbox
            returnToInbox();
        }

        @Override
        public void onFolderSelected(AbsBaseModel model) {
            setCurrentModel(model);
            MailFolderListView.enabled = true;
        }

        @Override
        public void onFolderLoadError(AlimeiSdkException exception) {
        }

        // A folder-loaded event from the menu opens the audit H5 page for the current account and
        // then closes the drawer on compact layouts; the audit type argument is not read.
        @Override
        public void onFolderLoaded(AuditType type) {
            openAuditPage();
            closeDrawerIfNeeded();
        }

        @Override
        public void onUserInfoChanged(String accountName) {
            // User-info changes are forwarded to the subclass hook only while the fragment is
            // active.
            if (!isActive()) {
                return;
            }
            MessageListFragment.this.onUserInfoChanged(accountName);
        }

        @Override
        public void onViewClick(View view) {
            closeDrawerIfNeeded();
        }
    };

    /**
     * Receives per-account new-mail counts, removes the counts for the folder being viewed, and
     * posts the totals to the UI on the main thread.
     */
    private NewMailManager.NewMailCountListener newMailCountListener = new NewMailManager.NewMailCountListener() {
        @Override
        public void onNewMailCountChanged(Map<String, NewMailNumModel> map) {
            String currentAccountName = accountName;
            long generation = accountGeneration;
            AbsBaseModel requestModel = currentModel;
            // The account, generation and model are read once and checked before the map is
            // touched, so a stale notification leaves the map unchanged.
            if (!isCurrentCallback(currentAccountName, generation, requestModel)) {
                return;
            }

            //当前文件夹的新邮件不计入提醒
            if (requestModel instanceof FolderModel && map != null) {
                // The map is changed in place: a push folder loses its new count, any other folder
                // loses its new-dot count, both keyed by the folder id, so mail already on screen
                // does not count toward the badge.
                FolderModel model = (FolderModel) requestModel;
                NewMailNumModel numModel = map.get(currentAccountName);
                if (numModel != null) {
                    if (model.isPush) {
                        numModel.removeNewCount(model.getId());
                    } else {
                        numModel.removeNewDotCount(model.getId());
                    }
                }
            }

            MainHandler.getInstance().post(() -> {
                // The check is repeated inside the posted runnable because the account or model
                // can change between post and execution.
                if (!isCurrentCallback(currentAccountName, generation, requestModel)) {
                    return;
                }
                updateNewMailCount(map);
                if (menuView != null) {
                    menuView.updateNewMailNum(map);
                }

                if (itemActionListener != null) {
                    itemActionListener.onNewMailCounts(map);
                }
            });

        }
    };
    private boolean drawerOpen;
    /**
     * Lazily fetches the displayer for the current accountName and registers the observer once;
     * after unregisterMailDisplayer clears the field, the next call registers again for whatever
     * account is current then.
     */
    private AbsMailProxyDisplayer getMailDisplayer() {
        if (mailDisplayer == null) {
            mailDisplayer = AlimeiSdkProxy.getMailProxyDisplayer(accountName);
            mailDisplayer.registerObserver(displayerObserver);
        }
        return mailDisplayer;
    }

    /**
     * Returns the cached drawer if one is set, otherwise searches the view tree from the given
     * view; a null view throws, which initSlideMenu catches and logs.
     */
    private DrawerPanelWrapperLayout findDrawerLayout(View view) {
        if (drawerLayout != null) {
            return drawerLayout;
        }

        if (view == null) {
            throw new IllegalArgumentException("获取SlideMenu的参数不能为空");
        }
        return ViewUtils2.findDrawerPanelWrapper(view);
    }

    /**
     * The account email is URL-encoded so it stays a single query parameter of the bundled audit
     * page URL.
     */
    private void openAuditPage() {
        String accountEmail = UrlUtils2.encode(accountName);
        String path = "file:///android_asset/audit/index.html?accountEmail=" + accountEmail;
        AliMailH5Interface.getInterfaceImpl().nav2H5Page(getContext(), path);
    }

    /**
     * Static, and runs once per process: later calls do nothing because the shared loader is
     * already set.
     */
    public static void initAttachmentLoader() {
        if (attachmentLoader == null) {
            attachmentLoader = GlideAttachmentImageLoader.getInstance();
            AttachmentHorizontalListPanel.setAttachmentImageLoader(attachmentLoader);
        }
    }

    /**
     * Rebuilds the footer action items from buildMenuItems and leaves them all disabled and
     * unclickable; onValueChanged enables them again when the selection count is above zero.
     */
    private void refreshFooterItems() {
        footerLayout.removeAllViews();
        List<MenuItem2> menuItems = buildMenuItems();
        footerLayout.setItems(menuItems);
        ViewUtils2.setChildrenEnabled(footerLayout, false);
        ViewUtils2.setChildrenClickable(footerLayout, false);
    }

    /**
     * Binds the menu into the drawer's container when the container is empty, when no menu exists
     * yet, or when its first child is a different view. Any failure, including a missing
     * container, is logged rather than thrown.
     */
    private void initSlideMenu() {
        try {
            if (drawerLayout == null) {
                drawerLayout = findDrawerLayout(recyclerView);
            }
            if (drawerLayout != null) {
                //容器中不是当前菜单时重新绑定
                View child = ((ViewGroup) (drawerLayout.findViewById(ResourceIds.slideMenuContainer))).getChildAt(0);
                if (child == null) {
                    bindSlideMenu();
                } else {
                    if (menuView == null) {
                        bindSlideMenu();
                    } else if (child != menuView) {
                        bindSlideMenu();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger2.error(TAG, "initSlideMenu failed", t);

        }
    }

    /**
     * True only when the account name and generation still match and the model is the same object
     * that was current when the request started; otherwise the mismatch is logged and false is
     * returned.
     */
    private boolean isCurrentCallback(String requestAccountName, long requestGeneration, AbsBaseModel requestModel) {
        boolean result = isCurrentAccount(requestAccountName, requestGeneration) && requestModel == currentModel;
        if (!result) {
            Logger2.warn(TAG, "ignore stale mail list callback"
                    + ", requestAccountName: " + requestAccountName
                    + ", currentAccountName: " + accountName
                    + ", requestGeneration: " + requestGeneration
                    + ", currentGeneration: " + accountGeneration);
        }
        return result;
    }

    /**
     * Unlike isCurrentCallback, this ignores the selected model, so it suits account-wide work
     * such as folder reloads.
     */
    protected final boolean isCurrentAccount(String requestAccountName, long requestGeneration) {
        return requestGeneration == accountGeneration
                && TextUtils.equals(requestAccountName, accountName);
    }

    /**
     * Kept in a field so the same Runnable instance can be removed from the main handler in
     * scheduleSyncTask and onDestroy.
     */
    private Runnable syncTask = () -> scheduleSyncTask();


    /**
     * Clears the adapter's caches and re-posts itself with the delay from
     * TimeUtils.millisUntilMidnight. Removing any queued copy first keeps at most one pending
     * instance, and when the fragment is inactive the chain stops.
     */
    private void scheduleSyncTask() {
        if (!isActive()) {
            return;
        }

        //每次执行先移除已排队的任务
        MainHandler.getInstance().removeCallbacks(syncTask);
        if (adapter != null) {
            adapter.clearCachesAndRefresh();
        }

        long time = TimeUtils.millisUntilMidnight();
        MainHandler.getInstance().postDelayed(syncTask, time);
    }

    /**
     * Records a tracking event and opens the mail search page for the current account.
     */
    private void onComposeClick(View view) {
        MailTracker.onMailListSearch();
        MailPageRouter.openMailSearch(getActivity(), accountName);
    }

    private void onFilterClick(View view) {
        MailTracker.onMailListFilter();
        // While a non-"all" filter is active, tapping the filter button resets it to "all" and
        // does not open the popup.
        if (folderTabIndex != 0) {
            switchFilter(0);
            return;
        }

        showFilterPopup(filterAnchor);
    }

    /**
     * Runs 5000 ms after onRefresh; the list is refreshed only if the account, generation and
     * model are still those of the refresh request.
     */
    private void onRefreshTimeout(final String accountName, final long generation, final AbsBaseModel requestModel) {
        if (isCurrentCallback(accountName, generation, requestModel)) {
            this.refreshContent();
        }
    }

    /**
     * Runs on the main thread after a background folder reload, pointing the menu at the reloaded
     * account only if no switch happened meanwhile.
     */
    private void onFolderReloaded(final String accountName, final long generation) {
        if (!isCurrentAccount(accountName, generation)) {
            Logger2.warn(TAG, "ignore stale reloadFolder result"
                    + ", accountName: " + accountName
                    + ", generation: " + generation);
            return;
        }

        if (menuView != null) {
            menuView.setFolderAccountName(accountName);
        }
    }

    /**
     * Runs on a background task runner. It syncs folders and force-reloads the folder displayer,
     * does the same for tags when the account is not a common account, syncs folder orders, and
     * then posts the result back to the main thread.
     */
    private void reloadFolderTask(final String accountName, final long generation) {
        if (!isCurrentAccount(accountName, generation)) {
            Logger2.warn(TAG, "ignore stale reloadFolder task"
                    + ", accountName: " + accountName
                    + ", generation: " + generation);
            return;
        }

        FolderApi folderApi = AlimeiSdkProxy.getFolderApi(accountName);
        if (folderApi == null) {
            Logger2.verbose(TAG, "reloadFolder fail for folderApi is null"
                    + ", accountName: " + accountName);
            return;
        }

        folderApi.startSyncFolder(false);

        AlimeiSdkProxy.getFolderDisplayer(accountName).forceReload();

        // Tag sync and the tag displayer reload are skipped for common accounts.
        if (!AlimeiSdkProxy.isCommonAccount2(accountName)) {
            TagApi tagApi = AlimeiSdkProxy.getTagApi(accountName);
            if (tagApi != null) {
                tagApi.startSyncTags(false);
            }
            MailFacade.getTagDisplayer(accountName).forceReload();
        }
        folderApi.syncCareFolderOrders(null);
        MainHandler.getInstance().post(() -> MessageListFragment.this.onFolderReloaded(accountName, generation));
    }

    /**
     * Asks the tag or mail API whether the selected model has more history. Its callback can only
     * turn load-more off; turning it on is left to loadMoreFooter.
     */
    private void loadMoreHistory() {
        if (isEditMode()) {
            return;
        }
        if (userAccount == null) {
            return;
        }

        String currentAccountName = userAccount.accountName;
        long generation = accountGeneration;
        AbsBaseModel requestModel = currentModel;
        boolean isTag = requestModel instanceof MailTagModel;
        boolean isFolder = requestModel instanceof FolderModel;
        Callback2<Boolean> callback2 = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean hasMore) {
                if (!isActive() || !isCurrentCallback(currentAccountName, generation, requestModel)) {
                    return;
                }

                // Both a null answer and false are treated as "no more history".
                if (hasMore == null || !hasMore) {
                    //关闭加载更多
                    recyclerView.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };
        if (isTag) {
            MailTagModel tagModel = (MailTagModel) requestModel;
            TagApi tagApi = MailFacade.getTagApi(currentAccountName);
            if (tagApi != null) {
                tagApi.hasMoreHistoryMail(tagModel.getId(), tagModel.mTagId, callback2);
            } else {
                Logger2.verbose(TAG, "loadMoreHistoryMessages fail for labelApi is null");
            }
        } else if (isFolder) {
            FolderModel folderModel = (FolderModel) requestModel;
            // Outgoing and recent-read folders skip the API query; loadMoreFooter with false
            // disables load-more for them.
            if (folderModel.isOutgoingFolder() || folderModel.isRecentReadFolder()) {
                loadMoreFooter(false, currentAccountName, generation, requestModel);
                return;
            }
            /*判断该文件夹是否还有更多的历史邮件*/
            MailApi mailApi = AlimeiSdkProxy.getMailApi(currentAccountName);
            if (mailApi != null) {
                mailApi.hasMoreHistoryMails(folderModel.getId(), folderModel.type, callback2);
            } else {
                Logger2.verbose(TAG, "loadMoreHistoryMessages fail for mailApi is null");
            }
        }
    }

    /**
     * Picks the list and the filter header for folderTabIndex, hands it to the adapter, and then
     * sets the empty view and load-more footer from the resulting size.
     */
    private void refreshMailList() {
        if (!isActive()) {
            return;
        }

        List<MailSnippetModel> modelList;

        // Tabs 1 and 4 read tag lists by fixed tag ids; only tab 0 and unknown values fall through
        // to the full list and clear the filter button background.
        if (folderTabIndex == 2) {
            modelList = getMailDisplayer().getUnreadList();
            filterButton.setBackgroundResource(ResourceDrawables.filterSelectedBackground);
            titleText.setText(UiResourceIds.unreadTitleIcon);
            subtitleText.setText(UiResourceIds.unreadSubtitle);
        } else if (folderTabIndex == 1) {
            modelList = getMailDisplayer().getTagList("11");
            filterButton.setBackgroundResource(ResourceDrawables.filterSelectedBackground);
            titleText.setText(UiResourceIds.importantIcon);
            subtitleText.setText(UiResourceIds.importantTitle);
        } else if (folderTabIndex == 3) {
            modelList = getMailDisplayer().getAttachmentList();
            filterButton.setBackgroundResource(ResourceDrawables.filterSelectedBackground);
            titleText.setText(UiResourceIds.attachmentIcon);
            subtitleText.setText(UiResourceIds.attachmentTitle);
        } else if (folderTabIndex == 4) {
            modelList = getMailDisplayer().getTagList("1");
            filterButton.setBackgroundResource(ResourceDrawables.filterSelectedBackground);
            titleText.setText(UiResourceIds.followIcon);
            subtitleText.setText(UiResourceIds.followTitle);
        } else {
            modelList = getMailDisplayer().getAllDatas();
            filterButton.setBackgroundResource(0);
            titleText.setText(UiResourceIds.allTitleIcon);
            subtitleText.setText(UiResourceIds.allSubtitle);
        }

        // The adapter is attached only on the first fill, when the recycler view has no adapter
        // yet.
        if (getActiveAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        adapter.replaceData(modelList);

        // Reports the current folder's unread mails.
        int unreadCount = getMailDisplayer().getUnreadList().size();
        if (uiCallback != null) {
            uiCallback.setUnreadCount(unreadCount);
        }

        refreshContent();
        //更新计数
        int size = adapter.getDataList().size();
        updateCountView(size);
        // The load-more footer is offered only on the "all" tab with a non-empty list: 20 mails on
        // tab 0 gives setLoadMoreFooter(true), while the same 20 on the unread tab gives false.
        if (folderTabIndex != 0) {
            setLoadMoreFooter(false);
        } else {
            if (size > 0) {
                setLoadMoreFooter(true);
            } else {
                setLoadMoreFooter(false);
            }
        }
    }

    /**
     * 侧栏打开时，重新加载文件夹
     */
    private void reloadFolder() {
        if (userAccount == null) {
            return;
        }
        String currentAccountName = userAccount.accountName;
        long generation = accountGeneration;
        Runnable runnable = () -> MessageListFragment.this.reloadFolderTask(currentAccountName, generation);
        TaskRunnerFactory.createNamed(TAG).execute(runnable);
    }

    /**
     * Looks up the inbox of the current account and selects it with refresh true. If the folder is
     * not available yet, it waits for a folder-sync event and then tries again.
     */
    private void returnToInbox() {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        String currentAccountName = accountName;
        long generation = accountGeneration;
        FolderApi folderApi = AlimeiSdkProxy.getFolderApi(currentAccountName);
        if (folderApi != null) {
            folderApi.queryInboxFolder(new Callback2<FolderModel>() {
                @Override
                public void onSuccess(FolderModel folderModel) {
                    // A null folder and a stale account are checked separately, so a stale result
                    // neither selects a folder nor registers a listener.
                    if (folderModel != null && isCurrentAccount(currentAccountName, generation)) {
                        switchModel(folderModel, true);
                    } else if (folderModel == null && isCurrentAccount(currentAccountName, generation)) {
                        // a new account's folders are not synced yet: as the home fragments do, the
                        // inbox is opened when its folder sync ends (status 1 or 2)
                        if (inboxSyncListener != null) {
                            // Only one inbox-sync listener is kept; a previous one is unregistered
                            // before the new one replaces it.
                            MailFacade.getStorage().unregisterEventListener(inboxSyncListener);
                        }
                        inboxSyncListener = new EventListener() {
                            @Override
                            public void onEvent(EventMessage event) {
                                if (TextUtils.equals(event.accountName, currentAccountName) && (1 == event.status || 2 == event.status)) {
                                    // The listener is one-shot. It unregisters itself, clears the
                                    // field only if the field still refers to it, and then calls
                                    // returnToInbox, which reads the account and generation
                                    // afresh.
                                    MailFacade.getStorage().unregisterEventListener(this);
                                    if (inboxSyncListener == this) {
                                        inboxSyncListener = null;
                                    }
                                    returnToInbox();
                                }
                            }
                        };
                        MailFacade.getStorage().registerEventListener(inboxSyncListener, "basic_SyncFolder");
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error(TAG, " returnToInbox: ", exception);
                }
            });
        } else {
            Logger2.verbose(TAG, "returnToInbox fail for folderApi is null");
        }
    }


    /**
     * Shows the list when it has at least one row and the empty view when it has none.
     */
    private void updateCountView(int count) {
        if (count > 0) {
            recyclerView.showContent();
        } else {
            recyclerView.showEmptyView();
        }
    }

    /**
     * Hides the loading view, shows the status view and puts the list into its empty state; both
     * parameters are ignored.
     */
    private void showErrorView(boolean resetListHeader, AlimeiSdkException exception) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        recyclerView.showEmptyView();
    }


    /**
     * Uses the current account, generation and model as the request, so loadMoreFooter's staleness
     * check passes at the start of the call.
     */
    private void setLoadMoreFooter(final boolean hasMoreFooter) {
        if (userAccount == null) {
            return;
        }

        loadMoreFooter(hasMoreFooter, userAccount.accountName, accountGeneration, currentModel);
    }



    /**
     * Enables and shows load-more only when the caller asks for it and the API reports more
     * history. With hasMoreFooter false, the API is still queried for tags and ordinary folders,
     * and its answer always disables load-more.
     */
    private void loadMoreFooter(final boolean hasMoreFooter, String currentAccountName, final long generation,
                                final AbsBaseModel requestModel) {
        if (!isCurrentCallback(currentAccountName, generation, requestModel)) {
            return;
        }

        boolean isTag = requestModel instanceof MailTagModel;
        boolean isFolder = requestModel instanceof FolderModel;
        Callback2<Boolean> callback2 = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean hasMore) {
                if (!isActive() || !isCurrentCallback(currentAccountName, generation, requestModel)) {
                    return;
                }
                // Boolean.TRUE.equals treats a null answer as "no more", the same as false.
                if (hasMoreFooter && Boolean.TRUE.equals(hasMore)) {
                    recyclerView.setLoadMoreVisible(true);
                    recyclerView.setLoadMoreEnabled(true);
                } else {
                    /* 关闭加载更多*/
                    recyclerView.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };
        if (isTag) {
            MailTagModel tagModel = (MailTagModel) requestModel;
            TagApi tagApi = MailFacade.getTagApi(currentAccountName);
            if (tagApi != null) {
                tagApi.hasMoreHistoryMail(tagModel.getId(), tagModel.mTagId, callback2);
            } else {
                Logger2.verbose(TAG, "showLoadMoreFooterPage fail for labelApi is null");
            }
        } else if (isFolder) {
            FolderModel folderModel = (FolderModel) requestModel;
            // Outgoing and recent-read folders turn load-more off immediately, without an API
            // call.
            if (folderModel.isOutgoingFolder() || folderModel.isRecentReadFolder()) {
                recyclerView.setLoadMoreEnabled(false);
                return;
            }
            /*判断该文件夹是否还有更多的历史邮件*/
            MailApi mailApi = AlimeiSdkProxy.getMailApi(currentAccountName);
            if (mailApi != null) {
                mailApi.hasMoreHistoryMails(folderModel.getId(), folderModel.type, callback2);
            } else {
                Logger2.verbose(TAG, "showLoadMoreFooterPage fail for mailApi is null");
            }
        }
    }

    /**
     * Creates the menu view once and makes it the only child of the drawer's menu container. The
     * drawer listener is removed before it is added again so it never registers twice.
     */
    private void bindSlideMenu() {
        if (menuView == null) {
            menuView = new MailMenuView(getActivity());
        }

        ViewGroup slideMenu = (ViewGroup) drawerLayout.findViewById(ResourceIds.slideMenuContainer);
        slideMenu.removeAllViews();
        slideMenu.addView(menuView);

        //每次绑定都需要重新添加才行
        drawerLayout.removePanelListener(drawerListener);
        drawerLayout.addPanelListener(drawerListener);

        if (menuView != null) {
            // The account is refreshed on every bind, so a rebind picks up the current account.
            menuView.setOnMailMenuListener(menuListener);
            //更新account
            menuView.refreshAccount();
        }
    }

    /**
     * Fades the loading view in only while the fragment's view is attached to a window; otherwise
     * pending animations are cleared so the visibility change takes effect at once. It also turns
     * off load-more.
     */
    private void showLoading(final boolean isTimeout) {
        if (!isActive()) {
            return;
        }

        //添加动画
        boolean isShown = getView() != null && getView().getWindowToken() != null;
        if (isShown) {
            loadingView.startAnimation(AnimationUtils.loadAnimation(AliMailSDK.getContext(), android.R.anim.fade_in));
            errorView.startAnimation(AnimationUtils.loadAnimation(AliMailSDK.getContext(), android.R.anim.fade_out));
        } else {
            loadingView.clearAnimation();
            errorView.clearAnimation();
        }

        if (isTimeout) {
            loadingText.setText(UiResourceIds.loadingTimeoutText);
        } else {
            loadingText.setText(UiResourceIds.loadingDefaultText);
        }
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        setLoadMoreFooter(false);
    }

    private void showContent() {
        if (!isActive()) {
            return;
        }
        // Does nothing while the status view is already showing, so this call never repeats its
        // fade or visibility change.
        if (errorView.getVisibility() == View.VISIBLE) {
            return;
        }

        //添加动画
        boolean isShown = getView() != null && getView().getWindowToken() != null;
        if (isShown) {
            loadingView.startAnimation(AnimationUtils.loadAnimation(AliMailSDK.getContext(), android.R.anim.fade_out));
            errorView.startAnimation(AnimationUtils.loadAnimation(AliMailSDK.getContext(), android.R.anim.fade_in));
        } else {
            loadingView.clearAnimation();
            errorView.clearAnimation();
        }

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Only hiding has an effect: the menu is reset to its folder list; a call with true changes
     * nothing.
     */
    protected void updateMenuVisibility(boolean visible) {

        if (menuView != null && !visible) {
            menuView.setFolderListVisible(true);
        }
    }

    /**
     * A back press first closes an open drawer, then leaves edit mode; only when neither is
     * showing does it return true, so the host may leave.
     */
    public boolean handleBackPress() {
        // isPanelOpen returns a Boolean, so Boolean.TRUE.equals treats a null result as closed.
        // The return value is false whenever the back press was used here.
        if (drawerLayout != null && Boolean.TRUE.equals(drawerLayout.isPanelOpen(Gravity.START))) {
            closeDrawer();
        } else if (isEditMode()) {
            setEditMode(false);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Acts only on compact-width layouts and only while the drawer is recorded as visible. The
     * close is posted so it runs after the current click or callback has finished.
     */
    private void closeDrawerIfNeeded() {
        //手机端关闭drawer
        if (LayoutBreakpoints.isCompactWidth(getActivity())) {
            if (!drawerOpen) {
                return;
            }
            if (drawerLayout != null && Boolean.TRUE.equals(drawerLayout.isPanelOpen(Gravity.START))) {
                MainHandler.getInstance().post(() -> MessageListFragment.this.closeDrawer());
            }
        }
    }

    /**
     * Sums the counts across all accounts: two accounts with new counts 3 and 2 and dot counts 0
     * and 5 give setNewMailCounts(5, 5). Null entries and null values are skipped.
     */
    private void updateNewMailCount(Map<String, NewMailNumModel> map) {
        if (map == null) {
            return;
        }

        int allNewNum = 0;
        int allNewDotNum = 0;
        for (Map.Entry<String, NewMailNumModel> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            NewMailNumModel model = entry.getValue();
            if (model == null) {
                continue;
            }

            allNewNum += model.getAllNewCount();
            allNewDotNum += model.getAllNewDotCount();
            Logger2.warn(TAG, StringUtils2.concatStrings("accountName: ", entry.getKey(),
                    ", newCount: ", String.valueOf(model.getAllNewCount()),
                    "newDotNum: ", String.valueOf(model.getAllNewDotCount())));
        }

        if (uiCallback != null) {
            uiCallback.setNewMailCounts(allNewNum, allNewDotNum);
        }
    }


    /**
     * Changes the tab, rebuilds the list from data the displayer already holds, and signals the
     * end of loading to the UI callback.
     */
    private void switchFilter(int filterIndex) {
        folderTabIndex = filterIndex;
        refreshMailList();
        if (uiCallback != null) {
            uiCallback.onLoadEnd();
        }
    }

    private void deleteMail(MailSnippetModel model) {
        if (model == null) {
            return;
        }

        if (!isActive()) {
            return;
        }

        // Deletes by server id through the current account's mail API; the list updates when the
        // displayer reports the change.
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.deleteMailByServerId(null, model.serverId);
        } else {
            Logger2.verbose(TAG, "deleteMailInner fail for mailApi is null");
        }
    }

    /**
     * Bottom menu for mails in an outgoing folder. Actions 45, 7 and 0 resend, edit and delete;
     * action 34, like any other value, just dismisses the menu.
     */
    private void showItemMenu(final MailSnippetModel model) {
        if (model == null) {
            return;
        }

        if (!isActive()) {
            return;
        }

        final SlideFromBottomPopupWindow itemMenu = new SlideFromBottomPopupWindow(getActivity());
        itemMenu.setItems(
                MenuItem2.ofIconTitle(45, UiResourceIds.resendIcon, getString(UiResourceIds.resendText)),
                MenuItem2.ofIconTitle(7, UiResourceIds.editIcon, getString(UiResourceIds.editText)),
                MenuItem2.ofIconTitle(0, UiResourceIds.deleteIcon, getString(UiResourceIds.deleteText)),
                MenuItem2.ofIconTitle(34, UiResourceIds.cancelIcon, getString(UiResourceIds.cancelText))
        );
        itemMenu.setOnMenuItemClickListener(new MenuItemClickListener<SlideFromBottomPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 menuItem, SlideFromBottomPopupWindow menuWindow) {
                int action = menuItem.getAction();
                switch (action) {
                    case 0:
                        confirmDelete(model);
                        break;
                    case 7:
                        openDraftForEdit(model);
                        break;
                    case 45:
                        resendMail(model);
                        break;
                }
                itemMenu.dismiss();
            }
        });
        itemMenu.configure();
    }


    /**
     * 取消注册邮件监听
     */
    private void unregisterMailDisplayer() {
        if (mailDisplayer != null) {
            mailDisplayer.unregisterObserver(displayerObserver);
            Logger2.debug(TAG, "----------unregisterMailDisplayer-----------");
            mailDisplayer = null;
        }
    }

    /**
     * The neutral button deletes and the positive button only cancels; both dismiss the dialog.
     */
    private void confirmDelete(final MailSnippetModel model) {
        if (model == null) {
            return;
        }

        if (!isActive()) {
            return;
        }

        final BaseDialog2 dialog = BaseDialog2.create2(getActivity());
        dialog.setTitle(UiResourceIds.deleteConfirmTitle);
        dialog.addNeutralButton(getString(UiResourceIds.deleteText), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMail(model);
                dialog.dismiss();
            }
        });

        dialog.addPositiveButton(getString(UiResourceIds.cancelText), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Folders are updated by server id; tags update both their visit time and their latest sync
     * time. With no model selected, nothing happens.
     */
    private void updateFolderVisitTime() {
        if (currentModel != null) {
            if (currentModel instanceof FolderModel) {
                final FolderModel folderModel = (FolderModel) currentModel;
                FolderApi folderApi = AlimeiSdkProxy.getFolderApi(accountName);
                if (folderApi != null) {
                    folderApi.updateLastVisitTime(folderModel.serverId, null);
                }
            } else if (currentModel instanceof MailTagModel) {
                MailTagModel model = (MailTagModel) currentModel;
                TagApi tagApi = MailFacade.getTagApi(accountName);
                if (tagApi != null) {
                    tagApi.updateLastVisitTime(model.mTagId, null);
                    tagApi.updateLastestSyncTime(model.mTagId, null);
                }
            }
        }
    }


    private void openDraftForEdit(final MailSnippetModel model) {
        if (model == null) {
            return;
        }

        if (!isActive()) {
            return;
        }

        // The draft is opened by its local id, not by its server id.
        MessageComposeOpen.openDraft(getActivity(), model.getId());
    }

    private void resendMail(final MailSnippetModel model) {
        if (model == null) {
            return;
        }

        if (!isActive()) {
            return;
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            // Resends by local id through the current account's mail API.
            mailApi.sendMailById(model.getId());
        } else {
            Logger2.verbose(TAG, "resend mail for mailApi is null");
        }
    }

    /**
     * Tab 0, and any index outside 1 to 4, yields an empty title.
     */
    protected String getListTitle() {
        switch (folderTabIndex) {
            case 1:
                return getString(UiResourceIds.importantTitle);
            case 2:
                return getString(UiResourceIds.unreadTitle);
            case 3:
                return getString(UiResourceIds.attachmentTitle);
            case 4:
                return getString(UiResourceIds.followTitle);
        }
        return "";
    }

    /**
     * Returns the adapter only once it is attached to the list; refreshMailList uses a null result
     * to attach it.
     */
    public CMailRecyclerListAdapter getActiveAdapter() {
        if (recyclerView.getAdapter() != null) {
            return adapter;
        }
        return null;
    }

    /**
     * Converts folderTabIndex into the row position of that filter in the popup built by
     * showFilterPopup, whose rows vary by account type and model. For example, on an enterprise
     * account viewing a follow tag, the rows are all, unread, important, attachment, so tab 1
     * (important) maps to 2.
     */
    public int getFilterIndex(AbsBaseModel model) {
        if (!MailUtils.isEnterpriseAccount()) {
            // On non-enterprise accounts the rows are all, unread, follow, attachment; the
            // important tab, which has no row, falls back to 0.
            if (folderTabIndex == 0) {
                return 0;
            }
            if (folderTabIndex == 2) {
                return 1;
            }
            if (folderTabIndex == 3) {
                return 3;
            }
            if (folderTabIndex == 4) {
                return 2;
            }
            return 0;
        }

        boolean isUnreadTag = false;
        boolean isFollowTag = false;
        if (model instanceof MailTagModel) {
            MailTagModel model1 = (MailTagModel) model;
            isUnreadTag = model1.isUnreadTag();
            isFollowTag = model1.isFollowTag();
        }

        //菜单顺序：全部、未读、跟进、重要、附件
        if (!isUnreadTag && !isFollowTag) {
            if (folderTabIndex == 0) {
                return 0;
            }
            if (folderTabIndex == 1) {
                return 3;
            }
            if (folderTabIndex == 2) {
                return 1;
            }
            if (folderTabIndex == 3) {
                return 4;
            }
            if (folderTabIndex == 4) {
                return 2;
            }
            return 0;
        }

        if (!isUnreadTag) {
            if (folderTabIndex == 0) {
                return 0;
            }
            if (folderTabIndex == 1) {
                return 2;
            }
            if (folderTabIndex == 2) {
                return 1;
            }
            if (folderTabIndex == 3) {
                return 3;
            }
            return 0;
        }

        if (isFollowTag) {
            if (folderTabIndex == 3) {
                return 1;
            }
            return 0;
        }

        if (folderTabIndex == 0) {
            return 0;
        }
        if (folderTabIndex == 1) {
            return 2;
        }
        if (folderTabIndex == 3) {
            return 3;
        }
        if (folderTabIndex == 4) {
            return 1;
        }
        return 0;
    }

    /**
     * Called by the adapter with a count. The footer actions are rebuilt and enabled only when the
     * count is above zero, and the UI callback is also told whether every mail has been loaded.
     */
    @Override
    public void onValueChanged(int count) {

        refreshFooterItems();

        if (count > 0) {
            ViewUtils2.setChildrenEnabled(footerLayout, true);
            ViewUtils2.setChildrenClickable(footerLayout, true);
        } else {
            ViewUtils2.setChildrenEnabled(footerLayout, false);
            ViewUtils2.setChildrenClickable(footerLayout, false);
        }

        boolean allLoad = adapter.isAllLoaded();
        if (uiCallback != null) {
            uiCallback.setFilterState(allLoad, count);
        }
    }

    @Override
    protected void onBlankAreaClick() {
        // In edit mode a tap on the blank area does nothing; otherwise it checks whether more
        // history exists.
        if (isEditMode()) {
            return;
        }
        loadMoreHistory();
    }

    @Override
    protected void onMailClick(MailSnippetModel model) {
        // Time-divider rows are not mails, so clicks on them are ignored.
        if (model.isTimeDivider) {
            return;
        }

        // Mails in an outgoing folder open the resend, edit and delete menu instead of being
        // passed to the item listener.
        if (currentFolder != null && currentFolder.isOutgoingFolder()) {
            showItemMenu(model);
            return;
        }
        if (itemActionListener != null) {
            itemActionListener.onItemClick(model, currentFolder, userAccount);
        }
    }

    @Override
    public void onLoadMore() {
        if (userAccount == null) {
            return;
        }

        String currentAccountName = userAccount.accountName;
        long generation = accountGeneration;
        AbsBaseModel requestModel = currentModel;
        // The load-more result is checked against the account, generation and model captured here
        // before the footer is updated.
        getMailDisplayer().loadMoreHistoryMail(createLoadMoreCallback(currentAccountName, generation, requestModel));
    }

    @Override
    public void onHeaderVisibilityChanged(boolean visibility) {
        // Both animator fields are passed in and the returned set is stored, so each show or hide
        // call receives the latest animation of both directions.
        if (visibility) {
            inAnimator = AnimatorUtils.show(filterAnchor,
                    inAnimator, outAnimator,
                    AnimatorUtils.Orientation.TOP_TO_BOTTOM);
        } else {
            outAnimator = AnimatorUtils.hide(filterAnchor,
                    inAnimator, outAnimator,
                    AnimatorUtils.Orientation.BOTTOM_TO_TOP);
        }
    }

    /**
     * Asks the home fragment inside the tagged home pager fragment to show this fragment; hosts
     * that are not AbsMainActivity are left untouched.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        FragmentActivity domain = getActivity();
        Logger2.debug("MessageListFragment", " MessagelistFragmentEx restoreInstanceState");

        if (domain instanceof AbsMainActivity) {
            FragmentManager fm = ((AbsMainActivity) domain).getSupportFragmentManager();
            Fragment pagerFm = fm.findFragmentByTag("alimail_home_pager_fragment");
            if (pagerFm instanceof AbsHomePagerFragment) {
                AbsHomeFragment homeFm = ((AbsHomePagerFragment) pagerFm).getHomeFragment();
                if (homeFm != null) {
                    homeFm.showFragment(this);
                }
            }

            Logger2.debug(TAG, " MessagelistFragmentEx restoreInstanceState reset listener");
        }

    }

    /**
     * Builds the filter popup from the account type and the selected model, preselects the row
     * from getFilterIndex, and marks the UI footer as loading until the popup is dismissed.
     * Nothing is shown while no model is selected.
     */
    protected void showFilterPopup(View anchor) {
        if (currentModel == null) {
            return;
        }

        Resources resources = anchor.getResources();

        final SlideFromTopPopupWindow window = new SlideFromTopPopupWindow(getActivity(), rootView.getMeasuredWidth());

        MenuItem2 item = MenuItem2.ofIconTitle(35, UiResourceIds.allMenuIcon, resources.getString(UiResourceIds.allMenuText));
        MenuItem2 item2 = MenuItem2.ofIconTitle(36, UiResourceIds.unreadMenuIcon, resources.getString(UiResourceIds.unreadMenuText));
        MenuItem2 item3 = MenuItem2.ofIconTitle(70, UiResourceIds.importantIcon, resources.getString(UiResourceIds.importantMenuText));
        MenuItem2 item4 = MenuItem2.ofIconTitle(24, UiResourceIds.attachmentIcon, resources.getString(UiResourceIds.attachmentTitle));
        MenuItem2 item5 = MenuItem2.ofIconTitle(82, UiResourceIds.followIcon, resources.getString(UiResourceIds.followTitle));


        ArrayList<MenuItem2> itemList = new ArrayList<>();
        itemList.add(item);
        // Enterprise accounts also get the important filter; both account types always start with
        // "all" and end with "attachment".
        if (MailUtils.isEnterpriseAccount()) {
            //文件夹
            if (currentModel instanceof FolderModel) {
                FolderModel folderModel = (FolderModel) currentModel;
                //草稿、发件箱不显示未读、跟进、重要分类
                if (!folderModel.isDraftFolder() && !folderModel.isOutgoingFolder()) {
                    itemList.add(item2);
                    itemList.add(item5);
                    itemList.add(item3);
                }
            } else if (currentModel instanceof MailTagModel) {
                //标签类
                MailTagModel tagModel = (MailTagModel) currentModel;
                //未读标签下不显示未读
                if (!tagModel.isUnreadTag()) {
                    itemList.add(item2);
                }
                //跟进、完成标签下不显示跟进
                if (!MailTagModel.isFollowTag(tagModel) && !MailTagModel.isCompleteTag(tagModel)) {
                    itemList.add(item5);
                }
                //重要标签下不显示重要
                if (!MailTagModel.isImportantTag(tagModel)) {
                    itemList.add(item3);
                }
            }

            itemList.add(item4);
        } else {
            //文件夹
            if (currentModel instanceof FolderModel) {
                FolderModel folderModel = (FolderModel) currentModel;
                //草稿、发件箱不显示未读、跟进分类
                if (!folderModel.isDraftFolder() && !folderModel.isOutgoingFolder()) {
                    itemList.add(item2);
                    itemList.add(item5);
                }
            } else if (currentModel instanceof MailTagModel) {
                //标签类
                itemList.add(item2);
                itemList.add(item5);
            }

            itemList.add(item4);
        }

        window.setItemList(itemList);
        // The preselected row depends on the item list built above; getFilterIndex must keep the
        // same order.
        window.selectItem(getFilterIndex(currentModel));
        window.setOnMenuItemClickListener(new MenuItemClickListener<SlideFromTopPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 menuItem, SlideFromTopPopupWindow menuWindow) {
                int action = menuItem.getAction();
                switch (action) {
                    case 35:
                        switchFilter(0);
                        break;
                    case 24:
                        MailTracker.onMailListFilterAttach();
                        switchFilter(3);
                        break;
                    case 70:
                        MailTracker.onMailListFilterImportant();
                        switchFilter(1);
                        break;
                    case 36:
                        MailTracker.onMailListFilterUnread();
                        switchFilter(2);
                        break;
                    case 82:
                        MailTracker.onMailListFilterFollowUp();
                        switchFilter(4);
                        break;
                }
            }
        });

        window.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!MessageListFragment.this.isActive()) {
                    return;
                }

                if (MessageListFragment.this.uiCallback != null) {
                    MessageListFragment.this.uiCallback.setFooterLoading(false);
                }
            }
        });

        window.show(0);
        window.showAsDropDown(anchor);

        if (uiCallback != null) {
            // The footer-loading flag set here is cleared by the dismiss listener, and only while
            // the fragment is still active.
            uiCallback.setFooterLoading(true);
        }
    }

    /**
     * Registers for new-mail counts and selects the displayer's current folder, or else queries
     * the inbox. Contact and signature syncs start for the account in either case.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //注册新邮件通知
        NewMailManager.getInstance(getActivity()).addNewMailCountListener(newMailCountListener);

        FolderModel currentFolder = getMailDisplayer().getCurrentFolder();
        if (currentFolder != null) {
            // The folder name is localized by its type before the folder becomes the current
            // model.
            currentFolder.name = FolderNameFormatter.format(getActivity(), currentFolder.type, currentFolder.name);
            setCurrentModel(currentFolder);
            initSlideMenu();
        } else if (userAccount != null) {
            String currentAccountName = userAccount.accountName;
            long generation = accountGeneration;
            FolderApi folderApi = AlimeiSdkProxy.getFolderApi(currentAccountName);
            if (folderApi != null) {
                folderApi.queryInboxFolder(new Callback2<FolderModel>() {
                    @Override
                    public void onSuccess(FolderModel folderModel) {
                        if (!isCurrentAccount(currentAccountName, generation)) {
                            return;
                        }
                        // When there is no inbox or the fragment is inactive, no model is
                        // selected; if the fragment is still active, only the slide menu is bound.
                        if (!isActive() || folderModel == null) {
                            if (isActive()) {
                                reloadSlideMenu();
                            }
                            return;
                        }

                        folderModel.name = FolderNameFormatter.format(MessageListFragment.this.getActivity(), folderModel.type, folderModel.name);
                        setCurrentModel(folderModel);
                        initSlideMenu();
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        if (isCurrentAccount(currentAccountName, generation)) {
                            reloadSlideMenu();
                        }
                    }
                });
            }
        }

        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            contactApi.startSyncUserSelf();
        } else {
            Logger2.verbose(TAG, "startSyncUserSelf fail for contactApi is null");
        }

        if (accountName != null) {
            MailUtils.startSyncSignature(accountName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 returning RESULT_OK reloads the first page, which in this class only
        // leaves edit mode.
        if (2 == requestCode && resultCode == Activity.RESULT_OK) {
            loadFirstPage();
        }
    }


    /**
     * Like restoreInstanceState, asks the home fragment of an AbsMainActivity host to show this
     * fragment once it is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AlimeilLogger.logDebugTagged(TAG, " MessagelistFragmentEx onAttach");

        if (activity instanceof AbsMainActivity) {
            FragmentManager fm = ((AbsMainActivity) activity).getSupportFragmentManager();
            Fragment pagerFm = fm.findFragmentByTag("alimail_home_pager_fragment");
            if (pagerFm instanceof AbsHomePagerFragment) {
                AbsHomeFragment homeFm = ((AbsHomePagerFragment) pagerFm).getHomeFragment();
                if (homeFm != null) {
                    homeFm.showFragment(this);
                }
            }

            Logger2.debug(TAG, " MessagelistFragmentEx onAttach reset listener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取当前邮箱
        userAccount = MailFacade.getAccountApi().getCurrentUserAccount();
        // Without a current account the host activity is finished and creation stops before any
        // listener is registered.
        if (userAccount == null && getActivity() != null) {
            getActivity().finish();
            return;
        }
        accountName = userAccount.accountName;
        initAttachmentLoader();
        initAttachmentListener();
        loadFirstPage();

        ALMBaseInterface.getImpl().registerAppStateListener(appStateListener);

        // Starts the midnight refresh chain; scheduleSyncTask re-posts it after each run.
        MainHandler.getInstance().postDelayed(syncTask, TimeUtils.millisUntilMidnight());

        MailTracker.onMailListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Incremented first, so every callback still in flight fails its generation check during
        // and after teardown.
        accountGeneration++;

        // These cleanups share one try, so a failure skips only the rest of this block; the
        // listener removals after it still run.
        try {
            updateFolderVisitTime();

            if (menuView != null) {
                menuView.release();
                menuView.setOnMailMenuListener(null);
                menuListener = null;
                menuView = null;
            }
            unregisterMailDisplayer();
            //解绑
            if (drawerLayout != null) {
                drawerLayout.removePanelListener(drawerListener);
            }

            MessageNotifier.getInstance(AliMailSDK.getContext()).cancel(1000);
            //取消轮询
            MainHandler.getInstance().removeCallbacks(syncTask);

            if (adapter != null) {
                // The adapter is asked to refresh all its items before both it and the recycler
                // view are released.
                adapter.refreshAll();
                adapter = null;
            }
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                recyclerView = null;
            }
        } catch (Throwable t) {
            Logger2.errorWithThrowable(TAG, t);
        }

        NewMailManager.getInstance(getActivity()).removeNewMailCountListener(newMailCountListener);

        if (inboxSyncListener != null) {
            MailFacade.getStorage().unregisterEventListener(inboxSyncListener);
            inboxSyncListener = null;
        }

        ALMBaseInterface.getImpl().unregisterAppStateListener(appStateListener);
    }

    /**
     * Starts a displayer refresh and schedules onRefreshTimeout 5000 ms later with the state
     * captured here. A refresh started before an account switch therefore does not touch the new
     * account's list.
     */
    @Override
    public void onRefresh() {
        String currentAccountName = accountName;
        long generation = accountGeneration;
        AbsBaseModel requestModel = currentModel;
        if (uiCallback != null) {
            uiCallback.onLoadStart();
        }

        getMailDisplayer().refreshMail();

        if (recyclerView != null) {
            recyclerView.postDelayed(() -> MessageListFragment.this.onRefreshTimeout(currentAccountName, generation,
                    requestModel), 5000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending flag is one-shot: it is cleared before the refresh and not set again here.
        if (pendingRefresh) {
            pendingRefresh = false;
            if (userAccount != null) {
                getMailDisplayer().refreshMail();
            }
        }
    }

    @Override
    public void onStart() {
        // started is never reset, so onStartSync is sent only on the first start of this instance.
        if (!started) {
            started = true;
            if (itemActionListener != null) {
                itemActionListener.onStartSync();
            }
        }
        super.onStart();
    }

    @Override
    protected void onEditModeChanged(boolean editMode) {
        // 更新底部的Layout栏
        if (editMode) {
            refreshFooterItems();
            if (itemActionListener != null) {
                itemActionListener.onVisibilityChanged(true);
            }
        } else {
            if (itemActionListener != null) {
                itemActionListener.onVisibilityChanged(false);
            }
            adapter.clearSelection();
        }

        // Selection mode 1 is used in edit mode and 2 otherwise; leaving edit mode also clears the
        // current selection.
        onRefreshStateChanged(editMode);

        updateCountView(adapter.getDataList().size());
        adapter.setSelectionMode(editMode ? 1 : 2);
    }

    /**
     * Wires the compose and filter buttons and refreshes visible rows each time scrolling comes to
     * rest.
     */
    @Override
    protected void initAdapter() {
        if (composeButton != null) {
            composeButton.setOnClickListener(v -> MessageListFragment.this.onComposeClick(v));
        }

        filterButton.setOnClickListener(v -> MessageListFragment.this.onFilterClick(v));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.refreshVisibleItems();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Finds the views and creates the adapter for the account read in onCreate; later switches
     * re-point the adapter through setMailboxId. Both header views go in before the adapter is
     * attached.
     */
    @Override
    protected void bindViewHolder(View view) {
        rootView = view;
        recyclerView = findViewIn(view, ResourceIds.mailRecyclerView);

        if (shouldShowHeaderDivider()) {
            View divider = new View(view.getContext());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(DimenRes.headerDividerHeight));
            divider.setLayoutParams(layoutParams);
            divider.setBackgroundResource(ResourceDrawables.dividerBackground);

            recyclerView.addHeaderView(divider);
        }
        // A header of the list-header height is always added, after the optional divider.
        View footerView = new View(view.getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(DimenRes.listHeaderHeight));
        footerView.setLayoutParams(layoutParams);
        footerView.setBackgroundResource(ResourceDrawables.dividerBackground);
        recyclerView.addHeaderView(footerView);

        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setCommonListener(this);
        recyclerView.setEmptyState(ResourceDrawables.emptyListIcon, UiResourceIds.emptyListText);

        loadingView = view.findViewById(ResourceIds.loadingLayout);
        loadingText = view.findViewById(ResourceIds.loadingTextView);
        errorView = view.findViewById(ResourceIds.statusLayout);

        filterAnchor = findViewIn(view, ResourceIds.filterBar);
        filterButton = findViewIn(view, ResourceIds.filterButton);
        titleText = findViewIn(view, ResourceIds.filterTitle);
        subtitleText = findViewIn(view, ResourceIds.filterSubtitle);
        composeButton = findViewIn(filterAnchor, ResourceIds.composeButton);

        contentGroup = ViewUtils2.findView(view, ResourceIds.contentGroup);
        footerLayout = ViewUtils2.findView(contentGroup, ResourceIds.footerActionLayout);
        footerLayout.setOnMenuItemClickListener(itemActionHandler);

        adapter = new CMailRecyclerListAdapter((BaseActivity) getActivity(), accountName, recyclerView);
        adapter.setCountListener(this);
    }

    /**
     * Subclasses return true to add a divider as the first list header.
     */
    protected boolean shouldShowHeaderDivider() {
        return false;
    }

    /**
     * A sync of the list's folder ended (done or failed): the pull's spinner stops.
     */
    public void onSyncFinished() {
        refreshContent();
    }

    /**
     * Asks the UI callback to refresh and tells the list its data changed; both parts are skipped
     * when their target is null.
     */
    public void refreshContent() {
        if (uiCallback != null) {
            uiCallback.refreshList();
        }

        if (recyclerView != null) {
            recyclerView.notifyDataChanged();
        }
    }

    @Override
    protected void toggleSelection(MailSnippetModel item) {
        // Time dividers and null items are never selectable.
        if (item == null || item.isTimeDivider) {
            return;
        }
        adapter.toggleSelection(item);
    }

    /**
     * Called after the account fields, adapter and account manager are updated, and before the
     * inbox of the new account is selected.
     */
    protected void onAccountSwitched(UserAccountModel account) {
    }


    protected void onUserInfoChanged(String accountName) {
    }

    /**
     * The default implementation only calls the empty clearPendingState.
     */
    protected void onRefreshStateChanged(boolean editMode) {
        clearPendingState();
    }

    /**
     * Makes the model current, resets the tab to "all", updates the menu, adapter and empty-state
     * action, and hands the model to the displayer. Passing the model already current only closes
     * the drawer.
     */
    public void switchModel(AbsBaseModel model, boolean refresh) {
        if (model == null) {
            return;
        }
        closeDrawerIfNeeded();
        if (currentModel != null && currentModel == model) {
            return;
        }
        currentModel = model;

        if (menuView != null) {
            menuView.selectFolder(model, refresh);
        }

        folderTabIndex = 0;
        if (uiCallback != null) {
            uiCallback.onModelChanged(model);
        }

        if (model instanceof FolderModel) {
            currentFolder = (FolderModel) model;
        } else {
            currentFolder = null;
        }

        updateFolderVisitTime();

        if (adapter != null) {
            adapter.setFolder(currentFolder);
        }

        // Any list other than the inbox offers a back-to-inbox action in its empty state; the
        // inbox shows no action.
        if (currentFolder == null || (currentFolder != null && !currentFolder.isInboxFolder())) {
            recyclerView.setEmptyActionText(UiResourceIds.backToInboxText);
            recyclerView.setEmptyActionListener(view -> MessageListFragment.this.onEmptyActionClick(view));
        } else {
            recyclerView.setEmptyActionText("");
            recyclerView.setEmptyActionListener(null);
        }

        // The displayer's observer callbacks then rebuild the list for the new model.
        getMailDisplayer().switchToFolder(model);
    }

    protected void showMarkAllReadDialog() {
        BaseDialog2 dialog = BaseDialog2.create2(getActivity());
        dialog.setTitle(UiResourceIds.markAllReadTitle);
        dialog.setMessage(UiResourceIds.markAllReadMessage);

        dialog.addPositiveButton(getResources().getString(UiResourceIds.cancelText), v -> dialog.dismiss());
        // The neutral button confirms and the positive button cancels.
        dialog.addNeutralButton(getResources().getString(UiResourceIds.confirmText), v -> {
            dialog.dismiss();
            markAllRead();
        });
        dialog.show();
    }




    private void markAllRead() {
        // Marks everything in the displayer's current scope as read; failures are only logged.
        getMailDisplayer().changeAllReadStatus(true, new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton singleton) {
                if (!isActive()) {
                    return;
                }
                ToastUtils2.showShortToast(getActivity(), getString(UiResourceIds.markAllReadSuccess));
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable(TAG, exception);
                if (!isActive()) {
                    return;
                }
            }
        });
    }

    /**
     * Callers check that drawerLayout is not null first.
     */
    private void closeDrawer() {
        drawerLayout.closePanel(Gravity.START);
    }

    private void onEmptyActionClick(View view) {
        returnToInbox();
    }

    public static void initAttachmentListener() {
        AttachmentHorizontalListPanel.setOnListAttachmentItemListener(new AttachmentPreviewListener());
    }

    /**
     * Public entry to initSlideMenu, used when no folder can be selected.
     */
    public void reloadSlideMenu() {
        initSlideMenu();
    }

    private void clearPendingState() {

    }

    /**
     * Consumed and cleared by the next onResume.
     */
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void setUiCallback(MailListUiCallback callback) {
        uiCallback = callback;
    }

    public void setItemActionListener(MailItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Selects the model without asking the menu to refresh its folder selection.
     */
    public void setCurrentModel(AbsBaseModel currentModel) {
        switchModel(currentModel, false);
    }

    @Override
    protected String getAccountId() {
        return accountName;
    }

    /**
     * Returns currentFolder, so the base class sees null while a tag is selected.
     */
    @Override
    protected AbsBaseModel getCurrentModel() {
        return currentFolder;
    }

    @Override
    protected CMailRecyclerListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected CommonRecyclerView getListView() {
        return recyclerView;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.messageListFragment;
    }

    @Override
    protected List<MailSnippetModel> getSnippetList() {
        // The selected mails, read from the adapter.
        return adapter.getSelectedMails();
    }

    @Override
    protected boolean isSessionKeyEnabled() {
        // Reads the session key state; only state 0 counts as enabled.
        return MailFacade.getSession().keyState == 0;
    }

    /**
     * In this class the first page only leaves edit mode; subclasses may add loading.
     */
    protected void loadFirstPage() {
        setEditMode(false);
    }


    /**
     * Callbacks to the host for item clicks, the first start, footer visibility and new-mail
     * counts.
     */
    public interface MailItemActionListener {
        void onItemClick(MailSnippetModel model, FolderModel folderModel, UserAccountModel accountModel);

        void onStartSync();

        void onVisibilityChanged(boolean visible);

        void onNewMailCounts(Map<String, NewMailNumModel> counts);
    }

    /**
     * Callbacks that let the host update its chrome: titles, counts, loading state and account
     * changes.
     */
    public interface MailListUiCallback {
        void onModelChanged(AbsBaseModel model);

        void refreshList();

        void setFooterLoading(boolean isLoading);

        void setUnreadCount(int count);

        void setFilterState(boolean allLoad, int count);

        void setNewMailCounts(int newCount, int newDotCount);

        void onLoadEnd();

        void onLoadStart();

        void onAccountChanged(String accountName);
    }

    /**
     * Both success and failure re-evaluate the footer with hasMoreFooter true, so a failed load
     * can still leave load-more enabled if the API reports more history.
     */
    private Callback2<Callback2.Singleton> createLoadMoreCallback(String currentAccountName, long generation, AbsBaseModel requestModel) {
        return new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton singleton) {
                if (!isActive() || !isCurrentCallback(currentAccountName, generation, requestModel)) {
                    return;
                }
                loadMoreFooter(true, currentAccountName, generation, requestModel);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (!isActive() || !isCurrentCallback(currentAccountName, generation, requestModel)) {
                    return;
                }
                loadMoreFooter(true, currentAccountName, generation, requestModel);
                Logger2.error(TAG, "loadmore exception", exception);
            }
        };
    }
}
