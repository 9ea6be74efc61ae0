/*
 * Builds the form for creating a calendar event. On creation it reads the default account and the
 * arguments, choosing a start rounded up to the next half hour and a 30-minute span. Once the
 * activity exists it queries the account's main calendar, and only after that query succeeds are
 * the default row descriptions filled. Pickers and settings screens then change startMillis,
 * endMillis, the reminder list and the repeat rule, with screen results routed back through
 * onActivityResult by request code. Tapping the done item copies the form into eventDetail,
 * converts all-day times to UTC day bounds and submits the event with addEvent behind a progress
 * dialog. Subclasses supply titles, messages, the calendar type and the appointment flag, and can
 * hook view inflation, data setup and the final event detail.
 */
package com.alibaba.alimei.ui.calendar.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.monitor2.MailMonitor;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.sdk.api.CalendarApi;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.ReminderModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.ui.calendar.library.activity.CalendarAccountActivity;
import com.alibaba.alimei.ui.calendar.library.R;
import com.alibaba.alimei.ui.calendar.library.fragment.base.CalendarBaseFragment;
import app.account.util.TimeUtils;
import com.alibaba.alimei.ui.calendar.library.calendar.EventColorResolver;
import app.log4.Logger2;
import com.alibaba.mail.base.CalendarSource;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.dialog.CalendarPickerDialog;
import android.app.ProgressDialog;
import app.util2.KeyboardUtils;
import app.util2.ToastUtils2;
import com.alibaba.mail.base.widget.SettingItemView;
import com.alibaba.mail.base.widget.SettingToggleItemView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsNewEventFragment extends CalendarBaseFragment
        implements TextWatcher, View.OnClickListener, SettingToggleItemView.OnToggleChangeListener {

    /**
     * Request codes for the screens launched from onClick; onActivityResult dispatches on them, so
     * each value must be distinct.
     */
    private static final int REQ_CODE_ACCOUNT = 1;
    private static final int REQ_CODE_REMINDER = 2;
    private static final int REQ_CODE_REPEAT = 3;

    /**
     * Action id of the single done item built in getMenuItems; handleMenuClick compares against it
     * before starting createCalendar.
     */
    private static final int MENU_ID_DONE = 25;

    /**
     * Read in initFromArguments; an empty name closes the page. The same name selects the
     * CalendarApi used for the query and for the submission.
     */
    protected String accountName;
    /**
     * Set to a default label in fillDefaults and replaced by the calendar picker result; here it
     * is only shown in the archive row and logged.
     */
    private String ownerAccountName;

    protected EditText subjectEdit;
    protected EditText locationEdit;
    protected SettingToggleItemView allDayToggle;
    
    protected SettingItemView startTimeItem;
    protected SettingItemView endTimeItem;
    protected SettingItemView reminderItem;
    protected SettingItemView repeatItem;
    protected SettingItemView archiveItem;

    protected EditText bodyEdit;

    /**
     * Read only by fillDefaults to label the reminder row; a picked reminder goes into
     * reminderList and leaves this field unchanged.
     */
    protected int reminderMinutes = 15;
    /**
     * Together with repeatEnd this labels the repeat row at first; the rule actually submitted
     * comes from repeatRule and repeatUntil.
     */
    protected int repeatValue = 0;
    protected long repeatEnd = -1;

    protected boolean isNew;

    protected EventDetailModel eventDetail = new EventDetailModel();

    /**
     * Picked instants in epoch milliseconds; for all-day events collectEventDetail derives the
     * submitted bounds and leaves these two fields as picked.
     */
    protected long startMillis;
    protected long endMillis;
    protected boolean allDay;
    protected boolean pending;
    /** Set when the form is changed (a recipient picked). */
    protected boolean modified;

    /**
     * A new event starts with one 15-minute entry, and each reminder result replaces the contents
     * with a single entry. This list object itself is assigned to eventDetail.reminderList.
     */
    private List<ReminderModel> reminderList = new ArrayList<ReminderModel>();

    //repeat
    private long repeatUntil = -1;
    /**
     * Both stay -1 until the repeat screen returns; saveCalendarSettings passes them to
     * buildRecurrenceRule.
     */
    private int repeatRule = -1;

    /**
     * Stays 0 until loadCalendar succeeds or the calendar picker returns an id; createCalendar
     * refuses to submit while it is not positive.
     */
    protected long calendarId;

    /**
     * When set, its type must equal calendarType for updateActionBar to install this fragment's
     * title and menu.
     */
    protected CalendarSource calendarSource;

    /**
     * Built once on first use in getMenuItems and then reused.
     */
    private List<MenuItem2> menuItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails only when there is no default account; onCreate still returns normally after
        // asking the page to finish.
        if (!initFromArguments()) {
            finishPage();
        }
    }

    private boolean initFromArguments() {
        accountName = MailFacade.getAccountApi().getDefaultAccountName();

        if(TextUtils.isEmpty(accountName)){
            return false;
        }

        Bundle bundle = getArguments();
        // A missing flag counts as a new event; for an existing event no defaults are set here,
        // and createCalendar later declines to submit.
        isNew = bundle.getBoolean("extra_new_create", true);

        if (isNew) {
            // A start of -1 means the caller gave none, so the current local time is rounded up to
            // a half-hour boundary: 10:07 becomes 10:30, 10:45 becomes 11:00, and 10:00 or 10:30
            // stay. Seconds are kept, and normalize carries an hour of 24 into the next day.
            long dtStart = bundle.getLong("extra_start_time", -1);
            if (dtStart == -1) {
                long timezoneMillis = System.currentTimeMillis();
                Time time = new Time(Time.getCurrentTimezone());
                time.set(timezoneMillis);
                time.normalize(true);
                if (time.minute > 30) {
                    time.hour++;
                    time.minute = 0;
                } else if (time.minute > 0 && time.minute < 30) {
                    time.minute = 30;
                }
                dtStart = time.normalize(true);
            }
            startMillis = dtStart;
            // 1,800,000 ms is 30 minutes, so a new event spans half an hour; for example 10:30
            // ends at 11:00.
            endMillis = startMillis + 1800000L;

            // Gives a new event one reminder even if the reminder screen is never opened.
            ReminderModel reminderModel = new ReminderModel();
            reminderModel.method = 1;
            reminderModel.minutes = 15;
            reminderList.add(reminderModel);
        }
        return true;
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alm_calendar_new_event_fragment, container, false);
    }

    @Override
    public boolean canSlide(float dx, float dy) {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up before onViewInflated runs, so subclass hooks can use these fields.
        subjectEdit = (EditText) findViewIn(view, R.id.subject);
        locationEdit = (EditText) findViewIn(view, R.id.location);
        allDayToggle = (SettingToggleItemView) findViewIn(view, R.id.all_day_toggle);
        startTimeItem = (SettingItemView) findViewIn(view, R.id.start_time);
        endTimeItem = (SettingItemView) findViewIn(view, R.id.end_time);
        reminderItem = (SettingItemView) findViewIn(view, R.id.reminder);
        repeatItem = (SettingItemView) findViewIn(view, R.id.rule);
        archiveItem = (SettingItemView) findViewIn(view, R.id.archive);
        bodyEdit = (EditText) findViewIn(view, R.id.body_text);

        onViewInflated(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onInitData runs first, then listeners are bound, then the calendar query starts. Default
        // descriptions appear only when that query calls back.
        onInitData();
        bindListeners();
        loadCalendar();
    }

    protected void bindListeners() {
        // The left action bar button lands in onClick, which calls goBack.
        setLeftClickListener(this);
        reminderItem.setOnClickListener(this);
        repeatItem.setOnClickListener(this);
        archiveItem.setOnClickListener(this);
        allDayToggle.setOnToggleChangeListener(this);
        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
        // All three TextWatcher methods below are empty; onDestroy removes this registration.
        subjectEdit.addTextChangedListener(this);
    }

    protected void loadCalendar() {
        final CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);

        // Without an API nothing can be queried or saved, so the page closes.
        if(calendarApi == null){
            finishPage();
            return;
        }

        ResultCallback<CalendarModel> callback = new ResultCallback<CalendarModel>() {
            @Override
            public void onSuccess(CalendarModel calendarModel) {
                // The result may arrive after the page has gone; the check keeps the callback away
                // from views that are no longer valid.
                if(!isPageValid()){
                    return;
                }

                Logger2.debug("AbsNewEventFragment", "initData calendarModel: " + calendarModel);
                if(calendarModel == null){
                    finishPage();
                    return;
                }

                // The main calendar becomes the default target, and the rows get their text only
                // now, so they stay empty until the query returns.
                calendarId = calendarModel.id;
                fillDefaults();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if(!isPageValid()){
                    return;
                }
                finishPage();
            }
        };
        calendarApi.queryMainAccount(accountName, callback);
    }

    private void fillDefaults() {
        // An existing event gets no default descriptions or owner label here.
        if (isNew) {
            // 149 is the value getEventColor returns when allDay is false.
            updateTimeDescription(startTimeItem, startMillis, 149);
            updateTimeDescription(endTimeItem, endMillis, 149);
            updateReminderDescription(reminderMinutes);
            updateRepeatDescription(repeatValue, repeatEnd);

            ownerAccountName = getString(R.string.calendar_default_account_name);
            archiveItem.setDescription(ownerAccountName);
        }
    }

    public void setCalendarSource(CalendarSource currentSource) {
        calendarSource = currentSource;
    }

    @Override
    public void updateActionBar() {
        // With no source set the bar is always updated; otherwise only the fragment whose
        // calendarType equals the source type sets the title and done menu.
        if (calendarSource == null || (calendarSource != null && (calendarSource.getType() == calendarType()))) {
            setTitle(title());
            setOpsItems(getMenuItems(), menuListener);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.base_actionbar_left == id) {
            goBack();
        } else if (R.id.reminder == id) {
            String no_reminder_label = getString(R.string.alm_calendar_set_reminder);
            final String[] reminderItemList = getResources().getStringArray(
                    R.array.calendar_reminder_labels);
            final String[] reminderValueList = getResources().getStringArray(
                    R.array.calendar_reminder_values);
            // The first reminder's minutes are passed as a string so the settings screen can mark
            // the current choice; an empty list falls back to "15".
            String currentReminder = reminderList.size() > 0 ? String.valueOf(reminderList.get(0).minutes)
                    : "15";
            AliMailSettingInterface.getInterfaceImpl().nav2ReminderSetting(getActivity(),
                    REQ_CODE_REMINDER, no_reminder_label, reminderItemList,
                    reminderValueList, currentReminder);
        } else if (R.id.archive == id) {
            // The picked calendar returns under REQ_CODE_ACCOUNT and is applied in
            // onAccountResult.
            CalendarAccountActivity.launch(
                    getActivity(),
                    accountName,
                    calendarId,
                    false,
                    REQ_CODE_ACCOUNT);

        } else if (R.id.rule == id) {
            // Passes the current rule and end, both -1 when nothing was picked, along with the
            // start the repeat screen works from.
            long until = repeatUntil;
            AliMailSettingInterface.getInterfaceImpl().nav2RepeatSettings(getActivity(),
                    REQ_CODE_REPEAT, startMillis, repeatRule, until);
        } else if (R.id.start_time == id) {
            // The picker opens at the current start. Confirming stores the picked time, and
            // refreshing the start row also runs adjustEndTime, which may move endMillis.
            final Time lastMinCal = new Time(Time.getCurrentTimezone());
            lastMinCal.set(startMillis);
            final CalendarPickerDialog picker = CalendarPickerDialog.create3(getActivity(),
                    lastMinCal);
            picker.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Time time = picker
                            .getTime();
                    startMillis = time
                            .toMillis(false);
                    picker.dismiss();
                    updateTimeDescription(startTimeItem, startMillis, getEventColor());
                }
            });
            picker.show();
        } else if (R.id.end_time == id) {
            final Time lastMinCal = new Time(Time.getCurrentTimezone());
            lastMinCal.set(endMillis);
            // The current start is given as the picker's lower bound, with null as the upper
            // bound.
            final Time theFirstTime = new Time(Time.getCurrentTimezone());
            theFirstTime.set(startMillis);
            final CalendarPickerDialog picker = CalendarPickerDialog.create3(getActivity(),
                    lastMinCal);
            picker.setTimeRange(
                    theFirstTime,
                    null);
            picker.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Time time = picker
                            .getTime();
                    endMillis = time
                            .toMillis(false);
                    picker.dismiss();
                    updateTimeDescription(endTimeItem, endMillis, getEventColor());
                }
            });
            picker.show();
        }
    }

    @Override
    public void onToggleChanged(View v, boolean isChecked) {
        int id = v.getId();
        if (R.id.all_day_toggle == id) {
            // The field is stored before setAllDay so updateTimeDescription and adjustEndTime read
            // the new mode.
            allDay = isChecked;
            setAllDay(allDay);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the three handled here are ignored.
        switch (requestCode) {
            case REQ_CODE_ACCOUNT: {
                onAccountResult(resultCode, data);
                break;
            }
            case REQ_CODE_REMINDER: {
                onReminderResult(resultCode, data);
                break;
            }
            case REQ_CODE_REPEAT: {
                onRepeatResult(resultCode, data);
                break;
            }
        }
    }

    private void onAccountResult(int resultCode, Intent data) {
        // A cancelled picker or a result without data keeps the current calendar.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // A missing id extra keeps the old calendarId. An empty display name still overwrites
        // ownerAccountName but leaves the row text unchanged.
        calendarId = data.getLongExtra("extra_calendar_account_id", calendarId);
        ownerAccountName = data.getStringExtra("extra_calendar_display_name");

        Logger2.error("AbsNewEventFragment", "mCalendarId: " + calendarId + ", mAccountDisplayName: " + ownerAccountName);

        if(!TextUtils.isEmpty(ownerAccountName)){
            archiveItem.setDescription(ownerAccountName);
        }
    }

    protected void onReminderResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && data != null) {
            // Each result replaces the whole list with one reminder. "-1" or a missing value gives
            // method 0; otherwise method is 1. Minutes are parsed from the same string, so "30"
            // gives 30, "-1" gives -1, and a missing or non-numeric value falls into the catch and
            // gives 0.
            reminderList.clear();
            String reminderValue = data.getStringExtra("SettingsListActivity.value");
            int method = (reminderValue != null && (!reminderValue.equals("-1"))) ? 1
                    : 0;
            ReminderModel reminderModel = new ReminderModel();
            reminderModel.method = method;
            try {
                reminderModel.minutes = Integer.parseInt(reminderValue);
            } catch (Exception e) {
                reminderModel.minutes = 0;
            }
            reminderList.add(reminderModel);
            updateReminderDescription(reminderModel.minutes);
        }
    }

    protected void onRepeatResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && data != null) {
            // Missing extras give -1 for both, which keeps the no-repeat label.
            repeatUntil = data.getLongExtra("SettingsListActivity.repeatEvent.until", -1);
            repeatRule = data.getIntExtra("SettingsListActivity.repeatEvent.repeat", -1);
            String repeatRuleLable = getResources()
                    .getString(R.string.alm_calendar_event_norepeatsetting_label);
            // A rule missing from the value array makes repeatLabel return null, and that null is
            // set as the description.
            if (repeatRule != -1) {
                repeatRuleLable = repeatLabel(getResources(), repeatRule);
            }
            repeatItem.setDescription(repeatRuleLable);
        }
    }

    /**
     * Maps a rule to the label at the same index in a parallel array: if "1" sits at index 2 of
     * the values, the label at index 2 is returned. Returns null for null resources or when no
     * value matches, and relies on the label array being at least as long as the value array.
     */
    private String repeatLabel(Resources resources, int value) {
        if (null == resources) {
            return null;
        }
        String[] values = resources.getStringArray(R.array.alm_repeat_rule_values);
        String[] rules = resources.getStringArray(R.array.alm_repeat_rule_lables);

        String target = String.valueOf(value);
        int index = -1;
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(target)) {
                    index = i;
                    break;
                }
            }

        }
        if (index == -1) {
            return null;
        }
        return rules[index];
    }

    protected void updateReminderDescription(int value) {
        // Label text for the minute count comes from EventColorResolver.
        reminderItem.setDescription(EventColorResolver.getReminderLabel(getAppContext(), value));
    }

    protected void updateRepeatDescription(int rule, long until) {
        String label = repeatLabel(getResources(), rule);
        // Falls back to the no-repeat label whenever the rule has no entry in the value array.
        repeatItem.setDescription(label != null ? label : getString(R.string.alm_calendar_event_norepeatsetting_label));
    }

    protected void setAllDay(boolean allDay) {
        // The start row is refreshed before the end row so that adjustEndTime can correct
        // endMillis before the end is drawn.
        allDayToggle.setChecked(allDay);

        final int color = getEventColor();

        updateTimeDescription(startTimeItem, startMillis, color);

        if (allDay) {
            // For all-day events the end row is formatted from a value derived from endMillis,
            // while endMillis itself is left unchanged.
            final Time endTime = new Time();
            endTime.set(endMillis);
            endTime.switchTimezone(Time.getCurrentTimezone());
            long endTimeMinutes = endTime.toMillis(false) - endTime.gmtoff;
            updateTimeDescription(endTimeItem, endTimeMinutes, color);
        } else {
            updateTimeDescription(endTimeItem, endMillis, color);
        }
    }

    protected void updateTimeDescription(SettingItemView timeView, long timeMillis, int color) {
        // All-day times are formatted in UTC to match the UTC-midnight bounds that
        // collectEventDetail submits; timed events use the device zone.
        String timeZoneId = allDay? "UTC"
                : Time.getCurrentTimezone();
        // A start refresh first corrects the end. adjustEndTime then refreshes only the end row,
        // so this does not recurse again.
        if(startTimeItem == timeView){
            adjustEndTime(color);
        }

        timeView.setDescription(app.util2.TimeUtils.formatDateRangeInZone(getAppContext(), timeMillis, timeZoneId,
                color));
    }

    // Keeps the end time from falling before the start time.
    private void adjustEndTime(int color){
        // The start is truncated to its UTC midnight. An end before that point becomes midnight
        // plus one day; for example, a start at D 15:20 UTC with an end on D-1 gives an end of D+1
        // 00:00 UTC.
        if(allDay){
            final Time startTimeCal = new Time("UTC");
            startTimeCal.set(startMillis);
            startTimeCal.hour = 0;
            startTimeCal.minute = 0;
            startTimeCal.second = 0;

            final long verifyStartTimeMillis = startTimeCal.toMillis(false);
            long newStartMillis = verifyStartTimeMillis
                    - verifyStartTimeMillis % 1000L;
            if (endMillis < newStartMillis)
            {
                endMillis = newStartMillis
                        + DateUtils.DAY_IN_MILLIS;
                updateTimeDescription(endTimeItem, endMillis, color);
            }
        }
        else if (startMillis > endMillis) {
            endMillis = startMillis + 1800000L;
            updateTimeDescription(endTimeItem, endMillis, color);
        }
    }

    // Format flags for the time descriptions: date only for all-day events, date and time otherwise.
    private int getEventColor() {
        return allDay ? 20 : 149;
    }

    /**
     * The form is copied into eventDetail before any checks, so onInitEventDetail runs even when
     * submission is later refused.
     */
    private void createCalendar() {
        collectEventDetail();

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        if (isNew) {
            dialog.setTitle(creatingMessage());
            dialog.setMessage(creatingMessage() + "...");
            final boolean appointment = isAppointment();
            Logger2.debug("AbsNewEventFragment", "creating calendar for accountName: "
                    + accountName + ", owner account: " + ownerAccountName + ", isAppointment: " + appointment);

            CalendarApi calendarApi = MailFacade.getCalendarApi(accountName);
            if (null != calendarApi) {
                // A calendar id that is not positive is reported and the method returns before the
                // dialog is shown.
                if (calendarId <= 0) {
                    MailMonitor.reportErrorCode("Calendar", "1000", "addCalendar fail, calendar can not less then 1, while calendarId: " + calendarId + ", mAccountName: "
                            + accountName);
                    return;
                }

                // On success the page shows a toast, dismisses the dialog, hides the keyboard and
                // finishes. On failure it does the same without the toast.
                calendarApi.addEvent(calendarId, eventDetail, appointment, false, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Logger2.debug("AbsNewEventFragment", "create calendar success, mAccountName: "
                                + accountName + ", owner account: " + ownerAccountName + ", isAppointment: " + appointment);
                        if (!isPageValid())
                        {
                            return;
                        }
                        ToastUtils2.showShortToast(getAppContext(), successMessage());
                        dialog.dismiss();
                        KeyboardUtils.hideKeyboard(getActivity());
                        finishPage();
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        // The error is logged and reported before the page check, so failures
                        // after leaving the page are still recorded.
                        Logger2.error("AbsNewEventFragment", exception.getErrorMsg());
                        MailMonitor.reportErrorCode("Calendar", "1000", exception.getErrorMsg());

                        if (!isPageValid())
                        {
                            return;
                        }

                        dialog.dismiss();
                        KeyboardUtils.hideKeyboard(getActivity());
                        finishPage();
                    }
                });
            } else {
                Logger2.debug("AbsNewEventFragment", "can not create calendar for calendarApi is null");
                dialog.dismiss();
                return;
            }
        } else {
            Logger2.debug("AbsNewEventFragment", "can not create calendar event for mIsNew is " + isNew);
            return;
        }
        // The dialog is shown only after addEvent has been started; both callbacks dismiss it.
        dialog.show();
    }

    private void collectEventDetail() {
        String subject = textOf(subjectEdit);
        String location = textOf(locationEdit);

        // The zone passed to the recurrence rule; the all-day branch below replaces it with "UTC".
        String timeZoneId = TimeUtils.formatTimeLabel(getAppContext(), null);
        long newStartMillis = startMillis;
        long newEndMillis = endMillis;
        // All-day conversion: the start is truncated to its UTC midnight, and the end becomes
        // exclusive, one day past the chosen end. For example, a start at 15:20 UTC on day D
        // becomes D 00:00, and an end of D 00:00 becomes D+1 00:00. If the end plus a day is still
        // before the start, the end is set to start plus one day. The converted values go to
        // eventDetail, and startMillis and endMillis keep the chosen times.
        if (allDay) {
            final Time utcCal = new Time("UTC");
            utcCal.set(startMillis);
            utcCal.hour = 0;
            utcCal.minute = 0;
            utcCal.second = 0;
            newStartMillis = utcCal.normalize(true);

            final Time utcCalEnd = new Time("UTC");
            utcCalEnd.set(endMillis);
            newEndMillis = utcCalEnd.normalize(true);
            if ((newEndMillis + DateUtils.DAY_IN_MILLIS) < newStartMillis)
            {
                newEndMillis = newStartMillis + DateUtils.DAY_IN_MILLIS;
            }
            else
            {
                newEndMillis += DateUtils.DAY_IN_MILLIS;
            }
            timeZoneId = "UTC";
        }

        eventDetail.title = subject;
        eventDetail.location = location;
        eventDetail.allDay = allDay;
        eventDetail.startMillis = newStartMillis;
        eventDetail.endMillis = newEndMillis;

        // eventDetail holds the fragment's own list, not a copy.
        eventDetail.reminderList = reminderList;

        eventDetail.description = textOf(bodyEdit);

        // The rule is built after eventDetail.startMillis is set because it reads that field. The
        // subclass hook runs last so it sees every field and can override any of them.
        saveCalendarSettings(timeZoneId);
        onInitEventDetail(eventDetail);
    }

    private void saveCalendarSettings(String timeZoneId){
        // With no repeat picked, both repeatRule and repeatUntil are -1 when they reach
        // buildRecurrenceRule.
        eventDetail.rrule = TimeUtils.buildRecurrenceRule(repeatRule, eventDetail.startMillis, repeatUntil, TimeUtils.getWeekStartDay(getActivity()) + 1, timeZoneId);
    }

    private String textOf(TextView editText) {
        // Empty text gives "" rather than converting the Editable.
        return TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    protected MenuItemClickListener<View> menuListener = new MenuItemClickListener<View>() {
        @Override
        public void onMenuItemClick(MenuItem2 menuItem, View data) {
            handleMenuClick(menuItem, data);
        }

        /**
         * 菜单事件
         */
        public void handleMenuClick(MenuItem2 menuItem, View data) {
            int id = menuItem.getAction();
            // Every other action id is ignored.
            if (id == MENU_ID_DONE) {
                createCalendar();
            }
        }
    };

    /**
     *
     * 定制页面title
     */
    protected abstract String title();

    protected abstract String successMessage();

    protected abstract String creatingMessage();

    /**
     * 类型，日程或约会
     *
     * 约会：1
     */
    protected abstract int calendarType();

    /**
     * Passed to addEvent and logged in createCalendar.
     */
    protected abstract boolean isAppointment();

    /**
     * Runs in onActivityCreated before listeners are bound and before the calendar query starts.
     */
    protected void onInitData() {

    }

    /**
     * Runs after every view field has been looked up.
     */
    protected void onViewInflated(View rootView) {

    }

    /**
     * Runs after eventDetail is filled, including rrule, and before it is submitted.
     */
    protected void onInitEventDetail(EventDetailModel eventDetail) {

    }

    @Override
    protected boolean isSubPage() {
        return false;
    }

    protected List<MenuItem2> getMenuItems() {
        // A one-item list holding only the done action.
        if(menuItems == null){
            MenuItem2 opsMenuList = MenuItem2.ofActionAndIcon(MENU_ID_DONE,
                    R.string.alm_icon_done);

            menuItems = new ArrayList<>(1);
            menuItems.add(opsMenuList);
        }
        return menuItems;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in bindListeners.
        subjectEdit.removeTextChangedListener(this);
    }
}
