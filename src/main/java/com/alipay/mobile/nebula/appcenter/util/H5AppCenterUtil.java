/*
 * Android runtime helpers for the app center: Base64 decoding to text, a check for a debuggable
 * host app, the app's data directory, and a coarse label for the network class. Context comes from
 * H5Global, except in getNetworkType, which takes one from the caller. The package, debuggable and
 * network lookups catch Throwable and fall back to null, false or "Unknown" instead of throwing.
 */
package com.alipay.mobile.nebula.appcenter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.mobile.h5container.api.H5Global;
import com.alipay.mobile.nebula.util.H5Log;

public class H5AppCenterUtil {

    private static final String TAG = "H5AppCenterUtil";

    /**
     * Computed once, when the class loads; if H5Global has no context yet, isDebuggable's catch
     * leaves this false for the life of the process.
     */
    public static final boolean DEBUG = isDebuggable();

    public static final String NETWORK_TYPE_UNKNOWN = "NotReachable";
    public static final String NETWORK_TYPE_WIFI = "WIFI";
    public static final String NETWORK_TYPE_2G = "2G";
    public static final String NETWORK_TYPE_3G = "3G";
    public static final String NETWORK_TYPE_4G = "4G";

    public static String base64ToString(String base64Str, int flag) {
        // Null or empty input returns null; invalid Base64 is not caught, so the
        // IllegalArgumentException from Base64.decode reaches the caller.
        if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
            // The decoded bytes are turned into text with the platform default charset.
            return new String(Base64.decode(base64Str, flag));
        } else {
            return null;
        }
    }

    private static boolean isDebuggable() {
        boolean debuggable = false;
        try {
            // The value 2 is ApplicationInfo.FLAG_DEBUGGABLE; any failure, such as a missing
            // context, leaves the result false.
            debuggable = (0 != (2 & H5Global.getContext().getApplicationInfo().flags));
        } catch (Throwable e) {
        }
        return debuggable;
    }

    public static String getApplicationDir() {
        Context context = H5Global.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String applicationDir = null;
        try {
            // Flags 0 asks only for basic package info, which still carries
            // applicationInfo.dataDir; a failure is logged and the method returns null.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            applicationDir = pi.applicationInfo.dataDir;
        } catch (Throwable e) {
            H5Log.e(TAG, "exception detail", e);
        }
        return applicationDir;
    }

    public static String getNetworkType(Context context) {
        Context appContext = context.getApplicationContext();
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = null;
        try {
            // A null result means there is no active network and falls through to "Unknown".
            netWorkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            H5Log.e(TAG, "get network info exception.", e);
        }
        if (netWorkInfo != null) {// 当前连网
            try {
                int nType = netWorkInfo.getType();
                // 如果是wifi或有线连接的
                if ((nType == ConnectivityManager.TYPE_WIFI) || (nType == ConnectivityManager.TYPE_ETHERNET)) {
                    return NETWORK_TYPE_WIFI;
                } else {
                    // 其他网络 ，需要进一步判断网络细节
                    TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // The label comes from the telephony radio type rather than the active
                    // NetworkInfo's subtype; for example HSPAP maps to 3G and LTE to 4G.
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NETWORK_TYPE_4G;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return NETWORK_TYPE_3G;

                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NETWORK_TYPE_2G;

                        // Radio types not listed here get "NotReachable" even while connected,
                        // whereas having no network or hitting an exception gives "Unknown", so
                        // callers can see two different fallback strings.
                        default:
                            return NETWORK_TYPE_UNKNOWN;
                    }
                }
            } catch (Throwable t) {
                H5Log.e(TAG, "getNetworkType exception", t);
                // Any exception here, including one from the telephony lookup, also gives
                // "Unknown".
                return "Unknown";
            }
        }
        return "Unknown";
    }
}
