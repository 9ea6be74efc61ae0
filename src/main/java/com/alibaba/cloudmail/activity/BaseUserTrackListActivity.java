/*
 * Reports resume, pause and destroy of a list activity to the TBS page API under pageName, which
 * no code here changes from its initial value.
 */
package com.alibaba.cloudmail.activity;

import android.app.ListActivity;

import com.taobao.statistic.TBS;

public class BaseUserTrackListActivity  extends ListActivity {
	private String pageName =""; 
	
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
