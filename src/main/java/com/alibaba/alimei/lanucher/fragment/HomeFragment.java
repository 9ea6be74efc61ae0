/*
 * Builds a home screen that pages between a mail list, an all-in-one fragment and a contact
 * fragment, with a tab indicator above the pager, and forwards their events to one HomeListener.
 * The pager's adapter creates each page fragment lazily into the three fields, and attachFragment,
 * showFragment and detachFragment can replace those fields with given instances. From onCreate
 * until onDestroy, mail send and sync events from storage become toasts or a sync-finished call on
 * the mail list. Page selection, reselection and breakpoint changes decide which container the
 * listener treats as current and whether the header and indicator show.
 */
package com.alibaba.alimei.lanucher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomeFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.ContactMainWrapperFragment;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.TabTextColorizer;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.alimei.ui.calendar.library.fragment.VisibilityListener;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.config.ValueSource;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MessageListFragment;
import com.alibaba.alimei.ui.library.utils.MailConfigHelper;
import com.alibaba.mail.base.indicator.view.indicator.IndicatorViewPager;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.mail.base.indicator.view.viewpager.CustomViewPager;
import com.yalantis.ucrop.R;

import app.util2.TimeUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import app.contact.callback.ViewContainer;
import app.context2.ArtifactRegistry;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;

import foldable.LayoutBreakpoints;

import tab.TabItem;

import app.account4.MailFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as a ViewContainer by delegating the top, bottom and content views and refresh to the mail
 * list fragment, whichever page is showing.
 */
public class HomeFragment extends AbsHomeFragment implements ViewContainer, View.OnClickListener {

    /**
     * The page fragments are null until the adapter first asks for their page or a restore hook
     * sets them, so most callers check them for null.
     */
    MailListFragmentEx mailListFragment;
    ContactMainWrapperFragment contactFragment;
    AllInOneFragment allInOneFragment;
    ScrollIndicatorView scrollIndicator;
    CustomViewPager viewPager;
    IndicatorViewPager indicatorViewPager;
    LayoutInflater inflater;
    IndicatorViewPager.IndicatorPagerAdapter pagerAdapter;
    /**
     * Built in onCreate with three entries (email, calendar and contact labels) and read by page
     * position in getViewForTab.
     */
    private List<TabItem> tabItems;
    private HomeListener listener;
    private Handler handler;
    /**
     * Set in onCreate so that only the first onResume clears it; every later resume clears
     * editMode instead.
     */
    private boolean pendingFirstResume = false;
    private View rootView;
    private boolean editMode = false;
    private View indicatorLayout;

