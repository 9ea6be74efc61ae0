/*
 * Stand-in for the phone maker's push SDK (HeytapPushManager; no registry serves it). There is no
 * such push service here, so the permission request asks nothing and a registration answers with
 * the SDK's error for a device without the service.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    /** The SDK's code for a device that has no Heytap push service. */
    public static final int ERROR_SERVICE_NOT_SUPPORT = -2;

    public static void requestNotificationPermission() {
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onError(ERROR_SERVICE_NOT_SUPPORT, "no Heytap push service on this device",
                    context == null ? null : context.getPackageName(), null);
        }
    }
}
