/*
 * Builds a plain AlertDialog whose window content is replaced by a list of single-choice rows,
 * with the row at selectedIndex shown as checked. The adapter reads selectedIndex every time it
 * binds a row. A tap stores the new index, notifies the listener and then dismisses the dialog.
 * show() installs the list after the dialog appears and can animate it in, and any failure there
 * is logged rather than thrown.
 */
package com.alibaba.alimei.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.lib.ui.R;
import com.alibaba.alimei.widget.OptAnimationLoader;

import java.util.ArrayList;
import java.util.List;

public class ChosenDialog {

	AlertDialog dialog;
	private ChoiceAdapter adapter;
	private ListView listView;
	/**
	 * -1 matches no position, so no row is checked until an index is set or a row is tapped.
	 */
	private int selectedIndex = -1;
	private OnItemSelectListener listener;
	
	private boolean animate;

	public static ChosenDialog create(Context context) {
		return new ChosenDialog(context);
	}

	public ChosenDialog(Context context) {
		this(context, true);
	}
	
	public ChosenDialog(Context context, boolean animate) {

		listView = (ListView) View.inflate(context, R.layout.alm_single_choice_listview, null);
		adapter = new ChoiceAdapter();
		listView.setAdapter(adapter);
		dialog = new AlertDialog.Builder(context).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				if (listener != null) {
					listener.onItemSelect(position);
				}
				dialog.dismiss();
			}
		});
		this.animate = animate;
	}

	public void show() {
		Context context = dialog.getContext();
		try {
			dialog.show();
			// The content is set after show(), once the dialog has built its own window layout, so
			// the list replaces that layout instead of being overwritten by it.
			dialog.getWindow().setContentView(listView);
			if (animate) {
				// The loaded animation must be an AnimationSet, otherwise the cast throws and the
				// catch below logs it.
				listView.startAnimation((AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.modal_in));
			}
		} catch (Exception e) {
			Log.e("ChosenDialog", "show failed", e);
		}
	}

	/**
	 * Does not notify the adapter, so it should be called before show(); rows that are already
	 * bound keep their old check state until they rebind.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setItems(List<String> list) {
		adapter.setItems(list);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	private class ChoiceAdapter extends BaseAdapter {

		private List<String> items;

		public ChoiceAdapter() {
			items = new ArrayList<String>();
		}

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
			ItemView view = (ItemView) convertView;
			if (view == null) {
				view = new ItemView(parent.getContext(), null);
			}
			// With selectedIndex 2, only the third row is checked; recycled rows are reset here as
			// well, so an earlier check never carries over.
			view.setChecked(selectedIndex == position ? true : false);
			view.setName(items.get(position));
			return view;
		}

	}

	public class ItemView extends RelativeLayout {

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

		/**
		 * Only the adapter calls this, so the check mark follows selectedIndex and not any
		 * ListView choice state.
		 */
		public void setChecked(boolean checked) {
			radioButton.setChecked(checked);
			if (checked) {
				radioButton.setBackgroundResource(R.drawable.alm_im_select);
			} else {
				radioButton.setBackgroundResource(R.drawable.alm_im_select_normal);
			}
		}

	}

	public interface OnItemSelectListener {

		void onItemSelect(int position);

	}
}
