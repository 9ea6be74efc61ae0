/*
 * Generic single-choice list. names label the rows, and the parallel values array holds what each
 * row stands for; the row whose value equals selectedValue shows a check. A tap stores that row's
 * value and redraws the rows. For a non-null value, it also sets the host's result to the value's
 * string form and triggers the host's back handling.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupCheckView;

public class SettingsListFragment<T> extends ListFragment {
	private Fragment parentFragment = null;
	private int requestCode = -1;

	private String backTitle;
	private String title;
	private String nextTitle;

	private String[] names;
	private T[] values;
	private T selectedValue;

	public SettingsListFragment(Fragment parentFragment, int requestCode, String backTitle, String title,
			String nextTitle, String[] names, T[] values, T selectedValue) {
		super();
		this.backTitle = backTitle;
		this.title = title;
		this.nextTitle = nextTitle;
		this.names = names;
		this.values = values;
		this.selectedValue = selectedValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A custom layout for a ListFragment must contain a ListView with id android.R.id.list, or
	 * getListView fails.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_list_fragment, container, false);
		return view;
	}

	private SettingsListFragment<T>.ItemAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter, list styling and title bar are set once the activity exists. The host must
		// be an AccountTitleBarBaseActivity, or the cast throws.
		adapter = new ItemAdapter();
		setListAdapter(adapter);
		getListView().setDivider(null);
		getListView().setSelector(R.drawable.transparent);
		((AccountTitleBarBaseActivity) getActivity()).setTitleBarTexts(this.backTitle, this.title, this.nextTitle);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// For example, with names {"Daily", "Weekly"}, values {"1", "7"} and "7" selected, tapping
		// row 0 sets selectedValue to "1". The check moves to the first row, and "1" is returned
		// to the host.
		selectedValue = values[position];

		adapter.notifyDataSetChanged();

		if (selectedValue != null) {
			Intent intent = new Intent();
			intent.putExtra("SettingsListActivity.value", selectedValue.toString());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().onBackPressed();
		}
	}

	public final class ItemAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// The row count comes from names, so values must be at least as long as names.
			return names.length;
		}

		@Override
		public final Object getItem(int i) {
			return names[i];
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@Override
		public final View getView(int i, View view, ViewGroup viewGroup) {
			SetupCheckView itemView = (SetupCheckView) ((view == null) ? LayoutInflater.from(getActivity()).inflate(
					R.layout.settings_list_item, viewGroup, false) : view);
			itemView.reset();

			// values[i] must not be null here. A null selectedValue simply leaves every row
			// unchecked.
			boolean bool = values[i].equals(selectedValue);
			itemView.setContent(names[i], bool);

			return itemView;
		}
	}

	public final T getSelectedValue() {
		return selectedValue;
	}

	public interface SettingsListResult {

	}
}
