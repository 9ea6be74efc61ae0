/*
 * Stand-in for HMS Core's HmsMessageService (Huawei's push SDK; no registry serves it): the service a
 * push app extends to get its token and messages. HMS Core is not on this device, so nothing delivers
 * either; the callbacks do nothing unless a subclass overrides them.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
