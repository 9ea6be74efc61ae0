/*
 * Shows a single-choice list of options passed in as two parallel arrays, with display names and
 * their values. It marks the row whose value equals the current value, and on a tap it returns
 * that value to the host activity. newInstance stores everything in the arguments, onCreate reads
 * them through readArguments, and onActivityCreated attaches an OptionAdapter and sets the host's
 * title and optional right button. onListItemClick updates value, sets RESULT_OK with the value
 * under the extra "SettingsListActivity.value", and then calls onBackPressed. names and values
 * must line up index by index.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import app.res2.ViewIds;
import app.res2.LayoutIds;

public class SettingsListFragment extends ListFragment {

    /**
     * When a replacement is registered here for a method's id string, each method forwards its
     * call to it and skips its own body.
     */
    private static transient IpChange $ipChange;

    /**
     * Argument keys shared by newInstance and readArguments.
     */
    private static final String KEY_TITLE_BACK = "key_title_back";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TITLE_NEXT = "key_title_next";
    private static final String KEY_NAMES = "key_names";
    private static final String KEY_VALUES = "key_values";
    private static final String KEY_VALUE = "key_value";
    private String backTitle;
    private String title;
    private String nextTitle;
    private String[] names;
    /**
     * Protected together with value and adapter, so a subclass can read or change the selection
     * that the adapter compares against.
     */
    protected String[] values;
    protected String value;
    protected OptionAdapter adapter;

    /**
     * Keys that are absent leave their field null. When there are no arguments at all, it finishes
     * the host activity and returns, so the list stays empty.
     */
    private void readArguments() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1192703494")) {
            ipChange.ipc$dispatch("-1192703494", new Object[]{this});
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

        if (bundle.containsKey(KEY_TITLE_BACK)) {
            backTitle = bundle.getString(KEY_TITLE_BACK);
        }

        if (bundle.containsKey(KEY_TITLE)) {
            title = bundle.getString(KEY_TITLE);
        }

        if (bundle.containsKey(KEY_TITLE_NEXT)) {
            nextTitle = bundle.getString(KEY_TITLE_NEXT);
        }

        if (bundle.containsKey(KEY_NAMES)) {
            names = bundle.getStringArray(KEY_NAMES);
        }

        if (bundle.containsKey(KEY_VALUES)) {
            values = bundle.getStringArray(KEY_VALUES);
        }

        if (bundle.containsKey(KEY_VALUE)) {
            value = bundle.getString(KEY_VALUE);
        }

    }

    /**
     * value should equal one entry of values for a row to appear checked. A null array makes the
     * list empty.
     */
    public static SettingsListFragment newInstance(String backTitle, String title, String nextTitle,
                                                   String[] names, String[] values, String value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "500076879")) {
            return (SettingsListFragment) ipChange.ipc$dispatch("500076879", new Object[]{backTitle, title, nextTitle, names, values, value});
        }
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_BACK, backTitle);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TITLE_NEXT, nextTitle);
        args.putStringArray(KEY_NAMES, names);
        args.putStringArray(KEY_VALUES, values);
        args.putString(KEY_VALUE, value);
        SettingsListFragment f = new SettingsListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-552285845")) {
            ipChange.ipc$dispatch("-552285845", new Object[]{this, savedInstanceState});
            return;
        }
        super.onActivityCreated(savedInstanceState);
        adapter = new OptionAdapter();
        setListAdapter(adapter);

        // The cast throws ClassCastException unless the host is a BaseActivity. The right button
        // is shown only when nextTitle is not empty.
        BaseActivity supportActivity = (BaseActivity) getActivity();
        supportActivity.setTitle(title);
        if (!TextUtils.isEmpty(nextTitle)) {
            supportActivity.setRightButton(nextTitle);
            supportActivity.showRightButton(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2125632456")) {
            ipChange.ipc$dispatch("2125632456", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * For example, with values {"a","b"}, tapping row 1 sets value to "b", checks that row,
     * returns "b" with RESULT_OK and goes back. If the tapped entry is null, nothing is returned
     * and the screen stays.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1337429579")) {
            ipChange.ipc$dispatch("1337429579", new Object[]{this, l, v, Integer.valueOf(position), Long.valueOf(id)});
            return;
        }
        // Indexes values by the row position, so values must be non-null and at least as long as
        // names.
        value = values[position];
        adapter.notifyDataSetChanged();

        if (value != null) {
            Intent data = new Intent();
            data.putExtra("SettingsListActivity.value", value.toString());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().onBackPressed();
        }
    }

    /**
     * Returns the current selection: the value from the arguments until a row is tapped, then the
     * tapped row's value.
     */
    public String getValue() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "494932116")) {
            return (String) ipChange.ipc$dispatch("494932116", new Object[]{this});
        }
        return value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-893440324")) {
            return (View) ipChange.ipc$dispatch("-893440324", new Object[]{this, inflater, container, savedInstanceState});
        }
        return inflater.inflate(LayoutIds.settings_list, container, false);
    }

    /**
     * Row count comes from names alone; each row reads names and values at the same index.
     */
    public class OptionAdapter extends BaseAdapter {

        private static transient IpChange $ipChange;

        @Override
        public int getCount() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-758613001")) {
                return ((Integer) ipChange.ipc$dispatch("-758613001", new Object[]{this})).intValue();
            }
            return names != null ? names.length : 0;
        }

        @Override
        public Object getItem(int position) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "578530643")) {
                return ipChange.ipc$dispatch("578530643", new Object[]{this, Integer.valueOf(position)});
            }
            // Unlike getCount, this does not check bounds; a position past the end of names
            // throws.
            return names == null ? null : names[position];
        }

        @Override
        public long getItemId(int position) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-392441042")) {
                return ((Long) ipChange.ipc$dispatch("-392441042", new Object[]{this, Integer.valueOf(position)})).longValue();
            }
            // The id is simply the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1479168098")) {
                return (View) ipChange.ipc$dispatch("1479168098", new Object[]{this, Integer.valueOf(position), convertView, parent});
            }
            TextHolder textHolder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), LayoutIds.settings_list_item, null);
                textHolder = new TextHolder();
                textHolder.titleView = (TextView) ViewUtils2.findView(convertView, ViewIds.title);
                textHolder.checkedView = (TextView) ViewUtils2.findView(convertView, ViewIds.checked_mark);
                convertView.setTag(ViewIds.view_holder, textHolder);
            } else {
                textHolder = (TextHolder) convertView.getTag(ViewIds.view_holder);
            }

            // A row is checked only when its value equals value, so a null or unmatched value
            // leaves every row unchecked.
            boolean selected = values[position].equals(value);
            textHolder.titleView.setText(names[position]);
            textHolder.checkedView.setVisibility(selected ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    /**
     * Caches the title and check-mark views of a row so recycled rows skip the view lookups.
     */
    private static class TextHolder {

        private TextView titleView;
        private TextView checkedView;
    }
}
