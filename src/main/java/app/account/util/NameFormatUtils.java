/*
 * Builds a contact label: "Ann" and "a@x" give "Ann(a@x)". An empty name yields the address, and
 * otherwise an empty address yields the name; when both are empty, the address is returned as
 * passed, null included.
 */
package app.account.util;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class NameFormatUtils {

    private static transient IpChange $ipChange;

    public static String formatDisplayName(String name, String address) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1305838694")) {
            return (String) ipChange.ipc$dispatch("1305838694", new Object[]{name, address});
        }
        if (TextUtils.isEmpty(name)) {
            return address;
        }
        if (TextUtils.isEmpty(address)) {
            return name;
        }
        return name + "(" + address + ")";
    }
}
