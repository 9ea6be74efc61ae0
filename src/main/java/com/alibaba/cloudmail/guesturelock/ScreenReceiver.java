/*
 * Turns each screen-on or screen-off broadcast into a start of UpdateService, with screen_state
 * true for on and false for off; other actions are ignored.
 */
package com.alibaba.cloudmail.guesturelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by UpdateService: hands each screen on/off to it as "screen_state".
 */
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent update = new Intent(context, UpdateService.class);
            update.putExtra("screen_state", Intent.ACTION_SCREEN_ON.equals(action));
            // When the service is already running, this delivers the new intent to that same
            // service.
            context.startService(update);
        }
    }
}
