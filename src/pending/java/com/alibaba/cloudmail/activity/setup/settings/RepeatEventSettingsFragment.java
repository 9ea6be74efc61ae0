/*
 * Edits an event's repeat rule and repeat end. A switch turns repetition on or off, one list picks
 * a rule value, and another picks whether the repetition ends, with a date and time picker for the
 * end. Labels and values come from paired string arrays loaded in onAttach. The constructor turns
 * the incoming rule and end time into the strings kept in selectedRule and selectedEnd, and
 * onAttach turns the end millis into a Time in the time zone obtained from CalendarMailBridge. The
 * adapters mark the row whose value equals the current selection, and clicks update the selection
 * and redraw; the host reads the result through getRepeatRule and getRepeatEndTime, which give -1
 * while the switch is off.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupCheckExtView;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupCheckView;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupOnOffView;
import com.alibaba.cloudmail.view.TimePicker;
import com.aliyun.calendar.CalendarMailBridge;

/**
 * Implements OnOffChangeListener so that the repeat switch reports its toggles to onToggle.
 */
public class RepeatEventSettingsFragment extends Fragment
        implements View.OnClickListener, SetupOnOffView.OnOffChangeListener {
    private long startMillis;
    private long endMillis;
    /**
     * String form of the incoming rule, "1" when none was given; hasRule decides whether the
     * switch starts on.
     */
    private String initialRule;
    private boolean hasRule;
    /**
     * "0" when no end time was given and "1" otherwise, matching the "1" that the ends adapter and
     * click listener test for.
     */
    private String initialEnd;
    private View rootView;
    private LinearLayout rulesLayout;
    private LinearLayout endsLayout;
    private ListView rulesList;
    private ListView endsList;
    private SetupOnOffView repeatSwitch;
    private Activity hostActivity;
    /**
     * Set in onAttach and replaced whenever CalendarMailBridge calls back with a new value.
     */
    private String timezone;

    /**
     * -1 for every argument means no rule and no end time, so the switch starts off.
     */
    public RepeatEventSettingsFragment() {
        this(-1, -1, -1);
    }

    /**
     * Example: repeatRule 2 and endTime -1 give hasRule true, selectedRule "2" and selectedEnd
     * "0". The field initializers for selectedRule and selectedEnd run before this body, so the
     * assignments here win.
     */
    public RepeatEventSettingsFragment(int repeatRule, long endTime, long startTime) {
        startMillis = startTime;
        endMillis = endTime;
        if (repeatRule == -1) {
            initialRule = "1";
            hasRule = false;
        } else {
            hasRule = true;
            initialRule = String.valueOf(repeatRule);
        }
        if (endTime == -1) {
            initialEnd = "0";
        } else {
            initialEnd = "1";
        }

        selectedRule = initialRule;
        selectedEnd = initialEnd;
    }

    /**
     * Needs onActivityCreated to have run, because repeatSwitch is assigned there. selectedRule
     * must hold an integer string such as the values in the rule array, or parsing throws.
     */
    public final int getRepeatRule(){
        if(repeatSwitch.isChecked() && !TextUtils.isEmpty(selectedRule)){
            return Integer.valueOf(selectedRule);
        }
        return -1;
    }
    
    /**
     * Gives -1 when the switch is off or no end time was picked, that is when endTime is null;
     * otherwise it gives the millis from normalize(true).
     */
    public final long getRepeatEndTime(){      
        if(repeatSwitch.isChecked() && endTime != null){
            return  endTime.normalize(true);
        }
        return -1;
    }
    private String[] ruleLabels = null;
    private String[] ruleValues = null;

    /**
     * Reports no rows until onAttach loads the arrays; the item id of a row is its parsed rule
     * value.
     */
    private BaseAdapter rulesAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return ruleLabels == null ? 0 : ruleLabels.length;
        }

        @Override
        public long getItemId(int pos) {
            return ruleValues != null && ruleValues.length > pos ? Integer
                    .valueOf(ruleValues[pos]) : -1;
        }

        @Override
        public Object getItem(int pos) {
            return ruleLabels != null && ruleLabels.length > pos ? ruleLabels[pos] : null;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(hostActivity)
                        .inflate(R.layout.alm_repeat_event_settings_rules_item, null);
            }
            boolean select = ruleValues[pos].equals(selectedRule);
            ((SetupCheckView)view).bind(ruleLabels[pos], select);
            return view;
        }
    };

    /**
     * Stores the rule value of the tapped row and redraws; the end choice is untouched.
     */
    private AdapterView.OnItemClickListener rulesClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            selectedRule = ruleValues[pos];
            rulesAdapter.notifyDataSetChanged();
        }

    };

    private String[] endLabels = null;
    private String[] endValues = null;

    BaseAdapter endsAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return endLabels == null ? 0 : endLabels.length;
        }

        @Override
        public long getItemId(int pos) {
            return endValues != null && endValues.length > pos ? Integer
                    .valueOf(endValues[pos]) : -1;
        }

        @Override
        public Object getItem(int pos) {
            return endLabels != null && endLabels.length > pos ? endLabels[pos]
                    : null;
        }

        // The extra text is cleared on every bind because rows are recycled; only the "1" row with
        // an endTime set shows the formatted end date and time.
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(hostActivity)
                        .inflate(R.layout.alm_repeat_event_settings_ends_item, null);
            }
            final String endValue = endValues[pos];
            boolean select = endValue.equals(selectedEnd);
            ((SetupCheckExtView)view).bind(endLabels[pos], select);
            ((SetupCheckExtView)view).setExtraText(null);
            if (endTime != null && endValue.equals("1")) {
                String dateTime;
                dateTime = DateUtils.formatDateTime(hostActivity, endTime.normalize(true),
                        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME);
                ((SetupCheckExtView)view).setExtraText(dateTime);
            }
            return view;
        }
    };

    /**
     * Shared by the ends adapter, the click listener and getRepeatEndTime; a null endTime means no
     * end time has been picked.
     */
    String selectedEnd = "0";
    Time endTime = null;
    /**
     * Choosing "1" opens a picker seeded with the current endTime, and the selection changes only
     * when the user confirms, so closing the picker keeps the previous choice. Any other value
     * clears endTime at once.
     */
    private AdapterView.OnItemClickListener endsClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            final String endValue = endValues[pos];
            if (endValue.equals("1")) {
                final TimePicker picker = new TimePicker(hostActivity, endTime);
                picker.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedEnd = endValue;
                        endTime = picker.getTime();
                        endsAdapter.notifyDataSetChanged();
                    }
                });
                picker.show();
            } else {
                endTime = null;
                selectedEnd = endValue;
                endsAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * -1 and 0 both mean no time and give null; otherwise the Time uses the current timezone, and
     * any exception also gives null.
     */
    private Time parseTime(long millis) {
        Time time = null;
        if (millis == -1 || millis == 0) {
            return time;
        }
        try {
            time = new Time(timezone);
            time.set(millis);
        } catch (Exception e) {
            e.printStackTrace();
            time = null;
        }
        
        return time;
    }

    /**
     * The time zone is fetched before parseTime runs, since parseTime uses it. The callback
     * fetches it again, passing itself, and moves an existing endTime into the new zone. The label
     * and value arrays must load here, before the adapters are attached in onActivityCreated.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        timezone=CalendarMailBridge.getTimeZone(hostActivity, new Runnable() {
            
            @Override
            public void run() {
                timezone = CalendarMailBridge.getTimeZone(hostActivity, this);
                if(endTime != null){
                    endTime.switchTimezone(timezone);
                }
            }
        });
        Resources res = activity.getResources();
        ruleLabels = res.getStringArray(R.array.alm_repeat_rule_lables);
        ruleValues = res.getStringArray(R.array.alm_repeat_rule_values);
        endLabels = res.getStringArray(R.array.alm_repeat_end_lables);
        endValues = res.getStringArray(R.array.alm_repeat_end_values);
        
        endTime=parseTime(endMillis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alm_repeat_event_settings_fragment, container, false);
        return rootView;
    }

    /**
     * The views are looked up only here, after onCreateView, and the starting state of the switch
     * and both lists follows hasRule.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rulesLayout = (LinearLayout)rootView.findViewById(R.id.repeat_rule);
        endsLayout = (LinearLayout)rootView.findViewById(R.id.repeat_end);
        rulesList = (ListView)rootView.findViewById(R.id.repeat_rule_list);
        endsList = (ListView)rootView.findViewById(R.id.repeat_end_list);
        repeatSwitch = (SetupOnOffView)rootView.findViewById(R.id.open_repeatsettings);
        repeatSwitch.setChangeListener(this);

        String title = getString(R.string.alm_calendar_repeatsettings_title);
        ((AccountTitleBarBaseActivity)hostActivity).setTitleBarTexts(" ", title, null);

        if (hasRule) {
            repeatSwitch.setChecked(true);
            rulesLayout.setVisibility(View.VISIBLE);
            endsLayout.setVisibility(View.VISIBLE);
        }else{
            repeatSwitch.setChecked(false);
            rulesLayout.setVisibility(View.GONE);
            endsLayout.setVisibility(View.GONE);
        }
        // If the end selection is empty, both choices fall back to rule "1" and end "0".
        if (TextUtils.isEmpty(selectedEnd)) {
            selectedRule = "1";
            selectedEnd = "0";
        }

        rulesList.setAdapter(rulesAdapter);
        rulesList.setOnItemClickListener(rulesClickListener);

        endsList.setAdapter(endsAdapter);
        endsList.setOnItemClickListener(endsClickListener);
    }

    private String selectedRule = "1";
    @Override
    public void onClick(View v) {
    }

    /**
     * Redraws only the lists that are visible; hidden ones are redrawn in onToggle when they are
     * shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(rulesLayout.getVisibility() == View.VISIBLE){
            rulesAdapter.notifyDataSetChanged();
        }
        
        if(endsLayout.getVisibility() == View.VISIBLE){
            endsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turning the switch off only hides the lists; selectedRule and selectedEnd stay as they were,
     * so turning it back on shows the earlier choices, while the getters give -1 as long as it is
     * off.
     */
    @Override
    public final void onToggle(View view, boolean open) {
        if (open) {
            rulesLayout.setVisibility(View.VISIBLE);
            endsLayout.setVisibility(View.VISIBLE);
            rulesAdapter.notifyDataSetChanged();
            endsAdapter.notifyDataSetChanged();
        } else {
            rulesLayout.setVisibility(View.GONE);
            endsLayout.setVisibility(View.GONE);
        }
    }
}
