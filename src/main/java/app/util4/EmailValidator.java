/*
 * Checks an address against one precompiled pattern. The pattern requires one or more non-@
 * characters, an @, and then a domain of at least two labels. The labels are separated by dots,
 * and no label may contain an @ or a dot.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {
    private static transient IpChange $ipChange = null;
    private static Pattern EMAIL_PATTERN = Pattern.compile("^[^@]+@[^.@]+(\\.[^.@]+)+$");
    private static Matcher lastMatcher;

    public static boolean isValidEmail(String email) {
        IpChange $ipChange = EmailValidator.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1694368680")) {
            return ((Boolean) $ipChange.ipc$dispatch("1694368680", new Object[]{email})).booleanValue();
        }
        // Each call gets its own Matcher, so concurrent callers share no matcher state. matches()
        // requires the whole string to fit the pattern.
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.matches();
    }
}
