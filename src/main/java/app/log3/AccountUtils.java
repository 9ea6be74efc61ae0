/*
 * Static helpers that classify accounts and error codes. getDomain trims an address down to the
 * part after its first '@'. The account checks ask FrameworkFacade's account API for an integer
 * type and compare it with fixed values. Each method first offers the call to the $ipChange
 * handler and runs its own body only when AndroidInstantRuntime.support declines.
 */
package app.log3;

import android.text.TextUtils;

import app.account.api.FrameworkFacade;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AccountUtils {
    /**
     * Static dispatch handler shared by every method here. While support(...) accepts it for a
     * method's key, that method returns whatever ipc$dispatch returns and skips its own body.
     */
    private static transient IpChange $ipChange;

    public static String getDomain(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1586521667")) {
            return (String) ipChange.ipc$dispatch("-1586521667", new Object[]{str});
        } else if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            // 64 is the '@' character. Only the first one counts, so "a@b@c" yields "b@c".
            int indexOf = str.indexOf(64);
            return (indexOf <= 0 || indexOf >= str.length() - 1) ? str : str.substring(indexOf + 1);
        }
    }

    public static boolean isDefaultAccountType(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1134086923")) {
            return ((Boolean) ipChange.ipc$dispatch("1134086923", new Object[]{str})).booleanValue();
        } else if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // Empty input was screened above, so the account API is only asked about a non-empty
            // string. Type 0 counts as default.
            return FrameworkFacade.getAccountApi().getAccountType(str) == 0;
        }
    }

    public static boolean isSupportedAccountType(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-644607457")) {
            return ((Boolean) ipChange.ipc$dispatch("-644607457", new Object[]{Integer.valueOf(i)})).booleanValue();
        } else if (i == 0 || i == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportedAccount(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1431265866")) {
            return ((Boolean) ipChange.ipc$dispatch("-1431265866", new Object[]{str})).booleanValue();
        } else {
            // The string goes to the account API without an emptiness check, and the returned type
            // is then tested against 0 and 1.
            return isSupportedAccountType(FrameworkFacade.getAccountApi().getAccountType(str));
        }
    }

    public static boolean isExchangeAccountType(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "619601644")) {
            return ((Boolean) ipChange.ipc$dispatch("619601644", new Object[]{Integer.valueOf(i)})).booleanValue();
        } else if (i == 0 || i == 1) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isOutlookAccountType(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1785099852")) {
            return ((Boolean) ipChange.ipc$dispatch("-1785099852", new Object[]{Integer.valueOf(i)})).booleanValue();
        } else if (i == 13) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOutlookAccount(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "307274433")) {
            return ((Boolean) ipChange.ipc$dispatch("307274433", new Object[]{str})).booleanValue();
        } else {
            return isOutlookAccountType(FrameworkFacade.getAccountApi().getAccountType(str));
        }
    }

    public static boolean isNormalErrorCode(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2061320341")) {
            return ((Boolean) ipChange.ipc$dispatch("-2061320341", new Object[]{Integer.valueOf(i)})).booleanValue();
        } else if (1137 == i || 1101 == i || 1102 == i || 3003 == i || 3002 == i || 1119 == i) {
            return false;
        } else {
            return true;
        }
    }
}
