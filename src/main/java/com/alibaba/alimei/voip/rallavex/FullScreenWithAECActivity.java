/*
 * Full-screen call activity that chooses where call audio plays and keeps that choice current as
 * headsets come and go. enableAudioRouting saves the speakerphone state, registers an inner
 * receiver for wired-headset plug and Bluetooth headset connection changes, and routes sound to
 * Bluetooth SCO, a wired or A2DP headset, or the speaker. disableAudioRouting unregisters the
 * receiver, tears SCO down and restores the saved speaker state, so the two must be called as a
 * pair. The bluetoothScoOn flag is shared by the routing methods and the receiver, so that
 * wired-plug events leave an active SCO route alone.
 */
package com.alibaba.alimei.voip.rallavex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.rallavex.mfw.activity.FullscreenActivity;

import java.util.logging.Logger;

@SuppressLint("DefaultLocale")
public class FullScreenWithAECActivity extends FullscreenActivity {
	private static final Logger logger = Logger
			.getLogger(FullScreenWithAECActivity.class.getName());
	/**
	 * A single instance is registered in enableAudioRouting and unregistered in
	 * disableAudioRouting.
	 */
	private AudioRouteReceiver bluetoothReceiver = new AudioRouteReceiver();
	/**
	 * True while audio is routed over Bluetooth SCO; it is set only by setBluetoothSco and by the
	 * non-Bluetooth branch of enableAudioRouting.
	 */
	private boolean bluetoothScoOn = false;
	/**
	 * Speakerphone state captured at enable time and put back by disableAudioRouting.
	 */
	private boolean speakerWasOn = false;

	private IntentFilter headsetFilter = new IntentFilter(
			Intent.ACTION_HEADSET_PLUG);
	private String[] modelsFirst = { "ville", "villec2" };
	private String[] modelsSecond = { "N7000", "N7003", "SHV-E160K",
			"SHV-E160L", "SHV-E160S", "SGH-I717", "SGH-I717D", "SGH-I717M",
			"SGH-I717R", "SC-05D", "SGH-N054" };
	private String[] modelsThird = { "GT-I9210", "GT-I9210T", "SHV-E120S",
			"GT-I9100G", "GT-I9108", "GT-I9100P", "SPH-D710", "SGH-T989",
			"SGH-I777", "SGH-I727", "SGH-I927", "SCH-R760", "SC-02C",
			"SHW-M250S", "SHW-M250K", "SHW-M250L", "SGH-i727R", "SGH-I927",
			"GT-I9100M", "SGH-I757M", "SGH-T989D", "GT-I9100T" };

	/**
	 * Returns false when the adapter is missing or off, or when the platform is below API 14,
	 * where getProfileConnectionState is not available.
	 */
	@SuppressLint("NewApi")
	private boolean isBluetoothHeadsetConnected() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		boolean connect = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && bluetoothAdapter != null
				&& bluetoothAdapter.isEnabled()) {
			int a2dp = bluetoothAdapter
					.getProfileConnectionState(BluetoothProfile.HEADSET);
			logger.info("Bluetooth adapter connectState:" + a2dp);
			connect = a2dp == BluetoothProfile.STATE_CONNECTED;
		}
		return connect;
	}

	private void setBluetoothSco(boolean enable) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Recorded before touching the AudioManager so the receiver's wired-plug branch sees the
		// new route immediately.
		bluetoothScoOn = enable;
		// Enabling turns SCO on before starting it and then switches to a call audio mode;
		// disabling runs the same steps in reverse order.
		if (enable) {
			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
		}

	}

	public void enableAudioRouting() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read before any routing change so disableAudioRouting can restore what the user had.
		speakerWasOn = audioManager.isSpeakerphoneOn();

		// The headset profile action is added to the wired-plug filter so one receiver handles
		// both kinds of event.
		headsetFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		registerReceiver(bluetoothReceiver, headsetFilter);

		if (isBluetoothHeadsetConnected()) {
			setBluetoothSco(true);
		} else {
			bluetoothScoOn = false;
			// With no SCO headset, sound goes to an A2DP or wired headset if one is present,
			// otherwise to the speaker.
			if (audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn()) {
				audioManager.setSpeakerphoneOn(false);
			} else {
				audioManager.setSpeakerphoneOn(true);
			}
		}
	}

	public void disableAudioRouting() {
		// Throws if enableAudioRouting has not registered the receiver first.
		unregisterReceiver(bluetoothReceiver);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (bluetoothScoOn) {
			setBluetoothSco(false);
		}
		audioManager.setSpeakerphoneOn(speakerWasOn);
	}

	private class AudioRouteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			logger.info("Bluetooth action:" + intent.getAction());
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				logger.info("Bluetooth state:" + intent.getIntExtra("state", 0)
						+ "  name:" + intent.getStringExtra("name"));

				// Wired plug events only switch the speaker when SCO is not carrying the audio.
				if (!bluetoothScoOn) {
					// A "state" extra of 1 means plugged in, so the speaker goes off; any other
					// value, including a missing extra (0), turns it on.
					if (intent.getIntExtra("state", 0) != 1) {
						audioManager.setSpeakerphoneOn(true);
					} else {
						audioManager.setSpeakerphoneOn(false);
					}
				}
			} else if (intent
					.getAction()
					.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
				int state = intent.getIntExtra(
						BluetoothProfile.EXTRA_STATE, 0);
				logger.info("Bluetooth state:" + state);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					setBluetoothSco(true);
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					// After SCO drops, the same fallback as in enableAudioRouting picks a headset
					// or the speaker.
					setBluetoothSco(false);
					if (audioManager.isBluetoothA2dpOn()
							|| audioManager.isWiredHeadsetOn()) {
						audioManager.setSpeakerphoneOn(false);
					} else {
						audioManager.setSpeakerphoneOn(true);
					}
				}
			}
		}
	}
}
