/*
 * Shows a text field for one settings value and returns its contents to the caller. startEditText
 * packs the titles, hint and starting text into the intent, onCreate passes them to a
 * SettingsEditTextFragment, and back hands the fragment's current text back as the result.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountSetupActivity;

public class SettingsEditTextActivity extends AccountSetupActivity {
	private SettingsEditTextFragment editTextFragment;

	/**
	 * Always starts for a result with request code 4, and stores the next-title extra as null.
	 */
	public static void startEditText(Activity activity, int requestCode, String backTitle, String title,
			String nextTitle, String hint, String initialValue) {
		Intent intent = new Intent(activity, SettingsEditTextActivity.class);
		intent.putExtra("AccountTitleBarBaseActivity.title_back", backTitle);
		intent.putExtra("AccountTitleBarBaseActivity.title_info", title);
		intent.putExtra("AccountTitleBarBaseActivity.title_next", (String) null);
		intent.putExtra("SettingsListActivity.hint", hint);
		intent.putExtra("SettingsListActivity.value", initialValue);
		activity.startActivityForResult(intent, 4);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage(SettingsEditTextActivity.class.getSimpleName());
		overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
		setContentView(R.layout.settings_fragment_container);
		
		bindTitleBar();
		
		Intent intent = getIntent();
		String backTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_back");
		String title = intent.getStringExtra("AccountTitleBarBaseActivity.title_info");
		String nextTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_next");
		
		// Treats "" like a missing extra, so the title bar gets null in both cases.
		if(TextUtils.isEmpty(nextTitle)){
			nextTitle = null;
		}
		
		String hint = intent.getStringExtra("SettingsListActivity.hint");
		String initialValue = intent.getStringExtra("SettingsListActivity.value");
		// Built with no parent fragment and request code -1; the value goes back through this
		// activity's result instead.
		editTextFragment = new SettingsEditTextFragment(null, -1, backTitle, title, nextTitle, hint, initialValue);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContainer, editTextFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public final void onBackClick() {
		onBackPressed();
	}
	
	/**
	 * Every back exit, including onBackClick, returns RESULT_OK with the field's current text, so
	 * leaving the screen is how the value is saved. setResult has to run before
	 * super.onBackPressed finishes the activity, or the caller would not receive the value.
	 */
	@Override
	public void onBackPressed() {
		String value = editTextFragment.getValue();
		Intent intent = new Intent();
		intent.putExtra("SettingsListActivity.value", value);
		setResult(RESULT_OK, intent);
		
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}
	
	
}
