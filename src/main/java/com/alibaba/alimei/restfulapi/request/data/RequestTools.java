/*
 * Static helpers that turn device state into short request strings: a language tag from the
 * default locale, a network label from the active connection, and a carrier name from the SIM.
 */
package com.alibaba.alimei.restfulapi.request.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;

import java.util.Locale;

public abstract class RequestTools {

    /**
     * Package-private, so only classes in this package can subclass; callers use the static
     * methods.
     */
    RequestTools() {
    }

    /**
     * Locale.equals needs language and country to match, so zh_CN gives zh-Hans, zh_TW gives
     * zh-Hant, and plain zh or zh_HK give en.
     */
    public static String getLanguage() {
        String language;
        if (Locale.getDefault().equals(Locale.CHINA)) {
            language = "zh-Hans";
        } else if (Locale.getDefault().equals(Locale.TAIWAN)) {
            language = "zh-Hant";
        } else {
            language = "en";
        }
        return language;
    }

    public static String getNetworkType(Context context) {
        // Also the result with no ConnectivityManager, no active network, or a type other than the
        // two mobile types checked below.
        String netType = "wifi";
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null) {
                int type = activeNetInfo.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    netType = "3G";
                } else if (type == ConnectivityManager.TYPE_MOBILE_DUN) {
                    netType = "2G";
                }
            }
        }
        return netType;
    }

    public static String getProvidersName(Context context) {
        // The literal text "null" stands for an unknown carrier, and is what a caught exception or
        // a null subscriber id leaves.
        String providersName = "null";
        try {
            // When this switch is on, the name comes straight from the SIM; otherwise the
            // subscriber id prefix picks a code, and unlisted prefixes keep "null".
            if (ARFGrayUtils.fixIMSICall()) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                providersName = telephonyManager.getSimOperatorName();
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String IMSI = telephonyManager.getSubscriberId();
                if (IMSI == null) {
                    return "null";
                }
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                    //中国移动
                    providersName = "CMCC";
                } else if (IMSI.startsWith("46001")) {
                    //中国联通
                    providersName = "CUCC";
                } else if (IMSI.startsWith("46003")) {
                    //中国电信
                    providersName = "CTCC";
                }
            }
        } catch (Throwable throwable) {

            // Any Throwable is only logged, at info level when enabled.
            if (ARFLogger.isLogI()) {
                ARFLogger.i(" get ProvidersName error->", throwable);
            }
        }
        return providersName;
    }
}
