/*
 * Shows a list of strings as single-choice rows inside a CustomAlertDialog and reports the
 * position of a tapped row to a registered listener. The constructor inflates the list, attaches a
 * private adapter and installs the list as the dialog's view. setItems copies strings into the
 * adapter, which builds one ItemView per row. The dialog keeps no selected index and does not
 * dismiss itself on a tap.
 */
package com.alibaba.alimei.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleChoiceDialog extends CustomAlertDialog {

	private ChoiceAdapter adapter;
	private ListView listView;
	private OnItemSelectListener listener;

	public static SingleChoiceDialog create(Context context) {
		return new SingleChoiceDialog(context);
	}

	public SingleChoiceDialog(Context context) {
		
		super(context);

		listView = (ListView) View.inflate(context, R.layout.alm_single_choice_listview, null);
		adapter = new ChoiceAdapter();
		listView.setAdapter(adapter);
		setView(listView);
		// The listener is read at click time, so it can be registered after construction; a tap
		// with no listener does nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemSelect(position);
				}
			}
		});
	}

	public void setItems(List<String> list) {
		adapter.setItems(list);
	}
	
	/**
	 * Unlike the list overload, the array must not be null, because Arrays.asList needs an array
	 * to wrap.
	 */
	public void setItems(String[] itemsArray) {
		adapter.setItems(Arrays.asList(itemsArray));
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	private class ChoiceAdapter extends BaseAdapter {

		private List<String> items;

		public ChoiceAdapter() {
			items = new ArrayList<String>();
		}

		/**
		 * Copies the strings into the adapter's own list, so later changes to the caller's list do
		 * not show up; null or empty input leaves zero rows, and notifyDataSetChanged makes the
		 * ListView rebind.
		 */
		public void setItems(List<String> items) {
			this.items.clear();
			if (items != null && !items.isEmpty()) {
				this.items.addAll(items);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row this adapter creates is an ItemView, so a recycled convertView can be cast
			// back and only relabeled.
			ItemView view = (ItemView) convertView;
			if (view == null) {
				view = new ItemView(parent.getContext(), null);
			}
			view.setName(items.get(position));
			return view;
		}

	}

	/**
	 * Implementing Checkable lets a ListView with a choice mode mark a row through setChecked,
	 * which also swaps the radio button's background between the selected and normal drawables.
	 */
	public class ItemView extends RelativeLayout implements Checkable {

		private RadioButton radioButton;
		private TextView descriptionView;

		public ItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			View rootView = LayoutInflater.from(context).inflate(R.layout.alm_single_choice_item, this, true);
			descriptionView = (TextView) rootView.findViewById(R.id.description);
			radioButton = (RadioButton) rootView.findViewById(R.id.radio_button);
		}

		public void setName(String name) {
			descriptionView.setText(name);
		}

		@Override
		public boolean isChecked() {
			return radioButton.isChecked();
		}

		@Override
		public void setChecked(boolean checked) {
			radioButton.setChecked(checked);
			if (checked) {
				radioButton.setBackgroundResource(R.drawable.alm_im_select);
			} else {
				radioButton.setBackgroundResource(R.drawable.alm_im_select_normal);
			}
		}

		@Override
		public void toggle() {
			radioButton.toggle();
		}

	}

	public interface OnItemSelectListener {

		void onItemSelect(int position);

	}
}
