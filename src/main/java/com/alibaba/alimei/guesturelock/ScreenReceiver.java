/*
 * Forwards screen on/off broadcasts to UpdateService as a "screen_state" extra, but only while the
 * app is in the foreground, a user is logged in and the lock switch is on. Nothing at all is done
 * once the user has closed the app.
 */
package com.alibaba.alimei.guesturelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.alimei.base.ALMBaseInterface;

import app.account.util.MailUtils;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Last screen state seen by this receiver instance. Any action other than screen on/off leaves
     * it unchanged, so that earlier value is what gets forwarded.
     */
    private boolean screenOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The older application's auto-start flag (set when the user closed the app), read where it keeps it.
        if (context.getSharedPreferences("Email", Context.MODE_PRIVATE).getBoolean("em_key_close_byuser", false)) {
            return;
        }
        if (!ALMBaseInterface.getImpl().isAppInBackground()) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
            }
            // The service is restarted with each event rather than bound, so UpdateService gets
            // the new state through onStart.
            if (MailUtils.isLoggedIn()
                    && LockManager.isSwitchEnabled(context)) {
                Intent intentUpdate = new Intent(context, UpdateService.class);
                intentUpdate.putExtra("screen_state", screenOn);
                context.startService(intentUpdate);
            }
        }
    }

}
