/*
 * Stand-in for the Xiaomi push SDK (no registry serves it). There is no Xiaomi push service on this
 * device, so a registration never gets a regId.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPush", "no Xiaomi push service; register " + appId + " gets no regId");
    }
}
