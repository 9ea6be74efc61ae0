/*
 * Hosts the mail home screen. A three-page CustomSlideViewPager holds the home fragment, a
 * mail-detail fragment and a conversation fragment inside a drawer layout, under one shared header
 * whose slots are refilled from whichever ITitleBar is current. Launch and new intents go through
 * handleIntent, which turns notification extras into MessageController events; these come back
 * through handleEvent, possibly after an account switch, and end in setCurrentTab or showMailById.
 * The showingDetail flag is set whenever a conversation or a single mail is opened, and it decides
 * how page selection, item ids, titles and activity results map pager positions to fragments. The
 * receivers, the calendar listener, the handler and the version callback all check the finished
 * flag, which onDestroy sets last, before they touch the activity.
 */
package com.alibaba.alimei.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.alimei.activity.mailCompose.ComposeUiData;
import com.alibaba.alimei.activity.setup.AlilangSdkActivityReceiver;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.base.notification.NotificationHelper;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.AppSettings;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.guesturelock.GestureLockHelper;
import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.mail.fragment.HomeFragment;
import com.alibaba.alimei.mail.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.mail.fragment.MessageListFragmentEx;
import com.alibaba.alimei.mail.fragment.MessageSessionFragmentEx;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.motu.trackers.H5Tracker;
import com.alibaba.alimei.motu.trackers.MotuTracker;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.restfulapi.tracker.RpcTrackerWriter;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.MailContentDownloadService;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.spm.SpmConstants;
import com.alibaba.alimei.ut.UserTrackHelper2;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.util.CommonUtil;
import com.alibaba.alimei.util.VersionUtil;
import com.alibaba.alimei.view.CustomDrawerLayout;
import com.alibaba.alimei.view.CustomSlideViewPager;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;
import com.aliyun.calendar.AllInOneFragment;
import com.aliyun.calendar.alerts.AlertNotificationService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageController.EventHandler so that events posted from handleIntent come back here
 * through getEventMask and handleEvent, under the handler id 999 registered in onCreate.
 */
public class HomeActivity extends BaseUserTrackFragmentActivity implements MessageController.EventHandler {

    private static final String TAG = "HomeActivity";

    /**
     * Pager positions. Position 0 is always the home page; what positions 1 and 2 mean to titles,
     * ids, title bars and result routing depends on showingDetail.
     */
    private static final int MAIN_PAGE = 0;

    private static final int MESSAGES_SESSION_PAGE = 1;

    private static final int MAIL_DETAIL_PAGE = 2;

    /**
     * Fixed page count returned by HomePagerAdapter.getCount; setOffscreenPageLimit(2) keeps all
     * three pages alive.
     */
    private static final int ALL_PAGES = 3;

    /**
     * Bit flags carried in MessageEvent.eventMask. handleIntent sets exactly one of them per
     * posted event, and handleEvent tests them with a bitwise AND.
     */
    private static final long NOTIFICATIONS_LIST = 0x20L;

    private static final long NOTIFICATION_MESSAGE = 0x40L;

    private AlilangSdkActivityReceiver sdkActivityReceiver = null;

    /**
     * Set in onCreate and cleared by the first onResume, so the launch intent from getIntent is
     * handled once per instance; later intents arrive through onNewIntent.
     */
    private boolean firstResume = false;

    /**
     * Set when back on the main page sends the task to the background. The next onResume that is
     * not the first one refreshes the home fragment and clears the flag.
     */
    private boolean pendingHomeRefresh = false;

    /**
     * Starts true so the load-time track begun in onCreate is ended exactly once, on the first
     * onResume.
     */
    private boolean loadTimingPending = true;

    private EventListener eventListener;

    /**
     * Context-registered receiver for the action sent by sendExitBroadcast; on receipt it just
     * finishes this activity.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("tabchangereceiver", "tabchangereceiver 222");
        }
    };

    /**
     * LocalBroadcastManager receiver registered in onCreate for four actions. It returns at once
     * after onDestroy has set finished.
     */
    private BroadcastReceiver contactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (finished) {
                return;
            }

            String action = intent.getAction();

