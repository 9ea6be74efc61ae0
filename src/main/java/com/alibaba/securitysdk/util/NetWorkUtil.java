package com.alibaba.securitysdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on.
 */
public class NetWorkUtil {

    /**
     * True on a mobile network that goes through a WAP proxy or is of the 2G kind (GPRS, EDGE,
     * CDMA, 1xRTT, iDEN), where the SDK's requests are not tried.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWapOr2G(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String proxy = Proxy.getDefaultHost();
        if (proxy != null && proxy.length() > 0) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }
}
