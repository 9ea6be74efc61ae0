/*
 * Edits the send options of a mail being written and returns them to the caller. onCreate reads
 * the current values from intent extras, looks up the views, binds this activity as their listener
 * and copies the values into the toggles. The send time is kept in sendTime as epoch milliseconds,
 * where 0 or less means no timed send. The time row opens a menu of preset times or a date picker,
 * and the chosen time is stored through setSendTime, which also refreshes the shown text. The
 * S/MIME rows appear only when S/MIME is enabled, and onToggleChanged keeps encryption from being
 * on without a signature. The Done button packs the toggle states and send time into a result
 * intent, and refuses a timed send whose time has already passed.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.widget.SettingItemView;
import com.alibaba.mail.base.widget.SettingToggleItemView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.dialog.CalendarPickerDialog;
import app.util2.TimeUtils;
import app.util2.ToastUtils2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.bodyscale.MailTracker;

import java.util.ArrayList;

public class WriteMailSettingActivity extends BaseActivity implements SettingToggleItemView.OnToggleChangeListener, View.OnClickListener {
    /**
     * Checked at the start of every method; when the runtime supports that method's key, the call
     * goes to ipc$dispatch and the local body is skipped.
     */
    private static transient IpChange $ipChange;

    private boolean emergencySend;
    private SettingToggleItemView emergencySendToggle;

    private boolean separatedSend;
    private SettingToggleItemView separatedSendToggle;

    /**
     * Scheduled send time in epoch milliseconds; a value of 0 or less means no time has been
     * chosen, and the description is then blank.
     */
    private long sendTime;
    /**
     * Read once from the intent; it only decides whether the two S/MIME rows are visible, and it
     * is not put into the result.
     */
    private boolean smimeEnable;
    private boolean smimeEncryptEnable;
    private ViewGroup smimeEncryptGroup;
    private SettingToggleItemView smimeEncryptToggle;
    private boolean smimeSignatureEnable;
    private ViewGroup smimeSignatureGroup;
    private SettingToggleItemView smimeSignatureToggle;
    private SettingToggleItemView timedSendToggle;
    private SettingItemView timeItem;

    /**
     * Builds up to four options from the current time: one hour ahead (1000), tonight at 20:00
     * (1001), tomorrow at 09:00 (1002) and custom (1003). The Time objects are captured by the
     * click listener, so choosing an item applies the instant computed when the menu opened, not
     * when the item is tapped.
     */
    private void showSendTimeMenu() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "56744802")) {
            ipChange.ipc$dispatch("56744802", new Object[]{this});
            return;
        }
        Time time = new Time();
        time.setToNow();
        MenuDialog create = MenuDialog.create(this);
        create.setTitle(UiResourceIds.sendTimeMenuTitle);
        ArrayList<MenuItem2> arrayList = new ArrayList<>();
        // One hour from now
        Time time2 = new Time();
        // normalize(false) gives epoch milliseconds. For example,
        // 14:25 now gives 15:25.
        time2.set(time.normalize(false) + DateUtils.HOUR_IN_MILLIS);
        arrayList.add(MenuItem2.ofTitleSubtitle(1000, getString(UiResourceIds.sendInOneHour), String.format(getString(UiResourceIds.sendInOneHourTime), TimeUtils.formatMessageTime(time2.normalize(false)))));
        // Today at 20:00, offered only while it is still ahead
        Time time3 = new Time();
        time3.setToNow();
        time3.hour = 20;
        time3.minute = 0;
        time3.second = 0;
        // The comparison is strict, so at 19:30 tonight's option is listed, while at 20:00 or
        // later it is left out.
        if (time.normalize(false) < time3.normalize(false)) {
            arrayList.add(MenuItem2.ofTitleSubtitle(1001, getString(UiResourceIds.sendTonight), String.format(getString(UiResourceIds.sendTonightTime), TimeUtils.formatMessageTime(time3.normalize(false)))));
        }
        // Tomorrow at 09:00
        Time time4 = new Time();
        time4.setToNow();
        // monthDay may run past the end of the month, and normalize rolls it over: on the 31st of
        // a 31-day month, tomorrow becomes the 1st of the next month.
        time4.monthDay++;
        time4.hour = 9;
        time4.minute = 0;
        time4.second = 0;
        // Tomorrow's subtitle uses a fixed HH:mm pattern, while the other two use
        // formatMessageTime.
        arrayList.add(MenuItem2.ofTitleSubtitle(1002, getString(UiResourceIds.sendTomorrowMorning), String.format(getString(UiResourceIds.sendTomorrowMorningTime), TimeUtils.formatTime(time4.normalize(false), "HH:mm"))));
        arrayList.add(MenuItem2.ofTitle(1003, getString(UiResourceIds.customSendTime)));
        create.setItems(arrayList);
        create.setMenuItemClickListener(new MenuItemClickListener<MenuDialog>() {
            private static transient IpChange $ipChange;

            @Override
            public void onMenuItemClick(MenuItem2 menuItem2, MenuDialog menuDialog) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1478602825")) {
                    ipChange.ipc$dispatch("1478602825", new Object[]{this, menuItem2, menuDialog});
                    return;
                }
                int action = menuItem2.getAction();
                // Starts from the current send time, so the custom option and any unknown action
                // re-apply the existing value through setSendTime below.
                long j = WriteMailSettingActivity.this.sendTime;
                switch (action) {
                    case 1000:
                        j = time2.normalize(false);
                        break;
                    case 1001:
                        j = time3.normalize(false);
                        break;
                    case 1002:
                        j = time4.normalize(false);
                        break;
                    case 1003:
                        // The picker sets the time later through its own listener, while
                        // setSendTime below still runs with the unchanged value.
                        WriteMailSettingActivity.this.showDateTimePicker();
                        break;
                    default:
                        break;
                }
                WriteMailSettingActivity.this.setSendTime(j);
            }
        });
        create.show();
    }

    /**
     * Stores sendTime and refreshes the time row: a positive value is formatted with the
     * sendTimeFormat pattern, and zero or a negative value clears the description. It does not
     * compare the time with now; that check happens in the picker listener and in the Done
     * handler.
     */
    private void setSendTime(long j) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1872042673")) {
            ipChange.ipc$dispatch("1872042673", new Object[]{this, Long.valueOf(j)});
            return;
        }
        this.sendTime = j;
        if (j > 0) {
            String string = getString(UiResourceIds.sendTimeFormat);
            this.timeItem.setDescription(DateFormat.format(string, j).toString());
            return;
        }
        this.timeItem.setDescription("");
    }

    /**
     * Copies the incoming options into fields, using 0 and false for missing extras. The keys must
     * match exactly those written by the Done handler and those used by the caller. It always
     * returns true.
     */
    private boolean loadExtras() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-553252860")) {
            return ((Boolean) ipChange.ipc$dispatch("-553252860", new Object[]{this})).booleanValue();
        }
        Intent intent = getIntent();
        this.sendTime = intent.getLongExtra("mail_time_send", 0);
        this.separatedSend = intent.getBooleanExtra("mail_separated_send", false);
        this.emergencySend = intent.getBooleanExtra("mail_enmergency_send", false);
        this.smimeEnable = intent.getBooleanExtra("mail_smime_enable", false);
        this.smimeEncryptEnable = intent.getBooleanExtra("mail_smime_encyrpt_enable", false);
        this.smimeSignatureEnable = intent.getBooleanExtra("mail_smime_signature_enable", false);
        return true;
    }

    /**
     * Pushes the loaded fields into the views, so it must run after findViews. Timed send shows as
     * on exactly when sendTime is positive.
     */
    private void updateViews() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1634032147")) {
            ipChange.ipc$dispatch("1634032147", new Object[]{this});
            return;
        }
        this.smimeEncryptGroup.setVisibility(this.smimeEnable ? View.VISIBLE : View.GONE);
        this.smimeSignatureGroup.setVisibility(this.smimeEnable ? View.VISIBLE : View.GONE);
        this.timedSendToggle.setChecked(this.sendTime > 0);
        this.separatedSendToggle.setChecked(this.separatedSend);
        this.emergencySendToggle.setChecked(this.emergencySend);
        setSendTime(this.sendTime);
        this.smimeEncryptToggle.setChecked(this.smimeEncryptEnable);
        this.smimeSignatureToggle.setChecked(this.smimeSignatureEnable);
    }

    private void bindListeners() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1732678455")) {
            ipChange.ipc$dispatch("-1732678455", new Object[]{this});
            return;
        }
        this.timedSendToggle.setOnToggleChangeListener(this);
        this.timeItem.setOnClickListener(this);
        this.separatedSendToggle.setOnToggleChangeListener(this);
        this.emergencySendToggle.setOnToggleChangeListener(this);
        this.smimeEncryptToggle.setOnToggleChangeListener(this);
        this.smimeSignatureToggle.setOnToggleChangeListener(this);
    }

    /**
     * Sets up the action bar and looks up every view field; the casts rely on the layout holding
     * these widget types under these ids.
     */
    private void findViews() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "645065016")) {
            ipChange.ipc$dispatch("645065016", new Object[]{this});
            return;
        }
        initActionBar();
        this.timedSendToggle = (SettingToggleItemView) retrieveView(ResourceIds.timedSendToggle);
        this.timeItem = (SettingItemView) retrieveView(ResourceIds.sendTimeItem);
        this.separatedSendToggle = (SettingToggleItemView) retrieveView(ResourceIds.separatedSendToggle);
        this.emergencySendToggle = (SettingToggleItemView) retrieveView(ResourceIds.emergencySendToggle);
        this.smimeEncryptGroup = (ViewGroup) retrieveView(ResourceIds.smimeEncryptLayout);
        this.smimeEncryptToggle = (SettingToggleItemView) retrieveView(ResourceIds.smimeEncryptToggle);
        this.smimeSignatureGroup = (ViewGroup) retrieveView(ResourceIds.smimeSignatureLayout);
        this.smimeSignatureToggle = (SettingToggleItemView) retrieveView(ResourceIds.smimeSignatureToggle);
    }

    private void showDateTimePicker() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-17474971")) {
            ipChange.ipc$dispatch("-17474971", new Object[]{this});
            return;
        }
        final CalendarPickerDialog create3 = CalendarPickerDialog.create3(this, null);
        create3.setCancelListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1933258674")) {
                    ipChange.ipc$dispatch("-1933258674", new Object[]{this, view});
                    return;
                }
                create3.dismiss();
                // Reads the picker's chosen moment as epoch milliseconds; a time before now shows
                // the expired toast and keeps the previous send time.
                long normalize = create3.getTime().normalize(false);
                // A send time in the past is rejected
                if (normalize < System.currentTimeMillis()) {
                    ToastUtils2.showShortToast(WriteMailSettingActivity.this.getApplicationContext(), UiResourceIds.sendTimeExpired);
                } else {
                    WriteMailSettingActivity.this.setSendTime(normalize);
                }
            }
        });
        create3.setActionsVisible(true);
        create3.setOkListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "351604781")) {
                    ipChange.ipc$dispatch("351604781", new Object[]{this, view});
                    return;
                }
                // This listener only closes the picker and leaves the send time unchanged.
                create3.dismiss();
            }
        });
        create3.show();
    }

    /**
     * Back leaves without setting a result, and Done builds the result intent.
     */
    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "336771792")) {
            ipChange.ipc$dispatch("336771792", new Object[]{this});
            return;
        }
        setLeftButton(UiResourceIds.backButton);
        setTitle(UiResourceIds.writeMailSettingTitle);
        showRightButton(true);
        setRightButton(UiResourceIds.doneButton);
        setLeftClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-197914447")) {
                    ipChange.ipc$dispatch("-197914447", new Object[]{this, view});
                    return;
                }
                WriteMailSettingActivity.this.onBackPressed();
            }
        });
        setRightClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "2086949008")) {
                    ipChange.ipc$dispatch("2086949008", new Object[]{this, view});
                    return;
                }
                // The result is taken from the toggles' current states rather than the loaded
                // fields, so any change made on screen is returned.
                Intent intent = new Intent();
                intent.putExtra("mail_separated_send", WriteMailSettingActivity.this.separatedSendToggle.isChecked());
                intent.putExtra("mail_enmergency_send", WriteMailSettingActivity.this.emergencySendToggle.isChecked());
                intent.putExtra("mail_smime_encyrpt_enable", WriteMailSettingActivity.this.smimeEncryptToggle.isChecked());
                intent.putExtra("mail_smime_signature_enable", WriteMailSettingActivity.this.smimeSignatureToggle.isChecked());
                // A send time of 0 marks no timed send. With timed send on, a time already in the
                // past (for example a preset chosen an hour ago while the screen stayed open)
                // shows the expired toast, and the screen stays open with no result set.
                long j = 0;
                if (WriteMailSettingActivity.this.timedSendToggle.isChecked()) {
                    j = WriteMailSettingActivity.this.sendTime;
                    if (j < System.currentTimeMillis()) {
                        ToastUtils2.showShortToast(WriteMailSettingActivity.this.getApplicationContext(), UiResourceIds.sendTimeExpired);
                        return;
                    }
                }
                intent.putExtra("mail_time_send", j);
                WriteMailSettingActivity.this.setResult(Activity.RESULT_OK, intent);
                WriteMailSettingActivity.this.finish();
            }
        });
    }

    /**
     * Only the time row is bound to this listener, and tapping it opens the preset menu.
     */
    @Override
    public void onClick(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1564161310")) {
            ipChange.ipc$dispatch("1564161310", new Object[]{this, view});
        } else if (view == this.timeItem) {
            showSendTimeMenu();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2127848446")) {
            ipChange.ipc$dispatch("-2127848446", new Object[]{this, bundle});
            return;
        }
        super.onCreate(bundle);
        if (!loadExtras()) {
            finish();
            return;
        }
        // The layout must be set before findViews, whose lookups need it; bindListeners and then
        // updateViews follow in that order.
        setContentView(LayoutIds2.activityWriteMailSetting);
        findViews();
        bindListeners();
        updateViews();
    }

    /**
     * Handles every toggle bound in bindListeners. The timed, separated and emergency toggles each
     * record a tracking event, and the timed toggle also shows or hides the time row.
     */
    @Override
    public void onToggleChanged(View view, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1710065602")) {
            ipChange.ipc$dispatch("-1710065602", new Object[]{this, view, Boolean.valueOf(z)});
        } else if (view == this.timedSendToggle) {
            MailTracker.onMailComposeSettingTimedSendingClick();
            this.timeItem.setVisibility(z ? View.VISIBLE : View.GONE);
            // Default to one hour from now when no time has been chosen yet
            if (this.sendTime <= 0) {
                Time time = new Time();
                time.setToNow();
                time.set(time.normalize(false) + DateUtils.HOUR_IN_MILLIS);
                setSendTime(time.normalize(false));
            }
        } else if (view == this.separatedSendToggle) {
            MailTracker.onMailComposeSettingSeperateClick();
        } else if (view == this.emergencySendToggle) {
            MailTracker.onMailComposeSettingEmergencyClick();
        } else {
            // Encryption turns the signature on; turning the signature off turns encryption off
            if (view == this.smimeEncryptToggle) {
                if (z && !this.smimeSignatureToggle.isChecked()) {
                    this.smimeSignatureToggle.setChecked(true);
                }
            } else if (view == this.smimeSignatureToggle && !z && this.smimeEncryptToggle.isChecked()) {
                this.smimeEncryptToggle.setChecked(false);
            }
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        // Returns true so the action bar configured in initActionBar is used.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1973873263")) {
            return ((Boolean) ipChange.ipc$dispatch("-1973873263", new Object[]{this})).booleanValue();
        }
        return true;
    }
}
