/*
 * Hosts the photo picker: onCreate records a tracked page name, sets the layout and places an
 * AttachmentPhotoFragment in the holder container. Back plays the exit_top animation, and
 * destroying the activity shuts down the BackgroundTasks executor its fragments queue work on.
 */
package com.alibaba.cloudmail.attachment.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.BackgroundTasks;

public class AttachmentPhotoListActivity extends BaseUserTrackFragmentActivity {

	AttachmentPhotoFragment photoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage(AttachmentPhotoListActivity.class.getSimpleName());
		setContentView(R.layout.alm_attahment_photo_layout);
		FragmentManager fm = getSupportFragmentManager();
		photoFragment = new AttachmentPhotoFragment();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.alm_attachment_photo_holder, photoFragment);
		transaction.commit();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.exit_top);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BackgroundTasks.getInstance(this).shutdown();
	}

}
