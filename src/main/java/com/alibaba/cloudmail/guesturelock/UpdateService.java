/*
 * Background service that keeps a ScreenReceiver registered for screen on and off broadcasts for
 * as long as it lives. It runs GestureLockHelper.checkLock when a start request reports a first
 * start or a change from screen off to screen on.
 */
package com.alibaba.cloudmail.guesturelock;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class UpdateService extends Service{
	ScreenReceiver screenReceiver;
	/**
	 * Last screen state seen from start requests. It starts true, so a non-first request reporting
	 * on does nothing until an off has been recorded.
	 */
	private boolean screenOn = true;

	public UpdateService() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
	};
	
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			Log.e("ScreenListener", "UpdateService intent is null");
		} else {
			Log.d("ScreenListener", "UpdateService onStart");
			boolean first_start = intent.getBooleanExtra("first_start", false);
			boolean screenOn = intent.getBooleanExtra("screen_state", false);

			Log.d("ScreenListener", "screenOn = " + screenOn + ", firstStart = " + first_start + ", mScreenOn = " + this.screenOn);
			if (first_start) {
				this.screenOn = screenOn;
				GestureLockHelper.checkLock(this);
			} else {
				// 仅在屏幕由灭变亮时触发
				if (!this.screenOn && screenOn) {
					GestureLockHelper.checkLock(this);
				}
				this.screenOn = screenOn;
			}
		}
	};
	
	public int onStartCommand(android.content.Intent intent, int flags, int startId) {
		Log.d("ScreenListener", "UpdateService onStartCommand");
		// The base implementation forwards to onStart, where the extras are handled.
		return super.onStartCommand(intent, flags, startId);
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
	};
}
