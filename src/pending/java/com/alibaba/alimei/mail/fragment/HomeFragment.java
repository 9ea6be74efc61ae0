/*
 * Runs the four-tab home screen: a ViewPager of mail, contacts, calendar and settings fragments
 * under a tab indicator, plus a floating add button that opens an animated quick-create popup.
 * Page changes, tab taps and child-fragment callbacks are passed to a HomeFragmentListener,
 * normally taken from HomeActivity, which drives the title bar, swipe and indicator. Send and sync
 * events raise toasts or end pull-to-refresh. On the first resume, or a later one after
 * setVisibleState(true), an H5 app list is fetched and up to two entries join the popup. A
 * main-thread handler reposts a task each day so the calendar icon tracks the date.
 */
package com.alibaba.alimei.mail.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.MessageListContext;
import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.activity.contacts.ContactAddActivity;
import com.alibaba.alimei.activity.setup.AliMeiSettingsFragment;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.DateFormats;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.contacts.fragment.ContactFragment;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5.H5Helper;
import com.alibaba.alimei.indicator.view.indicator.IndicatorViewPager;
import com.alibaba.alimei.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.alimei.indicator.view.indicator.transition.TextColorTransition;
import com.alibaba.alimei.indicator.view.viewpager.CustomViewPager;
import com.alibaba.alimei.load.image.ImageLoader;
import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.motu.MotuBootstrap;
import com.alibaba.alimei.note.NoteEditActivity;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.H5Api;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.h5.H5Model;
import com.alibaba.alimei.sdk.sender.OriginSender;
import com.alibaba.alimei.track.ActionTracker;
import com.alibaba.alimei.track.SpmConstants;
import com.alibaba.alimei.util.DisplayUtils;
import com.alibaba.alimei.widget.SwitchDrawable;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.H5Item;
import com.alipay.android.nebulaapp.H5Utils;
import com.aliyun.calendar.AllInOneFragment;
import com.aliyun.calendar.CalendarController;
import com.aliyun.calendar.CalendarUtils;
import com.aliyun.calendar.event.EditEventActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends AbsBaseFragment implements ITitleBar {
    /**
     * Child page fragments, created lazily by the ensure methods when the pager asks for a page,
     * or supplied through the matching setters; each can be null until then, which is why most
     * callers check before use.
     */
    MessageListFragmentEx messageListFragment;
    ContactFragment contactFragment;
    AllInOneFragment calendarFragment;
    AliMeiSettingsFragment settingsFragment;
    ScrollIndicatorView tabIndicator;
    CustomViewPager viewPager;
    IndicatorViewPager indicatorPager;
    /**
     * Built in initViews from the SDK's context and used only by the tab adapter to inflate the
     * tab views.
     */
    LayoutInflater inflater;
    /**
     * Kept so the day-change task can reach its indicator adapter and redraw the tabs.
     */
    IndicatorViewPager.IndicatorPagerAdapter pagerAdapter;

    /**
     * Receives title-bar, swipe, indicator and message-open requests; set by setListener or
     * replaced from HomeActivity in onAttach and restoreState, and may be null.
     */
    private HomeFragmentListener listener;
    /**
     * Main-looper handler created in onCreate; it carries the day-change task, and onDestroy
     * clears every callback on it.
     */
    private Handler handler;

    /**
     * Tab indicator container, handed to the listener whenever the indicator and add button are
     * shown or hidden together.
     */
    private View indicatorLayout;
    private HomeMenuPopup menuPopup;
    private ImageView addButton;

    private View contentView;

    /**
     * True while the add button is at, or sliding toward, its resting position; it starts false so
     * the first showAddButton call runs, and it stops repeated show or hide calls from restarting
     * the slide.
     */
    private boolean menuShown;
    /**
     * The slide currently running on the add button; each new slide cancels it first so two
     * animators never drive translationY at once.
     */
    private ObjectAnimator addButtonAnimator;

    /**
     * Set in onCreate so the first onResume loads the H5 app list unconditionally.
     */
    private boolean firstResume = false;
    /**
     * Set by setVisibleState; a later onResume reloads the app list once and clears it.
     */
    private boolean pendingH5Reload = false;

    /**
     * Row 0 holds the selected calendar tab icons and row 1 the normal ones, both indexed by day
     * of month minus one; for the 15th, index 14 picks alm_calendar_15 and alm_calendar_15_normal.
     * Each row needs 31 entries to cover every day.
     */
    private int[][] calendarIconIds = new int[][]{
            new int[] {R.drawable.alm_calendar_1, R.drawable.alm_calendar_2, R.drawable.alm_calendar_3,
                    R.drawable.alm_calendar_4, R.drawable.alm_calendar_5, R.drawable.alm_calendar_6,
                    R.drawable.alm_calendar_7, R.drawable.alm_calendar_8, R.drawable.alm_calendar_9,
                    R.drawable.alm_calendar_10, R.drawable.alm_calendar_11, R.drawable.alm_calendar_12,
                    R.drawable.alm_calendar_13, R.drawable.alm_calendar_14, R.drawable.alm_calendar_15,
                    R.drawable.alm_calendar_16, R.drawable.alm_calendar_17, R.drawable.alm_calendar_18,
                    R.drawable.alm_calendar_19, R.drawable.alm_calendar_20, R.drawable.alm_calendar_21,
                    R.drawable.alm_calendar_22, R.drawable.alm_calendar_23, R.drawable.alm_calendar_24,
                    R.drawable.alm_calendar_25, R.drawable.alm_calendar_26, R.drawable.alm_calendar_27,
                    R.drawable.alm_calendar_28, R.drawable.alm_calendar_29, R.drawable.alm_calendar_30,
                    R.drawable.alm_calendar_31
            },
            new int[] {R.drawable.alm_calendar_1_normal, R.drawable.alm_calendar_2_normal, R.drawable.alm_calendar_3_normal,
                    R.drawable.alm_calendar_4_normal, R.drawable.alm_calendar_5_normal, R.drawable.alm_calendar_6_normal,
                    R.drawable.alm_calendar_7_normal, R.drawable.alm_calendar_8_normal, R.drawable.alm_calendar_9_normal,
                    R.drawable.alm_calendar_10_normal, R.drawable.alm_calendar_11_normal, R.drawable.alm_calendar_12_normal,
                    R.drawable.alm_calendar_13_normal, R.drawable.alm_calendar_14_normal, R.drawable.alm_calendar_15_normal,
                    R.drawable.alm_calendar_16_normal, R.drawable.alm_calendar_17_normal, R.drawable.alm_calendar_18_normal,
                    R.drawable.alm_calendar_19_normal, R.drawable.alm_calendar_20_normal, R.drawable.alm_calendar_21_normal,
                    R.drawable.alm_calendar_22_normal, R.drawable.alm_calendar_23_normal, R.drawable.alm_calendar_24_normal,
                    R.drawable.alm_calendar_25_normal, R.drawable.alm_calendar_26_normal, R.drawable.alm_calendar_27_normal,
                    R.drawable.alm_calendar_28_normal, R.drawable.alm_calendar_29_normal, R.drawable.alm_calendar_30_normal,
                    R.drawable.alm_calendar_31_normal
            }
    };

    /**
     * The title-bar parts come from the mail list fragment when it exists; the home fragment adds
     * no views of its own.
     */
    @Override
    public View getLeftView() {
        return messageListFragment != null ? messageListFragment.getLeftView() : null;
    }

    @Override
    public View getTitleView() {
        return messageListFragment != null ? messageListFragment.getTitleView() : null;
    }

    @Override
    public View getRightView() {
        return null;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public List<View> getMenuViews() {
        return messageListFragment != null ? messageListFragment.getMenuViews() : null;
    }

    /**
     * Acts only while the mail tab (page 0) is showing; on the other tabs reset does nothing.
     */
    @Override
    public void reset() {
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            if (messageListFragment != null) {
                messageListFragment.reset();
            }
        }
    }

    public MessageListFragmentEx getMessageListFragment() {
        return messageListFragment;
    }

    /**
     * Creates the fragment with an empty arguments bundle so the framework can re-create it
     * through the default constructor.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach replaces this value with HomeActivity's listener when the fragment is attached to
     * that activity.
     */
    public void setListener(HomeFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log("HomeFragment", " HomeFragment onCreate");
        // Registered before the base onCreate runs and removed in onDestroy; the listener reacts
        // only to the three event types named here.
        AlimeiSdk.getEventCenter().registerEventListener(eventListener, "basic_SendMail", "basic_SyncNewMail",
                "basic_SyncMail");
        super.onCreate(savedInstanceState);
        firstResume = true;
        // Main looper so the day-change task runs on the UI thread, where it touches the tab
        // views.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Passes the visibility flag to every child page so each reloads when next shown, and arms
     * pendingH5Reload for the next onResume; the first three children must already exist because
     * they are used without a null check.
     */
    public void setVisibleState(boolean visible) {
        pendingH5Reload = visible;
        messageListFragment.setNeedsSync(visible);
        contactFragment.setVisibleFlag(visible);
        calendarFragment.setPendingReload(visible);
        if (settingsFragment != null) {
            settingsFragment.setPendingRefresh(visible);
        }
    }

    /**
     * Loads the app list on the first resume, then again only after setVisibleState(true); the
     * flag is cleared before loading so one request is made per arming.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            loadAppList();
        } else if (pendingH5Reload) {
            pendingH5Reload = false;
            loadAppList();
        }
    }

    /**
     * When hosted by HomeActivity, takes the activity's listener and registers this fragment with
     * it, so a re-created fragment is wired up again without a setListener call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            listener = homeActivity.getHomeFragmentListener();
            homeActivity.setHomeFragment(this);
            DebugLog.log("HomeFragment", " HomeFragment onAttach reset listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // contentView is kept for hideAddButton, which measures how far the button must slide to
        // leave the content area.
        final View rootView = inflater.inflate(R.layout.alm_home_layout, container, false);
        contentView = rootView;
        DebugLog.log("HomeFragment", " HomeFragment onCreateView");
        initViews(rootView);
        return rootView;
    }

    /**
     * Schedules the first day-change run; the delay is the time left until the next day starts, so
     * at 23:30 the task fires in about 30 minutes and then reposts itself.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long nextTime = DateFormats.getNextDayStartMillis();
        handler.postDelayed(new DayChangeTask(this), nextTime - System.currentTimeMillis());
    }

    /**
     * Re-binds the listener and host like onAttach, then forwards the saved state to each child
     * that exists; settings receives it through restoreHomeListener. Outside HomeActivity nothing
     * happens.
     */
    public void restoreState(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            listener = homeActivity.getHomeFragmentListener();
            homeActivity.setHomeFragment(this);
            DebugLog.log("HomeFragment", " HomeFragment restoreInstanceState reset listener");

            if (messageListFragment != null) {
                messageListFragment.restoreInstanceState(savedInstanceState);
            }
            if (contactFragment != null) {
                contactFragment.restoreInstanceState(savedInstanceState);
            }
            if (calendarFragment != null) {
                calendarFragment.restoreInstanceState(savedInstanceState);
            }
            if (settingsFragment != null) {
                settingsFragment.restoreHomeListener(savedInstanceState);
            }
        }
    }

    private void initViews(View view) {
        viewPager = (CustomViewPager) view.findViewById(R.id.home_viewpager);
        // The pager asks this callback for a page index and always receives 2.
        viewPager.setOnCustomViewPagerListener(new CustomViewPager.OnCustomViewPagerListener() {
            @Override
            public int getPageIndex() {
                return 2;
            }
        });
        indicatorLayout = view.findViewById(R.id.indicator_layout);
        tabIndicator = (ScrollIndicatorView) view.findViewById(R.id.homepager_indicator);
        // Tab titles shift between the two colors as the pager scrolls.
        tabIndicator.setOnTransitionListener(new TextColorTransition()
                .setColors(getActivity(), R.color.tab_top_text_2, R.color.tab_top_text_1));

        // A limit of 5 exceeds the three neighbours that four pages can have, so every tab's
        // fragment stays alive once created.
        viewPager.setOffscreenPageLimit(5);
        indicatorPager = new IndicatorViewPager(tabIndicator, viewPager);
        inflater = LayoutInflater.from(AlimeiSdk.getContext());
        // The child fragment manager makes the tab fragments owned by, and restored with, this
        // fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        indicatorPager.setAdapter(pagerAdapter);
        indicatorPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {

            }

            // Tapping a tab: mail calls its scrollToTop, contacts calls hideTitleBarAndScroll,
            // calendar refreshes; the settings branch does nothing.
            @Override
            public void onIndicatorItemClick(int i) {
                if (i == 0) {
                    if (messageListFragment != null) {
                        messageListFragment.scrollToTop(i);
                    }
                } else if (i == 1) {
                    if (contactFragment != null) {
                        contactFragment.hideTitleBarAndScroll(i);
                    }
                } else if (i == 2) {
                    if (calendarFragment != null) {
                        calendarFragment.refresh();
                    }
                } else if (i == 3) {
                    if (settingsFragment != null) {
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Every page change brings the add button and indicator back, binds the new page as
            // title bar, loads or refreshes that page's data and records a tab click; a child that
            // does not exist yet is skipped.
            @Override
            public void onPageSelected(int i) {
                getActivity();
                setAddButtonVisible(true);
                if (i == 0) {
                    if (messageListFragment != null) {
                        messageListFragment.ensureSlideMenu();

                        if (listener != null) {
                            listener.setTitleBar(messageListFragment);
                        }
                        ActionTracker.trackClick(SpmConstants.MAIL_TAB);
                    }
                } else if (i == 1) {
                    if (contactFragment != null) {
                        contactFragment.initData();
                        if (listener != null) {
                            listener.setTitleBar(contactFragment);
                        }
                        ActionTracker.trackClick(SpmConstants.CONTACT_TAB);
                    }
                } else if (i == 2) {
                    if (calendarFragment != null) {
                        calendarFragment.refresh();
                        if (listener != null) {
                            listener.setTitleBar(calendarFragment);
                        }
                        ActionTracker.trackClick(SpmConstants.CALENDAR_TAB);
                    }
                } else if (i == 3) {
                    if (settingsFragment != null) {
                        settingsFragment.reloadH5Data();
                        if (listener != null) {
                            listener.setTitleBar(settingsFragment);
                        }
                        ActionTracker.trackClick(SpmConstants.MORE_TAB);
                    }
                }
                // Swipe is enabled only on the mail and calendar tabs (0 and 2); the listener
                // decides what that swipe controls.
                if (i != 0 && i != 2) {
                    if (listener != null) {
                        listener.setSwipeEnabled(false);
                    }
                } else {
                    if (listener != null) {
                        listener.setSwipeEnabled(true);
                    }
                }
                // Reports the selected index as a UI event.
                MotuBootstrap.commitEvent("Alimei.UI", "main_tab_click", i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // On a fresh pager already at 0 this does not fire onPageSelected, so the mail tab's title
        // bar is bound later from onFragmentStarted.
        viewPager.setCurrentItem(0);

        addButton = (ImageView) view.findViewById(R.id.img_switch);
        addButton.setVisibility(View.VISIBLE);
        // Color -1 is 0xFFFFFFFF, opaque white, and SRC_ATOP paints it over the icon's opaque
        // pixels, giving a white glyph.
        Drawable drawable = getResources().getDrawable(R.drawable.alm_btn_home_add);
        drawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        addButton.setImageDrawable(drawable);
        // Built eagerly; the click handler recreates it if the field is null.
        menuPopup = new HomeMenuPopup();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPopup == null) {
                    menuPopup = new HomeMenuPopup();
                }
                menuPopup.show2();
            }
        });

    }


    /**
     * Shows the indicator without touching the add button.
     */
    public void updateTitleBar() {
        if (listener != null) {
            listener.setIndicatorVisible(true, indicatorLayout);
        }
    }

    /**
     * Unregisters the event listener, closes the popup without animation and drops all pending
     * handler work, including the day-change task, so none of it runs after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
        if (menuPopup != null) {
            menuPopup.hideImmediately();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Switches the pager; onPageSelected then does the per-tab work when the index differs from
     * the current one.
     */
    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Creates the contacts fragment on first use and sets the listener on every call, so an
     * instance given through setContactFragment also gets it.
     */
    private ContactFragment ensureContactFragment() {
        if (contactFragment == null) {
            contactFragment = new ContactFragment();
        }
        contactFragment.setOnContactFragmentListener(contactListener);
        return contactFragment;
    }

    public void setContactFragment(ContactFragment fragment) {
        contactFragment = fragment;
    }

    /**
     * Lends the host's pull-to-refresh attacher to the contacts page; scroll direction changes are
     * ignored.
     */
    private ContactFragment.OnContactFragmentListener contactListener = new ContactFragment.OnContactFragmentListener() {

        @Override
        public void onScrollDirectionChanged(boolean isScrollUp) {
        }

        @Override
        public PullToRefreshAttacher getRefreshAttacher() {
            return listener.getAttacher();
        }
    };

    public ContactFragment.OnContactFragmentListener getContactListener() {
        return contactListener;
    }

    /**
     * Same lazy pattern as the contacts page: create once, re-attach calendarListener on each
     * call.
     */
    private AllInOneFragment ensureCalendarFragment() {
        if (calendarFragment == null) {
            calendarFragment = new AllInOneFragment();
        }
        calendarFragment.setOnAllInOneFragmentListener(calendarListener);
        return calendarFragment;
    }

    public void setCalendarFragment(AllInOneFragment fragment) {
        calendarFragment = fragment;
    }

    /**
     * If the calendar's view finishes while tab 2 is current, the title bar, swipe and title are
     * set here; when the calendar is not current this is left to onPageSelected.
     */
    private AllInOneFragment.OnAllInOneFragmentListener calendarListener = new AllInOneFragment.OnAllInOneFragmentListener() {

        @Override
        public void onScrollDirectionChanged(boolean isScrollUp) {
        }

        @Override
        public void onCreateViewFinish() {
            DebugLog.log("HomeFragment", " HomeFragment for AllInOneFragment onCreateViewFinish");
            if (indicatorPager.getCurrentItem() != 2 || calendarFragment == null) {
                return;
            }

            {
                DebugLog.log("HomeFragment", " HomeFragment for AllInOneFragment mListener = "
                        + String.valueOf(listener));
                if (listener != null) {
                    listener.setTitleBar(calendarFragment);
                    listener.setSwipeEnabled(true);
                    listener.updateTitle();
                    DebugLog.log("HomeFragment", " HomeFragment for AllInOneFragment onCreateViewFinish updatetitlebar");
                }
            }
        }
    };

    public AllInOneFragment.OnAllInOneFragmentListener getCalendarListener() {
        return calendarListener;
    }

    /**
     * Settings gets no listener here, unlike the other pages.
     */
    private AliMeiSettingsFragment ensureSettingsFragment() {
        if (settingsFragment == null) {
            settingsFragment = new AliMeiSettingsFragment();
        }
        return settingsFragment;
    }

    public void setSettingsFragment(AliMeiSettingsFragment fragment) {
        settingsFragment = fragment;
    }

    /**
     * The first call builds the fragment from the host activity's intent, so getActivity() must be
     * non-null; later calls reuse it and only re-set messageListListener.
     */
    private MessageListFragmentEx ensureMessageListFragment() {
        if (messageListFragment == null) {
            Intent intent = getActivity().getIntent();
            MessageListContext messageListContext = MessageListContext.fromIntent(getActivity(), intent);
            messageListFragment = MessageListFragmentEx.newInstance(messageListContext);
        }
        messageListFragment.setFragmentListener(messageListListener);
        return messageListFragment;
    }

    public void setMessageListFragment(MessageListFragmentEx fragment) {
        messageListFragment = fragment;
    }

    /**
     * Callbacks from the mail list: edit mode, start, toolbar visibility and mail selection, plus
     * access to the host's header view and refresh attacher.
     */
    private MessageListFragmentEx.MessageListFragmentListener messageListListener =
            new MessageListFragmentEx.MessageListFragmentListener() {

        // Edit mode shows the listener's menu and locks page swiping so drags stay in the list;
        // leaving edit mode reverses both.
        @Override
        public void onEditModeChanged(boolean isEnterEditMode) {
            if (listener != null) {
                listener.setMenuVisible(isEnterEditMode);
            }
            viewPager.setScrollEnabled(!isEnterEditMode);
        }

        // Binds the mail list as title bar only when tab 0 is current; this also covers the first
        // display, which onPageSelected never reports.
        @Override
        public void onFragmentStarted() {
            DebugLog.log("HomeFragment", " HomeFragment for messagelist onCreateViewFinish");
            if (indicatorPager.getCurrentItem() != 0 || messageListFragment == null) {
                return;
            }

            {
                DebugLog.log("HomeFragment", " HomeFragment for messagelist mListener = " + String.valueOf(listener));
                if (listener != null) {
                    listener.setTitleBar(messageListFragment);
                    listener.setSwipeEnabled(true);
                    listener.updateTitle();
                    DebugLog.log("HomeFragment", " HomeFragment for messagelist onCreateViewFinish updatetitlebar");
                }
            }
        }

        // The list's toolbar, the add button and the indicator appear and hide together.
        @Override
        public void setToolbarVisible(boolean isToolbarVisible) {
            setAddButtonVisible(isToolbarVisible);
        }

        @Override
        public void onScrollDirectionChanged(boolean isScrollUp) {
        }

        // Draft folders open the draft in the composer instead of the reader. Otherwise the
        // listener opens the mail, and an unread non-conversation mail is flagged read in memory
        // first, so the list shows it read at once, then on the server through the account's mail
        // API if one is found; the account must be non-null on that path.
        @Override
        public void onMailSelected(final MailSnippetModel mail, final FolderModel folder,
                                   final UserAccountModel account) {
            if (folder != null && folder.isDraftFolder()) {
                MessageComposeOpen.editDraft(getActivity(), mail.getId());
            } else {
                if (listener != null) {
                    listener.onMessageOpened(mail, folder, account);
                }
                if (!mail.isConversation && !mail.isRead) {
                    mail.isRead = true;
                    MailApi mailManager = DisplayNameCacheProvider.getMailApi(account.accountName);
                    if (mailManager != null) {
                        mailManager.changeMailReadStatus(true, null, mail.serverId);
                    }
                }

            }
        }

        // Both getters return null when no listener is set.
        @Override
        public View getTitleBackgroundView() {
            return listener != null ? listener.getHeaderView() : null;
        }

        @Override
        public PullToRefreshAttacher getPullToRefreshAttacher() {
            return listener != null ? listener.getAttacher() : null;
        }
    };

    public MessageListFragmentEx.MessageListFragmentListener getMessageListListener() {
        return messageListListener;
    }

    /**
     * Keeps the indicator and add button in step: the listener gets the indicator layout, and the
     * button slides in or out.
     */
    private void setAddButtonVisible(boolean visible) {
        if (listener != null) {
            listener.setIndicatorVisible(visible, indicatorLayout);
        }
        if (visible) {
            showAddButton();
        } else {
            hideAddButton();
        }
    }

    public View getAddButton() {
        return addButton;
    }

    /**
     * Refreshes only when the mail tab is current and its fragment exists; refreshListIfNotEmpty
     * decides the rest.
     */
    public void refreshMessageList() {
        if (indicatorPager != null && indicatorPager.getCurrentItem() == 0) {
            if (messageListFragment != null) {
                messageListFragment.refreshListIfNotEmpty();
            }
        }
    }

    /**
     * Send events from the mail sender map status 0, 1 and 2 to the sending, success and failure
     * toasts; other statuses and senders show nothing. Sync events with status 1 or 2 end the
     * pull-to-refresh spinner when an attacher exists.
     */
    private EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(EventMessage eventMessage) {
            if ("basic_SendMail".equals(eventMessage.eventType)) {
                if (eventMessage.originSender == OriginSender.Mail) {
                    if (eventMessage.status == 0) {
                        showToast(R.string.sending_email);
                    } else if (eventMessage.status == 1) {
                        showToast(R.string.send_success);
                    } else if (eventMessage.status == 2) {
                        showToast(R.string.send_failed);
                    }
                }
            } else if ("basic_SyncNewMail".equals(eventMessage.eventType)
                    || "basic_SyncMail".equals(eventMessage.eventType)) {
                if (eventMessage.status == 1
                        || eventMessage.status == 2) {
                    if (listener != null && listener.getAttacher() != null) {
                        listener.getAttacher().setRefreshComplete();
                    }
                }
            }
        }

    };

    /**
     * Uses getActivity(), so it relies on the fragment being attached when an event arrives.
     */
    private void showToast(int resid) {
        Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Slides the button back to translationY 0 from wherever it is over 200 ms with an overshoot;
     * starting from the current offset lets a show interrupt a hide midway.
     */
    private void showAddButton() {
        if (menuShown || addButton == null) {
            return;
        }
        if (addButtonAnimator != null) {
            addButtonAnimator.cancel();
            addButtonAnimator = null;
        }
        menuShown = true;
        addButtonAnimator = ObjectAnimator.ofFloat(addButton, "translationY",
                addButton.getTranslationY(), 0f);
        addButtonAnimator.addUpdateListener(animatorUpdateListener);
        addButtonAnimator.setDuration(200);
        addButtonAnimator.setInterpolator(new OvershootInterpolator());
        addButtonAnimator.start();
    }

    /**
     * Slides the button down by the gap between the content bottom and the button's top, e.g. 1800
     * − 1650 = 150 px, so its top ends at the content edge. Needs contentView, so it does nothing
     * before onCreateView.
     */
    private void hideAddButton() {
        if (!menuShown || contentView == null || addButton == null) {
            return;
        }
        if (addButtonAnimator != null) {
            addButtonAnimator.cancel();
            addButtonAnimator = null;
        }
        menuShown = false;
        float distance = contentView.getBottom() - addButton.getTop();
        addButtonAnimator = ObjectAnimator.ofFloat(addButton, "translationY",
                addButton.getTranslationY(), distance);
        addButtonAnimator.addUpdateListener(animatorUpdateListener);
        addButtonAnimator.setDuration(200);
        addButtonAnimator.start();
    }

    /**
     * Attached to every slide but does nothing on each frame.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
        }
    };

    // Reschedules itself for the next day boundary and refreshes the tabs so the calendar icon shows the current day.
    private static final class DayChangeTask implements Runnable {
        /**
         * Weak reference so a task waiting for the next day does not keep a destroyed fragment
         * alive; a cleared reference ends the chain.
         */
        private WeakReference<HomeFragment> fragmentRef;

        DayChangeTask(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private HomeFragment getFragment(){
            return fragmentRef.get();
        }

        @Override
        public void run() {
            HomeFragment fragment = getFragment();
            if (fragment != null) {
                // The delay is recomputed from the clock on every run rather than fixed at 24
                // hours.
                long nextTime = DateFormats.getNextDayStartMillis();
                fragment.handler.postDelayed(this, nextTime - System.currentTimeMillis());
                fragment.pagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Supplies four tabs: each tab view is built from a shared layout with a title and a two-state
     * icon, and each page comes from the matching ensure method.
     */
    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // convertView may be reused, so the title and icon below are set again on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alm_home_layout_tab_bottom, container,
                        false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tab_title);
            // -1 marks no icon; it stays only for positions outside 0–3, where the compound
            // drawables are cleared.
            int iconId = -1;
            int iconIdSelect = -1;
            String tabName = null;
            if (position == 0) {
                tabName = getString(R.string.email_label);
                iconId = R.drawable.alm_email_normal;
                iconIdSelect = R.drawable.alm_email;

            } else if (position == 1) {
                tabName = getString(R.string.contact_label);
                iconId = R.drawable.alm_contact_normal;
                iconIdSelect = R.drawable.alm_contact;

            } else if (position == 2) {
                tabName = getString(R.string.calendar_label);
                // Day of month runs 1–31, so subtracting one gives the 0–30 index into
                // calendarIconIds.
                int dayOfMonth = CalendarUtils.getDayOfMonth(Time.getCurrentTimezone()) - 1;
                iconId = calendarIconIds[1][dayOfMonth];
                iconIdSelect = calendarIconIds[0][dayOfMonth];
            } else if (position == 3) {
                tabName = getString(R.string.more_label);
                iconId = R.drawable.alm_mine_normal;
                iconIdSelect = R.drawable.alm_mine;
            }

            if (!TextUtils.isEmpty(tabName)) {
                textView.setText(tabName);
            }
            if (iconId != -1) {
                Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), iconId);
                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), iconIdSelect);
                // The normal bitmap goes first and the selected one second; the indicator's
                // current tab gets alpha 255.
                SwitchDrawable drawable = new SwitchDrawable(bitmap1, bitmap2);
                if (position == tabIndicator.getCurrentItem()) {
                    drawable.setAlpha(255);
                }
                // WithIntrinsicBounds sizes the drawable from its own dimensions, so the icon sits
                // above the title at its natural size.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }

            return convertView;
        }

        /**
         * Any position other than 0–3 falls back to the mail list fragment.
         */
        @Override
        public Fragment getFragmentForPage(int position) {
            if (position == 0) {
                return ensureMessageListFragment();
            } else if (position == 1) {
                return ensureContactFragment();
            } else if (position == 2) {
                return ensureCalendarFragment();
            } else if (position == 3) {
                return ensureSettingsFragment();
            }
            return ensureMessageListFragment();
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE: on a data-set change the pager treats every page as
         * removed and asks for it again.
         */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * Request code 2 is handed to the mail list only while tab 0 is current; every result still
     * goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (2 == requestCode && viewPager.getCurrentItem() == 0) {
            if (messageListFragment != null) {
                messageListFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the default account's H5 API for its app list; with no API instance nothing is
     * requested. The callback holds only a weak reference to this fragment.
     */
    private void loadAppList() {
        H5Api h5Api = AlimeiSdk.getH5Api(AlimeiSdk.getAccountApi().getDefaultAccountName());
        if (h5Api != null) {
            h5Api.getAccountAppList(new AppListCallback(this));
        }
    }

    /**
     * Two-stage load: the app list arrives in onSuccess, then H5Helper fetches its icons, and the
     * icon result adds entries to the popup menu. Each stage re-checks that the fragment still
     * exists and is valid.
     */
    private static class AppListCallback implements SDKListener {
        private WeakReference<HomeFragment> fragmentRef;

        public AppListCallback(HomeFragment fragment) {
            fragmentRef = new WeakReference<HomeFragment>(fragment);
        }

        private HomeFragment getFragment() {
            return fragmentRef.get();
        }

        /**
         * The SDK passes an untyped result; it is cast to the H5 model list this callback expects.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object h5Models) {
            onAppListLoaded((List<H5Model>) h5Models);
        }

        public void onAppListLoaded(List<H5Model> h5List) {
            HomeFragment fragment = getFragment();
            if (fragment != null && fragment.isFragmentValid()) {
                requestIcons(h5List);
            }
        }

        @Override
        public void onException(SdkException tr) {
            // List failures are only logged; icon failures below are ignored.
            Logger2.error("HomeFragment", "load h5 data fail tr = " + tr);
        }

        private void requestIcons(List<H5Model> h5List) {
            H5Helper.requestAppList(h5List, new SDKListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object h5Models) {
                    onIconsLoaded((List<H5Model>) h5Models);
                }

                @Override
                public void onException(SdkException tr) {

                }

                // Adds at most two entries, taken in list order and only those with a non-empty
                // iconUrlSecond; a null or empty list adds nothing.
                public void onIconsLoaded(List<H5Model> h5List) {
                    HomeFragment fragment = getFragment();
                    if (fragment != null && fragment.isFragmentValid() && h5List != null && !h5List.isEmpty()) {
                        int count = 0;
                        for (H5Model item : h5List) {
                            if (!TextUtils.isEmpty(item.iconUrlSecond)) {
                                fragment.menuPopup.addAppItem(item);
                                count++;
                                if (count >= 2) {
                                    break;
                                }
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Full-screen popup whose opening and closing are driven by one progress value from 0 (closed)
     * to 1 (open): show2 and dismiss animate it linearly over up to 300 ms, applyProgress maps it
     * to a background fade, a rotating add icon and staggered row slides, and onAnimationEnd
     * settles the state and finally removes the window.
     */
    private class HomeMenuPopup extends PopupWindow implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

        private View menuView;
        /**
         * Same view as tieIcon; it rotates and fades with progress.
         */
        private View tieContainer;
        private LinearLayout menuLayout;
        private View contactItem;
        private View projectItem;
        private View noteItem;
        private View calendarItem;
        private View mailItem;
        private ImageView contactIcon;
        private ImageView projectIcon;
        private ImageView noteIcon;
        private ImageView calendarIcon;
        private ImageView mailIcon;
        private ImageView tieIcon;
        private View backgroundView;

        // -2 hidden, -1 hiding, 1 showing, 2 shown
        private int state;
        /**
         * Last value given to applyProgress; show2 and dismiss start their animators from it so a
         * reversal continues from the current frame.
         */
        private float progress;
        /**
         * 16 dp in pixels: how far each row starts below its resting place.
         */
        private float slideDistance;
        /**
         * Label and icon of every menu row except the last child of the menu layout, rebuilt by
         * initMenuItems; null while the layout has fewer than two children, which makes
         * applyProgress do nothing.
         */
        private View[] labelViews;
        private View[] iconViews;
        private ValueAnimator progressAnimator;
        /**
         * H5 apps already added, keyed by pageUrl, so repeated loads do not add the same app
         * twice.
         */
        private HashMap<String, H5Model > appItemMap = new HashMap<String, H5Model>();

        /**
         * Eases the icon and row curves; the progress animator itself is linear.
         */
        private Interpolator interpolator = new DecelerateInterpolator();

        public HomeMenuPopup() {
            // Inflation needs an attached activity; the popup is built from initViews, after
            // attachment.
            menuView = View.inflate(getActivity(), R.layout.view_home_menu, null);
            if (menuView == null) {
                return;
            }

            tieContainer = menuView.findViewById(R.id.img_tie);

            menuLayout = (LinearLayout) menuView.findViewById(R.id.rl_menu);
            contactItem = menuView.findViewById(R.id.rl_menu_contact);
            projectItem = menuView.findViewById(R.id.rl_menu_project);
            noteItem = menuView.findViewById(R.id.rl_menu_note);
            calendarItem = menuView.findViewById(R.id.rl_menu_calendar);
            mailItem = menuView.findViewById(R.id.rl_menu_new_email);

            contactItem.setVisibility(View.VISIBLE);
            // Project and note entries show only when those features are enabled; the other
            // entries are always visible.
            projectItem.setVisibility(Email.isProjectModel() ? View.VISIBLE : View.GONE);
            noteItem.setVisibility(Email.noteEnabled ? View.VISIBLE : View.GONE);
            calendarItem.setVisibility(View.VISIBLE);
            mailItem.setVisibility(View.VISIBLE);

            contactIcon = (ImageView) contactItem.findViewById(R.id.img_menu_contact);
            projectIcon = (ImageView) menuView.findViewById(R.id.img_menu_project);
            noteIcon = (ImageView) menuView.findViewById(R.id.img_menu_note);
            calendarIcon = (ImageView) menuView.findViewById(R.id.img_menu_calendar);
            mailIcon = (ImageView) menuView.findViewById(R.id.img_menu_mail);
            tieIcon = (ImageView) menuView.findViewById(R.id.img_tie);

            // Each menu icon goes through loadDrawable, which tints it opaque white.
            contactIcon.setImageDrawable(loadDrawable(R.drawable.alm_new_contacts));
            projectIcon.setImageDrawable(loadDrawable(R.drawable.alm_new_project));
            noteIcon.setImageDrawable(loadDrawable(R.drawable.alm_new_note));
            calendarIcon.setImageDrawable(loadDrawable(R.drawable.alm_new_calendar));
            mailIcon.setImageDrawable(loadDrawable(R.drawable.alm_new_mail));
            tieIcon.setImageDrawable(loadDrawable(R.drawable.alm_btn_home_add));

            // A tap on the background closes the menu with the animation.
            backgroundView = menuView.findViewById(R.id.home_menu_popupwindow_bg);
            if (backgroundView != null) {
                backgroundView.setOnClickListener(this);
            }

            // Run before the first show so every row starts at progress 0.
            initMenuItems();

            state = -2;
            setAnimationStyle(R.style.HomeMenuPopupWindowAnim);
            setContentView(menuView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Focusable with a non-null background, so the window takes key input and the back key
            // reaches dismiss(), the animated close below.
            setFocusable(true);
        }

        public Drawable loadDrawable(int resId) {
            Drawable drawable = getResources().getDrawable(resId);
            return tintDrawable(drawable);
        }

        /**
         * Applies the same white SRC_ATOP filter as the add button to the drawable passed in and
         * returns that drawable.
         */
        public Drawable tintDrawable(Drawable drawable) {
            drawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }

        /**
         * Every child of the menu layout gets this popup as click listener; children must be
         * ViewGroups with the label at index 0 and the icon at index 1. The last child takes
         * clicks but is left out of the animation arrays. The arrays are rebuilt on each call,
         * which addAppItem relies on after inserting a row.
         */
        private void initMenuItems() {
            ViewGroup topViewGroup = (ViewGroup) menuView.findViewById(R.id.rl_menu);
            if (topViewGroup != null) {
                int count = topViewGroup.getChildCount();
                if (count > 1) {
                    labelViews = new View[count - 1];
                    iconViews = new View[count - 1];
                    for (int i = 0; i < count; i++) {
                        ViewGroup group = (ViewGroup) topViewGroup.getChildAt(i);
                        group.setOnClickListener(this);
                        if (i < count - 1) {
                            labelViews[i] = group.getChildAt(0);
                            iconViews[i] = group.getChildAt(1);
                        }
                    }
                    slideDistance = DisplayUtils.dip2px((Context) getActivity(), 16);
                }
            }
            // Applies the closed frame to whatever rows now exist.
            applyProgress(0f);
        }

        /**
         * Maps one progress value to every animated property. At value 0.25 the background alpha
         * is 0.25 / 0.5 = 0.5; the add icon's fraction 0.25 eases to 1 − 0.75² = 0.4375 under
         * DecelerateInterpolator, giving alpha 0.4375 and rotation −180 × 0.5625 = −101.25°. Rows
         * stay hidden because the first begins at 0.8.
         */
        private void applyProgress(float value) {
            if (backgroundView == null || labelViews == null || iconViews == null) {
                return;
            }

            float tmpProgress = interpolateFraction(value, 0f, 0.5f);
            backgroundView.setAlpha(tmpProgress);

            tmpProgress = interpolateFraction(value, 0f, 1f);
            tmpProgress = interpolator.getInterpolation(tmpProgress);
            tieContainer.setRotation(-180f * (1f - tmpProgress));
            tieContainer.setAlpha(tmpProgress);

            // Row windows: the first row animates over 0.8–1.0, the next over 0.7–0.9 and so on,
            // so later rows start earlier; only rows actually updated shift the window.
            float start = 0.8f;
            float end = 1f;
            for (int i = 0; i < labelViews.length; i++) {
                if (iconViews[i] == null || labelViews[i] == null) {
                    continue;
                }
                // At value 0.85 the first row's fraction is (0.85 − 0.8) / 0.2 = 0.25, eased to
                // 0.4375, so it sits 0.5625 × slideDistance below rest at scale 0.4375.
                tmpProgress = interpolateFraction(value, start, end);
                tmpProgress = interpolator.getInterpolation(tmpProgress);
                start -= 0.1;
                end -= 0.1;

                iconViews[i].setTranslationY(slideDistance * (1f - tmpProgress));
                labelViews[i].setTranslationY(slideDistance * (1f - tmpProgress));
                iconViews[i].setScaleX(tmpProgress);
                iconViews[i].setScaleY(tmpProgress);

                // Opacity runs twice as fast as movement and is capped at 1: 0.4375 becomes 0.875,
                // and any eased value from 0.5 up is fully opaque.
                tmpProgress *= 2;
                if (tmpProgress > 1f) {
                    tmpProgress = 1f;
                }
                iconViews[i].setAlpha(tmpProgress);
                labelViews[i].setAlpha(tmpProgress);
            }
            // Stored last so show2 and dismiss can resume from this value.
            progress = value;
        }

        /**
         * Maps progress onto the window start–end and clamps to 0–1; an empty or reversed window
         * yields 0. (0.85, 0.8, 1.0) gives 0.25; (0.5, 0.8, 1.0) gives 0.
         */
        private float interpolateFraction(float progress, float start, float end) {
            if (start >= end) {
                return 0f;
            }
            float ret = (progress - start) / (end - start);
            if (ret < 0) {
                return 0f;
            }
            if (ret > 1f) {
                return 1f;
            }
            return ret;
        }

        @Override
        public void onAnimationCancel(Animator paramAnimator) {

        }

        /**
         * A cancelled animator also reports its end, so the state changes only when the animator
         * stopped at its target: 1 finishes a show, 0 finishes a hide and removes the window
         * through the base dismiss.
         */
        @Override
        public void onAnimationEnd(Animator animator) {
            if (state == 1 && ((ValueAnimator) animator).getAnimatedValue().equals(1f)) {
                state = 2;
            } else if (state == -1 && ((ValueAnimator) animator).getAnimatedValue().equals(0f)) {
                state = -2;
                super.dismiss();
            }
        }

        @Override
        public void onAnimationRepeat(Animator paramAnimator) {

        }

        @Override
        public void onAnimationStart(Animator paramAnimator) {

        }

        /**
         * Each frame of the progress animator redraws the menu.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            applyProgress((Float) animation.getAnimatedValue());
        }

        /**
         * Adds an H5 app as the new first row of the menu and brings it into the animation by
         * rerunning initMenuItems. Null items and already-known pageUrls are skipped.
         */
        public void addAppItem(final H5Model item) {
            if (item == null || appItemMap.containsKey(item.pageUrl)) {
                return;
            }
            appItemMap.put(item.pageUrl, item);

            final View itemView = View.inflate(menuLayout.getContext(), R.layout.alm_home_menu_item, null);
            TextView textView = (TextView) retrieveView(itemView, R.id.menu_text_view);
            ImageView iconView = (ImageView) retrieveView(itemView, R.id.menu_icon_view);
            textView.setText(item.appName);
            menuLayout.addView(itemView, 0);
            // The app launches when a finger lifts inside the row, then the menu closes at once.
            // Returning false leaves the event to the row's other handlers, including the click
            // listener set by initMenuItems.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (MotionEvent.ACTION_UP == motionEvent.getAction()
                            && ActivityCleaner.isTouchInView(view, motionEvent.getRawX(), motionEvent.getRawY())) {
                        // With an appId the launch uses the H5Item stored in extendObj; otherwise
                        // it opens the bare page URL.
                        if (!TextUtils.isEmpty(item.appId)) {
                            H5Item h5Item = (H5Item) item.extendObj;
                            H5Utils.launchSinglePage(view.getContext(), h5Item);
                        } else {
                            H5Utils.launchSinglePage(view.getContext(), item.pageUrl);
                        }
                        hideImmediately();
                    }
                    return false;
                }
            });

            // The icon arrives asynchronously and is tinted white; the listener keeps only a weak
            // reference to the row's icon view.
            IconLoadListener loadListener = new IconLoadListener(iconView);
            ImageLoader.getInstance(getActivity()).loadImage(item.iconUrlSecond, loadListener);

            initMenuItems();
        }

        /**
         * Opens the menu; does nothing while showing or shown. From hidden it first puts the
         * window on screen; from hiding it only reverses, since the window is still up. The
         * duration scales with the remaining distance: from progress 0.4 the run takes 300 × 0.6 =
         * 180 ms.
         */
        public void show2() {
            if (state >= 0) {
                return;
            }
            if (state == -2) {
                showAtLocation(menuView, 0, 0, 0);
            }
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            state = 1;
            progressAnimator = ValueAnimator.ofFloat(progress, 1f);
            progressAnimator.setDuration((int) (300f * (1f - progress)));
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(this);
            progressAnimator.addListener(this);
            progressAnimator.start();
        }

        /**
         * Animated close, used for background taps and the window's own dismiss requests; it does
         * nothing unless showing or shown. Closing from progress 0.6 takes 300 × 0.6 = 180 ms, and
         * the window itself is removed in onAnimationEnd.
         */
        @Override
        public void dismiss() {
            if (state <= 0) {
                return;
            }
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            state = -1;
            progressAnimator = ValueAnimator.ofFloat(progress, 0f);
            progressAnimator.setDuration((int) (300f * progress));
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(this);
            progressAnimator.addListener(this);
            progressAnimator.start();
        }

        /**
         * Closes without animation from any state but hidden: stops the animator, snaps every view
         * to progress 0 so the next show starts from scratch, and removes the window through the
         * base dismiss, skipping the animated override.
         */
        public void hideImmediately() {
            if (state == -2) {
                return;
            }
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            state = -2;
            applyProgress(0);
            super.dismiss();
        }

        /**
         * Action rows record a tracking page and click, open their editor and close the menu
         * without animation; background taps animate closed. The activity cast runs on every
         * click, so the host must be a BaseUserTrackFragmentActivity.
         */
        @Override
        public void onClick(final View paramView) {
            int id = paramView.getId();
            BaseUserTrackFragmentActivity activity = (BaseUserTrackFragmentActivity) getActivity();
            switch (id) {
                case R.id.home_menu_popupwindow_bg:
                    dismiss();
                    break;
                case R.id.rl_menu_close:
                    hideImmediately();
                    break;
                case R.id.rl_menu_new_email:
                    activity.setSpmUrl(SpmConstants.NEW_MAIL);
                    ActionTracker.trackClick(SpmConstants.NEW_MAIL);
                    MessageComposeOpen.newMail(getActivity());
                    hideImmediately();
                    break;
                case R.id.rl_menu_calendar:
                    activity.setSpmUrl(SpmConstants.NEW_EVENT);
                    ActionTracker.trackClick(SpmConstants.NEW_EVENT);
                    EditEventActivity.start(getActivity(),
                            CalendarUtils.getDefaultStartTime(CalendarController.getCurrentTime()));
                    hideImmediately();
                    break;
                case R.id.rl_menu_note:
                    activity.setSpmUrl(SpmConstants.NEW_NOTE);
                    ActionTracker.trackClick(SpmConstants.NEW_NOTE);
                    NoteEditActivity.start10(getActivity(), null, null, null, false);
                    hideImmediately();
                    break;
                case R.id.rl_menu_contact:
                    activity.setSpmUrl(SpmConstants.NEW_CONTACT);
                    ActionTracker.trackClick(SpmConstants.NEW_CONTACT);
                    ContactAddActivity.openContact(getActivity());
                    hideImmediately();
                    break;
            }
        }
    }

    /**
     * Sets a loaded icon, tinted opaque white, on its view if the view still exists; the weak
     * reference lets the row be discarded while a load is pending.
     */
    private static class IconLoadListener implements ImageLoader.OnLoadListener {
        private WeakReference<ImageView> imageViewRef;

        public IconLoadListener(ImageView view) {
            imageViewRef = new WeakReference<ImageView>(view);
        }

        public ImageView getImageView() {
            return imageViewRef.get();
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            ImageView imageView = getImageView();
            if (imageView != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                drawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Host callbacks that connect the home tabs to the surrounding activity's title bar, swipe and
     * pull-to-refresh.
     */
    public interface HomeFragmentListener {

        /**
         * Called with true on entering mail edit mode and false on leaving it.
         */
        void setMenuVisible(boolean visible);

        /**
         * Receives the page that should drive the title bar, on page changes or when a page's view
         * becomes ready.
         */
        void setTitleBar(ITitleBar fragment);

        /**
         * Receives true only on the mail and calendar tabs.
         */
        void setSwipeEnabled(boolean enabled);

        /**
         * Receives the indicator layout together with the add button's visibility.
         */
        void setIndicatorVisible(boolean visible, View view);

        /**
         * Called for mails outside the draft folder; drafts open the composer directly.
         */
        void onMessageOpened(MailSnippetModel mail, FolderModel folder, UserAccountModel account);

        /**
         * Handed to the mail list as its title background view.
         */
        View getHeaderView();

        /**
         * The refresh-completion handler checks the returned attacher for null before use.
         */
        PullToRefreshAttacher getAttacher();

        /**
         * Called after a page binds itself as the title bar from its start or view-ready callback.
         */
        void updateTitle();

    }
}
