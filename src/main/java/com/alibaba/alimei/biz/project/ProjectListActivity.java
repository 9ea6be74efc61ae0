/*
 * Hosts the project list fragment in a placeholder layout and registers itself with the shared
 * activity holder while it lives. It lazily owns the pull-to-refresh attacher that the fragment
 * creates and uses, and it forwards activity results to the fragment.
 */
package com.alibaba.alimei.biz.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.cloudmail.R;

public class ProjectListActivity extends BaseUserTrackFragmentActivity {
	
	public static Intent createIntent(Context context){
		return new Intent(context, ProjectListActivity.class);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerHolder.getInstance().addActivity(this);
		setContentView(R.layout.alm_fragment_holder);

		// The field is null on each new instance, so a fresh fragment is attached here and given
		// this activity directly through setHostActivity.
		if(null == listFragment){
			listFragment = new ProjectListFragment();
			listFragment.setHostActivity(this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_placeholder, listFragment);
            ft.commitAllowingStateLoss();
		}
	}

	private ProjectListFragment listFragment;

	private PullToRefreshAttacher refreshAttacher;

	/**
	 * The fragment calls this before getRefreshAttacher, which returns null until the attacher
	 * exists.
	 */
	public void initRefreshAttacher(){
		if (refreshAttacher == null) {
			refreshAttacher = PullToRefreshAttacher.get(this);
		}
	}

	public PullToRefreshAttacher getRefreshAttacher() {
		return refreshAttacher;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerHolder.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on so that the fragment can react to screens it started.
		listFragment.onActivityResult(requestCode,resultCode,data);
	}

}
