/*
 * Notification settings screen with one main switch for new-mail alerts and two dependent switches
 * for ringtone and vibration. The constructor's arguments seed the fields, onCreateView sets the
 * switches from them, and onToggle keeps the dependent switches enabled and visible only while the
 * main switch is on. The host reads the final state through isNewEmailNotifyOn, getRingtoneUri and
 * isVibrateOn, which read the switch views, so they work only after onCreateView.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupOnOffView;

public class SettingsNewEmailNotificationFragment extends Fragment implements SetupOnOffView.OnOffChangeListener {
	private Fragment parentFragment = null;
	private int requestCode = -1;

	private String backTitle;
	private String title;
	private String nextTitle;

	private boolean notifyNewEmail;
	private String ringtone;
	private boolean vibrate;

	private SetupOnOffView newEmailSwitch;
	private SetupOnOffView ringtoneSwitch;
	private SetupOnOffView vibrateSwitch;

	public SettingsNewEmailNotificationFragment() {
		super();
	}

	public SettingsNewEmailNotificationFragment(Fragment parentFragment, int requestCode, String backTitle,
			String title, String nextTitle, boolean notifyNewEmail, String ringtone, boolean vibrate) {
		super();
		this.backTitle = backTitle;
		this.title = title;
		// nextTitle is null whatever is passed, so the title bar gets no next text from this
		// fragment.
		this.nextTitle = null;
		this.notifyNewEmail = notifyNewEmail;
		this.ringtone = ringtone;
		this.vibrate = vibrate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_new_email_notification_fragment, container, false);
		newEmailSwitch = (SetupOnOffView) ViewFinder.findView(view, R.id.notify_new_email);
		ringtoneSwitch = (SetupOnOffView) ViewFinder.findView(view, R.id.ringtone);
		vibrateSwitch = (SetupOnOffView) ViewFinder.findView(view, R.id.vibrate);
		newEmailSwitch.setChangeListener(this);
		newEmailSwitch.setChecked(notifyNewEmail);
		
		// The ringtone switch starts on exactly when a non-empty ringtone string was passed in.
		ringtoneSwitch.setChecked(!TextUtils.isEmpty(this.ringtone));
		vibrateSwitch.setChecked(vibrate);
		ringtoneSwitch.setEnabled(notifyNewEmail);
		vibrateSwitch.setEnabled(notifyNewEmail);
		
		updateSwitchVisibility();

		return view;
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the hidden rows take no space in the layout.
	 */
	private void updateSwitchVisibility() {
		if (this.notifyNewEmail) {
			ringtoneSwitch.setVisibility(View.VISIBLE);
			vibrateSwitch.setVisibility(View.VISIBLE);
		} else {
			ringtoneSwitch.setVisibility(View.GONE);
			vibrateSwitch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AccountTitleBarBaseActivity) getActivity()).setTitleBarTexts(this.backTitle, this.title, this.nextTitle);
	}

	public final boolean isNewEmailNotifyOn() {
		return newEmailSwitch.isChecked();
	}

	/**
	 * When the switch is off, this returns null. When it is on, it returns the stored ringtone, or
	 * the system default notification sound's URI if none was stored. For example, with a null
	 * starting ringtone and the user turning the ringtone switch on, the result is the default
	 * notification URI string.
	 */
	public final String getRingtoneUri() {
		if (!ringtoneSwitch.isChecked()) {
			return null;
		}

		if (!TextUtils.isEmpty(ringtone)) {
			return ringtone;
		} else {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
		}
	}

	public final boolean isVibrateOn() {
		return vibrateSwitch.isChecked();
	}

	public interface SettingsNewEmailNotificationResult {

	}

	/**
	 * Only newEmailSwitch registers this fragment as its listener in this code, so isOn is the
	 * main switch state. Turning it on while both dependent switches are off checks the ringtone
	 * switch. Turning notifications on here therefore never leaves both ringtone and vibration
	 * off.
	 */
	@Override
	public final void onToggle(View view, boolean isOn) {
		if (view == newEmailSwitch) {
			ringtoneSwitch.setEnabled(isOn);
			vibrateSwitch.setEnabled(isOn);

			if (isOn) {
				if (!ringtoneSwitch.isChecked() && !vibrateSwitch.isChecked()) {
					ringtoneSwitch.setChecked(true);
				}
			}
		}
		
		this.notifyNewEmail = isOn;
		updateSwitchVisibility();
	}
}
