/*
 * Gives support-library fragment activities the same page reporting: createPage formats and
 * registers the name, and resume, pause and destroy then report enter, leave and destroy for it.
 */
package com.alibaba.cloudmail.activity;

import android.support.v4.app.FragmentActivity;

import com.alibaba.cloudmail.util.PageNameFormatter;
import com.taobao.statistic.TBS;

public class BaseUserTrackFragmentActivity extends FragmentActivity {
	private String pageName ="";
	
	protected final void createPage(String s)
	{
		pageName = PageNameFormatter.format(s);
		TBS.Page.create(pageName);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TBS.Page.enter(pageName);
	}
	

	@Override
	protected void onPause() 
	{
		super.onPause();
		TBS.Page.leave(pageName);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		TBS.Page.destroy(pageName);
	}
}
