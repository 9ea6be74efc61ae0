/*
 * Hosts the new-mail notification settings. onCreate reads the three current settings from the
 * intent into a SettingsNewEmailNotificationFragment, and back reads the switches out of it and
 * returns them as the result. The extras use the same keys in both directions, so the caller reads
 * the result with the keys it sent.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountSetupActivity;

public class SettingsNewEmailNotificationActivity extends AccountSetupActivity {
	private SettingsNewEmailNotificationFragment notificationFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage(SettingsNewEmailNotificationActivity.class.getSimpleName());
		setContentView(R.layout.settings_fragment_container);
		bindTitleBar();

		Intent intent = getIntent();
		String backTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_back");
		String title = intent.getStringExtra("AccountTitleBarBaseActivity.title_info");
		// Missing boolean extras default to off. A missing ringtone is null, which the fragment
		// shows as the ringtone switch off.
		boolean notifyNewEmail = intent.getBooleanExtra("SettingsListActivity.notify_new_email", false);
		String ringtone = intent.getStringExtra("SettingsListActivity.ringtone_notify");
		boolean vibrate = intent.getBooleanExtra("SettingsListActivity.vibrate_notify", false);

		notificationFragment = new SettingsNewEmailNotificationFragment(null, -1, backTitle, title, null,
				notifyNewEmail, ringtone, vibrate);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContainer, notificationFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public final void onBackClick() {
		onBackPressed();
	}

	/**
	 * The result is RESULT_OK on every back exit and must be set before super.onBackPressed
	 * finishes the activity. The ringtone extra is null when the ringtone switch is off.
	 */
	@Override
	public void onBackPressed() {
		boolean notifyNewEmail = notificationFragment.isNewEmailNotifyOn();
		String ringtone = notificationFragment.getRingtoneUri();
		boolean vibrate = notificationFragment.isVibrateOn();

		Intent intent = new Intent();
		intent.putExtra("SettingsListActivity.notify_new_email", notifyNewEmail);
		intent.putExtra("SettingsListActivity.ringtone_notify", ringtone);
		intent.putExtra("SettingsListActivity.vibrate_notify", vibrate);
		setResult(RESULT_OK, intent);

		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}
}
