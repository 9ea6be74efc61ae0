/*
 * Shows a single-choice list of labels, each with a value matched to it by index, and marks the
 * row whose value equals the current selection. Arguments set by newInstance are read in onCreate,
 * and the adapter is attached in onActivityCreated, which also sets the host's title bar. Tapping
 * a row stores its value, redraws the checks and, when the value is not null, sets it as the
 * activity result and triggers back navigation.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupCheckView;
import com.alibaba.cloudmail.R;

public class SettingsListFragment extends ListFragment {

    /**
     * Bundle keys used only between newInstance and loadArguments.
     */
    private static final String KEY_TITLE_BACK = "key_title_back";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TITLE_NEXT = "key_title_next";
    private static final String KEY_NAMES = "key_names";
    private static final String KEY_VALUES = "key_values";
    private static final String KEY_VALUE = "key_value";

    private String titleBack;
    private String title;
    private String titleNext;

    private String[] names;
    private String[] values;
    private String value;

    private ListAdapter adapter;

    public static SettingsListFragment newInstance(
            String titleBack, String title, String titleNext,
            String[] names, String[] values, String value) {

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE_BACK, titleBack);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_TITLE_NEXT, titleNext);

        bundle.putStringArray(KEY_NAMES, names);
        bundle.putStringArray(KEY_VALUES, values);
        bundle.putString(KEY_VALUE, value);

        SettingsListFragment fragment = new SettingsListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * With no argument bundle the host activity is finished; otherwise each field is set only when
     * its key is present, so a missing key leaves the field null.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (arguments.containsKey(KEY_TITLE_BACK)) {
                titleBack = arguments.getString(KEY_TITLE_BACK);
            }
            if (arguments.containsKey(KEY_TITLE)) {
                title = arguments.getString(KEY_TITLE);
            }
            if (arguments.containsKey(KEY_TITLE_NEXT)) {
                titleNext = arguments.getString(KEY_TITLE_NEXT);
            }
            if (arguments.containsKey(KEY_NAMES)) {
                names = arguments.getStringArray(KEY_NAMES);
            }
            if (arguments.containsKey(KEY_VALUES)) {
                values = arguments.getStringArray(KEY_VALUES);
            }
            if (arguments.containsKey(KEY_VALUE)) {
                value = arguments.getString(KEY_VALUE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_list_fragment, container, false);

        return rootView;
    }

    /**
     * The adapter is created only after onCreate has loaded the arguments; the cast requires the
     * host to be an AccountTitleBarBaseActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ListAdapter();

        this.setListAdapter(adapter);
        ((AccountTitleBarBaseActivity) getActivity()).setTitleBarTexts(titleBack, title, titleNext);
    }

    /**
     * position indexes values directly, so values must have at least as many entries as names.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        value = values[position];

        // The redraw moves the check mark to the tapped row before the screen closes.
        adapter.notifyDataSetChanged();

        // A null entry in values only moves the selection; the screen stays open.
        if (value != null) {
            Intent data = new Intent();
            data.putExtra(SettingsListActivity.VALUE, value.toString());
            getActivity().setResult(Activity.RESULT_OK, data);
            // SettingsListActivity.onBackPressed reads getValue and sets the result again, with
            // this same value.
            getActivity().onBackPressed();
        }
    }

    /**
     * Returns the tapped value, or the initial one if no row was tapped.
     */
    public String getValue() {
        return value;
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows names alone; a null array gives an empty list.
            return names == null ? 0 : names.length;
        }

        @Override
        public Object getItem(int i) {
            return names == null ? null : names[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled rows keep their holder under R.id.adapter_view_tag_key. A row is checked when
         * its value equals the selection: with names {"Off","On"}, values {"0","1"} and value "1",
         * only row 1 is checked. A null values[i] makes equals throw.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.settings_list_item, null);
                holder = new ViewHolder();
                holder.checkView = (SetupCheckView) view.findViewById(R.id.setup_check_view);
                view.setTag(R.id.adapter_view_tag_key, holder);
            } else {
                holder = (ViewHolder)view.getTag(R.id.adapter_view_tag_key);
            }
            holder.checkView.makeReadOnly();
            boolean checked = values[i].equals(value);
            holder.checkView.setLabelAndChecked(names[i], checked);
            return view;
        }
    }

    private static class ViewHolder {
        SetupCheckView checkView;
    }
}
