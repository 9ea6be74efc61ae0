/*
 * Started service that keeps a ScreenReceiver registered for screen on/off broadcasts for as long
 * as it runs. The receiver restarts the service with a "screen_state" extra, and onStart compares
 * that with the stored screenOn to spot an off-to-on change. On such a change, or on a
 * "first_start" request, it launches the lock screen while the app is in the foreground.
 * stopUpdates stops the service, and onDestroy then unregisters the receiver.
 */
package com.alibaba.alimei.guesturelock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.alimei.base.ALMBaseInterface;

public class UpdateService extends Service {
    ScreenReceiver screenReceiver;
    /**
     * Starts true, so an initial "on" report does not launch the lock; only an off followed by an
     * on does.
     */
    private boolean screenOn = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent leaves both the stored state and the lock screen untouched.
        if (intent == null) {
            Log.e("ScreenListener", "UpdateService intent is null");
            return;
        }
        Log.d("ScreenListener", "UpdateService onStart");
        boolean firstStart = intent.getBooleanExtra("first_start", false);
        // A missing extra reads as false, which counts as screen off.
        boolean screenOn = intent.getBooleanExtra("screen_state", false);
        Log.d("ScreenListener", "screenOn = " + screenOn + ", firstStart = " + firstStart
                + ", mScreenOn = " + this.screenOn);
        // A first start launches the lock whatever the previous state was.
        if (firstStart && !ALMBaseInterface.getImpl().isAppInBackground()) {
            this.screenOn = screenOn;
            LockScreenLauncher.launch(this);
        } else if (!this.screenOn && screenOn && !ALMBaseInterface.getImpl().isAppInBackground()) {
            // The screen has just been turned on
            LockScreenLauncher.launch(this);
        }
        // Stored on every call, even in the background, so a change seen while hidden is not
        // replayed later.
        this.screenOn = screenOn;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ScreenListener", "UpdateService onStartCommand");
        // Service.onStartCommand passes the start on to onStart, where the real handling is.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    public static void stopUpdates(Context context) {
        context.stopService(new Intent(context, UpdateService.class));
    }
}