            if ("alibaba.alimei.intent.contact.detail".equals(action)) {

                // Clearing the action and setting the class turns the received broadcast intent,
                // with all its extras, into an explicit launch of a contact screen.
                intent.setAction(null);
                Class<?> clazz = ContactDetailActivity.class;

                // The is_myself extra, false when absent, picks ContactOfMyInfoActivity instead of
                // ContactDetailActivity.
                boolean contactOfMyInfo = intent.getBooleanExtra("is_myself", false);
                if (contactOfMyInfo) {
                    clazz = ContactOfMyInfoActivity.class;
                }

                intent.setClass(HomeActivity.this, clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

            } else if ("alibaba.alimei.im.unread.count".equals(action)) {

            } else if ("action.com.alibaba.tab.new.flag".equals(action)) {
                boolean newBool = intent.getBooleanExtra("extra.new.flag", true);
                String type = intent.getStringExtra("extra.tab");

            } else if ("action.com.alibaba.tab.setcurrent".equals(action)) {
                // A missing extra gives tab 0; setCurrentTab also moves the pager back to the main
                // page before selecting the tab.
                int currentTab = intent.getIntExtra("extra.current.tab.index", 0);
                setCurrentTab(currentTab);

            } else if ("action.main.refresh.new.buton.visible".equals(action)) {
                boolean noData = intent.getBooleanExtra("extra.main.activity.new.button.visible", false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finished) return;

                    }
                });

            }
        }
    };
    /**
     * Last tab index passed to setCurrentTab; the home fragment listener's updateTitle re-applies
     * it to the home fragment.
     */
    int currentTab = 0;
    /**
     * Holds the activity weakly. onDestroy clears its queue and nulls it, which also drops the
     * first-resume handleIntent runnable if it has not run yet.
     */
    private HomeHandler handler = new HomeHandler(this);
    CustomSlideViewPager viewPager;
    LayoutInflater inflater;
    HomePagerAdapter pagerAdapter;
    HomeFragment homeFragment;
    /**
     * 邮件会话
     */
    MessageSessionFragmentEx messageSessionFragment;
    /**
     * 邮件详情
     */
    MailDetailFragmentEx mailDetailFragment;
    /**
     * the title bars
     */
    private View headerRoot;
    /**
     * Header slots filled by updateTitleBar: icon, custom and action views in normal mode, edit
     * header and footer in edit mode.
     */
    private LinearLayout iconView;
    private LinearLayout customView;
    private LinearLayout actionView;
    private LinearLayout editHeaderView;
    private LinearLayout editFooterView;
    /**
     * The same view as headerRoot. The home fragment listener returns it from getHeaderView and
     * slides it with translationY.
     */
    private View header;
    private CustomDrawerLayout drawerLayout;
    /**
     * Set as the very last step of onDestroy. The receivers, CalendarEventListener, HomeHandler
     * and VersionCheckCallback read it to ignore callbacks that arrive after destruction.
     */
    private boolean finished;
    /**
     * Last title bar applied by updateTitleBar; onBackPressed calls its reset while editMode is
     * true.
     */
    private ITitleBar titleBar;
    private boolean editMode;
    /**
     * True after a conversation is opened and false after a single mail is opened. It is always
     * assigned before pagerAdapter.notifyDataSetChanged and setCurrentItem, so the adapter and
     * onPageSelected see the new mode.
     */
    private boolean showingDetail;

    private PullToRefreshAttacher pullToRefreshAttacher;

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The load-time track starts before super.onCreate, so the measured span includes
        // base-class setup; the first onResume ends it.
        if (loadTimingPending) {
            MotuTracker.getInstance().startTrack("列表页加载时间");
        }

        super.onCreate(savedInstanceState);

        Log.d(TAG, "HomeActivity onCreate time = " + System.currentTimeMillis());
        setPageSpmCnt(SpmConstants.HOME_ACTIVITY_SPM_CNT);
        firstResume = true;

        LocaleUtils.init(this);
        LocaleUtils.setEnabled(true);

        UserAccountModel userAccountModel = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        // Without a signed-in account the activity finishes before any view, receiver or listener
        // is set up. onDestroy still runs its unregister steps, each inside its own try/catch.
        if (userAccountModel == null) {
            finish();
            return;
        }

        SpaceSyncManager.getSpaceApi(userAccountModel.accountName)
                .startSyncUserSpacesIncrement();

        MailPushService.start(this);
        // Handler id 999 is paired with unregisterHandler(999) in onDestroy; getEventMask decides
        // which posted events reach handleEvent.
        MessageController.getInstance(this).registerHandler(999, this);

        // Paired with remove(this) in onDestroy.
        ActivityManagerHolder.getInstance().add(this);

        setContentView(R.layout.alm_home_layout_container);
        getWindow().setBackgroundDrawable(null);
        pullToRefreshAttacher = PullToRefreshAttacher.create(this);
        // Needs setContentView to have run first, because it looks up the header slots, pager and
        // drawer by id.
        initViews();
        sdkActivityReceiver = new AlilangSdkActivityReceiver(this);
        sdkActivityReceiver.register();

        //退出App
        IntentFilter exitFlag = new IntentFilter();
        exitFlag.addAction("action.alimei.exit");
        // Registered on the context rather than on LocalBroadcastManager, so the
        // Context.sendBroadcast call in sendExitBroadcast reaches it.
        registerReceiver(exitReceiver, exitFlag);

        initTracker();

        final IntentFilter homeBroadcastFilter = new IntentFilter("com.alibaba.alimei.tabchange");
        registerReceiver(tabChangeReceiver, homeBroadcastFilter);

        checkVersion();

        if (!Email.isProjectModel()) {
        }

        // add contact detail receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("alibaba.alimei.intent.contact.detail");
        filter.addAction("action.com.alibaba.tab.new.flag");
        filter.addAction("action.com.alibaba.tab.setcurrent");
        filter.addAction("action.main.refresh.new.buton.visible");
        // Local registration: only broadcasts sent through LocalBroadcastManager in this process
        // reach contactReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(contactReceiver, filter);

        if (ComposeUiData.hasExceptionData()) {
            // Reopens the compose screen when ComposeUiData reports saved exception data.
            MessageComposeOpen.resumeCompose(this);
        }

        eventListener = new CalendarEventListener(this);
        // Registered with an empty type array; CalendarEventListener does its own filtering on
        // eventType and status.
        AlimeiSdk.getEventCenter().registerEventListener(eventListener, new String[0]);

        H5Tracker.getInstance().commit();
    }

    /**
     * Holds the activity through a WeakReference, so the event-center registration does not keep a
     * destroyed activity reachable. Events are dropped once the activity is gone or finished.
     */
    private static final class CalendarEventListener implements EventListener {

        WeakReference<HomeActivity> activityRef;

        CalendarEventListener(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        HomeActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onEvent(EventMessage event) {
            HomeActivity activity = getActivity();
            if (activity == null || activity.finished) {
                return;
            }

            // A calendar update with status 2 shows two short toasts: first the exception's own
            // message, then the generic calendar failure string. This case reads event.exception,
            // so it must be set for it.
            if ("basic_UpdateCalendarEvent".equals(event.eventType) && 2 == event.status) {
                Toast.makeText(activity.getApplicationContext(), event.exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                Toast.makeText(activity.getApplicationContext(), R.string.alm_calendar_action_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart. Only fragments already created through the obtain methods get the
        // bundle; the null checks skip any that do not exist yet.
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.info(TAG, "HomeActivity onRestoreInstanceState");
        if (homeFragment != null) {
            homeFragment.restoreInstanceState(savedInstanceState);
        }
        if (mailDetailFragment != null) {
            mailDetailFragment.restoreInstanceState(savedInstanceState);
        }
        if (messageSessionFragment != null) {
            messageSessionFragment.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * 页面切换到前台时打开手势解锁界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the new-mail notification for the current account every time the screen comes to
        // the foreground.
        NotificationHelper.cancelNotification(this.getApplicationContext(), NotificationHelper.NotificationType.NotifyNewMail, AlimeiSdk.getAccountApi().getCurrentAccountName());
        AlimeiLoginActivity.checkLogin(this);
        // The first resume refreshes app state and schedules the launch intent. Later resumes
        // refresh the home list only when onBackPressed has set pendingHomeRefresh.
        if (firstResume) {
            firstResume = false;
            refreshAppState();
            // The launch intent is handled here through the handler, after the first resume pass
            // has finished.
            if (handler != null) {
                // Posting defers handleIntent until this onResume pass has returned. If the
                // activity is destroyed first, onDestroy removes the queued runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleIntent(getIntent());
                    }
                });
            }
        } else if (pendingHomeRefresh) {
            homeFragment.refresh(true);

            pendingHomeRefresh = false;
            refreshAppState();
        }

        // Runs the service checks on a pool thread. The gesture lock appears when the app is still
        // locked, unless the current intent came from a notification, which skips the lock.
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                Email.checkServices(getApplicationContext(), false);
                if (!AppState.unlocked && !isNotificationIntent(getIntent())) {
                    GestureLockHelper.showLock(HomeActivity.this, true);
                }
            }
        };
        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(checkTask);

        // Ends the track started in onCreate and clears the flag, so later resumes do not end it
        // again.
        if (loadTimingPending) {
            loadTimingPending = false;
            MotuTracker.getInstance().endTrack("列表页加载时间");
        }
    }

    private void refreshAppState() {

        CommonUtil.refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an existing instance takes the same path as the launch intent,
        // but runs immediately instead of through the handler.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Re-locks the app, so the next instance's onResume shows the gesture lock again.
        AppState.unlocked = false;
        Log.v("tbs uninit", "tbs unint Home");
        super.onDestroy();

        ActivityManagerHolder.getInstance().remove(this);
        MessageController.getInstance(this).unregisterHandler(999);
        // Each receiver is unregistered in its own try/catch and then nulled. One failure, such as
        // a receiver never registered because onCreate returned early, only logs and does not skip
        // the others.
        if (exitReceiver != null) {
            try {
                unregisterReceiver(exitReceiver);
            } catch (Throwable t) {
                DebugLog.error(TAG, t);
            }
            exitReceiver = null;
        }
        if (tabChangeReceiver != null) {
            try {
                unregisterReceiver(tabChangeReceiver);
            } catch (Throwable t) {
                DebugLog.error(TAG, t);
            }

            tabChangeReceiver = null;
        }
        if (sdkActivityReceiver != null) {
            try {
                sdkActivityReceiver.unregister();
            } catch (Throwable t) {
                DebugLog.error(TAG, t);
            }
            sdkActivityReceiver = null;
        }
        if (contactReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(contactReceiver);
            } catch (Throwable t) {
                DebugLog.error(TAG, t);
            }
            contactReceiver = null;
        }
        // initViews handed this drawer to both static setters; passing null drops those static
        // references to this activity's view tree.
        AllInOneFragment.setDrawerLayout(null);
        MessageListFragmentEx.setDrawerLayout(null);
        if (drawerLayout != null) {
            drawerLayout = null;
        }

        if (handler != null) {
            // Passing null removes every pending callback and message, including the posted
            // first-resume runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);

        ActivityCleaner.release(this);

        finished = true;
    }

    private boolean isNotificationIntent(Intent intent) {
        // True when any one of three markers is present: calendar_from equal to 0, a MESSAGE_ID
        // other than -1, or a non-empty notification_from. createMessageIntent produces the second
        // marker; createMailboxIntent alone produces none.
        return intent.getIntExtra("calendar_from", -1) == 0
                || intent.getLongExtra("MESSAGE_ID", -1L) != -1
                || !TextUtils.isEmpty(intent.getStringExtra("notification_from"));
    }

    private void initTracker() {
        UserTrackHelper2.setUser(AppSettings.getUser(this));
    }

    private void checkVersion() {
        // Skipped once VersionUtil.forceUpdated is set. The callback holds the activity weakly, so
        // a late answer cannot act on a finished screen.
        if (!VersionUtil.forceUpdated) {
            VersionUtil.checkVersion(this, false, new VersionCheckCallback(this));
        }
    }

    private void setCurrentTab(int newIndex) {
        // Always returns the pager to the main page first, then records the index and passes it to
        // the home fragment if it exists. Example: startCalendarAlert calls setCurrentTab(2),
        // which shows page 0 and sets currentTab to 2.
        viewPager.setCurrentItem(0);
        currentTab = newIndex;
        if (homeFragment != null) {
            homeFragment.setCurrentTab(newIndex);
        }
    }

    private void showMailById(long id) {
        // With no current account nothing is queried. Otherwise the mail is looked up by its local
        // id on that account's MailApi, and failures are only logged.
        final UserAccountModel account = AlimeiSdk.getAccountApi().getCurrentUserAccount();
        if (account == null) return;

        MailApi mailApi = AlimeiSdk.getMailApi(account.accountName);
        mailApi.queryMailById(id, new SDKListener() {
            @Override
            public void onSuccess(Object value) {
                onMailLoaded((MailSnippetModel) value);
            }

            public void onMailLoaded(MailSnippetModel model) {
                // A null result, or a home fragment not yet created, ends here without changing
                // pages.
                if (model == null || homeFragment == null) {
                    return;
                }

                homeFragment.setCurrentTab(0);
                // Single-mail mode is set before notifyDataSetChanged and setCurrentItem, so
                // onPageSelected treats page 1 as the mail detail and applies its title bar.
                showingDetail = false;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(1, true);
                mailDetailFragment.showMail(new MailDetailModel(model));

                MailApi api = AlimeiSdk.getMailApi(account.accountName);
                if (api != null) {
                    // Marks the mail read using the snippet's serverId and the current wall-clock
                    // time.
                    api.changeMailReadTimestamp(null, model.serverId, System.currentTimeMillis());
                }

                // Ends the notification-to-detail timing that handleIntent started for
                // NOTIFICATION_MESSAGE.
                H5Tracker.getInstance().endTrack("通知栏到详情耗时");
            }

            @Override
            public void onException(SdkException exception) {
                DebugLog.error(TAG, exception);
            }
        });
    }

    private boolean handleIntent(Intent intent) {

        // Calendar Report
        if (intent.getIntExtra("calendar_from", -1) == 0) {
            // Calendar launches start the alert service and also select tab 2 through
            // setCurrentTab.
            startCalendarAlert(intent);
        }

        // finish() here does not return. The extras below are still read, and an event may still
        // be posted for this intent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }

        long notificationMessageId = intent.getLongExtra("MESSAGE_ID", -1L);
        long accountId = intent.getLongExtra("ACCOUNT_ID", -1L);
        long mailboxId = intent.getLongExtra("MAILBOX_ID", -1L);

        MessageController.MessageEvent event = new MessageController.MessageEvent();

        // A message id takes priority; the mailbox-only branch runs only when MESSAGE_ID is
        // absent.
        if (notificationMessageId != -1L) {
            H5Tracker.getInstance().startTrack("通知栏到详情耗时");

            DebugLog.info(TAG, "NOTIFICATION_MESSAGE, messageId=" + notificationMessageId + " mailboxId=" + mailboxId);

            event.eventMask = NOTIFICATION_MESSAGE;
            // 这里用account和mailbox来传值,因为可以复用
            event.endTime = accountId;
            event.timestamp = notificationMessageId;
            // 这里可以存放folderId
            event.startTime = mailboxId;
            MessageController.getInstance(this).postEvent(event);
            return true;
        } else if (mailboxId != -1L) {

            DebugLog.info(TAG, "NOTIFICATIONS_LIST, messageId=" + notificationMessageId + " mailboxId=" + mailboxId);

            event.endTime = accountId;
            event.timestamp = notificationMessageId;
            event.startTime = mailboxId;
            event.eventMask = NOTIFICATIONS_LIST;
            MessageController.getInstance(this).postEvent(event);
            return false;
        }

        // An intent with neither MESSAGE_ID nor MAILBOX_ID posts nothing.
        return false;
    }

    @Override
    public long getEventMask() {
        // 104 is 0x68, which contains the 0x20 and 0x40 bits, so both NOTIFICATIONS_LIST and
        // NOTIFICATION_MESSAGE pass the mask test in handleEvent.
        return 104L;
    }

    @Override
    public void handleEvent(final MessageController.MessageEvent event) {
        if ((event.eventMask & getEventMask()) != 0) {
            // endTime holds the account id from the intent. This comparison needs a current
            // account, because it reads its id directly.
            if (event.endTime != AlimeiSdk.getAccountApi().getCurrentUserAccount().getId()) {
                // A different account is switched through the message list's account switcher
                // first. If the home fragment, its list or the switcher is missing, the event is
                // dropped.
                if (homeFragment != null && homeFragment.getMessageListFragment() != null
                        && homeFragment.getMessageListFragment().getAccountSwitcher() != null) {
                    homeFragment.getMessageListFragment().getAccountSwitcher().switchAccount(event.endTime, new SDKListener() {
                        @Override
                        public void onException(SdkException exception) {

                        }

                        @Override
                        public void onSuccess(Object value) {
                            // The switch result is cast to SDKListener.InstanceHolder, but only
                            // the captured event decides what happens next.
                            handleAccountSwitch((SDKListener.InstanceHolder) value);
                        }


                        public void handleAccountSwitch(SDKListener.InstanceHolder result) {
                            // After a successful switch, the branching is the same as in the
                            // same-account path: the list flag selects tab 0, and the message flag
                            // also opens the mail.
                            if ((event.eventMask & NOTIFICATIONS_LIST) != 0) {
                                setCurrentTab(0);
                                DebugLog.info(TAG, "change account & NOTIFICATIONS_LIST, set current TAB ");
                            } else if ((event.eventMask & NOTIFICATION_MESSAGE) != 0 && event.timestamp != -1) {
                                setCurrentTab(0);
                                long messageId = event.timestamp;
                                showMailById(messageId);

                                DebugLog.info(TAG, "change account & NOTIFICATION_MESSAGE, showMailDetail ~! messageId=" + messageId);
                            }
                        }
                    });
                }
            } else {
                // Same account: NOTIFICATIONS_LIST only shows tab 0 on the main page, while
                // NOTIFICATION_MESSAGE also loads and shows the message.
                if ((event.eventMask & NOTIFICATIONS_LIST) != 0) {
                    setCurrentTab(0);
                    DebugLog.info(TAG, "NOTIFICATIONS_LIST, set current TAB");
                } else if ((event.eventMask & NOTIFICATION_MESSAGE) != 0 && event.timestamp != -1) {
                    setCurrentTab(0);
                    long messageId = event.timestamp;
                    showMailById(messageId);

                    DebugLog.info(TAG, "NOTIFICATION_MESSAGE, showMailDetail ~! messageId=" + messageId);
                }
            }
        }
    }

    /**
     * Keeps only a weak reference. getActivity yields null once the activity is collected or
     * finished, so queued messages after onDestroy do nothing.
     */
    private static class HomeHandler extends Handler {
        private WeakReference<HomeActivity> activityRef;

        public HomeHandler(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private HomeActivity getActivity() {
            HomeActivity activity = activityRef.get();

            if (activity == null) {
                return null;
            }

            return activity.finished ? null : activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    HomeActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Holds the activity weakly. Both callbacks act only while the activity exists and finished is
     * false.
     */
    private static class VersionCheckCallback implements VersionUtil.VersionCallback {
        private WeakReference<HomeActivity> activityRef;

        public VersionCheckCallback(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public HomeActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onUpdate() {
            Log.d(TAG, "VersionCallbackImpl class = " + getClass().getName());
            HomeActivity activity = getActivity();
            if (activity != null && !activity.finished) {
                VersionUtil.showUpdate(activity);
            }
        }

        @Override
        public void onRecheck() {
            HomeActivity activity = getActivity();
            if (activity != null && !activity.finished) {
                // Passes itself again, so the result of the recheck also comes back to this weakly
                // held callback.
                VersionUtil.recheckVersion(activity, false, false, this);
            }
        }
    }

    private void startCalendarAlert(Intent intent) {
        // Copies four extras into an explicit AlertNotificationService intent, defaulting to -1,
        // -1, 1 and -1 when absent. It then selects tab 2, which also moves the pager to page 0,
        // and starts the service.
        Intent calendarAlert = new Intent();
        calendarAlert.setClass(this, AlertNotificationService.class);
        long beginTime = intent.getLongExtra("beginTime", -1);
        long endTime = intent.getLongExtra("endTime", -1);
        int alertType = intent.getIntExtra("alert_type", 1);
        long eventId = intent.getLongExtra("eventId", -1);
        calendarAlert.putExtra("beginTime", beginTime);
        calendarAlert.putExtra("endTime", endTime);
        calendarAlert.putExtra("alert_type", alertType);
        calendarAlert.putExtra("eventId", eventId);
        setCurrentTab(2);
        startService(calendarAlert);
    }

    private void initViews() {
        header = headerRoot = findViewById(R.id.home_header);
        iconView = (LinearLayout) findViewById(R.id.home_icon_view);
        customView = (LinearLayout) findViewById(R.id.home_custom_view);
        actionView = (LinearLayout) findViewById(R.id.home_action_view);
        editHeaderView = (LinearLayout) findViewById(R.id.home_edit_header);
        editFooterView = (LinearLayout) findViewById(R.id.home_edit_footer_view);
        viewPager = (CustomSlideViewPager) findViewById(R.id.home_viewpager);
        // With three pages, a limit of 2 keeps all three fragments alive whichever page is
        // current.
        viewPager.setOffscreenPageLimit(2);

        inflater = LayoutInflater.from(getApplicationContext());

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //home和邮件详情fragment切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // onPageChanged is called for every selection. Then position and showingDetail
                // choose the title bar: conversation mode maps 0 to home, 1 to conversation and 2
                // to detail, while single-mail mode maps 0 to home and 1 to detail, and page 2
                // changes nothing.
                homeFragment.onPageChanged();
                if (position == 0) {//邮件列表
                    homeFragment.onShown();
                    updateTitleBar(homeFragment, false, true);
                    // In DrawerLayout, lock mode 0 is LOCK_MODE_UNLOCKED and 1 is
                    // LOCK_MODE_LOCKED_CLOSED. The page listener therefore unlocks the drawer on
                    // the main page and keeps it closed on the other two.
                    drawerLayout.setDrawerLockMode(0, Gravity.START);
                } else if (showingDetail && position == 1) {//邮件会话
                    messageSessionFragment.onPageShown();
                    updateTitleBar(messageSessionFragment, false, false);
                    drawerLayout.setDrawerLockMode(1, Gravity.START);
                }
                if (showingDetail && position == 2 && mailDetailFragment != null) {
                    updateTitleBar(mailDetailFragment, false, false);
                    drawerLayout.setDrawerLockMode(1, Gravity.START);
                } else if (!showingDetail && position == 1) {
                    updateTitleBar(mailDetailFragment, false, false);
                    drawerLayout.setDrawerLockMode(1, Gravity.START);
                }
            }
        });
        drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(
                getApplicationContext().getResources().getDrawable(R.drawable.alm_slide_menu_shadow), GravityCompat.START);
        // Both fragment classes receive this drawer through static setters; onDestroy sets both
        // back to null.
        AllInOneFragment.setDrawerLayout(drawerLayout);
        MessageListFragmentEx.setDrawerLayout(drawerLayout);
    }

    private void updateTitleBar(ITitleBar titleBar, boolean isEditMode, boolean isPullRefresh) {
        DebugLog.info(TAG, " HomeActivity updatetitlebar ITitleBar = " + titleBar);
        // Stores the mode and bar for onBackPressed. Normal mode enables swiping, moves the left,
        // title and menu views into their three slots, and empties and hides the edit header and
        // footer. Edit mode disables swiping and puts getRightView into the edit header and
        // getCustomView into the edit footer.
        this.editMode = isEditMode;
        this.titleBar = titleBar;
        if (!isEditMode) {
            viewPager.setSwipeEnabled(true);
            View leftView = titleBar.getLeftView();
            View centerView = titleBar.getTitleView();
            List<View> rightViews = titleBar.getMenuViews();
            iconView.removeAllViews();
            if (leftView != null) {
                // A View can have only one parent, and ViewGroup.addView throws
                // IllegalStateException when the child still has one. Each title view is therefore
                // detached from its previous slot before it is added.
                detachFromParent(leftView);
                leftView.setVisibility(View.VISIBLE);
                iconView.addView(leftView);
            }

            customView.removeAllViews();
            if (centerView != null) {
                detachFromParent(centerView);
                centerView.setVisibility(View.VISIBLE);
                customView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                customView.addView(centerView);
            }

            actionView.removeAllViews();
            actionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (rightViews != null) {
                for (int i = 0; i < rightViews.size(); i++) {
                    View v = rightViews.get(i);
                    // Null entries in the menu list are skipped rather than added.
                    if (v == null) {
                        continue;
                    }
                    detachFromParent(v);
                    v.setVisibility(View.VISIBLE);
                    actionView.addView(v);

                }
            }
            editHeaderView.removeAllViews();
            editHeaderView.setVisibility(View.GONE);
            editFooterView.removeAllViews();
            editFooterView.setVisibility(View.GONE);
        } else {
            viewPager.setSwipeEnabled(false);
            // In edit mode the normal icon, custom and action slots are left as they are; only the
            // edit bars are shown and refilled.
            View leftView = titleBar.getRightView();
            View centerView = titleBar.getCustomView();

            editHeaderView.setVisibility(View.VISIBLE);
            editHeaderView.removeAllViews();
            if (leftView != null) {
                detachFromParent(leftView);
                leftView.setVisibility(View.VISIBLE);
                editHeaderView.addView(leftView);
            }

            editFooterView.setVisibility(View.VISIBLE);
            editFooterView.removeAllViews();
            if (centerView != null) {
                detachFromParent(centerView);
                centerView.setVisibility(View.VISIBLE);
                editFooterView.addView(centerView);
            }
        }
    }

    private void detachFromParent(View view) {
        // Null-safe; a view with no parent, or whose parent is not a ViewGroup, is left as it is.
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * 获取首页
     */
    private HomeFragment obtainHomeFragment() {
        // Creates the fragment on first use only. The listener is set again on every call, so an
        // instance supplied through setHomeFragment also gets it.
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
        }
        homeFragment.setListener(homeFragmentListener);
        return homeFragment;
    }

    public HomeFragment.HomeFragmentListener getHomeFragmentListener() {
        return homeFragmentListener;
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        // Replaces the cached instance that obtainHomeFragment returns and that the rest of this
        // class calls.
        this.homeFragment = homeFragment;
    }

    /**
     * 获取邮件会话
     */
    private MessageSessionFragmentEx obtainMessageSessionFragment() {
        // Lazily created once; the session listener is re-attached on every call, including for an
        // instance given through setMessageSessionFragment.
        if (messageSessionFragment == null) {
            messageSessionFragment = new MessageSessionFragmentEx();
        }
        messageSessionFragment.setListener(messageSessionListener);
        return messageSessionFragment;
    }

    public void setMessageSessionFragment(MessageSessionFragmentEx messageSessionFragment) {
        this.messageSessionFragment = messageSessionFragment;
    }

    public MessageSessionFragmentEx.OnMessageSessionFragmentListener getMessageSessionFragmentListener() {
        return messageSessionListener;
    }

    /**
     * 获取邮件详情
     */
    private MailDetailFragmentEx obtainMailDetailFragment() {
        // Lazily created once; the detail listener is re-attached on every call, including for an
        // instance given through setMailDetailFragment.
        if (mailDetailFragment == null) {
            mailDetailFragment = MailDetailFragmentEx.newInstance("aaaa");

        }
        mailDetailFragment.setListener(mailDetailListener);
        return mailDetailFragment;
    }

    public void setMailDetailFragment(MailDetailFragmentEx mailDetailFragment) {
        this.mailDetailFragment = mailDetailFragment;
    }

    public MailDetailFragmentEx.OnMailDetailFragmentListener getMailDetailFragmentListener() {
        return mailDetailListener;
    }

    @Override
    public void onBackPressed() {
        //如果抽屉菜单处于打开状态点击返回将抽屉菜单收起
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            //如果处于编辑状态
            if (editMode) {
                titleBar.reset();
            } else if (viewPager.getCurrentItem() == 2) {
                viewPager.setCurrentItem(MESSAGES_SESSION_PAGE);
            } else if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(MAIN_PAGE);//邮件列表
            } else {
                // The activity stays alive in the background. Re-locking makes the next onResume
                // show the gesture lock, and pendingHomeRefresh makes it refresh the home list.
                AppState.unlocked = false;
                moveTaskToBack(true);
                pendingHomeRefresh = true;
            }
        }
    }

    /**
     * app进入后台，取消还在进行的下载
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Every pause cancels the mail content downloads still running in
        // MailContentDownloadService.
        MailContentDownloadService.cancelDownloads(AlimeiSdk.getContext());
    }

    /**
     * 将请求码为2的结果转给当前页面的fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes request code 2 to the fragment on the current page: page 0 to home; page 1 to the
        // conversation in conversation mode, otherwise to the detail; page 2 to the detail in
        // conversation mode, otherwise to the conversation. A missing fragment means no call.
        if (2 == requestCode) {
            if (viewPager.getCurrentItem() == 0 && homeFragment != null) {
                //Home
                homeFragment.onActivityResult(requestCode, resultCode, data);
            } else if (viewPager.getCurrentItem() == 1 && showingDetail && messageSessionFragment != null) {
                //邮件会话
                messageSessionFragment.onActivityResult(requestCode, resultCode, data);
            } else if (viewPager.getCurrentItem() == 2 && !showingDetail && messageSessionFragment != null) {
                messageSessionFragment.onActivityResult(requestCode, resultCode, data);

            } else if (viewPager.getCurrentItem() == 1 && !showingDetail && mailDetailFragment != null) {
                //邮件详情
                mailDetailFragment.onActivityResult(requestCode, resultCode, data);

            } else if (viewPager.getCurrentItem() == 2 && showingDetail && mailDetailFragment != null) {
                //邮件详情
                mailDetailFragment.onActivityResult(requestCode, resultCode, data);

            }

        }

        // The superclass always receives the result as well, including for request code 2.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void sendExitBroadcast(Context context) {
        // A null context is ignored. Any live HomeActivity whose exitReceiver is registered
        // finishes when the broadcast arrives.
        if (context != null) {
            context.sendBroadcast(new Intent("action.alimei.exit"));
        }
    }

    /**
     * Builds an intent that handleIntent turns into NOTIFICATIONS_LIST, since it carries no
     * MESSAGE_ID.
     */
    public static Intent createMailboxIntent(Context context, long accountId, long mailboxId) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        return intent;
    }

    /**
     * Builds an intent that handleIntent turns into NOTIFICATION_MESSAGE, which opens the message
     * after any needed account switch.
     */
    public static Intent createMessageIntent(Context context, long accountId, long mailboxId, long messageId) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        intent.putExtra("MESSAGE_ID", messageId);
        return intent;
    }

    private class HomePagerAdapter extends CustomFragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int postion) {
            // In both branches getItem returns home at 0, mail detail at 1 and conversation at 2.
            // showingDetail changes only getItemId and getPageTitle.
            if (showingDetail) {
                if (postion == MAIN_PAGE) {
                    return obtainHomeFragment();
                } else if (postion == MESSAGES_SESSION_PAGE) {
                    return obtainMailDetailFragment();
                }
                return obtainMessageSessionFragment();
            } else {
                if (postion == MAIN_PAGE) {
                    return obtainHomeFragment();
                } else if (postion == MESSAGES_SESSION_PAGE) {
                    return obtainMailDetailFragment();
                }
                return obtainMessageSessionFragment();
            }
        }

        /**
         * Overridden with an empty body, so the superclass's destroyItem never runs for pages
         * leaving the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return ALL_PAGES;
        }

        @Override
        public long getItemId(int position) {
            // Conversation mode gives ids 0, 1 and 2 for positions 0 to 2; single-mail mode gives
            // 0, 2 and 1. The ids at positions 1 and 2 swap when showingDetail changes.
            if (showingDetail) {
                if (position == MAIN_PAGE) {
                    return 0;
                } else if (position == MESSAGES_SESSION_PAGE) {
                    return 1;
                }
                return 2;
            } else {
                if (position == MAIN_PAGE) {
                    return 0;
                }
                if (position == MESSAGES_SESSION_PAGE) {
                    return 2;
                }
                return 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same swap as getItemId: Main, MessageSession, Detail in
            // conversation mode, and Main, Detail, MessageSession otherwise.
            if (showingDetail) {
                if (position == MAIN_PAGE) {
                    return "Main";
                } else if (position == MESSAGES_SESSION_PAGE) {
                    return "MessageSession";
                }
                return "Detail";
            } else {
                if (position == MAIN_PAGE) {
                    return "Main";
                }
                if (position == MESSAGES_SESSION_PAGE) {
                    return "Detail";
                }
                return "MessageSession";
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Only the home fragment reports POSITION_UNCHANGED. Every other page returns
            // POSITION_NONE, so each notifyDataSetChanged call makes the pager rebuild pages 1 and
            // 2 and keep the home page.
            if (object instanceof HomeFragment) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }
    }

    HomeFragment.HomeFragmentListener homeFragmentListener = new HomeFragment.HomeFragmentListener() {
        // The last slide-in and slide-out sets, kept so that each direction can cancel the other
        // while it is running.
        AnimatorSet slideInAnimator, slideOutAnimator;

        @Override
        public PullToRefreshAttacher getAttacher() {
            return pullToRefreshAttacher;
        }

        // A draft folder takes priority and opens the draft editor. Otherwise a non-null snippet
        // opens as a conversation or as a single mail, and a null snippet outside drafts does
        // nothing.
        @Override
        public void onMessageOpened(MailSnippetModel snippet, FolderModel folder, UserAccountModel account) {
            //草稿编辑
            if (folder != null && folder.isDraftFolder()) {
                // 跳转到草稿编辑
                MessageComposeOpen.openDraft(HomeActivity.this, snippet.getId());

            } else if (snippet != null) {
                //整个会话
                if (snippet.isConversation) {

                    RpcTrackerWriter.registerMonitorPointDynamic("HomeActivity", "mail_detail");
                    RpcTrackerWriter.startTrackDuration("HomeActivity", "mail_detail");
                    // Conversation mode is set before notifyDataSetChanged and setCurrentItem, so
                    // the adapter and onPageSelected both see it when page 1 is selected.
                    showingDetail = true;
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(MESSAGES_SESSION_PAGE, true);

                    messageSessionFragment.setSession(HomeActivity.this, snippet, folder);

                    // The tracked span covers only the synchronous page switch and setSession
                    // call.
                    RpcTrackerWriter.endTrackDuration("HomeActivity", "mail_detail");
                } else {
                    //单封邮件
                    RpcTrackerWriter.registerMonitorPointDynamic("HomeActivity", "mail_session");
                    RpcTrackerWriter.startTrackDuration("HomeActivity", "mail_session");
                    // Single-mail mode must be set before the page change, so page 1 is handled as
                    // the mail detail.
                    showingDetail = false;
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(MESSAGES_SESSION_PAGE, true);
                    mailDetailFragment.showMail(new MailDetailModel(snippet));

                    // This path reads account.accountName, so a single mail needs a non-null
                    // account. The read time is recorded by the snippet's messageId.
                    MailApi mailApi = AlimeiSdk.getMailApi(account.accountName);
                    if (mailApi != null) {
                        mailApi.changeMailReadTimestamp(null, snippet.messageId, System.currentTimeMillis());
                    }
                    RpcTrackerWriter.endTrackDuration("HomeActivity", "mail_session");
                }
            }
        }

        @Override
        public void setTitleBar(ITitleBar titleBar) {
            updateTitleBar(titleBar, false, true);
        }

        @Override
        public void setSwipeEnabled(boolean isEnable) {
            // Drawer sliding and the drawer lock follow the same flag: 0 unlocks the drawer and 1
            // keeps it closed.
            drawerLayout.setEnableSlide(isEnable);
            if (isEnable) {
                drawerLayout.setDrawerLockMode(0, Gravity.START);
            } else {
                drawerLayout.setDrawerLockMode(1, Gravity.START);
            }

        }

        @Override
        public void setMenuVisible(boolean isVisible) {
            // Acts only on the main page once the list fragment exists: a visible menu puts the
            // list's title bar into edit mode, stops pager swipes and hides the tab bar. The
            // drawer lock below is applied on any page.
            if (viewPager.getCurrentItem() == MAIN_PAGE && homeFragment != null && homeFragment.getMessageListFragment() != null) {
                viewPager.setSwipeEnabled(!isVisible);
                updateTitleBar(homeFragment.getMessageListFragment(), isVisible, !isVisible);
                homeFragment.getTabBar().setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
            if (!isVisible) {
                drawerLayout.setDrawerLockMode(0, Gravity.START);
            } else {
                drawerLayout.setDrawerLockMode(1, Gravity.START);
            }

        }

        @Override
        public void updateTitle() {
            if (homeFragment != null) {
                // Re-applies the tab last chosen through setCurrentTab; it does nothing until the
                // home fragment exists.
                homeFragment.setCurrentTab(currentTab);
            }
        }

        @Override
        public void setIndicatorVisible(boolean isVisible, View rootView) {
            if (isVisible) {
                slideIn(rootView);
            } else {
                slideOut(rootView);
            }

        }

        @Override
        public View getHeaderView() {
            return header;
        }

        private void slideIn(View rootView) {
            // Cancels a running slide-out first. A new 300 ms set animates header and rootView
            // from their current translationY to 0, so an interrupted slide-out reverses from
            // where it stopped. A slide-in already running is left alone.
            if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
                slideOutAnimator.cancel();
            }

            if (slideInAnimator == null || !slideInAnimator.isRunning()) {
                slideInAnimator = new AnimatorSet();
                ObjectAnimator headerTransY = ObjectAnimator.ofFloat(header, "translationY"
                        , header.getTranslationY(), 0);

                ObjectAnimator rootViewTrans = ObjectAnimator.ofFloat(rootView, "translationY"
                        , rootView.getTranslationY(), 0);

                ArrayList<Animator> animators = new ArrayList<Animator>();
                animators.add(headerTransY);
                animators.add(rootViewTrans);
                slideInAnimator.setDuration(300);
                slideInAnimator.playTogether(animators);
                slideInAnimator.start();
            }
        }

        private void slideOut(View rootView) {
            // Cancels a running slide-in first, then animates over 200 ms unless a slide-out is
            // already running. Example: a 120 px header and an 800 px rootView end at translationY
            // -120 and 800, moving the header up and the content down out of view.
            if (slideInAnimator != null && slideInAnimator.isRunning()) {
                slideInAnimator.cancel();
            }

            if (slideOutAnimator == null || !slideOutAnimator.isRunning()) {
                slideOutAnimator = new AnimatorSet();
                ObjectAnimator headerTransY = ObjectAnimator.ofFloat(header, "translationY"
                        , header.getTranslationY(), -header.getHeight());

                ObjectAnimator rootViewTrans = ObjectAnimator.ofFloat(rootView, "translationY"
                        , rootView.getTranslationY(), rootView.getHeight());

                ArrayList<Animator> animators = new ArrayList<Animator>();
                animators.add(headerTransY);
                animators.add(rootViewTrans);
                slideOutAnimator.setDuration(200);
                slideOutAnimator.playTogether(animators);
                slideOutAnimator.start();
            }
        }
    };

    MessageSessionFragmentEx.OnMessageSessionFragmentListener messageSessionListener = new MessageSessionFragmentEx.OnMessageSessionFragmentListener() {

        @Override
        public void onMailOpened(MailSnippetModel mailSnippet) {
            // Moves to page 2 before handing the snippet to the detail fragment.
            viewPager.setCurrentItem(MAIL_DETAIL_PAGE, true);
            mailDetailFragment.showMail(new MailDetailModel(mailSnippet));
        }

        @Override
        public void onHomeClicked() {
            // Returns straight to the list without going through the back-press steps.
            viewPager.setCurrentItem(MAIN_PAGE);
        }

        @Override
        public void onEditModeChanged(boolean isEditMode) {
            // The conversation's title bar switches between normal and edit mode, and the tab bar
            // is hidden while editing.
            updateTitleBar(messageSessionFragment, isEditMode, !(isEditMode));
            if (homeFragment != null && homeFragment.getTabBar() != null) {
                homeFragment.getTabBar().setVisibility(isEditMode ? View.GONE : View.VISIBLE);

            }
        }
    };

    MailDetailFragmentEx.OnMailDetailFragmentListener mailDetailListener = new MailDetailFragmentEx.OnMailDetailFragmentListener() {
        @Override
        public void onSenderClicked(View view, AddressModel address) {
            // A null address is ignored. The contact screen gets the address's name and address
            // with the same 101 that onAddressClicked passes.
            if (address != null) {
                ContactDetailActivity.start(HomeActivity.this, address.getName(), address.address, 101);
            }
        }

        @Override
        public void onMailCopied(String messageId) {
            MessageComposeOpen.copyMail(HomeActivity.this, messageId);
        }

        @Override
        public void onMailReplied(String messageId) {
            MessageComposeOpen.reply(HomeActivity.this, messageId);
        }

        @Override
        public void onMailRepliedAll(String messageId) {
            MessageComposeOpen.replyAll(HomeActivity.this, messageId);
        }

        @Override
        public void onDeleteMail(String messageId) {

            try {
                // The dialog is built only while the activity is not finishing. The mail is
                // deleted only on the positive button, after checking that the detail fragment
                // still exists. Any Throwable while building or showing the dialog is caught and
                // dropped, so the mail then stays.
                if (!HomeActivity.this.isFinishing()) {

                    final CustomAlertDialog dialog = new CustomAlertDialog(HomeActivity.this);
                    dialog.setTitle(getString(R.string.message_view_delete_tip));
                    dialog.setPositiveButton(
                            getResources().getString(R.string.okay_action), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (mailDetailFragment != null) {

                                        mailDetailFragment.deleteMail();
                                    }
                                }
                            });

                    dialog.setNegativeButton(
                            getResources().getString(R.string.cancel_action), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();

                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onBackToMailList() {
            // Uses the activity's back handling, so drawer, edit mode and page order are applied
            // the same way as for the back key.
            onBackPressed();
        }

        @Override
        public void onMailForward(String messageId, String tag) {
            MessageComposeOpen.forward(HomeActivity.this, messageId, tag);
        }

        @Override
        public void onAttachmentsPreview(List<AttachmentModel> attachments, int currPos, int currPage) {
        }

        @Override
        public void onAttachmentOpen(AttachmentModel attachment) {
        }

        @Override
        public void onFavorChanged(boolean isFavorCancel) {

        }

        @Override
        public void onMarkChanged(boolean isMarkedCancel) {

        }

        @Override
        public void onFolderChanged(FolderModel folder) {

        }

        @Override
        public void onMailMovedToOtherFolder(String serverId) {
            // Tells local listeners, with the moved mail's server id under KEY_SERVER, that the
            // mail has left the list. Then returns to the main page.
            Intent intent = new Intent();
            intent.setAction(
                    "com.alibaba.alimei.broadcast_readmail_finish_delete_or_move");
            intent.putExtra("KEY_SERVER", serverId);
            LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(
                    intent);

            viewPager.setCurrentItem(0);
        }

        @Override
        public void onLabelSelected(LabelModel label) {
            // Returns to the main page and tab 0 before the list shows the label. The list
            // fragment is null-checked, but homeFragment must already exist.
            viewPager.setCurrentItem(0);
            homeFragment.setCurrentTab(0);
            MessageListFragmentEx messageListFragmnet = homeFragment.getMessageListFragment();
            if (messageListFragmnet != null) {
                Log.d(TAG, "switch Mailbox time = " + System.currentTimeMillis());
                messageListFragmnet.showLabel(label);
            }
        }

        @Override
        public void onAddressClicked(View headView, String address, String name) {
            // An empty or null address is ignored. A missing name falls back to the address, so
            // the contact screen always gets a non-null name.
            if (!TextUtils.isEmpty(address)) {
                if (name == null) {
                    name = address;
                }
                ContactDetailActivity.start(HomeActivity.this, name, address, 101);
            }
        }

    };
}
