/*
 * Stand-in for the HTTP-DNS SDK's HttpDnsLog (com.zenrelin.httpdns, a vendor SDK with no public
 * artifact): its log calls go to android.util.Log.
 */
package com.zenrelin.httpdns;

import android.util.Log;

public class HttpDnsLog {

    public static void Logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, msg);
    }
}