    /**
     * Listener given to the all-in-one fragment each time the field is created or replaced.
     */
    VisibilityListener allInOneEventListener = new VisibilityListener() {
        @Override
        public void onShow() {
            if (pagerAdapter != null) {
                // Redraws the indicator's tabs, for example the day-of-month text that
                // getViewForTab puts on tab 1.
                pagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onHide() {
            Logger2.debug("HomeFragment", " HomeFragment for AllInOneFragmentV2 onCreateViewFinish");
            // Acts only while page 1 is current, so a callback from a page in the background does
            // not take over the title bar.
            if (indicatorViewPager.getCurrentItem() == 1 && allInOneFragment != null) {
                Logger2.debug("HomeFragment", " HomeFragment for AllInOneFragmentV2 mListener = " + listener);
                if (listener != null) {
                    listener.setCurrentContainer(allInOneFragment);
                    listener.setHeaderVisible(true);
                    listener.updateTitleBar();
                    Logger2.debug("HomeFragment", " HomeFragment for AllInOneFragmentV2 onCreateViewFinish updatetitlebar");
                }
            }
        }
    };

    /**
     * Listener given to the mail list fragment, turning its events into HomeListener calls.
     */
    MessageListFragment.MailItemActionListener messageListEventListener = new MessageListFragment.MailItemActionListener() {
        @Override
        public void onNewMailCounts(Map<String, NewMailNumModel> countModelMap) {
            if (listener != null) {
                listener.onNewMailCountChanged(countModelMap);
            }
        }

        @Override
        public void onVisibilityChanged(boolean isEmpty) {
            if (listener != null) {
                listener.onEmptyStateChanged(isEmpty);
            }
            // On narrow widths the indicator hides while isEmpty is true; INVISIBLE keeps its
            // space, so the layout does not jump.
            if (LayoutBreakpoints.isNarrowWidth(activity)) {
                indicatorLayout.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public void onStartSync() {
            Logger2.debug("HomeFragment", " HomeFragment for messagelist onCreateViewFinish");
            // Acts only while page 0 is current, the same guard the all-in-one onHide uses for
            // page 1.
            if (indicatorViewPager.getCurrentItem() == 0 && mailListFragment != null) {
                Logger2.debug("HomeFragment", " HomeFragment for messagelist mListener = " + listener);
                if (listener != null) {
                    listener.setCurrentContainer(mailListFragment);
                    listener.setHeaderVisible(true);
                    listener.updateTitleBar();
                    Logger2.debug("HomeFragment", " HomeFragment for messagelist onCreateViewFinish updatetitlebar");
                }
            }
        }

        @Override
        public void onItemClick(MailSnippetModel mailSnippetModel, FolderModel folderModel, UserAccountModel userAccountModel) {
            // Draft items reopen in the composer by id instead of reaching the listener; a null
            // folder always takes the listener path.
            if (folderModel != null && folderModel.isDraftFolder()) {
                MessageComposeOpen.openDraft(getActivity(), mailSnippetModel.getId());
            } else {
                if (listener != null) {
                    listener.onMailItemClick(mailSnippetModel, folderModel, userAccountModel);
                }
            }
        }
    };

    /**
     * Handles the five actions registered in onCreate; for sends, status 0 means in progress, 1
     * success and 2 failure.
     */
    private EventListener sendMailEventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage message) {
            if ("basic_SendMail".equals(message.action)) {
                if (message.status == 0) {
                    showToast(R.string.sending_email);
                } else if (message.status == 1) {
                    // param3 为定时发送时间，为空时提示发送成功，否则提示定时发送的时间
                    String sendtime = message.param3;
                    if (TextUtils.isEmpty(sendtime)) {
                        showToast(R.string.send_success);
                    } else {
                        // param3 is parsed to milliseconds, formatted as a message time and put
                        // into the tips pattern's placeholder.
                        long sendTimeLong = app.util4.TimeUtils.parseDefaultTime(sendtime);
                        String sendTimeStr = TimeUtils.formatMessageTime(sendTimeLong);
                        String pattern = getString(R.string.alm_mail_timing_send_successful_tips);
                        String timingSendTips = String.format(pattern, sendTimeStr);
                        ToastUtils2.showShortToast(getActivity(), timingSendTips);
                    }
                } else if (message.status == 2) {
                    // 提示错误信息，发送失败
                    String folderType = MailSupport.getSystemFolderName(message.param1);
                    // If param1 maps to a system folder name, the toast reads the failure text, a
                    // colon and that name; otherwise it shows the failure text alone.
                    if (!TextUtils.isEmpty(folderType)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(HomeFragment.this.getString(R.string.send_failed));
                        sb.append(":").append(folderType);
                        ToastUtils2.showShortToast(getActivity(), sb.toString());
                    } else {
                        showToast(R.string.send_failed);
                    }
                }
            } else if ("basic_SyncNewMail".equals(message.action) ||
                    "basic_SyncMail".equals(message.action) ||
                    "basic_syncTagMail".equals(message.action)) {
                // Both status 1 and 2 end a sync, so the list hears that sync finished on failure
                // as well as on success.
                if (message.status == 1 ||
                        message.status == 2) {
                    MessageListFragment messageListFragment = mailListFragment;
                    if (messageListFragment != null) {
                        messageListFragment.onSyncFinished();
                    }
                }
            } else if ("SendMail1202ErrorCode".equals(message.action) &&
                    message.status == 2) {
                Logger2.errorWithThrowable("HomeFragment", message.exception);
                if (!TextUtils.isEmpty(message.param3)) {
                    ToastUtils2.showShortToast(getActivity(), message.param3);
                }
            }
        }
    };

    /**
     * Maps a page index to its fragment for user tracking; any index outside 0 to 2 falls back to
     * the mail list, and the result is null if that page was never created.
     */
    private Object getFragmentAt(int index) {
        MailListFragmentEx mailListFragmentEx = mailListFragment;
        switch (index) {
            case 0:
                return mailListFragmentEx;
            case 1:
                return allInOneFragment;
            case 2:
                return contactFragment;
            default:
                return mailListFragmentEx;
        }
    }

    /**
     * The listener is set again on every call, so an instance that came through attachFragment
     * also reports back.
     */
    private AllInOneFragment ensureAllInOneFragment() {
        if (allInOneFragment == null) {
            allInOneFragment = new AllInOneFragment();
        }
        allInOneFragment.setListener(allInOneEventListener);
        return allInOneFragment;
    }

    private ContactMainWrapperFragment ensureContactFragment() {
        if (contactFragment == null) {
            contactFragment = new ContactMainWrapperFragment();
        }
        return contactFragment;
    }

    /**
     * Entry order must match the page order used by getFragmentAt and getFragmentForPage; the last
     * constructor argument repeats that index.
     */
    private void initTabItems() {
        List<TabItem> tabs = new ArrayList<>(5);
        TabItem TabLabel1 = new TabItem(R.string.alm_icon_mail, R.string.alm_icon_mail_choose, R.string.email_label, 0);
        TabItem TabLabel2 = new TabItem(R.string.alm_icon_tab_calendar, R.string.alm_icon_tab_calendar_select, R.string.calendar_label, 1);
        TabItem TabLabel3 = new TabItem(R.string.alm_icon_contact, R.string.alm_icon_contact_choose, R.string.contact_label, 2);
        tabs.add(TabLabel1);
        tabs.add(TabLabel2);
        tabs.add(TabLabel3);
        tabItems = tabs;
    }

    /**
     * Like the other ensure methods, reuses the existing instance so a restored fragment is not
     * replaced.
     */
    private MailListFragmentEx ensureMailListFragment() {
        if (mailListFragment == null) {
            mailListFragment = new MailListFragmentEx();
        }
        mailListFragment.setItemActionListener(messageListEventListener);
        return mailListFragment;
    }

    /**
     * Must run before any pager callback, since the listeners below read viewPager,
     * indicatorViewPager and indicatorLayout without null checks.
     */
    private void initViews(View view) {
        viewPager = (CustomViewPager) view.findViewById(com.alibaba.cloudmail.R.id.home_viewpager);
        viewPager.setOnCustomViewPagerListener(new CustomViewPager.OnCustomViewPagerListener() {
        });
        indicatorLayout = view.findViewById(com.alibaba.cloudmail.R.id.indicator_layout);
        scrollIndicator = (ScrollIndicatorView) view.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        MailConfig config = AliMailSDK.getMailConfig();
        // In SDK mode the indicator is hidden from the start; refreshTitleVisibility applies the
        // same rule later.
        if (config != null && config.isSDK()) {
            indicatorLayout.setVisibility(View.GONE);
        }
        TabTextColorizer mTxtColorizer = new TabTextColorizer();
        mTxtColorizer.setDescColorsFromResources(getActivity(),
                com.alibaba.cloudmail.R.color.alm_tab_select_color, com.alibaba.cloudmail.R.color.alm_tab_unselect_color);
        mTxtColorizer.setMaskColorsFromResources(getActivity(),
                R.color.color_ffffff, com.alibaba.cloudmail.R.color.alm_tab_unselect_color);
        scrollIndicator.setOnTransitionListener(mTxtColorizer);
        // With at most three pages, a limit of 5 keeps every page alive, so switching tabs does
        // not recreate fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setScrollable(false);
        indicatorViewPager = new IndicatorViewPager(scrollIndicator, viewPager);
        inflater = LayoutInflater.from(MailFacade.getContext());
        // Uses the child fragment manager, so the page fragments belong to this fragment and share
        // its lifecycle.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        indicatorViewPager.setAdapter(pagerAdapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int i, int i2) {
                // The code treats i as the page left and i2 as the page entered; for example,
                // moving from 0 to 2 starts tracking the contact fragment and stops tracking the
                // mail list.
                if (1 == i2 && allInOneFragment != null) {
                    allInOneFragment.onTabSelected();
                }
                if (i2 >= 0 && i2 <= 2) {
                    ArtifactRegistry.getUserTrack().onStart(getFragmentAt(i2));
                }
                if (i >= 0 && i <= 2) {
                    ArtifactRegistry.getUserTrack().onStop(getFragmentAt(i));
                }
            }

            @Override
            public void onIndicatorPageReselected(int i) {
                // Reselecting the mail tab refreshes the list, while the other two tabs only get
                // onPageShown.
                if (i == 0 && mailListFragment != null) {
                    mailListFragment.onRefresh();
                }
                if (i == 2 && contactFragment != null) {
                    contactFragment.onPageShown();
                }
                if (i == 1 && allInOneFragment != null) {
                    allInOneFragment.onPageShown();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener hears the position first, then the shown fragment becomes the
                // current container if it exists.
                if (null != listener) {
                    listener.onPageSelected(position);
                }
                if (position == 0 && mailListFragment != null) {
                    mailListFragment.onPageShown();
                    if (listener != null) {
                        listener.setCurrentContainer(mailListFragment);
                    }
                } else if (position == 2 && contactFragment != null) {
                    contactFragment.onPageShown();
                    if (listener != null) {
                        listener.setCurrentContainer(contactFragment);
                    }
                } else if (position == 1 && allInOneFragment != null) {
                    allInOneFragment.onPageShown();
                    if (listener != null) {
                        listener.setCurrentContainer(allInOneFragment);
                    }
                }

                // The header shows only for pages 0 and 1; the contact page hides it.
                if (position != 0 && position != 1) {
                    if (listener != null) {
                        listener.setHeaderVisible(false);
                    }
                } else {
                    if (listener != null) {
                        listener.setHeaderVisible(true);
                    }
                }
            }
        });


    }

