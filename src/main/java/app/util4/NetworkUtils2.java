/*
 * Reports network state through Android's connectivity and telephony services. It can give a label
 * for the connection kind, say whether a network is available, connected or Wi-Fi, and say whether
 * a shell ping succeeds. getNetworkType gathers the active NetworkInfo and the telephony network
 * type and passes them to getNetworkTypeName. That method uses isFastMobileType to split mobile
 * links into 2G and 3G. isInternetReachable delegates to pingHost with a one-second limit. Most
 * methods turn a null Context or a thrown exception into a negative result, "none" or false,
 * instead of propagating it.
 */
package app.util4;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.context2.ArtifactRegistry;
import com.alibaba.alimei.restfulapi.utils.ShellUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class NetworkUtils2 {
    private static transient IpChange $ipChange;

    /**
     * Produces one of five labels from the connection. A missing or disconnected NetworkInfo stays
     * at type 0. Wi-Fi gives 4. Mobile with a default proxy host gives 1. Mobile without a proxy
     * gives 3 when isFastMobileType accepts networkType, and 2 otherwise. Type names other than
     * WIFI and MOBILE also stay at 0.
     */
    public static String getNetworkTypeName(NetworkInfo info, int networkType) {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-2070977597")) {
            return (String) $ipChange.ipc$dispatch("-2070977597", new Object[]{info, networkType});
        }
        // 0: no network, 1: WAP, 2: 2G, 3: 3G, 4: WIFI
        int type = 0;
        if (info != null && info.isConnected()) {
            String typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                type = 4;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                // A non-empty default proxy host is read as WAP, and this is checked before speed.
                // Example: mobile, no proxy, networkType 13 gives "3G", while networkType 4 gives
                // "2G".
                if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                    if (isFastMobileType(networkType)) {
                        type = 3;
                    } else {
                        type = 2;
                    }
                } else {
                    type = 1;
                }
            }
        }
        String name = null;
        if (type == 0) {
            // This label also covers a null or disconnected NetworkInfo, which differs from the
            // "none" that getNetworkType returns on its own failures.
            name = "\u65e0\u7f51\u7edc";
        } else if (type == 1) {
            name = "WAP";
        } else if (type == 2) {
            name = "2G";
        } else if (type == 3) {
            name = "3G";
        } else if (type == 4) {
            name = "WIFI";
        }
        // name is never null here, because type can only be 0 through 4.
        return name;
    }

    /**
     * Returns null rather than throwing when the context or the connectivity service is missing,
     * or when the lookup throws.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1278855762")) {
            return (NetworkInfo) $ipChange.ipc$dispatch("1278855762", new Object[]{context});
        }
        if (context == null) {
            return null;
        }
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivity == null) {
            return null;
        }
        try {
            return connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getNetworkType(Context context) {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "73890377")) {
            return (String) $ipChange.ipc$dispatch("73890377", new Object[]{context});
        } else if (context == null) {
            return "none";
        } else {
            try {
                // "phone" is Context.TELEPHONY_SERVICE. The cast and the getNetworkType call sit
                // inside the try, so a missing telephony service or any throwable from it yields
                // "none".
                return getNetworkTypeName(getActiveNetworkInfo2(context), ((TelephonyManager) context.getSystemService("phone")).getNetworkType());
            } catch (Throwable th) {
                return "none";
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1528950834")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1528950834", new Object[]{context})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            try {
                // isAvailable reports only that connecting is possible. That is a weaker test than
                // the isConnected check in isNetworkConnected.
                NetworkInfo networkinfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (networkinfo == null || !networkinfo.isAvailable()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-2031552466")) {
            return ((Boolean) $ipChange.ipc$dispatch("-2031552466", new Object[]{context})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            ConnectivityManager mgr = null;
            // The service lookup and the info query are guarded separately. If either one fails,
            // the result is false.
            try {
                mgr = (ConnectivityManager) context.getSystemService("connectivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mgr == null) {
                return false;
            }
            try {
                NetworkInfo info = mgr.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return false;
                }
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
    }

    public static boolean pingHost(int timeoutSeconds) {
        boolean z = false;
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1763030505")) {
            return ((Boolean) $ipChange.ipc$dispatch("1763030505", new Object[]{timeoutSeconds})).booleanValue();
        }
        // Runs ping once (-c 1) with a deadline of timeoutSeconds (-w). The result is logged under
        // "NetworkUtils" when there is one. Only a non-null, successful result returns true.
        ShellUtils.CommandResult result = ShellUtils.execCmd(new String[]{"ping -c 1 -w " + timeoutSeconds + " 223.6.6.6"}, true);
        if (result != null) {
            ArtifactRegistry.getLogger().log("NetworkUtils", result.toString());
        }
        if (result != null && result.isSuccess()) {
            z = true;
        }
        return z;
    }

    /**
     * Only the type of the active network is checked, not whether it is connected.
     */
    public static boolean isWifiConnected(Context context) {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1962297800")) {
            return ((Boolean) $ipChange.ipc$dispatch("1962297800", new Object[]{context})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetwork = null;
            if (connectivity != null) {
                try {
                    activeNetwork = connectivity.getActiveNetworkInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only TYPE_WIFI counts. An active Ethernet or mobile network, or no active network at
            // all, gives false.
            if (activeNetwork == null || activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            return true;
        }
    }

    /**
     * Values are TelephonyManager NETWORK_TYPE codes. UMTS, EVDO_0, EVDO_A, HSDPA, HSUPA, HSPA,
     * EVDO_B, LTE, EHRPD and HSPAP (3, 5, 6, 8–10, 12–15) return true. CDMA, 1xRTT and IDEN (4, 7,
     * 11) return false. Every other value also returns false, including 1 for GPRS, 2 for EDGE and
     * 20 for NR.
     */
    public static boolean isFastMobileType(int networkType) {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1527693734")) {
            return ((Boolean) $ipChange.ipc$dispatch("1527693734", new Object[]{networkType})).booleanValue();
        }
        switch (networkType) {
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            case 4:
            case 7:
            case 11:
                return false;
            default:
                return false;
        }
    }

    public static boolean isInternetReachable() {
        IpChange $ipChange = NetworkUtils2.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "195418338")) {
            return ((Boolean) $ipChange.ipc$dispatch("195418338", new Object[0])).booleanValue();
        }
        // Sends one ping with a one-second deadline and returns whether it succeeded.
        return pingHost(1);
    }
}
