/*
 * Stand-in for the network SDK's NetworkStatusHelper (anet, a vendor SDK with no public artifact):
 * answers whether the device is online, from Android's ConnectivityManager. The SDK is started with
 * the application context (startListener, called by SessionCenter.init); before that the running
 * application is used.
 */
package anet.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusHelper {

    private static volatile Context context;

    public static void startListener(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static boolean isConnected() {
        Context ctx = context != null ? context : currentApplication();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
