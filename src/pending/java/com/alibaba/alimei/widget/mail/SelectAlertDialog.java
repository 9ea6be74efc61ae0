/*
 * Wraps an AlertDialog whose window content is replaced by an inflated custom layout, into whose
 * items container callers add title and item views. show() first shows the dialog, then sets the
 * window width from a dimension and installs the custom view.
 */
package com.alibaba.alimei.widget.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.alimei.library.res.R;

public class SelectAlertDialog {
	Context context;
	AlertDialog ad;
	LinearLayout mItems;
	private View mCustomView;

	@SuppressWarnings("deprecation")
	public SelectAlertDialog(Context context) {
		this.context = context;
		ad=new AlertDialog.Builder(context).create();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so its root layout params are not applied; show() sets the
		// window size instead.
		mCustomView = inflater.inflate(R.layout.new_select_alertdialog_custom_view, null);
		mItems = (LinearLayout) mCustomView.findViewById(R.id.items);
	}

	public void show() {
		ad.show();
		int fixWidth = context.getResources().getDimensionPixelSize(R.dimen.select_dialog_item_width);//根据需要调节宽度
		ad.getWindow().setLayout(fixWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		ad.getWindow().setContentView(mCustomView);
	}

	/**
	 * A null view is ignored; titles get no click listener.
	 */
	public void addTopTitle(View view) {
		if (view != null) {
			mItems.addView(view);
		}
	}

	/**
	 * Top, middle and bottom items all append to the end of mItems in call order, so callers must
	 * add them in display order.
	 */
	public void addTopItem(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
			mItems.addView(view);
		}
	}

	public void addBottomItem(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
			mItems.addView(view);
		}
	}
	
	public void addMiddleItem(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
			mItems.addView(view);
		}
	}

	public void dismiss() {
		ad.dismiss();
	}
}
