/*
 * Runs the new-mail notification settings screen: it shows the current switch states, lets the
 * user change them and edits a do-not-disturb time range through two chained time pickers.
 * onCreate fills the view fields in initViews, loads stored values into them in initData, then
 * attaches listeners in bindListeners. Toggles either write through at once (the new-mail and
 * sound switches) or only set the settingsChanged and fcmChanged flags, and saveSettings writes
 * the flagged values from onDestroy. The do-not-disturb start and length live in two second-based
 * fields that the picker flow, the description text and the save step all share.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.SettingItemView;
import com.alibaba.mail.base.widget.SettingToggleItemView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import app.context2.ArtifactRegistry;
import app.account.api.Callback2;
import app.util2.AppUtils;
import app.util2.BrandUtils;
import app.util2.ToastUtils2;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.SettingsNavigator;
import app.res2.StringIds;
import app.res2.ViewIds;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.functions.Function;

/**
 * The activity is its own toggle listener, so onToggleChanged tells the four switches apart by
 * comparing the view it receives with each field.
 */
public class NewMailNotificationActivity extends BaseSettingActivity implements SettingToggleItemView.OnToggleChangeListener {
    /**
     * Every method first asks AndroidInstantRuntime whether this holder supports the method's key
     * and, if it does, hands the call and its arguments to the holder and returns without running
     * the body below.
     */
    private static transient IpChange $ipChange;

    private SettingItemView helpItem;
    private SettingToggleItemView newMailSwitch;
    private View fcmContainer;
    private SettingToggleItemView fcmSwitch;
    private SettingToggleItemView dndSwitch;
    private SettingItemView dndTimeItem;
    private View channelDivider;
    private SettingToggleItemView soundSwitch;
    private SettingItemView channelItem;
    private View detailContainer;
    private ViewGroup accountContainer;

    /**
     * Set by the new-mail and do-not-disturb toggles and by a confirmed time range; it makes
     * saveSettings write the do-not-disturb state and time and send the subscribe-setting notice.
     */
    private boolean settingsChanged;
    /**
     * Set by any change of the push switch, even one toggled back, so saveSettings then writes
     * whatever fcmSwitch shows at destroy time.
     */
    private boolean fcmChanged;

    /**
     * Read from the feature config for the default account in initData; when false, the time item
     * is never shown, relabelled or saved.
     */
    private boolean dndSupported;
    /**
     * Start of the quiet period in seconds after midnight, e.g. 22:00 is 79200.
     */
    private int dndStartSeconds;
    /**
     * Length of the quiet period in seconds; start plus length may pass 86400 when the period runs
     * past midnight.
     */
    private int dndDurationSeconds;

