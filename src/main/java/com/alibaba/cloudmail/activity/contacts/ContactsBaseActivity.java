/*
 * Base for the contacts screens. It slides each screen in from the left when created and out when
 * Back is pressed. It reports page create, enter, leave and destroy events to TBS under the name
 * that setPageName formats.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.util.PageNameFormatter;
import com.taobao.statistic.TBS;

public class ContactsBaseActivity extends FragmentActivity {
	/**
	 * Stays empty until a subclass calls setPageName, so subclasses call it in onCreate, before
	 * onResume first reports the page.
	 */
	private String pageName = "";

	protected final void setPageName(String pageName) {
		this.pageName = PageNameFormatter.format(pageName);
		TBS.Page.create(this.pageName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TBS.Page.enter(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TBS.Page.leave(pageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TBS.Page.destroy(pageName);
	}
}
