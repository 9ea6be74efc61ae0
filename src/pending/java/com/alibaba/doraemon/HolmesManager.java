/*
 * Interprets the selector string from DoraemonSwitch.getLogSelector as one of three modes. Each
 * method reads the selector again on every call.
 */
package com.alibaba.doraemon;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class HolmesManager {

    private static transient IpChange $ipChange;

    public final static String TRACE_ONLY = "0";
    public final static String TRACE_AND_HOLMES = "1";
    public final static String HOLMES_ONLY = "2";
    /**
     * With a selector of "2", both methods return false.
     */
    public final static String LOG_DEFAULT_SELECTOR = HOLMES_ONLY;

    public static boolean isOnlyTrace() {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "554609796");
        if (hasIPChange) {
            return (Boolean) change.ipc$dispatch("554609796", new Object[0]);
        }

        String logSelector = DoraemonSwitch.getLogSelector();
        // Null or empty counts as "0". Only a non-empty value other than "0", such as "1", returns
        // false.
        if (!TextUtils.isEmpty(logSelector) && !TRACE_ONLY.equals(logSelector)) {
            return false;
        }
        return true;
    }

    public static boolean isDoubleWrite() {
        IpChange change = $ipChange;
        boolean hasIPChange = AndroidInstantRuntime.support(change, "-1409591857");
        if (hasIPChange) {
            return (Boolean) change.ipc$dispatch("-1409591857", new Object[0]);
        }

        String logSelector = DoraemonSwitch.getLogSelector();
        // Calling equals on the constant returns false for a null selector instead of throwing.
        // Only "1" returns true.
        return TRACE_AND_HOLMES.equals(logSelector);
    }
}
