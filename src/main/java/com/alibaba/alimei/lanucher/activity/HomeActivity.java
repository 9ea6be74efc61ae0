/*
 * Drives the mail app's home screen as a pager of up to three fragments: the home list, a
 * conversation view and a mail detail view. How many pages exist comes from a config value. With
 * one page, opening a mail or conversation starts a separate activity; with more, the pager shows
 * it in place. The conversationMode flag decides whether page 1 is the conversation or the detail,
 * and the adapter, back handling, drawer locking and activity results all read it. Launch and new
 * intents, plus notification and push messages routed through MessageDispatcher, end up in
 * openMailDetail or a tab switch.
 */
package com.alibaba.alimei.lanucher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.account.api.Callback2;
import app.account.util.AccountUtils;
import app.account.util.AttachmentForbiddenChecker;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.analytics2.UtEventTracker;
import app.config.ConfigFacade;
import app.core.lib.ui.home.base.common.panel.PanelController;
import app.event.EventListener;
import app.event.EventMessage;
import app.launcher.LauncherBizUtils;
import app.monitor.MailPerfMonitor;
import app.util2.AppUtils;
import app.util2.LandscapeUtils;
import app.util2.ToastUtils2;
import app.util4.MainHandler;
import app.util4.SimpleCallback;
import network.NetworkInitializer;
import switches.ConfigSwitches;
import switches.MailFeatureFlags;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey;
import com.alibaba.alimei.biz.base.ui.library.activity.AbsHomeActivity;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.GestureLockProvider;
import com.alibaba.alimei.lanucher.agoo.AgooUtils;
import com.alibaba.alimei.lanucher.agoo.model.AgooPushExtModel;
import com.alibaba.alimei.lanucher.config.enumeration.OrangeConfigInitAt;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.calendar.library.alerts.AlertNotificationService;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.activity.MailDetailActivity;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import com.alibaba.alimei.ui.library.config.ValueSource;
import com.alibaba.alimei.ui.library.fragment.BaseMessageSessionFragment;
import com.alibaba.alimei.ui.library.fragment.MailBaseDetailFragment;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MessageSessionFragmentEx;
import com.alibaba.alimei.ui.library.notify.MessageDispatcher;
import com.alibaba.alimei.ui.library.stat.SearchStat;
import com.alibaba.alimei.ui.library.utils.MailConfigHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.mail.base.widget.CustomDrawerLayout;
import com.alibaba.mail.base.widget.CustomSlideViewPager;
import com.ut.mini.UTAnalytics;

