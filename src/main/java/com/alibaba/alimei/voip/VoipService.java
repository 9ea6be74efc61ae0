/*
 * Service that listens for the VoIP broadcast action and, when the intent's "type" extra is
 * "voip", asks the call notifier to announce an incoming call. It starts itself again whenever it
 * is destroyed, unless stopVoip was used; the static restartOnDestroy flag carries that choice
 * from stopVoip to onDestroy and is set back to true afterwards.
 */
package com.alibaba.alimei.voip;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alibaba.alimei.voip.rallavex.RallavexCallNotifier;

public class VoipService extends Service {
	/**
	 * Static so that stopVoip, which has no service instance, can reach the onDestroy of the
	 * running service.
	 */
	private static boolean restartOnDestroy = true;
	private BroadcastReceiver callReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		restartOnDestroy = true;

		IntentFilter receiveFilter = new IntentFilter();
		receiveFilter.addAction("com.alibaba.alimei.ACTION_VOIP");
		callReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				if (intent != null) {
					String type = intent.getStringExtra("type");
					if ("voip".equals(type)) {
						final String uuid = intent.getStringExtra("uuid");
						String caller = intent.getStringExtra("caller");
						final boolean isVideo = !"no".equals(intent
								.getStringExtra("video"));

						RallavexCallNotifier.notifyIncomingCall(VoipService.this);
					}
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy, so each service instance registers exactly
		// one receiver.
		registerReceiver(callReceiver, receiveFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(callReceiver);
		// Restart unless stopped explicitly through stopVoip
		if (restartOnDestroy) {
			Intent intent = new Intent(this, VoipService.class);
			startService(intent);
		}
		// Reset so that a later destruction not requested through stopVoip restarts the service
		// again.
		restartOnDestroy = true;
	}

	public static void stopVoip(final Context context) {
		// Cleared before stopService so that the onDestroy that follows sees false and does not
		// start the service again.
		restartOnDestroy = false;
		Intent intent = new Intent(context, VoipService.class);
		context.stopService(intent);
	}

}
