/*
 * Base activity that slides in from the left on create and slides out on Back, finishing directly
 * if the default Back handling throws.
 */
package com.alibaba.alimei.activity.contacts;

import android.os.Bundle;

import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.R;

public class ContactsBaseActivity extends BaseUserTrackFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_enter,
				R.anim.no_slide);
	}
	
	@Override
	public void onBackPressed() {
		// Any Throwable from the default Back handling falls back to finish(), so the exit
		// animation below still runs.
		try {
			super.onBackPressed();
		} catch (Throwable e) {
			this.finish();
		}
		overridePendingTransition(R.anim.no_slide,
				R.anim.slide_left_exit);
	}
}
