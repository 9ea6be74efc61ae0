/*
 * Hosts the app's four-tab main screen (mail, contacts, calendar, more) and keeps the tab
 * indicators, background jobs and exit handling in step with it. onCreate builds each tab's Intent
 * from the launching Intent's extras and adds the tabs through addTab. It then starts three timed
 * jobs: a one-shot refresh of the calendar icon at the next local midnight, a repeating version
 * check on a Timer, and a once-a-day login mark. The tab change listener, the touch listeners and
 * refreshCalendarTab share currentTab to choose selected or normal icons. MessageController events
 * and an exit broadcast can switch tabs, hide the tab bar or finish the activity, and onDestroy
 * stops the handler, timer and receiver.
 */
package com.alibaba.cloudmail.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.contacts.ContactsActivity;
import com.alibaba.cloudmail.activity.setup.AliMeiSettings;
import com.alibaba.cloudmail.contacts.ContactAccounts;
import com.alibaba.cloudmail.guesturelock.GestureLockHelper;
import com.alibaba.cloudmail.guesturelock.LockManager;
import com.alibaba.cloudmail.messagelist.MessageController;
import com.alibaba.cloudmail.util.PageNameFormatter;
import com.alibaba.cloudmail.util.TrackUtil;
import com.alibaba.cloudmail.version.VersionNoticeHelper;
import com.aliyun.calendar.AllInOneActivity;
import com.aliyun.calendar.CalendarMailBridge;
import com.aliyun.calendar.alerts.AlertNotificationService;
import com.taobao.statistic.TBS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements MessageController.EventHandler {

    private TabHost tabHost;
    private TabWidget tabWidget;
    /**
     * The version check starts at once and then repeats every 1000*60*60*6 = 21,600,000 ms, which
     * is six hours.
     */
    private static long initialDelayMs = 0; // ms
    private static long periodMs = 1000 * 60 * 60 * 6; // 6 hours
    private Timer timer;
    private TimerTask versionCheckTask;

    /**
     * Row 0 holds the selected-state icons and row 1 the normal ones, with each column indexed by
     * tab position 0 to 3 in the order the tabs are added.
     */
    private int[][] tabIcons = new int[][] {
            {
                    R.drawable.alm_email, R.drawable.alm_contact,
                    R.drawable.alm_calendar, R.drawable.alm_more
            },
            {
                    R.drawable.alm_email_normal, R.drawable.alm_contact_normal,
                    R.drawable.alm_calendar_normal, R.drawable.alm_more_normal
            }
    };
    // 用于更换calendar中的图标
    private int[][] calendarIcons = new int[][] {
            {
                    R.drawable.alm_calendar_1, R.drawable.alm_calendar_2,
                    R.drawable.alm_calendar_3, R.drawable.alm_calendar_4,
                    R.drawable.alm_calendar_5, R.drawable.alm_calendar_6,
                    R.drawable.alm_calendar_7, R.drawable.alm_calendar_8,
                    R.drawable.alm_calendar_9, R.drawable.alm_calendar_10,
                    R.drawable.alm_calendar_11, R.drawable.alm_calendar_12,
                    R.drawable.alm_calendar_13, R.drawable.alm_calendar_14,
                    R.drawable.alm_calendar_15, R.drawable.alm_calendar_16,
                    R.drawable.alm_calendar_17, R.drawable.alm_calendar_18,
                    R.drawable.alm_calendar_19, R.drawable.alm_calendar_20,
                    R.drawable.alm_calendar_21, R.drawable.alm_calendar_22,
                    R.drawable.alm_calendar_23, R.drawable.alm_calendar_24,
                    R.drawable.alm_calendar_25, R.drawable.alm_calendar_26,
                    R.drawable.alm_calendar_27, R.drawable.alm_calendar_28,
                    R.drawable.alm_calendar_29, R.drawable.alm_calendar_30,
                    R.drawable.alm_calendar_31,
            },
            {
                    R.drawable.alm_calendar_1_normal, R.drawable.alm_calendar_2_normal,
                    R.drawable.alm_calendar_3_normal, R.drawable.alm_calendar_4_normal,
                    R.drawable.alm_calendar_5_normal, R.drawable.alm_calendar_6_normal,
                    R.drawable.alm_calendar_7_normal, R.drawable.alm_calendar_8_normal,
                    R.drawable.alm_calendar_9_normal, R.drawable.alm_calendar_10_normal,
                    R.drawable.alm_calendar_11_normal, R.drawable.alm_calendar_12_normal,
                    R.drawable.alm_calendar_13_normal, R.drawable.alm_calendar_14_normal,
                    R.drawable.alm_calendar_15_normal, R.drawable.alm_calendar_16_normal,
                    R.drawable.alm_calendar_17_normal, R.drawable.alm_calendar_18_normal,
                    R.drawable.alm_calendar_19_normal, R.drawable.alm_calendar_20_normal,
                    R.drawable.alm_calendar_21_normal, R.drawable.alm_calendar_22_normal,
                    R.drawable.alm_calendar_23_normal, R.drawable.alm_calendar_24_normal,
                    R.drawable.alm_calendar_25_normal, R.drawable.alm_calendar_26_normal,
                    R.drawable.alm_calendar_27_normal, R.drawable.alm_calendar_28_normal,
                    R.drawable.alm_calendar_29_normal, R.drawable.alm_calendar_30_normal,
                    R.drawable.alm_calendar_31_normal,
            }
    };

    /**
     * Index of the selected tab. It is set to 2 when calendar_from is present and updated by the
     * tab change listener; the touch listeners, onResume and the midnight refresh read it.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle icicle) {
        // Lets onResume show the version notice only once for each creation of this activity.
        versionCheckPending = true;
        // Read through getInstance and replaced on every create or new intent.
        instance = this;
        /**
         * 没有ActionBar，加上这个可以再Android 4.0上也不显示ActionBar
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.main_activity);
        Email.refreshAccountsAsync(getApplication());
        pageName = PageNameFormatter.format(MainActivity.class.getSimpleName());
        TBS.Page.create(pageName);

        tabHost = getTabHost();
        tabWidget = getTabWidget();

        tabHost.setOnTabChangedListener(tabChangeListener);
        LayoutInflater inflater = getLayoutInflater();
        // for email tab
        int emailTabIconId = tabIcons[1][0];
        Intent emailIntent = null;
        Intent inboxIntent = getIntent();
        // Each id defaults to -1 when its extra is absent, and the most specific id present
        // decides which email screen opens.
        long selectedMessageId = inboxIntent.getLongExtra("MESSAGE_ID", -1);
        long selectedMailboxId = inboxIntent.getLongExtra("MAILBOX_ID", -1);
        long accoutId = inboxIntent.getLongExtra("ACCOUNT_ID", -1);
        int from = inboxIntent.getIntExtra("from", 0);
        // For example, MESSAGE_ID 42 opens that message even if MAILBOX_ID is also set. With
        // neither id, the account view opens, and accoutId may itself be -1.
        if (selectedMessageId != -1) {
            emailIntent =
                    EmailActivity.createMessageIntent(this, accoutId, selectedMailboxId,
                            selectedMessageId);
        } else if (selectedMailboxId != -1) {
            emailIntent = EmailActivity.createMailboxIntent(this, accoutId, selectedMailboxId);
        } else {
            emailIntent = EmailActivity.createIntent(this, accoutId);
        }
        emailIntent.putExtra("from", from);
        int emailLabelId = R.string.email_label;
        addTab(inflater, emailLabelId, emailTabIconId, emailIntent);
        // end

        // for contact tab
        addTab(inflater, R.string.contact_label, tabIcons[1][1], new Intent(this,
                ContactsActivity.class));
        // end

        // for calendar tab
        Intent inboxIntent2 = getIntent();
        Uri data = inboxIntent2.getData();
        long dateMillis = inboxIntent2.getLongExtra("beginTime", -1);
        long endTime = inboxIntent2.getLongExtra("endTime", -1);
        int alertType = inboxIntent2.getIntExtra("alert_type", 1);
        // Any calendar_from value other than the default -1 makes the calendar tab, index 2, the
        // first one shown.
        int calFrom = inboxIntent2.getIntExtra("calendar_from", -1);
        if (calFrom != -1) {// 如果切换到日程邮件
            currentTab = 2;
        }

        // Passes the event Uri, times, alert type and source on unchanged, so the calendar screen
        // opens at that event; missing times stay -1 and alert_type defaults to 1.
        Intent calendarIntent = new Intent();
        calendarIntent.setClass(this, AllInOneActivity.class);
        calendarIntent.setData(data);
        calendarIntent.putExtra("beginTime", dateMillis);
        calendarIntent.putExtra("endTime", endTime);
        calendarIntent.putExtra("alert_type", alertType);
        calendarIntent.putExtra("calendar_from", calFrom);

        // An icon id of -1 keeps the layout's own drawable, and refreshCalendarTab(-1) then sets
        // today's normal-state date icon.
        addTab(inflater, R.string.calendar_label, -1, calendarIntent);
        refreshCalendarTab(-1);
        // end

        // for setting tab
        Intent settingIntent = new Intent().setClass(this, AliMeiSettings.class);
        addTab(inflater, R.string.more_label, tabIcons[1][3], settingIntent);
        // end

        initTabTouchListeners();
        // currentTab is still 0 here unless calendar_from moved it to 2.
        tabHost.setCurrentTab(currentTab);

        // 控制calendar tab的刷新，只在日历tab激活或者在onResume时刷新，其余时间定时更新
        handler.removeCallbacks(refreshCalendarRunnable);
        Time time = new Time(CalendarMailBridge.getTimeZone(this, null));
        time.setToNow();

        // 第二天时间
        Time tmr = new Time(time);
        // normalize rolls a day past the end of the month into the next month, for example 31
        // January becomes 1 February.
        tmr.monthDay++; // 加一天
        tmr.hour = 0;
        tmr.minute = 0;
        tmr.second = 0;
        tmr.normalize(true);
        // Milliseconds until the next local midnight in the calendar time zone. At 22:30,
        // tomorrow's 00:00:00 is 1.5 hours away, so delay = 5,400,000 ms.
        long delay = tmr.normalize(true) - time.normalize(true);
        // The runnable does not repost itself, so this timed refresh happens once; later date
        // changes are picked up by onResume and by tab switches.
        handler.postDelayed(refreshCalendarRunnable, delay);
        // end

        /**
         * Register the handler to receive the UI message.
         */
        MessageController.getInstance(MainActivity.this).registerHandler(999, this);

        if (LockManager.isLockEnabled(this)) {
            GestureLockHelper.applyLockSwitch(this, true);
        }

        // 开始检查升级
        timer = new Timer();
        versionCheckTask = new VersionCheckTimerTask();
        // The task runs on the Timer's own thread, not the UI thread, and onDestroy cancels it.
        timer.schedule(versionCheckTask, initialDelayMs, periodMs);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.alimei.exit");
        // Any broadcast with this action finishes the activity through exitReceiver, which
        // onDestroy unregisters.
        registerReceiver(exitReceiver, intentFilter);

        // 按天统计
        try {
            // Dates are compared as yyyy-MM-dd text in the device's default time zone, so the
            // stored mark changes at most once per calendar day.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            SharedPreferences login = getSharedPreferences("UserLogin", 0);
            // The date is written only when it differs from today, so updateUserAccount runs once
            // per new day rather than on every launch.
            String lastLogDay = login.getString("login_date", "");
            // first login of the day
            if (lastLogDay != null && !lastLogDay.equals(today)) {
                // mark login day
                login.edit().putString("login_date", today).commit();
                TBS.updateUserAccount(ContactAccounts.getAccountName(this));
            }
        } catch (final Exception err) {
            // Failures are only printed, so startup continues without the daily mark.
            err.printStackTrace();
        }
        // end
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        instance = this;
        // Only calendar_from 0 is handled here; any other value, including the default -1, leaves
        // the current tab alone.
        int calFrom = intent.getIntExtra("calendar_from", -1);
        if (calFrom == 0) { // 0表示从notification切换回来
            currentTab = 2;
            tabHost.setCurrentTab(currentTab);

            // Sends the alert's Uri, times and type to AlertNotificationService, using the same -1
            // and 1 defaults as onCreate.
            Intent mailIntent = new Intent();
            mailIntent.setClass(this, AlertNotificationService.class);
            Uri data = intent.getData();
            long dateMillis = intent.getLongExtra("beginTime", -1);
            long endTime = intent.getLongExtra("endTime", -1);
            int alertType = intent.getIntExtra("alert_type", 1);

            mailIntent.setData(data);
            mailIntent.putExtra("beginTime", dateMillis);
            mailIntent.putExtra("endTime", endTime);
            mailIntent.putExtra("alert_type", alertType);
            startService(mailIntent);
        }
        // A re-delivered intent that carries FLAG_ACTIVITY_CLEAR_TOP closes this activity after
        // the steps above have run.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    /**
     * Set in onCreate; the TBS page create, enter, leave and destroy calls all use this name.
     */
    private String pageName = "";

    @Override
    protected void onResume() {
        super.onResume();
        TBS.Page.enter(pageName);

        // Redraws the calendar icon so that a date change during the pause shows up; the icon is
        // highlighted only if tab 2 is current.
        refreshCalendarTab(currentTab); // 刷新日历
        // fetch the version and show the notice once after the activity is created
        if (VersionNoticeHelper.isCheckNeeded(getApplicationContext()) && versionCheckPending) {
            VersionNoticeHelper.fetchVersion();
            VersionNoticeHelper.showVersionNotice(this, true);
            versionCheckPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TBS.Page.leave(pageName);
    }

    /**
     * 刷新日历标签的icon
     * 
     * @param modifyIconTabIndex 改变icon的tab
     */
    private void refreshCalendarTab(int modifyIconTabIndex) {
        TextView tabView;
        // day runs from 1 to 31 and indexes calendarIcons at day - 1, so the 15th picks index 14.
        int day = CalendarMailBridge.getDayOfMonth(CalendarMailBridge.getTimeZone(this, null));
        // The calendar tab must be the third child, which matches the order of the addTab calls in
        // onCreate.
        tabView = (TextView)tabWidget.getChildTabViewAt(2);
        // Row 0, the highlighted set, is used only when the caller passes 2. Any other value, such
        // as -1, picks the normal row 1 and white text.
        int normal = modifyIconTabIndex == 2 ? 0 : 1;
        tabView.setCompoundDrawablesWithIntrinsicBounds(0, calendarIcons[normal][day - 1], 0, 0);
        tabView.setTextColor(modifyIconTabIndex == 2 ? getResources().getColor(R.color.alm_tab_color)
                : Color.WHITE);
    }

    // Touching the current tab again asks it to refresh.
    private void initTabTouchListeners() {
        int count = tabWidget.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = tabWidget.getChildAt(i);
            // The tag carries the tab index, and the listener reads it back from the touched view.
            childView.setTag(Integer.valueOf(i));
            childView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    int tabIndex = ((Integer)v.getTag()).intValue();
                    // Touches on tabs other than the selected one are ignored here and left to
                    // TabHost.
                    if (tabIndex != currentTab) {
                        return false;
                    }

                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            // Only a release still inside the tab's bounds counts, so dragging off
                            // the tab drops the refresh request.
                            if (ViewFinder.isInside(v, event.getRawX(), event.getRawY())) {
                                TabRefreshManager.getInstance().notifyRefresh(bitFlag(currentTab));
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the event carry on to the normal tab click handling.
                    return false;
                }
            });
        }
    }

    /**
     * Turns a tab index into a one-bit mask, so tab 2 gives 1L << 2 = 4. This is meaningful for
     * indexes 0 to 63.
     */
    public static long bitFlag(final int bit) {
        return 1L << bit;
    }

    /**
     * Inflates an indicator from tab_widget_item and adds a tab whose content is the given Intent.
     */
    private void addTab(LayoutInflater inflater, int labelId, int iconId, Intent it) {
        TextView tabIndicator = (TextView)inflater.inflate(R.layout.tab_widget_item, null);
        // An iconId of -1 keeps whatever drawables the layout supplies. Otherwise only the top
        // drawable is replaced, and the left, right and bottom ones are kept.
        if (iconId != -1) {
            Drawable[] items = tabIndicator.getCompoundDrawables();
            items[1] = getResources().getDrawable(iconId);
            tabIndicator.setCompoundDrawablesWithIntrinsicBounds(items[0], items[1], items[2],
                    items[3]);
        }

        String label = getString(labelId);
        tabIndicator.setText(label);
        // The label also serves as the tab id, and the change listener matches it against
        // indicator text, so tab labels must differ.
        TabHost.TabSpec emailTabSpec = tabHost.newTabSpec(label).setIndicator(tabIndicator).setContent(it);
        tabHost.addTab(emailTabSpec);
    }

    /**
     * Finds the new tab by matching its indicator text, records its index and logs a tracking
     * event. It then restyles every indicator: the selected one gets its row 0 icon and the tab
     * colour, and the others get row 1 and white. Tab 2 always goes through refreshCalendarTab so
     * that it keeps its date icon.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            int count = tabWidget.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView tabTextView = (TextView)tabWidget.getChildAt(i);
                if (tabTextView.getText().equals(tabId)) {
                    currentTab = i;

                    if (currentTab == 0) {// 点击邮箱
                        TrackUtil.track(getString(R.string.track_tab_email));
                    } else if (currentTab == 1) {// 点击联系人
                        TrackUtil.track(getString(R.string.track_tab_contact));
                    } else if (currentTab == 2) {// 点击日程
                        TrackUtil.track(getString(R.string.track_tab_calendar));
                    } else if (currentTab == 3) {// 点击更多
                        TrackUtil.track(getString(R.string.track_tab_more));
                    }
                    if (currentTab == 2) {
                        refreshCalendarTab(currentTab);
                    } else {
                        tabTextView.setTextColor(getResources().getColor(R.color.alm_tab_color));
                        tabTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                .getDrawable(tabIcons[0][i]), null, null);
                    }
                } else {
                    if (i == 2) {
                        refreshCalendarTab(-1);
                    } else {
                        tabTextView.setTextColor(Color.WHITE);
                        tabTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                .getDrawable(tabIcons[1][i]), null, null);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        versionCheckPending = false;
        TBS.Page.destroy(pageName);
        TBS.uninit();
        Log.v("tbs uninit", "tbs unint Main");
        super.onDestroy();
        MessageController.getInstance(MainActivity.this).unregisterHandler(999);

        // Drops the pending midnight refresh before the handler reference is released.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // Stops the periodic version check so its thread does not outlive this activity.
        timer.cancel();

        // exitReceiver is null after the first unregister, so this block runs at most once.
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }

    // EventHandler callback
    @Override
    public final long getEventMask() {
        // The mask 0x68 is 0x40 + 0x20 + 0x08, and handle tests the same value.
        return 0x68L;
    }

    // EventHandler callback
    @Override
    public final void handle(MessageController.MessageInfo msg) {
        // Order matters here. 0x20 wins over 0x40, and 0x40 switches to the mail tab only when
        // extraId is not -1. Anything else in the mask, for example 0x08 alone or 0x40 with
        // extraId -1, toggles the tab bar between VISIBLE and GONE.
        if ((msg.flags & 0x68L) != 0) {
            if ((msg.flags & 0x20L) != 0) {
                tabHost.setCurrentTab(0);
            } else if (((msg.flags & 0x40L) != 0)
                    && (msg.extraId != -1)) {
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
     * Created together with the activity on the main thread, so posted runnables may touch the tab
     * views.
     */
    private Handler handler = new Handler();
    private Runnable refreshCalendarRunnable = new Runnable() { // 控制calendar tab的刷新，只在日历tab激活或者在onResume时刷新，其余时间定时更新
        public void run() {
            refreshCalendarTab(currentTab);
        }
    };

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Null until the first onCreate.
     */
    private static MainActivity instance;

    private boolean versionCheckPending;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Runs every periodMs on the Timer thread and fetches and checks the version with this
     * activity as context.
     */
    private final class VersionCheckTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d("MainActivity", "VersionCheckTimerTask is up");
            // periodic version check
            VersionNoticeHelper.fetchVersion();
            VersionNoticeHelper.checkVersion(MainActivity.this);
        }

    }
}
