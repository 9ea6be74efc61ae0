/*
 * Stand-in for the phone maker's push SDK (HeytapPushManager; no registry serves it). There is no
 * such push service here, so the permission request asks nothing.
 */
package com.heytap.msp.push;

public class HeytapPushManager {

    public static void requestNotificationPermission() {
    }
}