import app.contact.callback.ViewContainer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AbsHomeActivity implements MessageDispatcher.MessageHandler {
    /**
     * Set true in onCreate so the first onResume handles the launch intent. It is still true while
     * initAccountAndUi runs from onCreate, which is why that method skips handleIntent there.
     */
    private boolean firstResume = false;
    /**
     * Set when back on the first page sends the task to the background; the next non-first
     * onResume refreshes the home fragment and clears it.
     */
    private boolean returnedFromBackground = false;
    /**
     * Pager page last seen by the page listener; -1 means none yet, so the first selection reports
     * no page disappearing.
     */
    private int currentPage = -1;
    private Handler handler = new Handler();
    /**
     * Set at the end of onDestroy; the tab receiver and WeakEventListener check it to ignore
     * callbacks that arrive late.
     */
    private boolean destroyed;
    private EventListener eventListener;
    HomeFragment homeFragment;
    MessageSessionFragmentEx messageSessionFragment;
    MailDetailFragmentEx mailDetailFragment;
    CustomSlideViewPager viewPager;
    PagerAdapter pagerAdapter;
    private PanelController pendingRequest;
    private boolean searchActive;
    private CustomDrawerLayout drawerLayout;
    /**
     * True when page 1 is the conversation fragment and page 2 the detail; false swaps those two.
     * Any change must be followed by pagerAdapter.notifyDataSetChanged before moving pages.
     */
    private boolean conversationMode;
    /**
     * Registered on the local broadcast manager for "action.alimei.exit" in initAccountAndUi, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.finish();
        }
    };
    /**
     * Handles local "set current tab" broadcasts and uses tab 0 when the extra is missing. Once
     * the activity is destroyed, broadcasts are ignored.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!HomeActivity.this.destroyed) {
                if ("action.com.alibaba.tab.setcurrent".equals(intent.getAction())) {
                    HomeActivity.this.selectTab(intent.getIntExtra("extra.current.tab.index", 0));
                }

            }
        }
    };
    /**
     * Last tab chosen through selectTab; onRefreshTab reapplies it to the home fragment.
     */
    int currentTabIndex = 0;
    /**
     * Callbacks from the home fragment. Several are empty because this screen has no title bar or
     * header of its own to update.
     */
    HomeFragment.HomeListener homeFragmentListener = new HomeFragment.HomeListener() {
        @Override
        public void onNewMailCountChanged(Map<String, NewMailNumModel> countModelMap) {
        }

        @Override
        public void onEmptyStateChanged(boolean isEmpty) {
        }

        @Override
        public void updateTitleBar() {
        }

        @Override
        public void onPageSelected(int position) {
            onTabChanged(position);
        }

        @Override
        public void setHeaderVisible(boolean isVisible) {
        }

        @Override
        public void onContactTabLayoutChanged() {
        }

        @Override
        public void setCurrentContainer(ViewContainer container) {
        }

        // The draft-folder check runs before the snippet null check, so a draft opens the composer
        // by snippet id. Other mails go into the pager when it has more than one page, or into a
        // separate activity otherwise.
        @Override
        public void onMailItemClick(MailSnippetModel snippetModel, FolderModel folderModel, UserAccountModel userAccountModel) {
            if (folderModel != null && folderModel.isDraftFolder()) {
                MessageComposeOpen.openDraft(HomeActivity.this, snippetModel.getId());
            } else if (snippetModel != null) {
                // notifyDataSetChanged runs before setCurrentItem so page 1 is rebuilt for the new
                // mode. For example, a conversation click sets conversationMode true, and page 1
                // then holds the conversation fragment rather than the detail.
                if (HomeActivity.this.pagerAdapter.getCount() > 1) {
                    if (snippetModel.isConversation) {
                        HomeActivity.this.conversationMode = true;
                        HomeActivity.this.pagerAdapter.notifyDataSetChanged();
                        HomeActivity.this.viewPager.setCurrentItem(1, true);
                        HomeActivity.this.messageSessionFragment.bindSessionWithFolder(HomeActivity.this, snippetModel, folderModel);
                    } else {
                        HomeActivity.this.conversationMode = false;
                        HomeActivity.this.pagerAdapter.notifyDataSetChanged();
                        HomeActivity.this.viewPager.setCurrentItem(1, true);
                        // Records a read time only for single mails shown in place. The message id
                        // is passed as the server id argument, and a missing account or mail API
                        // skips it.
                        if (userAccountModel != null) {
                            MailApi mailApi = AlimeiSdkProxy.getMailApi(userAccountModel.accountName);
                            if (mailApi != null) {
                                mailApi.changeMailReadTimestamp(null, snippetModel.messageId, System.currentTimeMillis());
                            }
                        }

                        HomeActivity.this.mailDetailFragment.refreshData(new MailDetailModel(snippetModel));
                    }
                } else if (snippetModel.isConversation) {
                    MessageSessionActivity.open(HomeActivity.this, snippetModel, folderModel);
                } else {
                    MailDetailActivity.start(HomeActivity.this, snippetModel);
                }
            }

        }

        // Enabling also unlocks the start drawer; disabling locks it closed, so the drawer cannot
        // be swiped open while sliding is off.
        public void setSlideEnabled(boolean enabled) {
            if (HomeActivity.this.drawerLayout != null) {
                HomeActivity.this.drawerLayout.setEnableSlide(enabled);
                if (enabled) {
                    HomeActivity.this.drawerLayout.setDrawerLockMode(CustomDrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                } else {
                    HomeActivity.this.drawerLayout.setDrawerLockMode(CustomDrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                }

            }
        }

        public void closeDrawer() {
            if (HomeActivity.this.drawerLayout != null) {
                HomeActivity.this.drawerLayout.closeDrawer(Gravity.START);
            }
        }

        public void lockDrawer(boolean locked) {
            if (locked) {
                HomeActivity.this.drawerLayout.setDrawerLockMode(CustomDrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            } else {
                HomeActivity.this.drawerLayout.setDrawerLockMode(CustomDrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            }

        }

        public void onTabChanged(int tabIndex) {
        }

        // Restores the tab last set through selectTab on the home fragment.
        public void onRefreshTab() {
            if (HomeActivity.this.homeFragment != null) {
                HomeActivity.this.homeFragment.setCurrentPage(HomeActivity.this.currentTabIndex);
            }

        }
    };
    /**
     * Callbacks from the conversation fragment, which sits on page 1 only in conversation mode.
     */
    BaseMessageSessionFragment.SessionCallback sessionListener = new BaseMessageSessionFragment.SessionCallback() {
        public void onConversationLoaded(boolean hasConvs) {
        }

        @Override
        public void onModeChanged(boolean editMode) {
        }

        @Override
        public void onBack() {
            HomeActivity.this.viewPager.setCurrentItem(0);
        }

        // In conversation mode the detail fragment is page 2, so picking a mail inside a
        // conversation moves one page right and loads it there.
        @Override
        public void onSnippetSelected(MailSnippetModel snippetModel) {
            HomeActivity.this.viewPager.setCurrentItem(2, true);
            HomeActivity.this.mailDetailFragment.refreshData(new MailDetailModel(snippetModel));
        }
    };

    /**
     * Callbacks from the in-pager detail fragment. Compose actions open new screens by mail id,
     * while close and delete return the pager to the home list.
     */
    MailBaseDetailFragment.MailDetailActionListener detailListener = new MailBaseDetailFragment.MailDetailActionListener() {
        @Override
        public void onPreviewAttachment(String mailId, String serverId, List<AttachmentModel> attachmentModelList, int currentIndex, int size, boolean showDownloadBtn, Object forbidden) {
            MailPageRouter.openAttachmentPreview(HomeActivity.this, mailId, serverId, attachmentModelList, size, AttachmentForbiddenChecker.isForbidden(forbidden), showDownloadBtn);
        }

        @Override
        public boolean isStandalone() {
            return false;
        }

        @Override
        public void onCloseMail(String mailId) {
            HomeActivity.this.viewPager.setCurrentItem(0);
        }

        @Override
        public void onForwardAttachment(String mailId, String attachmentId) {
            MessageComposeOpen.openForwardAttachment(HomeActivity.this, mailId, attachmentId);
        }

        // Refreshes only while the activity is not finishing; any failure is logged and swallowed.
        public void onMailUpdated(String mailId) {
            try {
                if (!HomeActivity.this.isFinishing()) {
                    if (HomeActivity.this.mailDetailFragment != null) {
                        HomeActivity.this.mailDetailFragment.refreshContent();
                    }
                }
            } catch (Throwable throwable) {
                Logger.logException("HomeActivity", throwable);
            }

        }

        @Override
        public void onReplyAll(String mailId, boolean isGroup) {
            MessageComposeOpen.openReplyAllById(HomeActivity.this, mailId, isGroup);
        }

        @Override
        public void onDeleteMail(String mailId) {
            HomeActivity.this.viewPager.setCurrentItem(0);
        }

        @Override
        public void onReply(String mailId) {
            MessageComposeOpen.openReplyById(HomeActivity.this, mailId);
        }

        @Override
        public void onBack() {
            HomeActivity.this.onBackPressed();
        }

        // Matches the adapter's layout: the detail fragment is page 2 in conversation mode and
        // page 1 otherwise. A missing pager or any exception counts as not visible.
        public boolean isVisibleToUser() {
            if (HomeActivity.this.viewPager == null) {
                return false;
            } else {
                try {
                    if (HomeActivity.this.conversationMode) {
                        return 2 == HomeActivity.this.viewPager.getCurrentItem();
                    } else {
                        return 1 == HomeActivity.this.viewPager.getCurrentItem();
                    }
                } catch (Throwable throwable) {
                    return false;
                }
            }
        }

        @Override
        public void onForward(String mailId) {
            MessageComposeOpen.openForwardById(HomeActivity.this, mailId);
        }

        // Does nothing without an address and falls back to the address as the display name. The
        // request code passed is 101.
        @Override
        public void onContactClick(View iAvatar, String address, String name) {
            if (!TextUtils.isEmpty(address)) {
                if (name == null) {
                    name = address;
                }

                AliMailContactInterface.getInterfaceImpl().navContactDetail(HomeActivity.this, AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), name, address, 101);
            }

        }

        // Each missing input logs an error and returns early, and all failures are caught and
        // logged so a contact tap never crashes the activity.
        @Override
        public void onAddressClick(View view, AddressModel addressModel) {
            try {
                if (addressModel == null) {
                    Logger.error("HomeActivity", "gotoContactDetail fail for addressModel is null");
                    return;
                }

                AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
                if (accountApi == null) {
                    Logger.error("HomeActivity", "gotoContactDetail fail for accountApi is null");
                    return;
                }

                AliMailContactInterface.getInterfaceImpl().navContactDetail(HomeActivity.this, accountApi.getCurrentAccountName(), addressModel.getName(), addressModel.address, 101);
            } catch (Throwable throwable) {
                Logger.logException("HomeActivity", throwable);
            }

        }
    };

    /**
     * Sends a home-entry event tagged "pad" on tablets and "default" otherwise.
     */
    private void reportHomeEntry() {
        Map<String, String> extra = new HashMap();
        extra.put("device_type", LandscapeUtils.isTablet((Context) this) ? "pad" : "default");
        UtEventTracker.sendEvent("point_enter_home", extra);
    }

    /**
     * Always returns the pager to the home page before switching the home fragment's tab, so a tab
     * change from a broadcast or notification is visible.
     */
    private void selectTab(int tabIndex) {
        this.viewPager.setCurrentItem(0);
        this.currentTabIndex = tabIndex;
        if (this.homeFragment != null) {
            this.homeFragment.setCurrentPage(tabIndex);
        }

    }

    /**
     * Empty ids and a missing current account are ignored. Otherwise the query runs asynchronously
     * and the result is shown in the callback.
     */
    private void openMailDetail(String mailId) {
        if (!TextUtils.isEmpty(mailId)) {
            final UserAccountModel userAccountModel = AlimeiSdkProxy.getAccountApi().getCurrentUserAccount();
            if (userAccountModel != null) {
                AlimeiSdkProxy.getMailApi(userAccountModel.accountName).queryMailDetail(mailId, false, new Callback2<MailDetailModel>() {
                    @Override
                    public void onSuccess(MailDetailModel mailDetailModel) {
                        if (mailDetailModel != null) {
                            // In pager layout the mail goes to page 1 in non-conversation mode and
                            // is marked read with a fresh read time by server id. Nothing happens
                            // when homeFragment is null. With a single page, a separate detail
                            // activity opens.
                            if (HomeActivity.this.pagerAdapter.getCount() > 1) {
                                if (HomeActivity.this.homeFragment != null) {
                                    HomeActivity.this.homeFragment.setCurrentPage(0);
                                    HomeActivity.this.conversationMode = false;
                                    HomeActivity.this.pagerAdapter.notifyDataSetChanged();
                                    HomeActivity.this.viewPager.setCurrentItem(1, true);
                                    MailApi api = AlimeiSdkProxy.getMailApi(userAccountModel.accountName);
                                    if (api != null) {
                                        api.changeMailReadStatus(true, null, mailDetailModel.serverId);
                                        api.changeMailReadTimestamp(null, mailDetailModel.serverId, System.currentTimeMillis());
                                    }

                                    HomeActivity.this.mailDetailFragment.refreshData(mailDetailModel);
                                }
                            } else {
                                MailDetailActivity.start(HomeActivity.this, mailDetailModel);
                            }
                        }

                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        Logger.logException("HomeActivity", e);
                    }
                });
            }

        }
    }

    private void checkAppUpdate() {
        AliMailMainInterface.getInterfaceImpl().checkVersionUpdate(this, false);
    }

    /**
     * Back unwinds in order: close the open drawer, then leave search, then step from page 2 to 1
     * and from 1 to 0. Only on the home page does it background the task instead of finishing, and
     * it flags the next resume for a refresh.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else if (this.searchActive) {
            SearchStat.trackSearchExit();
            this.pendingRequest.close();
        } else if (this.viewPager.getCurrentItem() == 2) {
            this.viewPager.setCurrentItem(1);
        } else if (this.viewPager.getCurrentItem() == 1) {
            this.viewPager.setCurrentItem(0);
        } else {
            this.moveTaskToBack(true);
            this.returnedFromBackground = true;
        }

    }

    /**
     * Returns false whatever the superclass decides.
     */
    @Override
    public boolean canSlide(float deltaX, float deltaY) {
        if (!super.canSlide(deltaX, deltaY)) {
        }

        return false;
    }

    /**
     * Creates the fragment once and sets the listener on every call, so a reused instance is
     * always bound to this activity.
     */
    private HomeFragment getHomeFragment() {
        if (this.homeFragment == null) {
            this.homeFragment = new HomeFragment();
        }

        this.homeFragment.setListener(this.homeFragmentListener);
        return this.homeFragment;
    }

    private MailDetailFragmentEx getMailDetailFragment() {
        if (this.mailDetailFragment == null) {
            this.mailDetailFragment = MailDetailFragmentEx.newInstance("aaaa");
        }

        this.mailDetailFragment.setListener(this.detailListener);
        return this.mailDetailFragment;
    }

    /**
     * Lazily creates the conversation fragment and sets the session callback on each call, as
     * getHomeFragment does.
     */
    private MessageSessionFragmentEx getMessageSessionFragment() {
        if (this.messageSessionFragment == null) {
            this.messageSessionFragment = new MessageSessionFragmentEx();
        }

        this.messageSessionFragment.setCallback(this.sessionListener);
        return this.messageSessionFragment;
    }

    /**
     * Asks the config facade to refresh the module tied to entering the home screen.
     */
    private void initOrangeConfig() {
        ConfigFacade.refreshModule(OrangeConfigInitAt.ENTER_HOME.getValue());
    }

    private void registerSyncReceiver() {
        GestureLockProvider.getGestureLockManager().register();
    }

    /**
     * Builds the pager, its adapter and the page listener. It takes the content view as the
     * drawer, which getContentView resolves to the drawer layout.
     */
    private void initViews() {
        View header = this.findViewById(R.id.home_header);
        LinearLayout iconsLayout = (LinearLayout)this.findViewById(R.id.home_icon_view);
        LinearLayout customViewLayout = (LinearLayout)this.findViewById(R.id.home_custom_view);
        LinearLayout actionViewLayout = (LinearLayout)this.findViewById(R.id.home_action_view);
        LinearLayout editHeader = (LinearLayout)this.findViewById(R.id.home_edit_header);
        LinearLayout editFooter = (LinearLayout)this.findViewById(R.id.home_edit_footer_view);
        this.viewPager = (CustomSlideViewPager)this.findViewById(R.id.home_viewpager);
        // An offscreen limit of 2 keeps all three pages alive, so the fragments keep their state
        // while the user moves between pages.
        this.viewPager.setOffscreenPageLimit(2);
        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        this.pagerAdapter = new PagerAdapter(this.getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // On each page change, the drawer unlocks on the home page and locks closed on detail or
        // conversation pages. Horizontal-only sliding is turned on whenever the detail fragment is
        // showing.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (HomeActivity.this.drawerLayout != null) {
                    if (position == 0) {
                        HomeActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    } else if (HomeActivity.this.conversationMode && position == 1) {
                        HomeActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    }

                    if (HomeActivity.this.conversationMode && position == 2 && HomeActivity.this.mailDetailFragment != null) {
                        HomeActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                        HomeActivity.this.viewPager.setOnlySlidX(true);
                    } else if (!HomeActivity.this.conversationMode && position == 1) {
                        HomeActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                        HomeActivity.this.viewPager.setOnlySlidX(true);
                    } else {
                        HomeActivity.this.viewPager.setOnlySlidX(false);
                    }
                }

                // Reports the new page as appearing before the old one disappears. With
                // currentPage starting at -1, the first selection reports only an appearance.
                int lastPage = HomeActivity.this.currentPage;
                HomeActivity.this.currentPage = position;
                if (HomeActivity.this.currentPage >= 0) {
                    UTAnalytics.getInstance().getDefaultTracker().pageAppear(HomeActivity.this.getPageFragment(HomeActivity.this.currentPage));
                }

                if (lastPage >= 0) {
                    UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(HomeActivity.this.getPageFragment(lastPage));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Must run after the pager setup, because the page listener reads drawerLayout, which
        // stays null until this line.
        this.drawerLayout = (CustomDrawerLayout)this.getContentView();
        this.drawerLayout.setDrawerShadow(this.getApplicationContext().getResources().getDrawable(R.drawable.alm_slide_menu_shadow), Gravity.START);
    }

    /**
     * Runs five seconds after account setup on the main handler. It stores several config switches
     * and reports whether the safe-mode and limit-config values matched.
     */
    private void delayInitTasks() {
        MainHandler.getInstance().postDelayed(() -> {
            ConfigSwitches.saveSafeModeFlag(this);
            ConfigSwitches.saveLimitConfigFlag(this);
            ConfigSwitches.saveThreadOptimizedFlag(this);
            MailFeatureFlags.saveThreadStatisticFlag(this);
            MailPerfMonitor.reportGrayMatch(ConfigKey.SAFE_MODE_ENABLED.getValue(), NetworkInitializer.isSafeModeEnabled());
            MailPerfMonitor.reportGrayMatch(ConfigKey.LIMIT_CONFIG_ENABLED.getValue(), true);
        }, 5000L);
    }

    /**
     * Returning true would make onCreate skip initAccountAndUi; this class never skips it.
     */
    protected boolean shouldSkipSetup() {
        return false;
    }

    protected boolean shouldFinishWithoutAccount() {
        return true;
    }

    @Override
    protected boolean isFullScreenEnable() {
        return true;
    }

    @Override
    protected View getContentView() {
        return this.findViewById(R.id.drawer_layout);
    }

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.alm_home_layout_container;
    }

    /**
     * Order matters. The layout must be set before initAccountAndUi looks up views, and
     * firstResume must be true first so the launch intent waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firstResume = true;
        this.setContentView(this.getLayoutId());
        this.registerSyncReceiver();
        if (!this.shouldSkipSetup()) {
            this.initAccountAndUi();
        }

    }

    /**
     * An empty account name stops here. An empty mail id is only logged, and openMailDetail
     * ignores it later. Tab selection and opening the mail wait for the account switch callback,
     * so the query runs under the notified account.
     */
    private void handleMailNotification(String accountName, final String mailId) {
        if (TextUtils.isEmpty(accountName)) {
            Logger.error("HomeActivity", "handleMailNotification fail for accountName is empty");
        } else {
            if (TextUtils.isEmpty(mailId)) {
                Logger.error("HomeActivity", "handleMailNotification fail for mailId is empty");
            }

            AccountUtils.setCurrentAccountName(accountName, new SimpleCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    HomeActivity.this.selectTab(0);
                    HomeActivity.this.openMailDetail(mailId);
                }
            });
        }
    }

    /**
     * Maps a page index to a fragment in the fixed order home, conversation, detail, for
     * analytics. Any other index yields the home fragment.
     */
    private Object getPageFragment(int currentItem) {
        Object fragment = this.homeFragment;
        switch(currentItem) {
            case 0:
                fragment = this.homeFragment;
                break;
            case 1:
                fragment = this.messageSessionFragment;
                break;
            case 2:
                fragment = this.mailDetailFragment;
        }

        return fragment;
    }

    /**
     * The first resume posts handleIntent to the handler, so it runs after resume finishes. Later
     * resumes after a background move refresh the home fragment once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.firstResume) {
            this.firstResume = false;
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.this.handleIntent(HomeActivity.this.getIntent());
                    }
                });
            }
        } else if (this.returnedFromBackground) {
            if (this.homeFragment != null) {
                this.homeFragment.refresh();
            }

            this.returnedFromBackground = false;
        }

    }

    /**
     * Returns true only when a mail notification (server id plus account) was dispatched. Push
     * bodies and other intents return false.
     */
    private boolean handleIntent(Intent intent) {
        // A calendar_from extra of 0 marks a calendar reminder; the default -1 skips it.
        if (0 == intent.getIntExtra("calendar_from", -1)) {
            this.startCalendarAlert(intent);
        }

        // The activity finishes, but the rest of the intent is still parsed and dispatched below.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            this.finish();
        }

        String mailServerId = intent.getStringExtra("mail_server_id");
        String accountName = intent.getStringExtra("account_name");
        String xpnContent = intent.getStringExtra("body");
        String xpnUrl = intent.getStringExtra("id");
        // Traces by the "id" extra, or by "mail_common_key" when "id" is empty.
        String msgIdTrace = xpnUrl;
        if (TextUtils.isEmpty(xpnUrl)) {
            msgIdTrace = intent.getStringExtra("mail_common_key");
        }

        AgooUtils.handleAgooMsgTrace(AliMailSDK.getContext(), msgIdTrace);
        MessageDispatcher.Message messageEvent = new MessageDispatcher.Message();
        // Type 64 carries account and server id, and type 4096 carries a push body. Both are
        // dispatched back to onMessage, because this activity registers with the dispatcher in
        // initAccountAndUi.
        if (!TextUtils.isEmpty(mailServerId) && !TextUtils.isEmpty(accountName)) {
            messageEvent.type = 64L;
            messageEvent.accountName = accountName;
            messageEvent.serverId = mailServerId;
            MessageDispatcher.getInstance(this).dispatch(messageEvent);
            return true;
        } else if (!TextUtils.isEmpty(xpnContent)) {
            messageEvent.type = 4096L;
            messageEvent.content = xpnContent;
            Logger.info("HomeActivity", "agoo push message");
            MessageDispatcher.getInstance(this).dispatch(messageEvent);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Forwards the event times, id and alert type to the alert service. Missing times and id
     * default to -1 and the alert type defaults to 1. Tab 1 is selected first.
     */
    private void startCalendarAlert(Intent intent) {
        Intent i = new Intent();
        i.setClass(this, AlertNotificationService.class);
        long eventStart = intent.getLongExtra("beginTime", -1L);
        long eventEnd = intent.getLongExtra("endTime", -1L);
        int alarmType = intent.getIntExtra("alert_type", 1);
        long eventId = intent.getLongExtra("eventId", -1L);
        i.putExtra("beginTime", eventStart);
        i.putExtra("endTime", eventEnd);
        i.putExtra("alert_type", alarmType);
        i.putExtra("eventId", eventId);
        this.selectTab(1);
        this.startService(i);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Forwards the restored bundle to each fragment that already exists; fragments not created yet
     * are skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug("HomeActivity", "HomeActivity onRestoreInstanceState");
        if (this.homeFragment != null) {
            this.homeFragment.restoreState(savedInstanceState);
        }

        if (this.mailDetailFragment != null) {
            this.mailDetailFragment.restoreInstanceState(savedInstanceState);
        }

        if (this.messageSessionFragment != null) {
            this.messageSessionFragment.restoreInstanceState(savedInstanceState);
        }

    }

    /**
     * Without a current account the activity finishes. Otherwise it starts space sync and the push
     * service, registers with the dispatcher, builds the views, registers both local receivers and
     * an event subscription, then reports entry and schedules delayed tasks.
     */
    protected void initAccountAndUi() {
        UserAccountModel userAccountModel = AlimeiSdkProxy.getAccountApi().getCurrentUserAccount();
        if (userAccountModel == null) {
            if (this.shouldFinishWithoutAccount()) {
                this.finish();
            }

        } else {
            AlimeiBig.getSpaceApi(userAccountModel.accountName).startSyncUserSpacesIncrement();
            AliMailMainInterface.getInterfaceImpl().startMailPushService(this);
            // Key 999 matches the unregister call in onDestroy.
            MessageDispatcher.getInstance(this).register(999, this);
            this.getWindow().setBackgroundDrawable(null);
            this.initViews();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.alimei.exit");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.exitReceiver, intentFilter);
            // Skipped during onCreate, where firstResume is true and onResume handles the intent
            // instead.
            if (!this.firstResume) {
                this.handleIntent(this.getIntent());
            }
            this.checkAppUpdate();
            LauncherBizUtils.checkNotificationPermission(this);
            this.initOrangeConfig();
            intentFilter = new IntentFilter();
            intentFilter.addAction("action.com.alibaba.tab.setcurrent");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.tabReceiver, intentFilter);
            // A weak wrapper, so the storage subscription does not keep this activity reachable;
            // onDestroy also unsubscribes it.
            eventListener = new HomeActivity.WeakEventListener(this);
            MailFacade.getStorage().subscribe(eventListener, "basic_UpdateCalendarEvent");
            this.reportHomeEntry();
            this.delayInitTasks();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Undoes the registrations made in initAccountAndUi, swallowing receiver errors. It clears
     * queued handler work, so a posted handleIntent cannot run after destruction. The destroyed
     * flag is set last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance(this).unregister(999);
        if (this.exitReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.exitReceiver);
            } catch (Throwable throwable) {
                Logger.logException("HomeActivity", throwable);
            }

            this.exitReceiver = null;
        }

        if (this.tabReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.tabReceiver);
            } catch (Throwable throwable) {
                Logger.logException("HomeActivity", throwable);
            }

            this.tabReceiver = null;
        }

        if (this.drawerLayout != null) {
            this.drawerLayout = null;
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        MailFacade.getStorage().unsubscribe(eventListener);
        this.destroyed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 goes to the fragment on the current page, using the mode to tell whether
        // page 1 or 2 is the conversation or the detail. For example, page 2 with conversationMode
        // false goes to the conversation fragment.
        if (2 == requestCode) {
            if (this.viewPager.getCurrentItem() == 0 && this.homeFragment != null) {
                this.homeFragment.onActivityResult(requestCode, resultCode, data);
            } else if (this.viewPager.getCurrentItem() == 1 && this.conversationMode && this.messageSessionFragment != null) {
                this.messageSessionFragment.onActivityResult(requestCode, resultCode, data);
            } else if (this.viewPager.getCurrentItem() == 2 && !this.conversationMode && this.messageSessionFragment != null) {
                this.messageSessionFragment.onActivityResult(requestCode, resultCode, data);
            } else if (this.viewPager.getCurrentItem() == 1 && !this.conversationMode && this.mailDetailFragment != null) {
                this.mailDetailFragment.onActivityResult(requestCode, resultCode, data);
            } else if (this.viewPager.getCurrentItem() == 2 && this.conversationMode && this.mailDetailFragment != null) {
                this.mailDetailFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (20000 == requestCode && -1 == resultCode) {
            // Request code 20000 with RESULT_OK (-1) installs the downloaded new-version file.
            AppUtils.installApk(this, AliMailMainInterface.getInterfaceImpl().getNewVersionFile(this));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only types in getEventMask are handled. Type 64 switches account and opens the mail; type
     * 4096 parses the push body and opens the mail only when its target is a mail detail page.
     */
    @Override
    public void onMessage(MessageDispatcher.Message messageEvent) {
        if ((messageEvent.type & this.getEventMask()) != 0L) {
            if ((messageEvent.type & 64L) != 0L) {
                this.handleMailNotification(messageEvent.accountName, messageEvent.serverId);
            } else if ((messageEvent.type & 4096L) != 0L) {
                AgooUtils.handleAgooXPNMsg(messageEvent.content, (AgooPushExtModel extModel) -> {
                    if (extModel == null) {
                        return false;
                    } else if (AgooUtils.isMailDetailPage(extModel.targetUrl)) {
                        HomeActivity.this.openMailDetail(extModel.mailId);
                        return true;
                    } else {
                        return false;
                    }
                });
            }
        }

    }

    /**
     * 4192 has both the 64 and 4096 bits set, the two message types handleIntent dispatches.
     */
    @Override
    public long getEventMask() {
        return 4192L;
    }

    /**
     * Maps pager positions to the three lazily created fragments, with the order of pages 1 and 2
     * set by conversationMode.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page count comes from the config value, or 1 when no config is available, which makes
         * the activity open mails in separate screens.
         */
        @Override
        public int getCount() {
            ValueSource configApi = MailConfigHelper.getConfig();
            return configApi != null ? configApi.getValue() : 1;
        }

        /**
         * -1 is POSITION_UNCHANGED and -2 is POSITION_NONE. After notifyDataSetChanged, the home
         * fragment stays in place while the other two are placed again under the new mode.
         */
        @Override
        public int getItemPosition(Object object) {
            return object instanceof HomeFragment ? -1 : -2;
        }

        /**
         * Empty, so fragments leaving the pager are not removed by the adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Ids follow the fragment, not the position: 1 is always the conversation fragment and 2
         * always the detail. For example, in non-conversation mode position 1 returns 2 and
         * position 2 returns 1, so the pager finds the existing fragment under its usual id.
         */
        @Override
        public long getItemId(int position) {
            if (HomeActivity.this.conversationMode) {
                if (position == 0) {
                    return 0L;
                } else {
                    return position == 1 ? 1L : 2L;
                }
            } else if (position == 0) {
                return 0L;
            } else {
                return position == 1 ? 2L : 1L;
            }
        }

        /**
         * Must agree with getItemId and getPageTitle: in conversation mode position 1 is the
         * conversation fragment, otherwise position 1 is the detail.
         */
        @Override
        public Fragment getItem(int position) {
            if (HomeActivity.this.conversationMode) {
                if (position == 0) {
                    return HomeActivity.this.getHomeFragment();
                } else {
                    return position == 1 ? HomeActivity.this.getMessageSessionFragment() : HomeActivity.this.getMailDetailFragment();
                }
            } else if (position == 0) {
                return HomeActivity.this.getHomeFragment();
            } else {
                return position == 1 ? HomeActivity.this.getMailDetailFragment() : HomeActivity.this.getMessageSessionFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (HomeActivity.this.conversationMode) {
                if (position == 0) {
                    return "Main";
                } else {
                    return position == 1 ? "MessageSession" : "Detail";
                }
            } else if (position == 0) {
                return "Main";
            } else {
                return position == 1 ? "Detail" : "MessageSession";
            }
        }
    }

    /**
     * Holds the activity weakly and drops events once it is collected or destroyed.
     */
    private static final class WeakEventListener implements EventListener {
        private WeakReference<HomeActivity> activityRef;

        WeakEventListener(HomeActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        HomeActivity getActivity() {
            return this.activityRef.get();
        }

        /**
         * For calendar update events, status 2 shows the exception's message as a short toast.
         */
        @Override
        public void onEvent(EventMessage event) {
            HomeActivity activity = this.getActivity();
            if (activity != null && !activity.destroyed) {
                if ("basic_UpdateCalendarEvent".equals(event.action)) {
                    if (2 == event.status) {
                        ToastUtils2.showShortToast(activity.getApplicationContext(), event.exception.getErrorMsg());
                    }

                }
            }
        }
    }
}
