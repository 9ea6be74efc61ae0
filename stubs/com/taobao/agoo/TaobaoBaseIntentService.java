/*
 * Stand-in for the Agoo push SDK's message service (a vendor SDK with no public artifact). There is
 * no Agoo server here; a message intent started at this service (the SDK's "body" and "id" extras)
 * goes to onMessage, as the SDK hands one on.
 */
package com.taobao.agoo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class TaobaoBaseIntentService extends Service {

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(getApplicationContext(), intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
