package com.alibaba.alimei.guesturelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.util.AppState;

/**
 * Passes screen on/off to UpdateService only while the app is in the foreground, an account is
 * logged in and the lock switch is on.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Starts false and keeps its last value for any other action.
     */
    private boolean screenOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Email.isAutoStartAllowed(context)) {
            return;
        }
        if (AppState.foreground) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
            }
            if (AlimeiSdk.getAccountManager().hasAccountLogin()
                    && LockManager.isSwitchEnabled(context)) {
                Intent intentUpdate = new Intent(context, UpdateService.class);
                intentUpdate.putExtra("screen_state", screenOn);
                context.startService(intentUpdate);
            }
        }
    }

}
