/*
 * Edits the repeat settings of a calendar event: an on/off switch, a list of repeat rules, and a
 * list of end choices, where the choice "1" carries an until date picked in a dialog. The
 * arguments hold an int rule (-1 means off) and an until time in millis (-1 means no end). They
 * are turned into the string selections selectedRule and selectedEnd plus the Time
 * repeatUntilTime. Both adapters draw their check marks from those fields, and the click listeners
 * change the fields and then notify the adapters. The host reads the result through getRepeatValue
 * and getRepeatUntilMillis, which return -1 while the switch is off and work only after
 * onActivityCreated has bound the switch.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.app.Activity;
import android.content.res.Resources;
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

import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupCheckExtView;
import com.alibaba.alimei.activity.setup.settings.view.SetupCheckView;
import com.alibaba.alimei.activity.setup.settings.view.SetupOnOffView;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.view.DateSelectDialog;
import com.alibaba.cloudmail.R;
import com.aliyun.calendar.CalendarHelper;

public class RepeatEventSettingsFragment extends AbsBaseFragment implements View.OnClickListener,
        SetupOnOffView.OnOffChangeListener {

    private Activity activity;
    private View rootView;
    private LinearLayout repeatRuleView;
    private LinearLayout repeatEndView;
    private ListView repeatRuleList;
    private ListView repeatEndList;
    private SetupOnOffView repeatOnOff;
    private boolean repeatEnabled;
    /**
     * Repeat rule from the arguments as a string; it is "1" when the arguments said the repeat is
     * off.
     */
    private String repeatValue;
    /**
     * "1" when an until time was passed, otherwise "0".
     */
    private String repeatEndValue;
    private long repeatUntilMillis;
    private long eventStartMillis;
    private String timeZone;

    /**
     * Label and value arrays are parallel by index. The adapters count rows by the labels, so each
     * values array must be at least as long as its labels array.
     */
    private String[] ruleLabels = null;
    private String[] ruleValues = null;
    private String[] endLabels = null;
    private String[] endValues = null;

    /**
     * Rule value that is checked in the rule list; it matches an entry of ruleValues.
     */
    private String selectedRule = "1";
    /**
     * End choice that is checked in the end list; "1" means the repeat ends on repeatUntilTime.
     */
    private String selectedEnd = "0";
    /**
     * Null means no until date. It is set by the date picker and cleared when another end choice
     * is picked.
     */
    private Time repeatUntilTime = null;

    public int getRepeatValue() {
        // Example: with the switch on and rule "2" selected this returns 2. Turning the switch off
        // keeps selectedRule but makes this return -1.
        if (repeatOnOff.isOn() && !TextUtils.isEmpty(selectedRule)) {
            return Integer.valueOf(selectedRule);
        }

        return -1;
    }

    public long getRepeatUntilMillis() {
        // No check of selectedEnd is needed: choosing any end other than "1" sets repeatUntilTime
        // to null. normalize(true) gives UTC millis and ignores the daylight-saving flag.
        if (repeatOnOff.isOn() && repeatUntilTime != null) {
            return repeatUntilTime.normalize(true);
        }

        return -1;
    }

    public static RepeatEventSettingsFragment newInstance(int repeatValue, long repeatUntilMillis, long eventStartMillis) {
        RepeatEventSettingsFragment fragment = new RepeatEventSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_repeat_value", repeatValue);
        bundle.putLong("key_repeat_until_millis", repeatUntilMillis);
        bundle.putLong("key_event_start_millis", eventStartMillis);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadArguments();
        // onAttach runs before onCreate, so its own conversion still sees repeatUntilMillis at 0
        // and gets null. The conversion is repeated here, after the arguments are loaded.
        repeatUntilTime = toTime(repeatUntilMillis);
    }

    private void loadArguments() {
        Bundle arguments = getArguments();

        if (arguments == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // Keys that are absent stay 0. A missing until time therefore selects end "1", while
            // toTime still yields null for 0.
            int repeatValue = 0;
            long repeatUntilMillis = 0;
            long eventStartMillis = 0;

            if (arguments.containsKey("key_repeat_value")) {
                repeatValue = arguments.getInt("key_repeat_value");
            }

            if (arguments.containsKey("key_repeat_until_millis")) {
                repeatUntilMillis= arguments.getLong("key_repeat_until_millis");
            }

            if (arguments.containsKey("key_event_start_millis")) {
                eventStartMillis = arguments.getLong("key_event_start_millis");
            }

            this.eventStartMillis = eventStartMillis;
            this.repeatUntilMillis = repeatUntilMillis;

            // A switched-off repeat still preselects rule "1", so turning the switch on shows a
            // checked rule.
            if (repeatValue == -1) {
                this.repeatValue = "1";
                repeatEnabled = false;
            } else {
                repeatEnabled = true;
                this.repeatValue = String.valueOf(repeatValue);
            }

            if (repeatUntilMillis == -1) {
                this.repeatEndValue = "0";
            } else {
                this.repeatEndValue = "1";
            }

            this.selectedRule = this.repeatValue;
            this.selectedEnd = this.repeatEndValue;
        }
    }

    /**
     * Returns null for -1 and 0, so both mean "no date". Any other instant becomes a Time in the
     * zone read in onAttach, or null if that construction throws.
     */
    private Time toTime(long utcMillis) {
        Time time = null;

        if (utcMillis != -1 && utcMillis != 0) {
            try {
                time = new Time(this.timeZone);
                time.set(utcMillis);
            } catch (Exception e) {
                e.printStackTrace();
                time = null;
            }
        }

        return time;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        // Reads the zone now. When CalendarHelper runs the callback, the zone is read again and
        // the until date is moved to it; switchTimezone keeps the same instant.
        timeZone = CalendarHelper.getTimeZone(this.activity, new Runnable() {
            @Override
            public void run() {
                timeZone = CalendarHelper.getTimeZone(RepeatEventSettingsFragment.this.activity, this);
                if (repeatUntilTime != null) {
                    repeatUntilTime.switchTimezone(timeZone);
                }
            }
        });

        Resources resources = activity.getResources();
        ruleLabels = resources.getStringArray(R.array.alm_repeat_rule_lables);
        ruleValues = resources.getStringArray(R.array.alm_repeat_rule_values);
        endLabels = resources.getStringArray(R.array.alm_repeat_end_lables);
        endValues = resources.getStringArray(R.array.alm_repeat_end_values);

        repeatUntilTime = toTime(repeatUntilMillis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alm_repeat_event_settings_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, so onResume and onOffChanged
        // depend on this having run.
        repeatRuleView = (LinearLayout) rootView.findViewById(R.id.repeat_rule);
        repeatEndView = (LinearLayout) rootView.findViewById(R.id.repeat_end);
        repeatRuleList = (ListView) rootView.findViewById(R.id.repeat_rule_list);
        repeatEndList = (ListView) rootView.findViewById(R.id.repeat_end_list);

        repeatOnOff = (SetupOnOffView) rootView.findViewById(R.id.open_repeatsettings);
        repeatOnOff.setOnOffChangeListener(this);

        String title = getString(R.string.alm_calendar_repeatsettings_title);
        ((AccountTitleBarBaseActivity)activity).setTitleBarTexts(" ", title, null);

        // Section visibility follows the loaded switch state, independent of whatever the switch
        // listener does.
        if (repeatEnabled) {
            repeatOnOff.setOnOff(true);

            repeatRuleView.setVisibility(View.VISIBLE);
            repeatEndView.setVisibility(View.VISIBLE);
        } else {
            repeatOnOff.setOnOff(false);

            repeatRuleView.setVisibility(View.GONE);
            repeatEndView.setVisibility(View.GONE);
        }

        // Falls back to rule "1" and end "0" if there is no end selection.
        if (TextUtils.isEmpty(selectedEnd)) {
            selectedRule = "1";
            selectedEnd = "0";
        }

        bindAdapters();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Cached on each rule row under R.id.adapter_view_tag_key so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        SetupCheckView checkView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lists are refreshed only when their section is shown; onOffChanged refreshes them when
        // they become visible.
        if (repeatRuleView.getVisibility() == View.VISIBLE) {
            ruleAdapter.notifyDataSetChanged();
        }

        if (repeatEndView.getVisibility() == View.VISIBLE) {
            endAdapter.notifyDataSetChanged();
        }
    }

    private BaseAdapter ruleAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.alm_repeat_event_settings_rules_item, null);

                viewHolder = new ViewHolder();
                viewHolder.checkView = (SetupCheckView) convertView.findViewById(R.id.setup_check_view);
                convertView.setTag(R.id.adapter_view_tag_key, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.adapter_view_tag_key);
            }

            // A row is checked when its value string equals selectedRule.
            boolean bChecked = ruleValues[position].equals(selectedRule);
            viewHolder.checkView.setLabelAndChecked(ruleLabels[position], bChecked);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the numeric rule values, or -1 past the end of the array.
            return ruleValues != null && ruleValues.length > position ? Integer.valueOf(ruleValues[position]) : -1;
        }

        @Override
        public Object getItem(int position) {
            return ruleLabels != null && ruleLabels.length > position ? ruleLabels[position] : null;
        }

        @Override
        public int getCount() {
            return ruleLabels != null ? ruleLabels.length : 0;
        }
    };

    private AdapterView.OnItemClickListener ruleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedRule = ruleValues[position];
            ruleAdapter.notifyDataSetChanged();
        }
    };

    private BaseAdapter endAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.alm_repeat_event_settings_ends_item, null);
            }

            // End rows hold no ViewHolder, so the check view is looked up on every bind.
            String tempValue = endValues[position];
            boolean bChecked = tempValue.equals(selectedEnd);

            SetupCheckExtView extView = (SetupCheckExtView) convertView.findViewById(R.id.setup_check_view);
            extView.setLabelAndChecked(endLabels[position], bChecked);
            // Cleared first because a recycled row may still show the date of the row it was last
            // bound to.
            extView.setExtraInfo(null);

            // Only the end row with value "1" shows the chosen until date, and only while a date
            // is set.
            if (repeatUntilTime != null && tempValue.equals("1")) {
                extView.setExtraInfo(
                    DateUtils.formatDateTime(
                        activity,
                        repeatUntilTime.normalize(true),
                        131089
                    )
                );
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return endValues != null && endValues.length > position ? Integer.valueOf(endValues[position]) : -1;
        }

        @Override
        public Object getItem(int position) {
            return endLabels != null && endLabels.length > position ? endLabels[position] : null;
        }

        @Override
        public int getCount() {
            return endLabels != null ? endLabels.length : 0;
        }
    };

    private AdapterView.OnItemClickListener endClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String value = endValues[position];

            // Choosing "1" changes nothing until the picker is confirmed, so cancelling keeps the
            // previous end. Any other choice takes effect at once and drops the date.
            if (value.equals("1")) {
                showEndPicker(repeatUntilTime, value);
            } else {
                repeatUntilTime = null;
                selectedEnd = value;
                endAdapter.notifyDataSetChanged();
            }
        }
    };

    private void bindAdapters() {
        repeatRuleList.setAdapter(ruleAdapter);
        repeatRuleList.setOnItemClickListener(ruleClickListener);
        repeatEndList.setAdapter(endAdapter);
        repeatEndList.setOnItemClickListener(endClickListener);
    }

    @Override
    public void onOffChanged(View view, boolean isOn) {
        // Rows are rebound when the sections appear. Switching off only hides them and keeps the
        // selections.
        if (isOn) {
            repeatRuleView.setVisibility(View.VISIBLE);
            repeatEndView.setVisibility(View.VISIBLE);
            ruleAdapter.notifyDataSetChanged();
            endAdapter.notifyDataSetChanged();
        } else {
            repeatRuleView.setVisibility(View.GONE);
            repeatEndView.setVisibility(View.GONE);
        }
    }

    /**
     * The picker starts at the current until date, which may be null. On confirm it commits both
     * the end choice and the picked time, then redraws the end list.
     */
    private void showEndPicker(Time initialTime, final String endValue) {
        final DateSelectDialog picker = new DateSelectDialog(
            activity,
            initialTime
        );

        picker.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEnd = endValue;
                repeatUntilTime = picker.getTime();
                endAdapter.notifyDataSetChanged();
            }
        });

        picker.show();
    }
}