    /**
     * Inflates the home layout and wires the pager before returning, so the callbacks above can
     * rely on the views.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                         @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.alibaba.cloudmail.R.layout.alm_home_layout, container, false);
        rootView = view;

        Logger2.debug("HomeFragment", " HomeFragment onCreateView");
        initViews(view);
        return view;
    }

    private void refreshTitleVisibility() {
        // The tab indicator is shown only on narrow widths outside SDK mode. When the contacts tab
        // is current at a narrow width, the listener is also told the contact layout changed.
        MailConfig config = AliMailSDK.getMailConfig();
        boolean sdkMode = config != null && config.isSDK();
        indicatorLayout.setVisibility(LayoutBreakpoints.isNarrowWidth(activity) && !sdkMode ? View.VISIBLE : View.GONE);
        if (LayoutBreakpoints.isNarrowWidth(activity) && viewPager.getCurrentItem() == 2) {
            if (listener != null) {
                listener.onContactTabLayoutChanged();
            }
        }
    }

    /**
     * Runs here because the indicator's visibility depends on the activity's width, which needs
     * the activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshTitleVisibility();
    }

    /**
     * Only swaps the contact field; the cast throws ClassCastException for any other fragment
     * type.
     */
    @Override
    public void detachFragment(Fragment fragment) {
        contactFragment = (ContactMainWrapperFragment) fragment;
    }

