/*
 * Answers connectivity questions from the active NetworkInfo of ConnectivityManager. It also looks
 * up strings through a process-wide KeyResolver that setSafeStore must set beforehand.
 * getFromStore returns its own key when the store is unset, holds no non-empty value or throws.
 * Each method first offers the call to the $ipChange handler.
 */
package app.log3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.account.api.KeyResolver;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class NetworkUtils2 {
    private static transient IpChange $ipChange;
    /**
     * Static and unsynchronised. It stays null until setSafeStore runs, and getFromStore depends
     * on that order.
     */
    private static KeyResolver safeStore;

    public static boolean isWifiConnected(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1092225506")) {
            return ((Boolean) ipChange.ipc$dispatch("-1092225506", new Object[]{context})).booleanValue();
        } else if (getNetworkType(context) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static int getNetworkType(Context context) {
        IpChange ipChange = $ipChange;
        int i = -1;
        if (AndroidInstantRuntime.support(ipChange, "-1661882854")) {
            return ((Integer) ipChange.ipc$dispatch("-1661882854", new Object[]{context})).intValue();
        }
        // "connectivity" is Context.CONNECTIVITY_SERVICE. A null context throws here rather than
        // returning -1.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            i = activeNetworkInfo.getType();
        }
        return i;
    }

    public static boolean isNetworkConnected(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1967467644")) {
            return ((Boolean) ipChange.ipc$dispatch("-1967467644", new Object[]{context})).booleanValue();
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // An active network that is still connecting reports false.
            return activeNetworkInfo.isConnected();
        }
        return false;
    }

    public static void setSafeStore(KeyResolver resolver) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1057389874")) {
            ipChange.ipc$dispatch("-1057389874", new Object[]{resolver});
            return;
        }
        safeStore = resolver;
    }

    public static String getFromStore(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "188480938")) {
            return (String) ipChange.ipc$dispatch("188480938", new Object[]{str});
        }
        try {
            KeyResolver store = safeStore;
            if (store == null) {
                // Prints the current call stack to stderr to show which caller ran before
                // setSafeStore, then returns the key unchanged.
                Thread.dumpStack();
                AlimeilLogger.logError("getFromStore failed! safeStore == null");
                return str;
            }
            String value = store.get(str);
            // An empty or null value falls back to the key itself, so a missing entry looks like a
            // lookup that returned its own input.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            return str;
        } catch (Exception e) {
            AlimeilLogger.logErrorThrowable("getFromStore failed! ", e);
            return str;
        }
    }
}
