/*
 * Runs the app's main tabbed screen. It builds five tabs whose content is other activities, tracks
 * the selected tab and a history of tabs, and swaps each tab's icon and text colour on every
 * change. In the calendar layout, a handler timer redraws a per-day calendar icon at each
 * midnight. Launch and new intents become tab switches, calendar alert service starts, chat
 * openings, or MessageController events that this class also receives through its own event mask.
 * Global and local broadcasts let other screens go back a tab, select a tab, set unread marks,
 * show the new button or open contact details, and picked addresses returned from a child screen
 * are resolved to IM open ids to start a chat. The destroyed flag, set last in onDestroy, is
 * checked by the handler, receivers and async callbacks before they touch views.
 */
package com.alibaba.alimei.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.alimei.activity.contacts.ContactsActivity;
import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.activity.mailCompose.ComposeUiData;
import com.alibaba.alimei.activity.setup.AliMeiSettings;
import com.alibaba.alimei.activity.setup.AlilangSdkActivityReceiver;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.base.contact.ContactInfoManager;
import com.alibaba.alimei.base.contact.ContactQueryCallback;
import com.alibaba.alimei.base.notification.NotificationCenter;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.ActivityPageInfo;
import com.alibaba.alimei.base.util.AlimeiLogger;
import com.alibaba.alimei.base.util.AppEnvironment;
import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.biz.project.ProjectListActivity;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.ErrorLogger;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.guesturelock.GestureLockManager;
import com.alibaba.alimei.im.activity.IMActivity;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.mail.activity.EmailActivity;
import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.mail.fragment.MessageListFragment;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.restfulapi.data.wukong.WukongLoginInfo;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.MailContentDownloadService;
import com.alibaba.alimei.sdk.SyncMailOpenIdService;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.ut.UserTrackingAgent;
import com.alibaba.alimei.util.AppRuntimeState;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.alimei.util.VersionUtil;
import com.alibaba.alimei.view.ActionItem;
import com.alibaba.alimei.view.AddPopupWindow;
import com.alibaba.alimei.view.TabView;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.session.model.GroupSession;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.MessageBuilder;
import com.aliyun.calendar.AllInOneActivity;
import com.aliyun.calendar.CalendarUtil;
import com.aliyun.calendar.alerts.AlertNotificationService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself with MessageController in onCreate, so mail open events and a tab bar toggle
 * event reach onMessageEvent while the screen lives.
 */
public class MainActivity extends TabActivity implements MessageController.EventHandler {

    /**
     * Local broadcast action handled by actionReceiver; sendNewButtonVisibility posts it with the
     * extra named below, and the receiver reads that extra with a default of false.
     */
    public static final String ACTION_MAIN_ACTIVITY_REFRESH_NEW_BUTTON_VISIBLE = "action.main.refresh.new.buton.visible";

    public static final String EXTRA_MAIN_ACTIVITY_NEW_BUTTON_VISIBLE = "extra.main.activity.new.button.visible";

    /**
     * Tab icons for the project layout. Row 0 is used for the selected tab and row 1 for the
     * others (see updateTabState), and column i belongs to tab i. Column 2 is a colour resource
     * for the unlabelled middle tab that opens AddItemActivity.
     */
    private static int[][] defaultTabIcons = new int[][] {
            new int[] { R.drawable.alm_email, R.drawable.alm_project, R.color.alm_tab_bg,
                    R.drawable.alm_contact, R.drawable.alm_mine },
            new int[] { R.drawable.alm_email_normal, R.drawable.alm_project_normal, R.color.alm_tab_bg,
                    R.drawable.alm_contact_normal, R.drawable.alm_mine_normal }
    };

    /**
     * Default icon table, used unless Email.isProjectMode(), with the same row and column layout
     * as defaultTabIcons. Column 3 belongs to the calendar tab, whose icon updateCalendarTabIcon
     * replaces with the one for the current day.
     */
    private static int[][] imTabIcons = new int[][] {
            new int[] { R.drawable.alm_email, R.drawable.alm_quick_im_pressed, R.color.alm_tab_bg,
                    R.drawable.alm_calendar_1, R.drawable.alm_mine },
            new int[] { R.drawable.alm_email_normal, R.drawable.alm_quick_im_normal, R.color.alm_tab_bg,
                    R.drawable.alm_calendar_1_normal, R.drawable.alm_mine_normal }
    };

    /**
     * Every tab index the activity has shown, appended in onCreate and in updateTabState.
     * tabChangeReceiver reads the second-to-last entry to go back one tab. It is only cleared in
     * onDestroy, so it grows with each change.
     */
    private ArrayList<Integer> tabHistory = new ArrayList<Integer>();

    /**
     * Index of the selected tab. It is written by selectTab and updateTabState, and read by the
     * touch listeners, the calendar timer, the drawer lock and onBackPressed.
     */
    private int currentTabIndex;

    /**
     * Chosen once in onCreate before the tabs are added; tabs already built only pick up a change
     * at the next tab switch.
     */
    private int[][] tabIcons = MainActivity.imTabIcons;

    /**
     * Calendar tab icons by day of month: row 0 for the selected state and row 1 otherwise, at
     * column day-1. Each row must hold exactly 31 entries, one for each of days 1 to 31.
     */
    private int[][] calendarDayIcons = new int[][] {
            new int[] {
                    R.drawable.alm_calendar_1, R.drawable.alm_calendar_2,
                    R.drawable.alm_calendar_3, R.drawable.alm_calendar_4,
                    R.drawable.alm_calendar_5, R.drawable.alm_calendar_6,
                    R.drawable.alm_calendar_7, R.drawable.alm_calendar_8,
                    R.drawable.alm_calendar_9, R.drawable.alm_calendar_10,
                    R.drawable.alm_calendar_11, R.drawable.alm_calendar_12,
                    R.drawable.alm_calendar_13, R.drawable.alm_calendar_14,
                    R.drawable.alm_calendar_15 ,R.drawable.alm_calendar_16,
                    R.drawable.alm_calendar_17, R.drawable.alm_calendar_18,
                    R.drawable.alm_calendar_19, R.drawable.alm_calendar_20,
                    R.drawable.alm_calendar_21, R.drawable.alm_calendar_22,
                    R.drawable.alm_calendar_23, R.drawable.alm_calendar_24,
                    R.drawable.alm_calendar_25, R.drawable.alm_calendar_26,
                    R.drawable.alm_calendar_27, R.drawable.alm_calendar_28,
                    R.drawable.alm_calendar_29, R.drawable.alm_calendar_30,
                    R.drawable.alm_calendar_31
            },
            new int[] {
                    R.drawable.alm_calendar_1_normal, R.drawable.alm_calendar_2_normal,
                    R.drawable.alm_calendar_3_normal, R.drawable.alm_calendar_4_normal,
                    R.drawable.alm_calendar_5_normal, R.drawable.alm_calendar_6_normal,
                    R.drawable.alm_calendar_7_normal, R.drawable.alm_calendar_8_normal,
                    R.drawable.alm_calendar_9_normal, R.drawable.alm_calendar_10_normal,
                    R.drawable.alm_calendar_11_normal, R.drawable.alm_calendar_12_normal,
                    R.drawable.alm_calendar_13_normal, R.drawable.alm_calendar_14_normal,
                    R.drawable.alm_calendar_15_normal ,R.drawable.alm_calendar_16_normal,
                    R.drawable.alm_calendar_17_normal, R.drawable.alm_calendar_18_normal,
                    R.drawable.alm_calendar_19_normal, R.drawable.alm_calendar_20_normal,
                    R.drawable.alm_calendar_21_normal, R.drawable.alm_calendar_22_normal,
                    R.drawable.alm_calendar_23_normal, R.drawable.alm_calendar_24_normal,
                    R.drawable.alm_calendar_25_normal, R.drawable.alm_calendar_26_normal,
                    R.drawable.alm_calendar_27_normal, R.drawable.alm_calendar_28_normal,
                    R.drawable.alm_calendar_29_normal, R.drawable.alm_calendar_30_normal,
                    R.drawable.alm_calendar_31_normal
            }
    };