    /**
     * Replaces the all-in-one field and re-attaches its listener, as ensureAllInOneFragment does.
     */
    @Override
    public void attachFragment(Fragment fragment) {
        allInOneFragment = (AllInOneFragment) fragment;
        allInOneFragment.setListener(allInOneEventListener);
    }

    /**
     * Replaces the mail list field and re-attaches its item listener, as ensureMailListFragment
     * does.
     */
    @Override
    public void showFragment(Fragment fragment) {
        mailListFragment = (MailListFragmentEx) fragment;
        mailListFragment.setItemActionListener(messageListEventListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 goes to the mail list only while page 0 is current; super still runs in
        // every case.
        if (2 == requestCode && viewPager.getCurrentItem() == 0) {
            if (mailListFragment != null) {
                mailListFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @NotNull
    public View getTopView() {
        // Returns null while no mail list fragment exists.
        if (mailListFragment != null) {
            return mailListFragment.getTopView();
        }
        return null;
    }

    @Override
    @NotNull
    public View getBottomView() {
        if (mailListFragment != null) {
            return mailListFragment.getBottomView();
        }
        return null;
    }

    @Override
    @NotNull
    public View getContentView() {
        if (mailListFragment != null) {
            return mailListFragment.getContentView();
        } else {
            return null;
        }
    }

    @Override
    public void refresh() {
        if (mailListFragment != null) {
            mailListFragment.refresh();
        }
    }

    public int getCurrentPageIndex() {
        // Reads 0 before initViews has created the pager.
        int index = 0;
        if (viewPager != null) {
            index = viewPager.getCurrentItem();
        }
        return index;
    }

    /**
     * 异常恢复时重新处理fragment状态
     */
    public void restoreState(Bundle savedInstanceState) {
        // Re-links this instance to the pager fragment found by tag, then lets each existing child
        // restore its own state.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            Fragment fragment = ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("alimail_home_pager_fragment");
            if (fragment instanceof HomePagerFragment) {
                ((HomePagerFragment) fragment).setHomeFragment(this);
            }
            Logger2.debug("HomeFragment", " HomeFragment restoreInstanceState reset listener");
            if (mailListFragment != null) {
                mailListFragment.restoreInstanceState(savedInstanceState);
            }
            if (contactFragment != null) {
                contactFragment.restoreFragmentState(savedInstanceState);
            }
            if (allInOneFragment != null) {
                allInOneFragment.onRestoreState();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-links this instance to the pager fragment on each attach, as restoreState does.
        if (getActivity() instanceof MainActivity) {
            Fragment fragment = ((MainActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("alimail_home_pager_fragment");
            if (fragment instanceof HomePagerFragment) {
                ((HomePagerFragment) fragment).setHomeFragment(this);
            }
            Logger2.debug("HomeFragment", " HomeFragment onAttach reset listener");
        }
    }

    /**
     * One flag drives the mail list's pending refresh, the contact drawer and the all-in-one
     * pending refresh; onResume clears the flag on the next resume after the first.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        // The mail list field is dereferenced without a check, so this needs the mail list
        // fragment to exist.
        mailListFragment.setPendingRefresh(edit);
        if (contactFragment != null) {
            contactFragment.setDrawerEnabled(edit);
        }
        if (allInOneFragment != null) {
            allInOneFragment.setPendingRefresh(edit);
        }
    }

    public void setCurrentPage(int index) {
        if (viewPager != null) {
            // Passing false switches pages without the scroll animation.
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("HomeFragment", " HomeFragment onCreate");
        // The actions listed here must match the branches in sendMailEventListener; onDestroy
        // unregisters the same listener.
        MailFacade.getStorage().registerEventListener(
                sendMailEventListener,
                "basic_SendMail",
                "basic_SyncNewMail",
                "basic_SyncMail",
                "basic_syncTagMail",
                "SendMail1202ErrorCode"
        );
        super.onCreate(savedInstanceState);
        pendingFirstResume = true;
        // Bound to the main looper; onDestroy passes a null token, which removes every callback
        // and message still queued.
        handler = new Handler(Looper.getMainLooper());
        initTabItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MailFacade.getStorage().unregisterEventListener(sendMailEventListener);
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResponsiveLayout(@org.jetbrains.annotations.Nullable Configuration newConfig, int currentBreakpoint, boolean isBreakpointChanged) {
        super.onResponsiveLayout(newConfig, currentBreakpoint, isBreakpointChanged);
        // Visibility is recomputed only when the breakpoint actually changes, not on every
        // configuration change.
        if (isBreakpointChanged) {
            refreshTitleVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate keeps editMode; any later resume resets it to false.
        if (pendingFirstResume) {
            pendingFirstResume = false;
        } else if (editMode) {
            editMode = false;
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void showToast(int id) {
        ToastUtils2.showShortToast(getActivity(), id);
    }

    public MailListFragmentEx getMailListFragment() {
        return mailListFragment;
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean canSlide(float x, float y) {
        // The super result is ignored, so this fragment never allows sliding.
        super.canSlide(x, y);
        return false;
    }

    /**
     * Callbacks the hosting screen implements to follow page changes, mail counts, item clicks and
     * title bar state.
     */
    public interface HomeListener {
        void onNewMailCountChanged(Map<String, NewMailNumModel> countModelMap);

        void onEmptyStateChanged(boolean isEmpty);

        /**
         * 更新标题栏
         */
        void updateTitleBar();

        void onPageSelected(int position);

        void setHeaderVisible(boolean isVisible);

        void onContactTabLayoutChanged();

        /**
         * Receives the fragment whose views count as current; it is set on page selection and by
         * the show callbacks above.
         */
        void setCurrentContainer(ViewContainer container);

        void onMailItemClick(MailSnippetModel mailSnippetModel, FolderModel folderModel, UserAccountModel userAccountModel);
    }

    /**
     * Serves the page fragments and the tab views for the indicator.
     */
    public class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getFragmentForPage(int index) {
            // Indexes 0 to 2 map to the mail list, all-in-one and contact fragments; any other
            // index gets the mail list.
            if (index == 0) {
                return ensureMailListFragment();
            } else if (index == 1) {
                return ensureAllInOneFragment();
            } else if (index == 2) {
                return ensureContactFragment();
            } else {
                return ensureMailListFragment();
            }
        }

        @Override
        public int getCount() {
            // Defaults to one page (mail only) when there is no config; a config value of 3 shows
            // all three tabs.
            int pageNum = 1;
            ValueSource config = MailConfigHelper.getConfig();
            if (config != null) {
                pageNum = config.getValue();
            }
            return pageNum;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the data set changes,
            // so each page is rebuilt.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Inflates a tab view only when there is no recycled one to reuse.
            if (convertView == null) {
                convertView = View.inflate(container.getContext(), com.alibaba.cloudmail.R.layout.alm_home_tab, null);
            }
            if (tabItems != null) {
                TabItem TabItem = tabItems.get(position);
                TextView unselect = (TextView) ViewUtils2.findView(convertView, com.alibaba.cloudmail.R.id.unselect);
                TextView select = (TextView) ViewUtils2.findView(convertView, R.id.select);
                TextView desc = (TextView) ViewUtils2.findView(convertView, com.alibaba.cloudmail.R.id.desc_view);
                TextView mask = (TextView) ViewUtils2.findView(convertView, R.id.mask);
                // Only tab 1 shows today's day of month on its mask; the others clear it, so a
                // reused view does not keep the old text.
                if (1 == position) {
                    mask.setText(TimeUtils.currentDayOfMonth());
                } else {
                    mask.setText("");
                }
                unselect.setText(TabItem.getUnselectIcon());
                select.setText(TabItem.getSelectIcon());
                desc.setText(TabItem.getLabel());
            }
            return convertView;
        }
    }
}