    /**
     * Appends one clickable row per account to accountContainer; it never clears the container, so
     * it relies on being called once per screen.
     */
    private void showAccountItems(List<UserAccountModel> list) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1292945629")) {
            ipChange.ipc$dispatch("1292945629", new Object[]{this, list});
            return;
        }
        // A null or empty list adds nothing, and null entries inside the list are skipped, which
        // also covers a null current account.
        if (list == null || list.isEmpty()) {
            return;
        }

        for (final UserAccountModel model : list) {
            if (model == null) {
                continue;
            }

            // The name is captured in a final local so each row's click handler opens the setting
            // page for its own account.
            final String accountName = model.accountName;
            SettingItemView settingItemView = new SettingItemView(this);
            settingItemView.setTitle(accountName);
            settingItemView.setDivider(DrawableIds.itemDivider);
            settingItemView.setPadding(getResources().getDimensionPixelSize(ResourceIds.accountItemPaddingStart),
                    settingItemView.getPaddingTop(), settingItemView.getPaddingRight(), settingItemView.getPaddingBottom());
            settingItemView.setBackgroundResource(DrawableIds.itemBackground);
            settingItemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    IpChange ipChange1 = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange1, "160997802")) {
                        ipChange1.ipc$dispatch("160997802", new Object[]{this, view});
                        return;
                    }

                    SettingsNavigator.openNewMailAccountNotifySetting(NewMailNotificationActivity.this, accountName);
                }
            });
            accountContainer.addView(settingItemView);
        }
    }

    /**
     * Writes the range as "start ~ end" into the time item, e.g. start 79200 and length 36000 give
     * end 115200, 32 total hours, end hour 8, shown as "22:00 ~ 8:00".
     */
    private void refreshDndTimeText() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "261062148")) {
            ipChange.ipc$dispatch("261062148", new Object[]{this});
            return;
        }
        if (!dndSupported) {
            return;
        }
        // A length of 24 or less is skipped; after initData's conversion this happens when the
        // fields keep their 0 defaults because no setting API was available.
        if (dndDurationSeconds <= 24) {
            return;
        }

        int startHour = dndStartSeconds / 3600;
        int startMinute = (dndStartSeconds - startHour * 3600) / 60;

        // The end may pass midnight, so only the hour is wrapped by % 24; the minute is taken from
        // the remainder after the full hours.
        int endSeconds = dndStartSeconds + dndDurationSeconds;
        int endTotalHours = endSeconds / 3600;
        int endHour = endTotalHours % 24;
        int endMinute = (endSeconds - endTotalHours * 3600) / 60;
        String timeText = String.format("%d:%02d ~ %d:%02d", startHour, startMinute, endHour, endMinute);
        dndTimeItem.setDescription(timeText);
    }

    /**
     * Shows a start-time picker and, once it is confirmed, an end-time picker, then stores the
     * result; cancelling either picker emits nothing, so the stored range stays as it was.
     */
    private void pickDndTime() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1001125334")) {
            ipChange.ipc$dispatch("1001125334", new Object[]{this});
            return;
        }

        // The outer Observable emits the chosen start in seconds from the first picker's confirm
        // button, and flatMap turns that value into the second picker's stream.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "1700650257")) {
                    ipChange1.ipc$dispatch("1700650257", new Object[]{this, emitter});
                    return;
                }

                // The start picker opens on the current start hour and minute, e.g. 79200 opens it
                // at 22:00.
                int startHour = dndStartSeconds / 3600;
                int startMinute = (dndStartSeconds - startHour * 3600) / 60;

                final MaterialTimePicker startPicker = new MaterialTimePicker.Builder()
                        .setTitleText(StringIds.dndStartTimeTitle)
                        .setTimeFormat(TimeFormat.CLOCK_24H)
                        .setHour(startHour)
                        .setMinute(startMinute)
                        .build();
                startPicker.addOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IpChange ipChange2 = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange2, "2107695344")) {
                            ipChange2.ipc$dispatch("2107695344", new Object[]{this, v});
                            return;
                        }

                        // Only whole hours and minutes are kept, so a start is always a multiple
                        // of 60 seconds below 86400.
                        int seconds = startPicker.getHour() * 3600 + startPicker.getMinute() * 60;
                        emitter.onNext(seconds);
                        emitter.onComplete();
                    }
                });
                startPicker.show(getSupportFragmentManager(), "startTime");
            }
        }).flatMap(new Function<Integer, ObservableSource<Map<Integer, Integer>>>() {
            // The end picker opens at the current end time wrapped into one day, e.g. start 79200
            // plus length 36000 gives 115200, shown as 8:00.
            @Override
            public ObservableSource<Map<Integer, Integer>> apply(final Integer start) throws Exception {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "-975516446")) {
                    return (ObservableSource<Map<Integer, Integer>>) ipChange1.ipc$dispatch("-975516446", new Object[]{this, start});
                }

                return Observable.create(new ObservableOnSubscribe<Map<Integer, Integer>>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Map<Integer, Integer>> emitter) throws Exception {
                        IpChange ipChange2 = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange2, "1479633629")) {
                            ipChange2.ipc$dispatch("1479633629", new Object[]{this, emitter});
                            return;
                        }

                        int endHour = ((dndStartSeconds + dndDurationSeconds) / 3600) % 24;
                        int endMinute = ((dndStartSeconds + dndDurationSeconds) % (24 * 3600) / 60) % 60;

                        final MaterialTimePicker endPicker = new MaterialTimePicker.Builder()
                                .setTitleText(StringIds.dndEndTimeTitle)
                                .setTimeFormat(TimeFormat.CLOCK_24H)
                                .setHour(endHour)
                                .setMinute(endMinute)
                                .build();
                        endPicker.addOnPositiveButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IpChange ipChange3 = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange3, "496949156")) {
                                    ipChange3.ipc$dispatch("496949156", new Object[]{this, v});
                                    return;
                                }

                                // The chosen end is a time of day in seconds and is not yet
                                // adjusted for crossing midnight; onNext does that.
                                int seconds = endPicker.getHour() * 3600 + endPicker.getMinute() * 60;

                                // A one-entry map carries both values downstream, with the start
                                // as key and the end as value.
                                Map<Integer, Integer> map = new HashMap<>();
                                map.put(start, seconds);
                                emitter.onNext(map);
                                emitter.onComplete();
                            }
                        });

                        endPicker.show(getSupportFragmentManager(), "endTime");
                    }
                });
            }
        }).subscribe(new Observer<Map<Integer, Integer>>() {
            // Subscribing starts the flow by showing the start picker; the other callbacks besides
            // onNext do nothing.
            @Override
            public void onSubscribe(Disposable disposable) {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "1368494587")) {
                    ipChange1.ipc$dispatch("1368494587", new Object[]{this, disposable});
                    return;
                }
            }

            @Override
            public void onNext(Map<Integer, Integer> map) {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "-1369210679")) {
                    ipChange1.ipc$dispatch("-1369210679", new Object[]{this, map});
                    return;
                }

                // The map always holds exactly one pair, so the first key and first value below
                // are that pair.
                if (map == null || map.isEmpty()) {
                    return;
                }

                final Integer start = map.keySet().iterator().next();
                Integer end = map.values().iterator().next();

                // Equal start and end would give an empty range, so a toast is shown and nothing
                // is stored.
                if (start.intValue() == end.intValue()) {
                    ToastUtils2.showShortToast(
                            ArtifactRegistry.getContext(), StringIds.dndTimeSameTip);
                    return;
                }

                // end time on the next day
                if (start.intValue() > end.intValue()) {
                    // An end earlier than the start is taken as the next day, e.g. start 79200
                    // (22:00) and end 28800 (8:00) become end 115200 and length 36000.
                    end += 86400;
                }

                // Only the fields are updated here; the new range reaches the setting API when
                // saveSettings runs.
                settingsChanged = true;
                dndStartSeconds = start;
                dndDurationSeconds = end - start;
                refreshDndTimeText();
            }

            @Override
            public void onError(Throwable t) {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "1490379202")) {
                    ipChange1.ipc$dispatch("1490379202", new Object[]{this, t});
                    return;
                }
            }

            @Override
            public void onComplete() {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "-2081027530")) {
                    ipChange1.ipc$dispatch("-2081027530", new Object[]{this});
                    return;
                }
            }
        });
    }

    /**
     * Shows the time item only while the do-not-disturb switch is on, and leaves its layout
     * visibility untouched when the range is unsupported.
     */
    private void setDndTimeVisible(boolean checked) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "765614402")) {
            ipChange.ipc$dispatch("765614402", new Object[]{this, checked});
            return;
        }
        if (!dndSupported) {
            return;
        }
        dndTimeItem.setVisibility(!checked ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads stored values into the views; the defaults below stay in effect when MailFacade
     * returns no setting API.
     */
    private void initData() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1489648358")) {
            ipChange.ipc$dispatch("1489648358", new Object[]{this});
            return;
        }
        // The detail section is shown only while new-mail notification is enabled.
        boolean isNewMailSwitchOn = AliMailInterface.getInterfaceImpl().isNewMailSwitcherEnable(this);
        newMailSwitch.setChecked(isNewMailSwitchOn);
        detailContainer.setVisibility(!isNewMailSwitchOn ? View.GONE : View.VISIBLE);

        String account = AlimeiSdkProxy.getAccountApi().getDefaultAccountName();
        dndSupported = CustomFeatureConfigHelper.isDndSettingEnable(account);

        SettingApi settingApi = MailFacade.getSettingApi();
        // Without a setting API the screen shows do-not-disturb and sound on, push off and a zero
        // time range, which refreshDndTimeText then skips.
        boolean notifyDesktopOn = true;
        boolean newMessageNotifyOn = true;
        boolean isPushSwitchOn = false;
        if (settingApi != null) {
            notifyDesktopOn = settingApi.queryDNDSync();
            newMessageNotifyOn = settingApi.queryNewMailNotificationSound();
            isPushSwitchOn = settingApi.isFcmSwitchOn();
            dndStartSeconds = settingApi.getDndStartTime();
            dndDurationSeconds = settingApi.getDndDuration();
            //兼容老的设置，是小时的情况
            if (dndDurationSeconds <= 24) {
                // A stored length of 24 or less is read as hours and both values are scaled to
                // seconds, e.g. start 22 and length 10 become 79200 and 36000.
                dndStartSeconds = dndStartSeconds * 3600;
                dndDurationSeconds = dndDurationSeconds * 3600;
            }
        }

        dndSwitch.setChecked(notifyDesktopOn);
        // When the time range is supported, the switch's description is cleared.
        if (dndSupported) {
            dndSwitch.setDescription("");
        }
        setDndTimeVisible(notifyDesktopOn);
        refreshDndTimeText();
        soundSwitch.setChecked(newMessageNotifyOn);

        // The push switch is shown with its stored state only when the base config enables it and
        // the main interface supports it; otherwise the switch and its container are hidden.
        if (BaseComponent.getConfig().isFcmEnabled() && AliMailMainInterface.getInterfaceImpl().isSupportFcm()) {
            fcmSwitch.setChecked(isPushSwitchOn);
        } else {
            fcmSwitch.setVisibility(View.GONE);
            fcmContainer.setVisibility(View.GONE);
        }

        List<UserAccountModel> accountList = null;
        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        if (accountApi != null) {
            // In single-account mode the list holds only the current account, built synchronously;
            // otherwise all accounts are queried and added in the callback.
            if (AliMailInterface.getInterfaceImpl().isOnlyShowCurrentAccount()) {
                accountList = Arrays.asList(
                        new UserAccountModel[]{
                                accountApi.getCurrentUserAccount()
                        }
                );
                showAccountItems(accountList);
            } else {
                accountApi.queryAllAccounts(new Callback2<List<UserAccountModel>>() {
                    @Override
                    public void onSuccess(List<UserAccountModel> userAccountModels) {
                        IpChange ipChange1 = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange1, "231308136")) {
                            ipChange1.ipc$dispatch("231308136", new Object[]{this, userAccountModels});
                            return;
                        }

                        // The query answers later, so rows are not added once the activity is
                        // finishing.
                        if (isFinished()) {
                            return;
                        }

                        showAccountItems(userAccountModels);
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        IpChange ipChange1 = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange1, "-1981194110")) {
                            ipChange1.ipc$dispatch("-1981194110", new Object[]{this, e});
                            return;
                        }
                        // A failed query is only logged, leaving the account section empty.
                        Logger2.errorWithThrowable("NewMailNotificationActivity", e);
                    }
                });
            }
        } else {
            Logger2.verbose("NewMailNotificationActivity", "initData fail for accountApi is null");
        }
    }


    /**
     * Every switch routes to onToggleChanged, while the help, time and channel items and the title
     * bar's left button get their own click handlers.
     */
    private void bindListeners() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1639207908")) {
            ipChange.ipc$dispatch("-1639207908", new Object[]{this});
            return;
        }

        helpItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "1353259698")) {
                    ipChange1.ipc$dispatch("1353259698", new Object[]{this, v});
                    return;
                }
                AliMailH5Interface.getInterfaceImpl().nav2H5Page(NewMailNotificationActivity.this, "https://help.example/guide/notification/index.html");
            }
        });
        // The help row's handler opens the notification guide page in the H5 view.
        newMailSwitch.setOnToggleChangeListener(this);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "313231843")) {
                    ipChange1.ipc$dispatch("313231843", new Object[]{this, v});
                    return;
                }
                onBackPressed();
            }
        });

        fcmSwitch.setOnToggleChangeListener(this);
        soundSwitch.setOnToggleChangeListener(this);
        channelItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                IpChange ipChange3 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange3, "-18547600")) {
                    ipChange3.ipc$dispatch("-18547600", new Object[]{this, v});
                    return;
                }
                // The channel item opens the system notification settings through AppUtils.
                AppUtils.openNotificationSettings(NewMailNotificationActivity.this);
            }
        });

        dndSwitch.setOnToggleChangeListener(this);
        dndTimeItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                IpChange ipChange4 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange4, "1443032399")) {
                    ipChange4.ipc$dispatch("1443032399", new Object[]{this, v});
                    return;
                }

                pickDndTime();
            }
        });
    }

    /**
     * Binds every view field, so it must run before initData and bindListeners, which use them.
     */
    private void initViews() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "500681227")) {
            ipChange.ipc$dispatch("500681227", new Object[]{this});
            return;
        }
        setLeftButton(StringIds.backButtonText);
        setTitle(StringIds.newMailNotificationTitle);

        helpItem = retrieveView(ViewIds.helpItem);

        newMailSwitch = retrieveView(ViewIds.newMailSwitch);

        fcmContainer = retrieveView(ViewIds.fcmContainer);
        fcmSwitch = retrieveView(ViewIds.fcmSwitch);

        dndSwitch = retrieveView(ViewIds.dndSwitch);
        dndTimeItem = retrieveView(ViewIds.dndTimeItem);

        channelDivider = retrieveView(ViewIds.channelDivider);
        soundSwitch = retrieveView(ViewIds.soundSwitch);
        channelItem = retrieveView(ViewIds.channelItem);

        detailContainer = retrieveView(ViewIds.detailContainer);
        accountContainer = retrieveView(ViewIds.accountContainer);

        // From Android 8.0 on, the system notification settings row with its divider replaces the
        // in-app sound switch; older versions show only the sound switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0 以上兼容
            channelItem.setVisibility(View.VISIBLE);
            soundSwitch.setVisibility(View.GONE);
            channelDivider.setVisibility(View.VISIBLE);
        } else {
            soundSwitch.setVisibility(View.VISIBLE);
            channelItem.setVisibility(View.GONE);
            channelDivider.setVisibility(View.GONE);
        }

        // Push settings are hidden for the brand family that BrandUtils checks, and elsewhere when
        // the main interface reports no support.
        if (BrandUtils.isHuaweiFamily()) {
            fcmContainer.setVisibility(View.GONE);
            fcmSwitch.setVisibility(View.GONE);
        } else {
            if (!AliMailMainInterface.getInterfaceImpl().isSupportFcm()) {
                fcmContainer.setVisibility(View.GONE);
                fcmSwitch.setVisibility(View.GONE);
            }
        }

        // When help is hidden by the base service, both the help row and its divider are removed.
        if (BaseComponent.getService().isHelpHidden()) {
            helpItem.setVisibility(View.GONE);
            View devider = retrieveView(ViewIds.helpDivider);
            devider.setVisibility(View.GONE);
        }
    }

    /**
     * Writes pending changes once when the screen goes away; nothing is written unless the
     * matching flag was set.
     */
    private void saveSettings() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2026532036")) {
            ipChange.ipc$dispatch("2026532036", new Object[]{this});
            return;
        }

        if (settingsChanged) {
            boolean desktopNotify = dndSwitch.isChecked();
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                // The do-not-disturb switch state is written whenever settingsChanged is set, even
                // if only the new-mail switch or the time range changed.
                settingApi.updateDND(desktopNotify, null);

                if (dndSupported) {
                    settingApi.updateDndTime(dndStartSeconds, dndDurationSeconds, null);
                }
            }

            // The subscribe-setting notice is sent even when no setting API was available to write
            // to.
            AliMailMainInterface.getInterfaceImpl().notify2SubscribeSetting();
        }

        // The push value is stored through the setting API when one exists and is always announced
        // to the main interface.
        if (fcmChanged) {
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.updateFcmSwitch(fcmSwitch.isChecked());
            }

            AliMailMainInterface.getInterfaceImpl().notifyFcmSwitchChanged(
                    fcmSwitch.isChecked()
            );
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1832807503")) {
            ipChange.ipc$dispatch("1832807503", new Object[]{this, savedInstanceState});
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityNewMailNotification);

        // Listeners are attached only after initData, so the setChecked calls there cannot reach
        // onToggleChanged and set the change flags.
        initViews();
        initData();

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-319476913")) {
            ipChange.ipc$dispatch("-319476913", new Object[]{this});
            return;
        }

        // Pending settings are saved before the superclass teardown runs.
        saveSettings();

        super.onDestroy();
    }

    /**
     * Called for every switch bound in bindListeners; the view is compared with each field to
     * decide what to do.
     */
    @Override
    public void onToggleChanged(View view, boolean checked) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2031441013")) {
            ipChange.ipc$dispatch("-2031441013", new Object[]{this, view, checked});
            return;
        }

        // The new-mail switch is stored at once and also sets settingsChanged, so the
        // do-not-disturb values are written again on exit.
        if (view == newMailSwitch) {
            settingsChanged = true;
            AliMailInterface.getInterfaceImpl().setNewMailSwitcherEnable(this, checked);
            detailContainer.setVisibility(!checked ? View.GONE : View.VISIBLE);
        } else if (soundSwitch == view) {
            // Sound is written straight away and sets no flag, so saveSettings never touches it.
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.updateNewMailNotificationSound(checked, null);
            }
        } else if (view == dndSwitch) {
            // Toggling do-not-disturb only changes the time item's visibility now; the switch
            // state is saved on destroy.
            settingsChanged = true;
            setDndTimeVisible(checked);
        } else if (view == fcmSwitch) {
            // The push change waits for saveSettings, which reads fcmSwitch's final state.
            fcmChanged = true;
        }
    }
}