    /**
     * Picks today's calendar icon and the text colour for the tab at index 3, treating it as
     * selected only when nextIndex is 3; callers pass -1 to force the unselected look. Example: on
     * day 17 with nextIndex 3, it uses calendarDayIcons[0][16] and alm_tab_font_normal. This only
     * makes sense in the calendar layout, where index 3 is the calendar tab.
     */
    private void updateCalendarTabIcon(int nextIndex) {
        int currentDay = CalendarUtil.getMonthDay(Time.getCurrentTimezone());
        TabView view = (TabView) tabWidget.getChildAt(3);
        view.setDrawable(calendarDayIcons[(nextIndex == 3) ? 0 : 1][currentDay - 1]);
        int color = (3 == nextIndex) ? R.color.alm_tab_font_normal : R.color.alm_tab_font;
        view.setIndictorTextColor(this.getApplicationContext().getResources().getColor(color));
    }

    /**
     * Arms a one-shot message 1 for the next local midnight. refreshTabOnTimer redraws the icon
     * and calls this again, which forms a daily loop. Removing any pending message 1 first keeps
     * the calls from onCreate and from the timer from stacking up. Nothing is scheduled once the
     * activity is destroyed or after onDestroy has set handler to null.
     */
    public void scheduleNextDayRefresh() {
        if (handler == null || destroyed) {
            return ;
        }
        handler.removeMessages(1);
        String timezone = CalendarUtil.getTimeZone(this, null);
        Time now = new Time(timezone);
        now.setToNow();

        // Refresh again at the start of the next day
        Time nextDay = new Time(now);
        // Incrementing monthDay and then normalizing carries over month and year ends; for
        // example, 31 January becomes 1 February 00:00:00.
        nextDay.monthDay++;
        nextDay.hour = 0;
        nextDay.minute = 0;
        nextDay.second = 0;
        nextDay.normalize(true);
        // normalize(true) returns milliseconds since the epoch, so the difference is the wait.
        // Example: at 23:15:00 the next day's 00:00:00 is 45 minutes away, giving a delay of
        // 2,700,000 ms.
        long delay = nextDay.normalize(true) - now.normalize(true);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * TabHost fires this whenever the current tab changes, including changes made by selectTab,
     * onMessageEvent and tabChangeReceiver. All icon, colour, history and drawer updates go
     * through updateTabState.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            updateTabState(tabId);
        }
    };

    /**
     * Registered in onCreate for the global "action.alimei.exit" broadcast; any such broadcast
     * closes this screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Default account loaded in onCreate; when none exists, the activity finishes before building
     * any UI.
     */
    private UserAccountModel userAccount = null;
    private AlilangSdkActivityReceiver sdkActivityReceiver = null;

    private DrawerLayout drawerLayout;
    private TabHost tabHost;
    private TabWidget tabWidget;
    private AddPopupWindow addPopWindow;

    /**
     * Volatile because pool threads and SDK callbacks read it as well as the main thread; it is
     * set true as the last step of onDestroy.
     */
    private volatile boolean destroyed;

    /**
     * onDestroy also nulls this after removing its messages, which is why scheduleNextDayRefresh
     * and handleNotificationIntent check it for null.
     */
    private MainHandler handler = new MainHandler(this);

    /**
     * Main-thread handler for two message codes: 1 runs the midnight calendar refresh, and 2 opens
     * the IM conversation whose id is in msg.obj. Because it holds the activity only weakly, a
     * message delayed until midnight can stay queued without keeping a finished activity alive.
     */
    private static class MainHandler extends Handler {

        private WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshTabOnTimer();
                    break;
                case 2:
                    // msg.obj is the conversation id string posted by handleNotificationIntent.
                    openConversation((String) msg.obj);
                default:
                    break;
            }
        }

        /**
         * Does nothing if the activity was collected or destroyed, which also ends the daily loop,
         * because scheduleNextDayRefresh is not called again.
         */
        private void refreshTabOnTimer() {
            final MainActivity mainActivity = activityRef.get();
            if (mainActivity != null && !mainActivity.destroyed) {
                mainActivity.updateCalendarTabIcon(mainActivity.currentTabIndex);
                mainActivity.scheduleNextDayRefresh();
            }
        }

        /**
         * Loads the conversation asynchronously by id, clears its unread count and opens it in
         * SingleChatActivity. Progress and failure are ignored, so a lookup error leaves the user
         * on the tab already selected.
         */
        private void openConversation(String conversationId) {
            final MainActivity mainActivity = activityRef.get();
            if (mainActivity != null && !mainActivity.destroyed) {
                IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation data) {
                        data.resetUnreadCount();

                        Intent intent = new Intent(mainActivity, SingleChatActivity.class);
                        intent.putExtra("session_conversation", data);
                        mainActivity.startActivity(intent);
                    }

                    @Override
                    public void onProgress(Conversation data, int progress) {

                    }

                    @Override
                    public void onException(String code, String message) {

                    }
                }, conversationId);
            }
        }
    }

    /**
     * Registered globally for "com.alibaba.alimei.tabchange" and serves as a go-back-one-tab
     * request. Example: with history [0, 3, 1] it selects tab 3, and that change is itself
     * appended, giving [0, 3, 1, 3]. With fewer than two entries it does nothing.
     */
    private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("tabchangereceiver", "tabchangereceiver 222");
            if (tabHistory.size() > 1) {
                tabHost.setCurrentTab(tabHistory.get(tabHistory.size() - 2));
            }
        }
    };

    /**
     * Local broadcast dispatcher registered in onCreate for five actions; every branch is skipped
     * once the activity is destroyed.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (destroyed) {
                return ;
            }
            String action = intent.getAction();
            if ("alibaba.alimei.intent.contact.detail".equals(action)) {
                // The received intent is reused, with all its extras, to start the detail screen.
                // Its action is cleared, an explicit class is set (ContactOfMyInfoActivity when
                // "is_myself" is true, ContactDetailActivity otherwise), and
                // FLAG_ACTIVITY_NEW_TASK is added.
                intent.setAction(null);
                Class<?> cls = ContactDetailActivity.class;
                if (intent.getBooleanExtra("is_myself", false)) {
                    cls = ContactOfMyInfoActivity.class;
                }
                intent.setClass(MainActivity.this, cls);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if ("alibaba.alimei.im.unread.count".equals(action)) {
                refreshImUnreadCount();
            } else if ("action.com.alibaba.tab.new.flag".equals(action)) {
                // A missing "extra.new.flag" counts as visible; setTabUnreadFlag maps the tab name
                // to an index.
                boolean visible = intent.getBooleanExtra("extra.new.flag", true);
                String tab = intent.getStringExtra("extra.tab");
                setTabUnreadFlag(visible, tab);
            } else if ("action.com.alibaba.tab.setcurrent".equals(action)) {
                // Goes through selectTab so that currentTabIndex is set at once; a missing extra
                // selects tab 0.
                selectTab(intent.getIntExtra("extra.current.tab.index", 0));
            } else if (ACTION_MAIN_ACTIVITY_REFRESH_NEW_BUTTON_VISIBLE.equals(action)) {
                final boolean visible = intent.getBooleanExtra(
                        EXTRA_MAIN_ACTIVITY_NEW_BUTTON_VISIBLE, false);
                // The view change is posted to the UI thread and checks destroyed again, since the
                // activity may finish between delivery and the posted run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        findViewById(R.id.main_activity_new_button).setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        AppEnvironment.init(this);
        AppEnvironment.setAlimei(Email.productType == Email.ProductType.Alimei.getValue());

        userAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        // Nothing is registered yet when this returns. onDestroy's unregister calls can then
        // throw, so each is wrapped in try/catch, and the handler and tab fields are null-checked
        // there.
        if (userAccount == null) {
            finish();
            return ;
        }
        AlimeiSdk.getSettingApi(userAccount.accountName).load();
        AlimeiSdk.getConfigApi(userAccount.accountName).load();
        SpaceSyncManager.getSpaceApi(userAccount.accountName).startSyncUserSpacesIncrement();

        MailPushService.start(this);

        // Runs Email.init on a pool thread, then checks the gesture lock unless a lock screen is
        // already showing or the launch intent came from a notification, as judged by
        // isNotificationIntent.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Email.init(MainActivity.this.getApplicationContext(), false);

                // Show the gesture lock unless the activity was opened from a notification
                if (!AppRuntimeState.lockShowing) {
                    if (!isNotificationIntent(MainActivity.this.getIntent())) {
                        GestureLockManager.checkLock(MainActivity.this,true);
                    }
                }
            }
       };
       ThreadPoolManager.getPool(ThreadPriority.NORMAL).execute(runnable);

        // The project layout swaps in defaultTabIcons. Later mode-dependent steps test
        // Email.isProjectMode() again rather than reading this field.
        if (Email.isProjectMode()) {
            tabIcons = MainActivity.defaultTabIcons;
        }

        UserTrackingAgent.onPageCreate(getClass());
        ActivityListenerManager.getInstance().add(this);

        setContentView(R.layout.main_activity);

        getWindow().setBackgroundDrawable(null);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(getApplicationContext().getResources().getDrawable(R.drawable.alm_slide_menu_shadow), Gravity.START);

        // tabHost, tabWidget and drawerLayout must be assigned, and the listener installed, before
        // setupTabs. Adding the first tab can make TabHost select it and call updateTabState,
        // which reads all three.
        tabHost = getTabHost();
        tabWidget = getTabWidget();
        tabHost.setOnTabChangedListener(tabChangeListener);

        // Both static holders receive this drawer, and onDestroy resets them to null.
        AllInOneActivity.setDrawerLayout(drawerLayout);
        MessageListFragment.setDrawerLayout(drawerLayout);

        setupTabs();
        // Must come after setupTabs, since it tags and wires only the tab views that already
        // exist.
        attachTabTouchListeners();

        sdkActivityReceiver = new AlilangSdkActivityReceiver(this);
        sdkActivityReceiver.register();

        // Selects the starting tab and seeds tabHistory; currentTabIndex is still its default of 0
        // here.
        tabHost.setCurrentTab(currentTabIndex);
        tabHistory.add(currentTabIndex);
        // Registered under key 999 and removed under the same key in onDestroy; getEventMask
        // filters which events arrive.
        MessageController.getInstance(this).addHandler(999, this);

        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("action.alimei.exit");
        registerReceiver(finishReceiver, finishFilter);

        setupUserTracking();

        IntentFilter _filter = new IntentFilter("com.alibaba.alimei.tabchange");
        registerReceiver(tabChangeReceiver, _filter);

        // Routed only after the tabs, handler and MessageController registration exist, because
        // handleIntent may select a tab, post a handler message or send an event back to this
        // class.
        handleIntent(getIntent());

        checkVersion();

        // The midnight timer only matters in the calendar layout, where tab 3 shows the day icon.
        if (!Email.isProjectMode()) {
            scheduleNextDayRefresh();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alibaba.alimei.intent.contact.detail");
        intentFilter.addAction("alibaba.alimei.im.unread.count");
        intentFilter.addAction("action.com.alibaba.tab.new.flag");
        intentFilter.addAction("action.com.alibaba.tab.setcurrent");
        intentFilter.addAction(ACTION_MAIN_ACTIVITY_REFRESH_NEW_BUTTON_VISIBLE);

        // These five actions arrive through LocalBroadcastManager, unlike the exit and tab-change
        // actions registered globally above. onDestroy unregisters each receiver from the matching
        // manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);

        refreshImUnreadCount();

        loadNewFlagAsync();

        if (Email.imEnabled) {
            ImContactDisplayer.getInstance().ensureLoaded();
        }

        // If ComposeUiData holds data from an interrupted compose, the draft is restored at
        // launch.
        if (ComposeUiData.hasExceptionData()) {
            MessageComposeOpen.restoreDraft(this);
        }
    }

    /**
     * Any failure while restoring tab state closes the activity instead of letting the error
     * escape; onSaveInstanceState below does the same when saving.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
            finish();
        }
    }

    private void setupUserTracking() {
        UserTrackingAgent.setPageInfo(ActivityPageInfo.from(this));
    }

    /**
     * Sets currentTabIndex before switching, so it is correct even when the tab is already current
     * and TabHost fires no change.
     */
    private void selectTab(int nextTabIndex) {
        currentTabIndex = nextTabIndex;
        tabHost.setCurrentTab(currentTabIndex);
    }

    /**
     * Treats the intent as coming from a notification when calendar_from is 0, a MESSAGE_ID is
     * present, or notification_from is non-empty. Callers skip the gesture lock check in that
     * case.
     */
    private boolean isNotificationIntent(Intent intent) {
        int calendarId = intent.getIntExtra("calendar_from", -1);
        long messageId = intent.getLongExtra("MESSAGE_ID", -1);
        String notificationFrom = intent.getStringExtra("notification_from");

        return (calendarId == 0)
                || (messageId != -1)
                || !TextUtils.isEmpty(notificationFrom);
    }

    /**
     * Routes a launch or new intent. calendar_from 0 starts the calendar alert service, and an IM
     * notification opens its conversation. Otherwise a MESSAGE_ID sends event type 64, and a
     * MAILBOX_ID alone sends type 32. Returns true only in the message case. Example: MESSAGE_ID
     * 42 with ACCOUNT_ID 7 and MAILBOX_ID 3 sends type 64 carrying those three ids.
     */
    private boolean handleIntent(Intent intent) {
        int calendarId = intent.getIntExtra("calendar_from", -1);
        if (calendarId == 0) {
            scheduleCalendarAlert(intent);
        }

        boolean handled = false;
        if (!handleNotificationIntent(intent)) {
            // With FLAG_ACTIVITY_CLEAR_TOP set, the activity finishes, but the mail event below is
            // still sent.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                finish();
            }

            long destMessageId = intent.getLongExtra("MESSAGE_ID", -1);
            long messageId = -1;
            long destMailboxId = -1;
            long destAccountId = -1;

            // When no MESSAGE_ID is present, only MAILBOX_ID is read, so destAccountId stays -1 in
            // a type 32 event.
            if (destMessageId != -1) {
                messageId = intent.getLongExtra("MESSAGE_ID", -1);
                destAccountId = intent.getLongExtra("ACCOUNT_ID", -1);
                destMailboxId = intent.getLongExtra("MAILBOX_ID", -1);
            } else if (destMessageId != -1) {
                destAccountId = intent.getLongExtra("ACCOUNT_ID", -1);
                destMailboxId = intent.getLongExtra("MAILBOX_ID", -1);
            } else {
                destMailboxId = intent.getLongExtra("MAILBOX_ID", -1);
            }

            // Types 64 (0x40) and 32 (0x20) both fall inside getEventMask's 104, so when they are
            // delivered back to this handler, onMessageEvent moves to tab 0.
            MessageController.MessageEvent event = new MessageController.MessageEvent();
            if (messageId != -1) {
                event.type = 64L;
                event.accountId = destAccountId;
                event.messageId = messageId;
                event.mailboxId = destMailboxId;
                MessageController.getInstance(this).sendEvent(event);
                handled = true;
            } else if (destMailboxId != -1) {
                event.type = 32L;
                event.accountId = destAccountId;
                event.messageId = messageId;
                event.mailboxId = destMailboxId;
                MessageController.getInstance(this).sendEvent(event);
            }
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

        // Applies the same gesture lock rule as onCreate, but here it runs directly on the main
        // thread.
        if (!AppRuntimeState.lockShowing) {
            if (!isNotificationIntent(intent)) {
                GestureLockManager.checkLock(this,true);
            }
        }
    }

    /**
     * Copies beginTime, endTime, alert_type and eventId into an intent for
     * AlertNotificationService, with defaults -1, -1, 1 and -1 when absent. In the calendar layout
     * it also selects tab 3, the calendar tab.
     */
    private void scheduleCalendarAlert(Intent intent) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, AlertNotificationService.class);
        long beginTime = intent.getLongExtra("beginTime", -1);
        long endTime = intent.getLongExtra("endTime", -1);
        int alertType = intent.getIntExtra("alert_type", 1);
        long eventId = intent.getLongExtra("eventId", -1);
        serviceIntent.putExtra("beginTime", beginTime);
        serviceIntent.putExtra("endTime", endTime);
        serviceIntent.putExtra("alert_type", alertType);
        serviceIntent.putExtra("eventId", eventId);

        if (!Email.isProjectMode()) {
            selectTab(3);
        }
        startService(serviceIntent);
    }

    /**
     * Version check callback that holds the activity weakly so a slow check does not keep it
     * alive; both actions are skipped when the activity is gone or destroyed.
     */
    private static class VersionCheckCallback implements VersionUtil.VersionCallback {

        private WeakReference<MainActivity> activityRef;

        public VersionCheckCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public MainActivity getActivity() {
            return this.activityRef.get();
        }

        @Override
        public void onConfirm() {
            MainActivity activity = VersionCheckCallback.this.getActivity();
            Log.d("MainActivity", "VersionCallbackImpl class = " + this.getClass().getName());
            if (activity == null || activity.destroyed) {
                return;
            }
            VersionUtil.startUpdate(activity);
        }

        @Override
        public void onRetry() {
            MainActivity activity = VersionCheckCallback.this.getActivity();
            if (activity == null || activity.destroyed) {
                return;
            }
            // Passes itself again so that a retry reports to the same callback.
            VersionUtil.retryCheckVersion(activity, false, false, VersionCheckCallback.this);
        }
    }

    private void checkVersion() {
        VersionUtil.checkVersion(this, false, new VersionCheckCallback(this));
    }

    /**
     * When notification_from is non-empty, it selects tab 1 and posts message 2 with the
     * ConversationID, so the conversation opens on a later pass of the main loop. Returns false
     * and does nothing once destroyed or after the handler has been released.
     */
    private boolean handleNotificationIntent(Intent intent) {
        boolean handled = false;
        if (handler != null && !destroyed) {
            String from = intent.getStringExtra("notification_from");
            if (!TextUtils.isEmpty(from)) {
                selectTab(1);
                String conversationId = intent.getStringExtra("ConversationID");
                Message message = new Message();
                message.what = 2;
                message.obj = conversationId;
                handler.sendMessage(message);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Runs only when Email.newFlagEnabled is set, reading on a pool thread the "settingNewFlag"
     * value that setTabUnreadFlag writes.
     */
    private void loadNewFlagAsync() {
        if (Email.newFlagEnabled) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getSharedPreferences("Email",
                            Context.MODE_PRIVATE)
                            .getBoolean("settingNewFlag", true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };
            ThreadPoolManager.getPool(ThreadPriority.NORMAL).execute(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserTrackingAgent.onPageResume(getClass());

        if (!Email.isProjectMode()) {
            // Redraws the calendar icon on each resume, since the day may have changed while the
            // screen was hidden.
            updateCalendarTabIcon(currentTabIndex);
        }

        // Clears any new-mail notification for the default account, then runs the login check and
        // starts the content download and open id sync services on every resume.
        NotificationCenter.cancel(getApplicationContext(),
                NotificationCenter.NotificationType.NotifyNewMail,
                AlimeiSdk.getAccountApi().getDefaultAccountName());

        AlimeiLoginActivity.checkLogin(this);

        MailContentDownloadService.start(this);

        SyncMailOpenIdService.start(this);

        // IM login is attempted on each resume while IM is enabled; syncImLogin returns at once
        // when already logged in.
        if (Email.imEnabled) {
            syncImLogin();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        UserTrackingAgent.onPagePause(getClass());
    }

    /**
     * Tags each tab view with its index and adds a touch listener that requests a refresh when the
     * current tab is tapped again. The listener returns false, so TabHost still handles the touch
     * and switches tabs normally.
     */
    private void attachTabTouchListeners() {
        int count = tabWidget.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabWidget.getChildAt(i);
            child.setTag(i);
            child.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    int index = (Integer) v.getTag();
                    // currentTabIndex still holds the old tab when the touch arrives, so only a
                    // repeat tap on the current tab matches; a tap on another tab just switches.
                    if (index == currentTabIndex) {
                        switch (action) {
                            case MotionEvent.ACTION_UP: {
                                // Tapping the current tab again asks it to refresh
                                if (ViewHitTester.isInside(v, event.getRawX(), event.getRawY())) {
                                    TabRefreshManager.getInstance().refreshTab(tabFlag(currentTabIndex));
                                }
                                break;
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * One bit per tab index for TabRefreshManager; for example, index 3 gives 1L << 3 = 8.
     */
    public long tabFlag(int currentTabIndex) {
        return 1L << currentTabIndex;
    }

    /**
     * Builds one equal-width tab: width 0 with weight 1 splits the row evenly. A drawable of -1
     * leaves the icon unset, and a label id of -1 gives an empty label. The label also becomes the
     * tab spec id that updateTabState matches, so labels need to be distinct.
     */
    private void addTab(LayoutInflater inflater, int tabLabelId, int drawable, Intent intent) {
        TabView tabView = new TabView(this);
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        layoutParams.weight = 1.0f;
        tabView.setClickable(true);
        tabView.setFocusable(true);
        tabView.setGravity(Gravity.CENTER);
        if (drawable != -1) {
            tabView.setDrawable(drawable);
        }
        String tabLabel = "";
        if (tabLabelId == -1) {
            tabLabel = "";
        } else {
            tabLabel = getApplicationContext().getString(tabLabelId);
        }
        tabView.setIndicatorText(tabLabel);

        tabHost.addTab(tabHost.newTabSpec(tabLabel)
                .setIndicator(tabView).setContent(intent));
    }

    /**
     * Both layouts give five tabs, with the unlabelled add tab at index 2 and the more tab at
     * index 4. The project layout puts projects at 1 and contacts at 3; the calendar layout puts
     * contacts at 1 and the calendar at 3.
     */
    private void setupTabs() {
        if (Email.isProjectMode()) {
            setupEmailTabs();
        } else {
            setupCalendarTabs();
        }
    }

    private void setupEmailTabs() {
        LayoutInflater inflater = this.getLayoutInflater();
        addTab(inflater, R.string.email_label, tabIcons[1][0], this.buildEmailIntent());

        addTab(inflater, R.string.project_label, tabIcons[1][1], this.buildProjectIntent());

        // Every tab starts with the unselected row, tabIcons[1]; updateTabState swaps in the
        // selected row for whichever tab becomes current.
        addTab(inflater, -1, tabIcons[1][2], new Intent(this, AddItemActivity.class));
        // 此处，如果开了IM则获取IM的通讯录
        if (Email.imEnabled) {
            addTab(inflater, R.string.contact_label, tabIcons[1][3], this.buildImIntent());
        } else {
            addTab(inflater, R.string.contact_label, tabIcons[1][3], this.buildContactsIntent());
        }

        // The last tab opens MineActivity when either the mine or the note feature is on, and the
        // settings screen otherwise.
        if (Email.mineEnabled || Email.noteEnabled) {
            Intent intent = new Intent().setClass(this, MineActivity.class);
            addTab(inflater, R.string.more_label, tabIcons[1][4], intent);
        } else {
            Intent intent = new Intent().setClass(this, AliMeiSettings.class);
            addTab(inflater, R.string.more_label, tabIcons[1][4], intent);
        }
    }

    private void setupCalendarTabs() {
        LayoutInflater inflater = this.getLayoutInflater();
        addTab(inflater, R.string.email_label, tabIcons[1][0], this.buildEmailIntent());

        Intent imIntent = this.buildImIntent();
        // With IM enabled, the contacts tab shows IMActivity; the IM intent is built either way.
        Intent contactIntent = !Email.imEnabled ? this.buildContactsIntent() : imIntent;
        addTab(inflater, R.string.contact_label, tabIcons[1][1], contactIntent);

        addTab(inflater, -1, tabIcons[1][2], new Intent(this, AddItemActivity.class));
        addTab(inflater, R.string.calendar_label, tabIcons[1][3], this.buildCalendarIntent());
        if (Email.mineEnabled || Email.noteEnabled) {
            Intent intent = new Intent().setClass(this, MineActivity.class);
            addTab(inflater, R.string.more_label, tabIcons[1][4], intent);
        } else {
            Intent intent = new Intent().setClass(this, AliMeiSettings.class);
            addTab(inflater, R.string.more_label, tabIcons[1][4], intent);
        }
    }

    /**
     * Builds the mail tab content from the activity's launch intent, preferring a message, then a
     * mailbox, then the account. A MESSAGE_ID gives a message intent even if the mailbox or
     * account id is -1; a MAILBOX_ID alone gives a mailbox intent; otherwise an account intent is
     * built. The "from" extra, default 0, is passed through.
     */
    private Intent buildEmailIntent() {
        Intent intent = getIntent();
        long messageId = intent.getLongExtra("MESSAGE_ID", -1);
        long mailboxId = intent.getLongExtra("MAILBOX_ID", -1);
        long accountId = intent.getLongExtra("ACCOUNT_ID", -1);
        int from = intent.getIntExtra("from", 0);
        Intent emailIntent;
        if (messageId != -1) {
            emailIntent = EmailActivity.createIntent(this,
                    accountId, mailboxId, messageId);
        } else if (mailboxId != -1) {
            emailIntent = EmailActivity.createMailboxIntent(
                    this, accountId, mailboxId);
        } else {
            emailIntent = EmailActivity.createAccountIntent(this, accountId);
        }
        emailIntent.putExtra("from", from);
        return emailIntent;
    }

    private Intent buildContactsIntent() {
        return new Intent(this, ContactsActivity.class);
    }

    private Intent buildImIntent() {
        return new Intent(this, IMActivity.class);
    }

    private Intent buildCalendarIntent() {
        return AllInOneActivity.createIntent(this);
    }

    /**
     * Finds the tab whose label equals tabId and records it as current and in tabHistory. That tab
     * gets the selected icon and text colour, and every other tab gets the unselected ones. In the
     * calendar layout, tab 3 is drawn by updateCalendarTabIcon instead, with -1 forcing its
     * unselected look.
     */
    private void updateTabState(String tabId) {
        int count = tabWidget.getChildCount();
        for (int i = 0; i < count; i++) {
            TabView tabView = (TabView) tabWidget.getChildAt(i);
            if (tabView.getText().equals(tabId)) {
                currentTabIndex = i;
                tabHistory.add(currentTabIndex);
                if (!Email.isProjectMode() && currentTabIndex == 3) {
                    updateCalendarTabIcon(currentTabIndex);
                } else {
                    tabView.setIndictorTextColor(getResources().getColor(R.color.alm_tab_font_normal));
                    tabView.setDrawable(tabIcons[0][i]);
                }
            } else {
                if (!Email.isProjectMode() && i == 3) {
                    updateCalendarTabIcon(-1);
                } else {
                    tabView.setIndictorTextColor(getResources().getColor(R.color.alm_tab_font));
                    tabView.setDrawable(tabIcons[1][i]);
                }
            }
        }

        // The side drawer is only available on the first and the calendar tab
        if (currentTabIndex == 0 || 3 == currentTabIndex) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        } else {
            // Locked closed on the other tabs; onBackPressed applies the same tab test before
            // closing the drawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        }
    }

    private Intent buildProjectIntent() {
        return ProjectListActivity.createIntent(this);
    }

    /**
     * Tears down in order: tracking, lock state, the child activity records, then super.onDestroy,
     * the listeners and receivers, the static drawer holders, views, handler and history. Each
     * unregister is wrapped in try/catch because onCreate may have returned before registering
     * anything. destroyed is set last.
     */
    @Override
    public void onDestroy() {
        UserTrackingAgent.onPageDestroy(getClass());

        // Resets the shared flag so the gesture lock check in the next onCreate or onNewIntent is
        // not skipped.
        AppRuntimeState.lockShowing = false;
        Log.v("tbs uninit", "tbs unint Main");

        fixTabActivityLeak();

        super.onDestroy();

        ActivityListenerManager.getInstance().remove(this);
        MessageController.getInstance(this).removeHandler(999);

        if (finishReceiver != null) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Throwable t) {
                ErrorLogger.error("MainActivity", t);
            }
            finishReceiver = null;
        }

        if (tabChangeReceiver != null) {
            try {
                unregisterReceiver(tabChangeReceiver);
            } catch (Throwable t) {
                ErrorLogger.error("MainActivity", t);
            }
            tabChangeReceiver = null;
        }

        if (sdkActivityReceiver != null) {
            try {
                sdkActivityReceiver.unregister();
            } catch (Throwable t) {
                ErrorLogger.error("MainActivity", t);
            }
            sdkActivityReceiver = null;
        }

        if (actionReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            } catch (Throwable t) {
                ErrorLogger.error("MainActivity", t);
            }
            actionReceiver = null;
        }

        AllInOneActivity.setDrawerLayout(null);

        MessageListFragment.setDrawerLayout(null);

        if (Email.imEnabled) {
            ImContactDisplayer.getInstance().clearCache();
        }

        if (drawerLayout != null) {
            drawerLayout = null;
        }

        if (tabHost != null) {
            tabHost.setOnTabChangedListener(null);
            tabHost.removeAllViews();
            tabChangeListener = null;
            tabHost = null;
        }

        if (tabWidget != null ) {
            tabWidget.removeAllViews();
            tabWidget = null;
        }

        // Drops the pending midnight refresh and any queued conversation message, then nulls the
        // handler so scheduleNextDayRefresh and handleNotificationIntent return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (tabHistory != null) {
            tabHistory.clear();
        }

        ActivityCleaner.clean(this);

        destroyed = true;
    }

    /**
     * 104 is 0x40 | 0x20 | 0x08: open a message, open a mailbox, and a third type that toggles the
     * tab bar.
     */
    @Override
    public long getEventMask() {
        return 104L;
    }

    /**
     * Reacts only to types inside the mask. Type 0x20 always selects tab 0, while type 0x40 does
     * so only with a message id other than -1. Any other masked type shows or hides the tab bar.
     * Example: type 0x48 has bits 0x40 and 0x08; with messageId -1 the 0x40 test fails, so the bar
     * toggles.
     */
    @Override
    public void onMessageEvent(MessageController.MessageEvent event) {
        if ((event.type & getEventMask()) != 0) {
            if ((event.type & 0x20L) != 0) {
                // Opening a mailbox switches to the first tab
                tabHost.setCurrentTab(0);
            } else if ((event.type & 0x40L) != 0 && event.messageId != -1) {
                tabHost.setCurrentTab(0);
            } else {
                if (tabWidget.getVisibility() == View.VISIBLE) {
                    tabWidget.setVisibility(View.GONE);
                } else {
                    tabWidget.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The popup is built once, with the first anchor view and menu items, and then reused; later
     * anchors and feature flag changes are not applied to it.
     */
    public void openAddPopWindow(View anchorView) {
        UserTrackingAgent.trackEvent("main_location_add_click");
        if (addPopWindow == null) {
            addPopWindow = new AddPopupWindow(this,
                    anchorView, buildAddMenuItems());
        }
        addPopWindow.show();
    }

    /**
     * The project layout uses the list ending in new project, and the calendar layout the list
     * ending in new contact. Both start with new mail and new event, and include chat and note
     * entries only when those features are on.
     */
    private List<ActionItem> buildAddMenuItems() {
        if (Email.isProjectMode()) {
            return buildEmailAddMenuItems();
        } else {
            return buildContactAddMenuItems();
        }
    }

    /**
     * Each item carries a numeric id: mail 1, chat 8, event 2, note 4 and project 5. The list
     * order is mail, chat, event, note, project.
     */
    private List<ActionItem> buildEmailAddMenuItems() {
        List<ActionItem> items = new ArrayList<ActionItem>();
        ActionItem newMail = new ActionItem(R.drawable.alm_new_mail,
                getString(R.string.alm_new_mail),
                1);
        ActionItem startChat = new ActionItem(R.drawable.new_start_chat,
                getString(R.string.alm_new_chat),
                8);
        ActionItem newEvent = new ActionItem(R.drawable.alm_new_calendar,
                getString(R.string.alm_new_event),
                2);
        ActionItem newNote = new ActionItem(R.drawable.alm_new_note,
                getString(R.string.alm_new_note),
                4);
        ActionItem newProject = new ActionItem(R.drawable.alm_new_project,
                getString(R.string.alm_new_project),
                5);
        items.add(newMail);
        if (Email.imEnabled) {
            items.add(startChat);
        }
        items.add(newEvent);
        if (Email.noteEnabled) {
            items.add(newNote);
        }
        items.add(newProject);
        return items;
    }

    /**
     * Same as the project list except that the last item is new contact, with id 6.
     */
    private List<ActionItem> buildContactAddMenuItems() {
        List<ActionItem> items = new ArrayList<ActionItem>();
        ActionItem newMail = new ActionItem(R.drawable.alm_new_mail,
                getString(R.string.alm_new_mail),
                1);
        ActionItem startChat = new ActionItem(R.drawable.new_start_chat,
                getString(R.string.alm_new_chat),
                8);
        ActionItem newEvent = new ActionItem(R.drawable.alm_new_calendar,
                getString(R.string.alm_new_event),
                2);
        ActionItem newNote = new ActionItem(R.drawable.alm_new_note,
                getString(R.string.alm_new_note),
                4);
        ActionItem newContact = new ActionItem(R.drawable.alm_new_contacts,
                getString(R.string.contact_add),
                6);

        items.add(newMail);
        if (Email.imEnabled) {
            items.add(startChat);
        }
        items.add(newEvent);
        if (Email.noteEnabled) {
            items.add(newNote);
        }
        items.add(newContact);
        return items;
    }

    /**
     * Static entry point for other screens to show or hide this activity's new button; a null
     * context is ignored. The broadcast is local, so it reaches actionReceiver only while this
     * activity is registered.
     */
    public static void sendNewButtonVisibility(Context context, boolean visible) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(ACTION_MAIN_ACTIVITY_REFRESH_NEW_BUTTON_VISIBLE);
            intent.putExtra(EXTRA_MAIN_ACTIVITY_NEW_BUTTON_VISIBLE, visible);
            LocalBroadcastManager.getInstance(appContext.getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on regardless of request code; handleAddressPick acts only on
        // RESULT_OK with a non-empty address list.
        handleAddressPick(requestCode, resultCode, data);
    }

    /**
     * Turns addresses picked in a child screen into an IM chat. It collects the addresses, decides
     * whether a single chat is allowed, and asks ContactInfoManager for known open ids, syncing
     * any missing ones. It then starts a group chat when more than one open id results, or a
     * single chat when one does and finalSingle is set. Any exception in the query callback is
     * logged.
     */
    private void handleAddressPick(int requstCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            ArrayList<AddressModel> addressList = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            if (addressList == null || addressList.size() == 0) {
                return;
            }

            final ArrayList<String> addresses = new ArrayList<String>();
            for (AddressModel model : addressList) {
                addresses.add(model.address);
            }

            // single is true for exactly one non-null address, or for two addresses where either
            // one equals the default account's own address.
            boolean single = false;
            if (addresses != null && addresses.size() == 1 && addresses.get(0) != null) {
                single = true;
            } else if (addresses != null && addresses.size() == 2) {
                if ((addresses.get(0) != null && addresses.get(0).equals(AlimeiSdk.getAccountApi()
                        .getDefaultAccountName()))
                        || (addresses.get(1) != null && addresses.get(1).equals(AlimeiSdk.getAccountApi()
                        .getDefaultAccountName()))) {
                    single = true;
                }
            }
            final boolean finalSingle = single;

            ContactInfoManager.getInstance().queryOpenIds(addresses, new ContactQueryCallback() {

                @Override
                public void queryEmailOpenIds(HashMap<String, EmailOpenIdsModel> resultMap) {
                    super.queryEmailOpenIds(resultMap);

                    try {
                        ArrayList<String> nullAddresses = new ArrayList<String>();
                        if (resultMap != null) {
                            // Addresses missing from resultMap must be fetched through
                            // syncWukongOpenId before the chat can be built.
                            for (String address : addresses) {
                                if (!resultMap.containsKey(address)) {
                                    nullAddresses.add(address);
                                }
                            }
                        }

                        if (nullAddresses.size() > 0) {
                            // Fetch the open ids that are not known locally yet
                            AlimeiSdk.getContactApi(AlimeiSdk.getAccountApi().getDefaultAccountName())
                                    .syncWukongOpenId(nullAddresses, new SDKListener<EmailOpenIdsGroupModel>() {
                                @Override
                                public void onSuccess(EmailOpenIdsGroupModel result) {
                                    onGroupModelReceived(result);
                                }

                                @Override
                                public void onException(SdkException sdkException) {
                                }

                                protected void onGroupModelReceived(EmailOpenIdsGroupModel groupModel) {
                                    if (groupModel == null || groupModel.getDatas() == null) {
                                        return;
                                    }

                                    // Checked here because this callback can arrive after the
                                    // activity has gone.
                                    if (destroyed) {
                                        return;
                                    }

                                    final List<EmailOpenIdsModel> models = groupModel.getDatas();

                                    // ids holds the locally known open ids first, then the synced
                                    // ones. Example: three addresses, two found in resultMap and
                                    // one returned by the sync, give an ids array of length 3, so
                                    // a group chat starts.
                                    int mapResultSize = resultMap.size();
                                    final Long[] ids =
                                            new Long[mapResultSize + (models == null ? 0 : models.size())];
                                    int strLen = resultMap.size();
                                    String[] names =
                                            new String[strLen + (models == null ? 0 : models.size())];
                                    int index = 0;
                                    for (Iterator<EmailOpenIdsModel> iter = resultMap.values()
                                            .iterator(); iter.hasNext(); index++) {
                                        EmailOpenIdsModel emailOpenId = iter.next();
                                        ids[index] = emailOpenId.getOpenId();

                                        names[index] =
                                                ImContactDisplayer.getInstance()
                                                        .getModelByEmail(emailOpenId.getEmail())
                                                        .getAlias();
                                    }
                                    if (models != null) {
                                        for (EmailOpenIdsModel model : models) {
                                            ids[index] = model.getOpenId();

                                            names[index] =
                                                    ImContactDisplayer
                                                            .getInstance()
                                                            .getModelByOpenId(ids[index]) == null ? ""
                                                            : ImContactDisplayer
                                                                    .getInstance()
                                                                    .getModelByOpenId(
                                                                            ids[index])
                                                                    .getAlias();
                                            index++;
                                        }
                                    }

                                    if (ids.length > 1) {
                                        startGroupChat(ids);
                                    } else {
                                        if (finalSingle) {
                                            startSingleChat(ids[0]);
                                        }
                                    }
                                }
                            });
                        } else {
                            // All addresses were known locally, so the ids come straight from
                            // resultMap in its iteration order.
                            int strLen = resultMap.size();
                            Long[] ids = new Long[strLen];
                            String[] names = new String[strLen];
                            int index = 0;
                            for (Iterator<EmailOpenIdsModel> iter = resultMap.values()
                                    .iterator(); iter.hasNext(); index++) {
                                EmailOpenIdsModel emailOpenId = iter.next();
                                ids[index] = emailOpenId.getOpenId();
                                names[index] =
                                        ImContactDisplayer.getInstance()
                                                .getModelByOpenId(ids[index]) == null ? ""
                                                : ImContactDisplayer.getInstance()
                                                        .getModelByOpenId(ids[index])
                                                        .getAlias();
                            }

                            // Two or more ids make a group chat; a single id opens a one-to-one
                            // chat only when finalSingle is set.
                            if (ids.length > 1) {
                                startGroupChat(ids);
                            } else {
                                if (finalSingle) {
                                    startSingleChat(ids[0]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        android.util.Log.e("alimei", "get email alias error", e);
                    }
                }
            });
        }
    }

    /**
     * Creates a group conversation of type 2 for the given open ids behind a progress dialog. It
     * opens with a system message naming the creator and carries a title of up to three aliases.
     * On success it resets the unread count, records the conversation through ConversationHelper
     * and opens it wrapped in a GroupSession; on failure it hides the dialog and shows a toast.
     */
    private void startGroupChat(final Long[] ids) {
        String alias = getString(R.string.alm_chat_creating);
        DemoUtil.showProgressDialog(MainActivity.this, alias);

        com.alibaba.wukong.im.Message firstMessage = null;
        StringBuilder chatName = new StringBuilder();

        StringBuilder nameString = new StringBuilder();

        // Starts with the current user's open id followed by a colon, and is passed unchanged as
        // the third createConversation argument.
        nameString.append(IM.getOpenId()).append(":");

        // The group title lists at most three members
        int length = 0;
        // The title lists the user's own alias first when it is non-empty, then contact aliases
        // until there are three names. Example: own alias A and four ids with aliases B, C, D and
        // E give "A,B,C" plus the suffix, since 4 > 3. With an empty own alias, the first three
        // contacts are used. An id without a contact model contributes an empty name.
        String aliasNow = ImContactDisplayer.getInstance().getModelByOpenId(IM.getOpenId()).getAlias();

        if (TextUtils.isEmpty(aliasNow)) {
            // With no alias, the system message names the user by open id instead.
            String sysMsg =
                    getResources().getString(R.string.new_chat_sysmsg, IM.getOpenId());
            firstMessage =
                    IMEngine.getIMService(MessageBuilder.class).buildTextMessage(sysMsg);
        } else {
            String sysMsg = getResources().getString(R.string.new_chat_sysmsg, aliasNow);
            firstMessage =
                    IMEngine.getIMService(MessageBuilder.class).buildTextMessage(sysMsg);
            chatName.append(aliasNow).append(",");
            length = 1;
        }

        for (int i = 0; i < ids.length; i++) {
            if (length == 3) break;
            aliasNow = ImContactDisplayer.getInstance().getModelByOpenId(ids[i]) == null ? ""
                    : ImContactDisplayer.getInstance().getModelByOpenId(ids[i]).getAlias();
            length++;
            chatName.append(aliasNow).append(",");
        }
        // Removes the trailing comma left by the loop above.
        chatName.deleteCharAt(chatName.length() - 1);
        if (ids.length > 3) {
            chatName.append("等");
        }

        IMEngine.getIMService(ConversationService.class).createConversation(
                new Callback<Conversation>() {

                    @Override
                    public void onSuccess(Conversation data) {
                        handleConversation(data);
                    }

                    @Override
                    public void onProgress(Conversation data, int progress) {
                        handleProgress(data, progress);
                    }

                    @Override
                    public void onException(String code, String message) {
                        handleException(code, message);
                    }

                    protected void handleProgress(Conversation object, int progress) {
                    }

                    protected void handleConversation(Conversation conversation) {
                        DemoUtil.dismissProgressDialog();
                        conversation.resetUnreadCount();
                        ConversationHelper.addConversation(conversation);

                        Intent intent =
                                new Intent(MainActivity.this,
                                        SingleChatActivity.class);
                        intent.putExtra("session_conversation",
                                new GroupSession(conversation));
                        startActivity(intent);
                    }

                    protected void handleException(String code, String message) {
                        DemoUtil.dismissProgressDialog();
                        AndTools.showToast(MainActivity.this,
                                R.string.new_chat_conversation_fail);
                        Log.e("PersonalInfoDialog", "2131166238.code=" + code + " reason=" + message);
                    }

                }, chatName.toString(), nameString.toString(), firstMessage,
                2, ids);
    }

    /**
     * Creates a one-to-one conversation of type 1 with the given open id, behind a progress
     * dialog. On success it resets the unread count, records the conversation, sets its title to
     * the contact's alias and opens SingleChatActivity; on failure it hides the dialog and shows a
     * toast.
     */
    private void startSingleChat(long openId) {
        String alias = getString(R.string.alm_chat_creating);
        DemoUtil.showProgressDialog(MainActivity.this, alias);

        IMEngine.getIMService(ConversationService.class).createConversation(
                new Callback<Conversation>() {

                    @Override
                    public void onSuccess(Conversation data) {
                        handleConversation(data);
                    }

                    @Override
                    public void onProgress(Conversation data, int progress) {
                        handleProgress(data, progress);
                    }

                    @Override
                    public void onException(String code, String message) {
                        handleException(code, message);
                    }

                    protected void handleProgress(Conversation object, int progress) {
                    }

                    protected void handleConversation(Conversation conversation) {
                        DemoUtil.dismissProgressDialog();
                        conversation.resetUnreadCount();
                        // The conversation is recorded first, then titled with the contact's alias
                        // before the chat screen opens.
                        ConversationHelper.addConversation(conversation);
                        conversation.updateTitle(
                                ImContactDisplayer.getInstance().getModelByOpenId(openId).getAlias(), null, null);

                        Intent intent =
                                new Intent(MainActivity.this,
                                        SingleChatActivity.class);
                        intent.putExtra("session_conversation",
                                conversation);
                        startActivity(intent);
                    }

                    protected void handleException(String code, String message) {
                        DemoUtil.dismissProgressDialog();
                        AndTools.showToast(MainActivity.this,
                                R.string.new_chat_conversation_fail);
                        Log.e("PersonalInfoDialog", "2131166238.code=" + code + " reason=" + message);
                    }

                }, null, null, null, 1, openId);
    }

    /**
     * Two-step IM login that runs only when IM is not logged in. The account API supplies the
     * domain, nonce, open id, signature and timestamp, and IM.login uses them. On success the open
     * id and nickname are stored and the IM unread badge is refreshed; failures are logged or
     * shown as a toast.
     */
    private void syncImLogin() {
        if (!IM.isLogin()) {
            SDKListener<WukongLoginInfo> sdkListener = new SDKListener<WukongLoginInfo>() {
                @Override
                public void onSuccess(WukongLoginInfo data) {
                    handleLoginInfo(data);
                }

                @Override
                public void onException(SdkException sdkException) {
                    Log.e("MainActivity", "tr = " + sdkException.getErrorMessage());
                }

                protected void handleLoginInfo(WukongLoginInfo data) {
                    if (data != null) {
                        Callback<AuthInfo> callback = new Callback<AuthInfo>() {
                            @Override
                            public void onSuccess(AuthInfo data) {
                                handleAuthInfo(data);
                            }

                            @Override
                            public void onProgress(AuthInfo data, int progress) {
                                handleAuthProgress(data, progress);
                            }

                            @Override
                            public void onException(String code, String message) {
                                handleAuthException(code, message);
                            }

                            protected void handleAuthProgress(AuthInfo data, int progress) {
                            }

                            // Sets the open id before refreshing the badge; the nickname comes
                            // from the default account when one exists.
                            protected void handleAuthInfo(AuthInfo data) {
                                IM.setOpenId(data.getOpenId());
                                refreshImUnreadCount();
                                UserAccountModel accountModel = AlimeiSdk.getAccountApi().getDefaultUserAccount();
                                if (accountModel != null) {
                                    IM.setNickerName(accountModel.nickName);
                                }
                            }

                            protected void handleAuthException(String code, String message) {
                                Toast.makeText(getApplicationContext(), "登录异常" + code + message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        };

                        IM.login(IM.buildALoginParam(data.domain, data.nonce,
                                data.openId, data.signature, data.timestamp), callback);
                    }
                }
            };

            AlimeiSdk.getAccountApi().obtainWukongLoginInfo(AlimeiSdk.getAccountApi().getDefaultAccountName(), sdkListener);
        }
    }

    /**
     * Shows or hides a tab's unread mark by name: "setting" is 4, "calendar" 3, "email" 0,
     * "contact" 1, and any other name 4. An empty or null name does nothing. The flag is also
     * written to the "settingNewFlag" preference on a pool thread, under one key shared by every
     * tab.
     */
    private void setTabUnreadFlag(boolean unreadFlag, String tab) {
        if (!TextUtils.isEmpty(tab)) {
            int index;
            if ("setting".equals(tab)) {
                index = 4;
            } else if ("calendar".equals(tab)) {
                index = 3;
            } else if ("email".equals(tab)) {
                index = 0;
            } else if ("contact".equals(tab)) {
                index = 1;
            } else {
                index = 4;
            }
            TabView tabView = (TabView) tabWidget.getChildAt(index);
            tabView.setUnreadFlag(unreadFlag);
            final boolean _unreadFlag = unreadFlag;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getApplicationContext().getSharedPreferences("Email",
                            Context.MODE_PRIVATE)
                            .edit().putBoolean("settingNewFlag", _unreadFlag).commit();

                }
            };
            ThreadPoolManager.getPool(ThreadPriority.NORMAL).execute(runnable);
        }
    }

    /**
     * Asks the IM service for the total unread count and shows it on tab 1; this is skipped when
     * IM is disabled. The callback returns once the activity is destroyed, and a failure while
     * drawing the badge is logged rather than thrown.
     */
    private void refreshImUnreadCount() {
        if (Email.imEnabled) {
            IMEngine.getIMService(ConversationService.class).getTotalUnreadCount(
                    new Callback<Integer>() {

                        @Override
                        public void onSuccess(Integer data) {
                            handleUnreadCount(data);
                        }

                        @Override
                        public void onProgress(Integer data, int progress) {
                            handleProgress(data, progress);
                        }

                        @Override
                        public void onException(String code, String message) {

                        }

                        protected void handleProgress(Integer object, int progress) {
                        }

                        protected void handleUnreadCount(Integer unreadCount) {
                            if (destroyed) {
                                return;
                            }
                            try {
                                TabView tabView = (TabView) tabWidget.getChildAt(1);
                                tabView.setNewMessage(unreadCount);
                            } catch (Throwable t) {
                                ErrorLogger.error("MainActivity", t);
                            }
                        }

                    }, false);
        }
    }

    /**
     * Back first closes an open start drawer on the tabs where it is unlocked (0 and 3); otherwise
     * the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if ((currentTabIndex == 0 || 3 == currentTabIndex)
                && drawerLayout != null
                && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reaches the ActivityGroup's private LocalActivityManager and its list of child activity
     * records by reflection, then passes the list to clearActivityRecords. Any reflection failure
     * is logged, and destroy continues.
     */
    private void fixTabActivityLeak() {
        try {
            Field mLocalActivityManager = ActivityGroup.class.getDeclaredField("mLocalActivityManager");
            if (!mLocalActivityManager.isAccessible()) {
                mLocalActivityManager.setAccessible(true);
            }
            LocalActivityManager localActivityManager = (LocalActivityManager) mLocalActivityManager.get(this);

            Field mActivity = LocalActivityManager.class.getDeclaredField("mActivityArray");
            if (!mActivity.isAccessible()) {
                mActivity.setAccessible(true);
            }
            // The elements are handled as Object because the record class is a private nested
            // platform class reached only by name.
            ArrayList<Object> activityRecords = (ArrayList<Object>) mActivity.get(localActivityManager);
            clearActivityRecords(activityRecords);
        } catch (Throwable e) {
            AlimeiLogger.error("MainActivity", "fixTabActivityLeak fail", e);
        }
    }

    /**
     * Nulls the activity, window and activityInfo fields of each LocalActivityManager record so
     * the records no longer reference the tab activities. A null or empty list returns at once;
     * the first failure stops the loop and is logged.
     */
    private void clearActivityRecords(List<Object> activityRecords) {
        if (activityRecords == null || activityRecords.size() <= 0) {
            return;
        }
        try {
            Class<?> activityRecordClass = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
            for (Object activityRecord : activityRecords) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                if (!activityField.isAccessible()) {
                    activityField.setAccessible(true);
                }
                activityField.set(activityRecord, null);

                Field windowField = activityRecordClass.getDeclaredField("window");
                if (!windowField.isAccessible()) {
                    windowField.setAccessible(true);
                }
                windowField.set(activityRecord, null);

                Field activityInfoField = activityRecordClass.getDeclaredField("activityInfo");
                if (!activityInfoField.isAccessible()) {
                    activityInfoField.setAccessible(true);
                }
                activityInfoField.set(activityRecord, null);
            }
        } catch (Throwable th) {
            AlimeiLogger.error("MainActivity", "destroyActivityRecord fail", th);
        }
    }

}
