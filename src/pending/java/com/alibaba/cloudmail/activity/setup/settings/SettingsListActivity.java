/*
 * One activity for three kinds of settings list, chosen by intent extras and remembered in mode: 0
 * is a plain option list, 1 the EAS sync-folder list, 2 the repeat-event editor. Each static
 * starter fills the extras its mode needs, onCreate builds and installs the matching fragment, and
 * onBackPressed turns that fragment's state into the result intent. Picking an item in the plain
 * list also ends up in onBackPressed, because SettingsListFragment calls it on its host.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountSetupActivity;

public class SettingsListActivity extends AccountSetupActivity {
	private SettingsListFragment<String> listFragment;
	private RepeatEventSettingsFragment repeatEventFragment;
	private EasSyncFolderSettingsListFragment easSyncFolderFragment;
	private boolean hasEasFragment = false;
	/**
	 * Mode 0 is the default, so onBackPressed takes the plain-list branch unless onCreate picks
	 * another mode.
	 */
	private int mode = 0;
	
	/**
	 * Starts with the caller's requestCode, and the next-title extra is always null. names and
	 * values are parallel arrays, and a row shows checked only when curValue equals its entry in
	 * values.
	 */
	public static void startListWithOptions(Activity activity, int requestCode, String backTitle, String title, String nextTitle, String[] names, String[] values, String curValue) {
		Intent intent = new Intent(activity, SettingsListActivity.class);
		intent.putExtra("AccountTitleBarBaseActivity.title_back", backTitle);
		intent.putExtra("AccountTitleBarBaseActivity.title_info", title);
		intent.putExtra("AccountTitleBarBaseActivity.title_next", (String) null);
		intent.putExtra("SettingsListActivity.names", names);
		intent.putExtra("SettingsListActivity.values", values);
		intent.putExtra("SettingsListActivity.value", curValue);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Starts with request code 6. The eas flag selects mode 1, and the account id chooses whose
	 * folders are listed.
	 */
	public static void startEasSyncFolders(Activity activity, int requestCode, String backTitle, String title, String nextTitle, long account) {
		Intent intent = new Intent(activity, SettingsListActivity.class);
		intent.putExtra("AccountTitleBarBaseActivity.title_back", backTitle);
		intent.putExtra("AccountTitleBarBaseActivity.title_info", title);
		intent.putExtra("AccountTitleBarBaseActivity.title_next", (String) null);
		intent.putExtra("SettingsListActivity.eas", true);
		intent.putExtra("SettingsListActivity.account", account);
		activity.startActivityForResult(intent, 6);
	}
	
	/**
	 * Starts with request code 1 and sets no title extras; the repeatEvent flag alone selects the
	 * mode.
	 */
	public static void startRepeatEvent(Activity activity, int requestCode, long start,  int repeatRule, long repeatEnd) {
		Intent intent = new Intent(activity, SettingsListActivity.class);
		intent.putExtra("SettingsListActivity.repeatEvent.repeat", repeatRule);
		intent.putExtra("SettingsListActivity.repeatEvent.until", repeatEnd);
		intent.putExtra("SettingsListActivity.repeatEvent.start", start);
		intent.putExtra("SettingsListActivity.repeatEvent", true);
		activity.startActivityForResult(intent, 1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage(SettingsListActivity.class.getSimpleName());
		overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
		setContentView(R.layout.settings_fragment_container);
		
		bindTitleBar();
		
		Intent intent = getIntent();
		String backTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_back");
		String title = intent.getStringExtra("AccountTitleBarBaseActivity.title_info");
		String nextTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_next");
		
		// Checked first, so the repeat editor wins over the eas flag; the plain list is the
		// fallback when neither flag is set.
		if(intent.getBooleanExtra("SettingsListActivity.repeatEvent", false)) {
			mode = 2;
			// Defaults of -1 mark missing values and are passed on to the fragment unchanged.
			int repeatRule = intent.getIntExtra("SettingsListActivity.repeatEvent.repeat", -1);
			long repeatEnd = intent.getLongExtra("SettingsListActivity.repeatEvent.until", -1);
			long start = intent.getLongExtra("SettingsListActivity.repeatEvent.start", -1);
			repeatEventFragment = new RepeatEventSettingsFragment(repeatRule, repeatEnd, start);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_placeholder, repeatEventFragment);
			fragmentTransaction.commit();
		} else if(!intent.getBooleanExtra("SettingsListActivity.eas", false)) {
			String[] names = intent.getStringArrayExtra("SettingsListActivity.names");
			String[] values = intent.getStringArrayExtra("SettingsListActivity.values");
			String curValue = intent.getStringExtra("SettingsListActivity.value");
			mode = 0;
			
			listFragment = new SettingsListFragment<>(null, -1, backTitle, title, nextTitle, names, values, curValue);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_placeholder, listFragment);
			fragmentTransaction.commit();
		} else {
			long account = intent.getLongExtra("SettingsListActivity.account", -1);
			mode = 1;
			// The folder fragment is created only for an account id other than -1; with -1,
			// nothing is placed in the container.
			if(account != -1) {
				hasEasFragment = true;
				easSyncFolderFragment = new EasSyncFolderSettingsListFragment(null, -1, backTitle, title, nextTitle, account);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_placeholder, easSyncFolderFragment);
				fragmentTransaction.commit();
			}
		}
	}
	
	@Override
	public final void onBackClick() {
		onBackPressed();
	}
	
	/**
	 * Mode 0 returns the selected value, and mode 2 returns the repeat rule and end time but not
	 * the start. The remaining case saves the folder changes first, then returns the fragment's
	 * push summary under the same value key. The result is set before super.onBackPressed finishes
	 * the activity, so it replaces any result the list fragment set on an item tap.
	 */
	@Override
	public void onBackPressed() {
		if(mode == 0) {
			String value = listFragment.getSelectedValue();
			Intent intent = new Intent();
			intent.putExtra("SettingsListActivity.value", value);
			setResult(RESULT_OK, intent);
		} else if(mode == 2) {
			int repeatRule = repeatEventFragment.getRepeatRule();
			long repeatEnd = repeatEventFragment.getRepeatEndTime();
			Intent intent = new Intent();
			intent.putExtra("SettingsListActivity.repeatEvent.repeat", repeatRule);
			intent.putExtra("SettingsListActivity.repeatEvent.until", repeatEnd);
			setResult(RESULT_OK, intent);
		} else {
			easSyncFolderFragment.saveChanges();
			Intent intent = new Intent();
			intent.putExtra("SettingsListActivity.value", easSyncFolderFragment.getPushSummary());
			setResult(RESULT_OK, intent);
		}
		
		super.onBackPressed();
		overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
	}
}
