/*
 * Lets the user switch an event's repetition on or off, choose how often it repeats and whether it
 * stops at a date, and hands the choice back through getRepeatValue and getRepeatUntilMillis.
 * newInstance packs the starting values into the arguments, onAttach loads the option names and
 * values from resources, onCreate unpacks the arguments through readArguments, createContentView
 * inflates the layout, and onActivityCreated binds the toggle, both containers and both lists. Two
 * adapters and two click listeners share selectedRepeat, selectedUntil and untilTime: a click
 * writes those fields and calls notifyDataSetChanged so the check marks redraw. The getters and
 * onResume use views found in onActivityCreated, so they only work after it has run.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment;

import app.dialog.CalendarPickerDialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.settinginterface.library.impl.view.SetupCheckExtView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.SettingToggleItemView;
import com.alibaba.mail.base.widget.SetupCheckView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.res2.ArrayIds;
import app.res2.LayoutIds;
import app.res2.ViewIds;

public class RepeatEventSettingsFragment extends BaseFragment implements SettingToggleItemView.OnToggleChangeListener {

    /**
     * When a replacement is registered here for a method's id string, each method forwards its
     * call to it and skips its own body; the same guard opens every method in this file.
     */
    private static transient IpChange $ipChange;

    /**
     * Argument keys written by newInstance and read back by readArguments; the two must stay in
     * step.
     */
    private static final String KEY_REPEAT_VALUE = "key_repeat_value";
    private static final String KEY_REPEAT_UNTIL_MILLIS = "key_repeat_until_millis";
    private static final String KEY_EVENT_START_MILLIS = "key_event_start_millis";

    private long eventStartMillis;
    private long repeatUntilMillis;
    private String selectedRepeat = "1";// 这是真正的值
    /**
     * Holds "0" or "1" from untilValues, where "1" is the row that ends at untilTime and shows its
     * date.
     */
    private String selectedUntil = "0";
    private boolean repeatEnabled;
    private String repeatValue;
    private String untilValue;
    private String[] repeatNames = null;
    private String[] repeatValues = null;
    private String[] untilNames = null;
    private String[] untilValues = null;
    /**
     * A null value means no end date is set; getRepeatUntilMillis then returns -1.
     */
    private Time untilTime = null;
    private View rootView;
    private Activity hostActivity;
    private ListView repeatList;
    private ListView untilList;
    private LinearLayout repeatContainer;
    private LinearLayout untilContainer;
    private SettingToggleItemView repeatToggle;

    /**
     * Turns the raw arguments into the selection fields; when there are no arguments at all it
     * finishes the host activity and leaves the defaults. For example, arguments (2, -1, t) give
     * repeatEnabled true, selectedRepeat "2", selectedUntil "0" and untilTime null.
     */
    private void readArguments() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1654571025")) {
            ipChange.ipc$dispatch("1654571025", new Object[]{this});
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        int repeatValue1 = 0;
        if (bundle.containsKey(KEY_REPEAT_VALUE)) {
            repeatValue1 = bundle.getInt(KEY_REPEAT_VALUE);
        }

        long until = 0;
        if (bundle.containsKey(KEY_REPEAT_UNTIL_MILLIS)) {
            until = bundle.getLong(KEY_REPEAT_UNTIL_MILLIS);
        }

        long startMillis = 0;
        if (bundle.containsKey(KEY_EVENT_START_MILLIS)) {
            startMillis = bundle.getLong(KEY_EVENT_START_MILLIS);
        }

        eventStartMillis = startMillis;
        repeatUntilMillis = until;

        // -1 marks repetition as off; "1" is still kept as the frequency, so a row is checked if
        // the user turns the toggle on.
        if (repeatValue1 == -1) {
            repeatValue = "1";
            repeatEnabled = false;
        } else {
            repeatEnabled = true;
            repeatValue = String.valueOf(repeatValue1);
        }

        // Any value other than -1 selects the "1" row, including 0; toTime(0) returns null, so in
        // that case the row shows no date.
        if (until == -1) {
            untilValue = "0";
        } else {
            untilValue = "1";
        }

        this.selectedRepeat = this.repeatValue;
        this.selectedUntil = this.untilValue;

        this.untilTime = toTime(this.repeatUntilMillis);
    }

    /**
     * Pass -1 as repeatValue to start with repetition off and -1 as repeatUntilMillis to start
     * with no end date.
     */
    public static RepeatEventSettingsFragment newInstance(int repeatValue, long repeatUntilMillis, long eventStartMillis) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-123322086")) {
            return (RepeatEventSettingsFragment) ipChange.ipc$dispatch("-123322086", new Object[]{repeatValue, repeatUntilMillis, eventStartMillis});
        }
        Bundle args = new Bundle();
        args.putInt(KEY_REPEAT_VALUE, repeatValue);
        args.putLong(KEY_REPEAT_UNTIL_MILLIS, repeatUntilMillis);
        args.putLong(KEY_EVENT_START_MILLIS, eventStartMillis);
        RepeatEventSettingsFragment f = new RepeatEventSettingsFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns null for the sentinels -1 and 0, and also if building the Time throws. Otherwise the
     * Time holds the instant in the default time zone.
     */
    private Time toTime(long millis) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "186301194")) {
            return (Time) ipChange.ipc$dispatch("186301194", new Object[]{this, millis});
        }
        if (millis == -1 || millis == 0) {
            return null;
        }
        try {
            Time time = new Time();
            time.set(millis);
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs repeatList and untilList to be found already, so it is called at the end of
     * onActivityCreated.
     */
    private void setupLists() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1034999633")) {
            ipChange.ipc$dispatch("1034999633", new Object[]{this});
            return;
        }
        repeatList.setAdapter(repeatAdapter);
        repeatList.setOnItemClickListener(repeatClickListener);
        untilList.setAdapter(untilAdapter);
        untilList.setOnItemClickListener(untilClickListener);
    }

    /**
     * Rows come from repeatNames; each row's id is its repeatValues entry parsed as an int, or -1
     * past the array's end. getView has no bounds check, so both arrays need at least getCount
     * entries.
     */
    private BaseAdapter repeatAdapter = new BaseAdapter() {

        private static transient IpChange $ipChange;

        @Override
        public int getCount() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-390348469")) {
                return ((Integer) ipChange.ipc$dispatch("-390348469", new Object[]{this})).intValue();
            }
            return repeatNames != null ? repeatNames.length : 0;
        }

        @Override
        public Object getItem(int position) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "582564479")) {
                return ipChange.ipc$dispatch("582564479", new Object[]{this, Integer.valueOf(position)});
            }
            return (repeatNames == null || repeatNames.length <= position) ? null : repeatNames[position];
        }

        @Override
        public long getItemId(int position) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1322455938")) {
                return ((Long) ipChange.ipc$dispatch("1322455938", new Object[]{this, Integer.valueOf(position)})).longValue();
            }
            return (repeatValues == null || repeatValues.length <= position)
                    ? -1
                    : Integer.valueOf(repeatValues[position]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-810955890")) {
                return (View) ipChange.ipc$dispatch("-810955890", new Object[]{this, Integer.valueOf(position), convertView, parent});
            }
            // The holder is stored under a keyed tag, so a recycled row reuses its check view
            // instead of calling findViewById again.
            CheckHolder checkHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(hostActivity).inflate(LayoutIds.repeat_event_item, null);
                checkHolder = new CheckHolder();
                checkHolder.checkView = (SetupCheckView) convertView.findViewById(ViewIds.check_view);
                convertView.setTag(ViewIds.view_holder, checkHolder);
            } else {
                checkHolder = (CheckHolder) convertView.getTag(ViewIds.view_holder);
            }
            // The row is checked by string comparison: with selectedRepeat "2", only the row whose
            // value is "2" is checked.
            boolean selected = repeatValues[position].equals(selectedRepeat);
            checkHolder.checkView.setLabelAndChecked(repeatNames[position], selected);
            return convertView;
        }
    };

    private AdapterView.OnItemClickListener repeatClickListener = new AdapterView.OnItemClickListener() {

        private static transient IpChange $ipChange;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-786447191")) {
                ipChange.ipc$dispatch("-786447191", new Object[]{this, parent, view, Integer.valueOf(position), Long.valueOf(id)});
                return;
            }
            // Only records the choice and redraws; the caller reads it later through
            // getRepeatValue.
            selectedRepeat = repeatValues[position];
            repeatAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Rows come from untilNames and untilValues with the same indexing as the repeat adapter, but
     * getView looks up the check view on every call.
     */
    private BaseAdapter untilAdapter = new BaseAdapter() {

        private static transient IpChange $ipChange;

        @Override
        public int getCount() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1401465719")) {
                return ((Integer) ipChange.ipc$dispatch("-1401465719", new Object[]{this})).intValue();
            }
            return untilNames != null ? untilNames.length : 0;
        }

        @Override
        public Object getItem(int position) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1284164353")) {
                return ipChange.ipc$dispatch("1284164353", new Object[]{this, Integer.valueOf(position)});
            }
            return (untilNames == null || untilNames.length <= position)
                    ? null
                    : untilNames[position];
        }

        @Override
        public long getItemId(int position) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "301387584")) {
                return ((Long) ipChange.ipc$dispatch("301387584", new Object[]{this, Integer.valueOf(position)})).longValue();
            }
            return (untilValues == null || untilValues.length <= position)
                    ? -1
                    : Integer.valueOf(untilValues[position]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "923148560")) {
                return (View) ipChange.ipc$dispatch("923148560", new Object[]{this, Integer.valueOf(position), convertView, parent});
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(hostActivity).inflate(LayoutIds.repeat_until_item, null);
            }
            String untilValue = untilValues[position];
            boolean until = untilValue.equals(selectedUntil);
            SetupCheckExtView checkView = (SetupCheckExtView) convertView.findViewById(ViewIds.check_view);
            checkView.setLabelAndChecked(untilNames[position], until);
            // Clears the date first, because a recycled row may still show the date it was given
            // for the "1" row.
            checkView.setExtraInfo(null);

            // Only the "1" row shows a date, and only when untilTime is set; normalize(true) gives
            // the millis that are formatted as a numeric date with 24-hour time.
            if (untilTime != null && untilValue.equals("1")) {
                checkView.setExtraInfo(DateUtils.formatDateTime(hostActivity, untilTime.normalize(true), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            }

            return convertView;
        }
    };

    private AdapterView.OnItemClickListener untilClickListener = new AdapterView.OnItemClickListener() {

        private static transient IpChange $ipChange;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1518414617")) {
                ipChange.ipc$dispatch("-1518414617", new Object[]{this, parent, view, Integer.valueOf(position), Long.valueOf(id)});
                return;
            }
            // Picking "1" opens the picker and leaves the selection unchanged until the dialog's
            // listener fires. Any other value selects at once and drops the end date.
            String value = untilValues[position];
            if (value.equals("1")) {
                showDatePicker(untilTime, value);
            }
            else {
                untilTime = null;
                selectedUntil = value;
                untilAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The dialog starts at the given time, which may be null. The listener captures both picker
     * and value, so it can store the picked time and mark that row.
     */
    private void showDatePicker(Time time, String value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1927223475")) {
            ipChange.ipc$dispatch("1927223475", new Object[]{this, time, value});
            return;
        }
        final CalendarPickerDialog picker = new CalendarPickerDialog(hostActivity, time);
        picker.setCancelListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1557523010")) {
                    ipChange.ipc$dispatch("-1557523010", new Object[]{this, v});
                    return;
                }
                // Selection and date change together here, then the until list redraws so the date
                // appears beside the row.
                selectedUntil = value;
                untilTime = picker.getTime();
                untilAdapter.notifyDataSetChanged();
            }
        });
        picker.show();
    }

    /**
     * Returns -1 when the toggle is off or no end date is set, and otherwise the end instant in
     * millis. For example, toggle on with untilTime set gives untilTime.normalize(true).
     */
    public long getRepeatUntilMillis() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1701273377")) {
            return ((Long) ipChange.ipc$dispatch("-1701273377", new Object[]{this})).longValue();
        }
        boolean checked = repeatToggle.isChecked();
        if (!checked) {
            return -1;
        }
        if (untilTime != null) {
            return untilTime.normalize(true);
        } else {
            return -1;
        }
     }

    /**
     * With the toggle on, parses selectedRepeat, so "3" gives 3. An empty selection or a toggle
     * that is off gives -1.
     */
    public int getRepeatValue() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1630027537")) {
            return ((Integer) ipChange.ipc$dispatch("1630027537", new Object[]{this})).intValue();
        }
        if(repeatToggle.isChecked()) {
            if(TextUtils.isEmpty(selectedRepeat)) {
                return -1;
            }else {
                return Integer.valueOf(selectedRepeat);
            }
        }
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "319506178")) {
            ipChange.ipc$dispatch("319506178", new Object[]{this, savedInstanceState});
            return;
        }
        // Everything below relies on rootView, which createContentView sets before this callback.
        super.onActivityCreated(savedInstanceState);

        repeatContainer = (LinearLayout) rootView.findViewById(ViewIds.repeat_container);
        untilContainer = (LinearLayout) rootView.findViewById(ViewIds.until_container);
        repeatList = (ListView) rootView.findViewById(ViewIds.repeat_list);
        untilList = (ListView) rootView.findViewById(ViewIds.until_list);

        repeatToggle = (SettingToggleItemView) rootView.findViewById(ViewIds.repeat_toggle);
        // The toggle and both containers are set to match repeatEnabled from the arguments, so the
        // lists start hidden when repetition was off.
        repeatToggle.setOnToggleChangeListener(this);
        if (repeatEnabled) {
            repeatToggle.setChecked(true);
            repeatContainer.setVisibility(View.VISIBLE);
            untilContainer.setVisibility(View.VISIBLE);
        } else {
            repeatToggle.setChecked(false);
            repeatContainer.setVisibility(View.GONE);
            untilContainer.setVisibility(View.GONE);
        }

        // Falls back to the default frequency "1" and the no-end row "0" if the until selection is
        // empty.
        if(TextUtils.isEmpty(selectedUntil)) {
            selectedRepeat = "1";
            selectedUntil = "0";
        }

        setupLists();
    }

    @Override
    public void onAttach(Activity activity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1815628404")) {
            ipChange.ipc$dispatch("-1815628404", new Object[]{this, activity});
            return;
        }
        super.onAttach(activity);
        // hostActivity is used by both adapters to inflate rows and by the picker as its context.
        this.hostActivity = activity;

        // untilTime is only set here if readArguments has already run on this instance, because
        // onAttach comes before onCreate.
        if (untilTime != null) {
            untilTime.switchTimezone(Time.getCurrentTimezone());
        }

        // The four arrays load here, before any adapter is attached, so getCount sees them from
        // the first layout.
        Resources resource = activity.getResources();
        repeatNames = resource.getStringArray(ArrayIds.repeat_names);
        repeatValues = resource.getStringArray(ArrayIds.repeat_values);
        untilNames = resource.getStringArray(ArrayIds.until_names);
        untilValues = resource.getStringArray(ArrayIds.until_values);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "442966097")) {
            ipChange.ipc$dispatch("442966097", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * Redraws only the lists that are visible, so their check marks and date match the current
     * fields.
     */
    @Override
    public void onResume() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-771251502")) {
            ipChange.ipc$dispatch("-771251502", new Object[]{this});
            return;
        }
        super.onResume();

        if (repeatContainer.getVisibility() == View.VISIBLE) {
            repeatAdapter.notifyDataSetChanged();
        }

        if (untilContainer.getVisibility() == View.VISIBLE) {
            untilAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hiding the containers keeps the selections, so turning the toggle back on restores them.
     * While the toggle is off, both getters return -1 and ignore the selections.
     */
    @Override
    public void onToggleChanged(View view, boolean on) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-760726131")) {
            ipChange.ipc$dispatch("-760726131", new Object[]{this, view, Boolean.valueOf(on)});
            return;
        }
        if (on) {
            repeatContainer.setVisibility(View.VISIBLE);
            untilContainer.setVisibility(View.VISIBLE);
            repeatAdapter.notifyDataSetChanged();
            untilAdapter.notifyDataSetChanged();
        } else {
            repeatContainer.setVisibility(View.GONE);
            untilContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-878632014")) {
            return (View) ipChange.ipc$dispatch("-878632014", new Object[]{this, inflater, container, savedInstance});
        }
        // The view is inflated without being attached to the container; the parent fragment is
        // expected to attach the returned view itself.
        rootView = inflater.inflate(LayoutIds.repeat_event_settings, container, false);
        return rootView;
    }

    /**
     * Holds the check view of a repeat row so a recycled row can reuse it.
     */
    private static class CheckHolder {

        SetupCheckView checkView;
    }
}
