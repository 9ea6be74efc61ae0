/*
 * Handles alarm broadcasts for push. On each broadcast it first takes a wake lock that expires
 * after 30 seconds, creating that lock once per receiver instance. If the action equals the
 * dispatcher's push-watch action, it asks the main interface to start the mail push service. Any
 * other action is only logged.
 */
package com.alibaba.alimei.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.push.support.Logger;

public class AlimeiPushBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AlimeiPushBroadcastReceiver";

    /**
     * Created lazily on the first broadcast and reused afterwards; acquire is called again on
     * every broadcast.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("alarm wake lock system");
        try {
            if(mWakeLock == null) {
                PowerManager pm = (PowerManager)context.getSystemService("power");
                mWakeLock = pm.newWakeLock(1, TAG + System.currentTimeMillis());
            }

            // 30 * 1000 = 30000 ms, after which the lock releases itself without any explicit
            // release call.
            mWakeLock.acquire(30 * 1000);
        } catch (Throwable e) {
            // Failures here are logged only, so the action below is still handled.
            Logger.e(TAG, e);
        }
        String action = intent.getAction();
        if(ALMPushDispatcher.ACTION_PUSH_WATCH_ACTION.equals(action)) {
            Logger.i("onReceive alarm to restart eas push service");
            AliMailMainInterface.getInterfaceImpl().startMailPushService(context);
        } else {
            Logger.i("onReceive alarm action: " + action);
        }
    }
}
