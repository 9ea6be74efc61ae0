/*
 * Stand-in for the Flyme push SDK (Meizu; no registry serves it). There is no Flyme push service on
 * this device, so a registration never gets a push id.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        Log.i("FlymePush", "no Flyme push service; register " + appId + " gets no push id");
    }
}
