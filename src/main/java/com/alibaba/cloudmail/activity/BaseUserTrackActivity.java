/*
 * Reports this activity's page lifecycle to the TBS page API: a subclass calls createPage with a
 * raw name, and resume, pause and destroy then send enter, leave and destroy for the formatted
 * name.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;

import com.alibaba.cloudmail.util.PageNameFormatter;
import com.taobao.statistic.TBS;

public class BaseUserTrackActivity  extends Activity {
	private String pageName = "";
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
