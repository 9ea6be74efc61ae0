/*
 * Wraps an inflated layout that holds a list, an empty-state block with an icon and tip, and a
 * progress block. The constructors read the empty-state text and icon from XML attributes.
 * onFinishInflate then finds the child views and applies those values. The show methods switch
 * which of the three blocks are visible.
 */
package com.alibaba.cloudmail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.ActionStyles;
import com.alibaba.cloudmail.R;

public class ContactListView extends RelativeLayout {
	private ListView listView;
	private ImageView noContentIcon;
	private TextView noContentTip;
	private LinearLayout noContentContainer,progressContainer;
	private String emptyText;
	private int noContentIconRes;
	private Context context;
	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	public ContactListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(attrs);
	}

	/**
	 * Inflates the child layout before reading attributes; when attribute 1 is absent the icon
	 * falls back to alm_contact_no_content.
	 */
	private void readAttributes(AttributeSet attrs){
		addView(inflate(context, R.layout.alm_contact_listview, null));
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, ActionStyles.Styleables.contactListView);
		emptyText =attrsArray.getString(0);
		noContentIconRes = attrsArray.getResourceId(1, R.drawable.alm_contact_no_content);
		attrsArray.recycle();
	}
	
	
	/**
	 * This runs only when the view itself is inflated from XML, after the constructor has stored
	 * emptyText and noContentIconRes; a view built in code never gets its child fields set.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView) findViewById(R.id.listview);
		noContentTip = (TextView) findViewById(R.id.no_content_tip);
		noContentIcon = (ImageView) findViewById(R.id.no_content_icon);
		noContentContainer = (LinearLayout) findViewById(R.id.no_content_container);
		noContentIcon.setImageResource(noContentIconRes);
		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		// A null or empty attribute text falls back to the no_content string.
		noContentTip.setText(TextUtils.isEmpty(emptyText)?context.getString(R.string.no_content):emptyText);
	}

	public final ListView getListView() {
		return listView;
	}
	public final void showNoContent(){
		listView.setVisibility(View.GONE);
		progressContainer.setVisibility(View.GONE);
		noContentContainer.setVisibility(View.VISIBLE);
	}
	/**
	 * h becomes the empty-state block's top margin; for example, 200 places that block 200 px
	 * below its anchor while the list is visible.
	 */
	public final void showList(int h){
		listView.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		noContentContainer.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noContentContainer.getLayoutParams();
		params.setMargins(0, h, 0, 0);
		noContentContainer.setLayoutParams(params);
	}
	public final void showProgress(){
		listView.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		noContentContainer.setVisibility(View.GONE);
	}
}
