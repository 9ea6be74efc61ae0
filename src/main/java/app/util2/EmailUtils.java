/*
 * Formats an address model as HTML-escaped "alias <address>" text and checks whether a string has
 * the shape of a plain email address. isValidEmail trims the input and splits it at its first '@'.
 * It then passes the part after the '@' to a domain check and the part before it to a local-part
 * check. Each check is a single scan over the characters that returns false at the first character
 * breaking a rule.
 */
package app.util2;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.regex.Pattern;

public class EmailUtils {
    private static transient IpChange $ipChange;
    private static final Pattern HTML_SPECIAL_PATTERN = Pattern.compile("[<>&]| {2,}|\r?\n");
    private static final String[] PROJECTION = new String[]{"_display_name"};
    private static final Handler<String> STRING_HANDLER = new Handler<String>() {
        private static transient IpChange $ipChange;
    };

    public static String formatAddress(AddressModel address) {
        if (AndroidInstantRuntime.support($ipChange, "1274940787")) {
            return (String) $ipChange.ipc$dispatch("1274940787", new Object[]{address});
        }
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(address.alias)) {
            sb.append(TextUtils.htmlEncode(address.alias));
        }
        sb.append("&lt;").append(TextUtils.htmlEncode(String.valueOf(address.address))).append("&gt;");
        return sb.toString();
    }

    public static boolean isValidEmail(String email) {
        if (AndroidInstantRuntime.support($ipChange, "-781535046")) {
            return ((Boolean) $ipChange.ipc$dispatch("-781535046", new Object[]{email})).booleanValue();
        }
        boolean z = false;
        if (email == null) {
            return false;
        }
        String email2 = email.trim();
        // 64 is '@'. Only the first '@' splits, so any later '@' ends up in the domain and is
        // rejected there; a leading '@' or no '@' gives false.
        int at = email2.indexOf(64);
        if (at <= 0) {
            return false;
        }
        String local = email2.substring(0, at);
        String domain = email2.substring(at + 1);
        if (isValidDomain(domain) && isValidLocalPart(local)) {
            z = true;
        }
        return z;
    }

    private static boolean isValidDomain(String domain) {
        if (AndroidInstantRuntime.support($ipChange, "1561243619")) {
            return ((Boolean) $ipChange.ipc$dispatch("1561243619", new Object[]{domain})).booleanValue();
        } else {
            int domainLength = domain.length();
            int dotCount = 0;
            int lastDot = -1;
            for (int i = 0; i < domainLength; i++) {
                char c = domain.charAt(i);
                if ('.' == c) {
                    // lastDot starts at -1, so a dot at index 0 gives a gap of 1 and fails. Two
                    // dots in a row fail the same way, so every label between dots is at least one
                    // character long.
                    if (i - lastDot < 2) {
                        return false;
                    }
                    lastDot = i;
                    dotCount++;
                } else if (c <= ' ' || c > '~' || "()<>@,;:\\\"[]".indexOf(c) >= 0) {
                    return false;
                }
            }
            // At least one dot and at least one character after the last dot are required, so
            // "localhost" and "example." both fail.
            if (dotCount < 1 || domainLength - lastDot < 2) {
                return false;
            }
            return true;
        }
    }

    /**
     * Accepts ASCII letters, digits and the listed symbols. A dot (46) is accepted only when it is
     * not first, does not follow another dot and, as checked after the loop, is not last. "a..b"
     * fails at the second dot, and an empty local part fails.
     */
    private static boolean isValidLocalPart(String local) {
        if (AndroidInstantRuntime.support($ipChange, "475514369")) {
            return ((Boolean) $ipChange.ipc$dispatch("475514369", new Object[]{local})).booleanValue();
        } else {
            int localLength = local.length();
            if (localLength == 0) {
                return false;
            }
            for (int i = 0; i < localLength; i++) {
                char c = local.charAt(i);
                if (!isAsciiAlphanumeric(c)) {
                    if ("!#$%&'*+-/=?^_`{|}~".indexOf(c) < 0) {
                        if (46 != c) {
                            return false;
                        }
                        if (i == 0) {
                            return false;
                        }
                        if (local.charAt(i - 1) == '.') {
                            return false;
                        }
                        continue;
                    } else {
                        continue;
                    }
                }
            }
            if (local.charAt(localLength - 1) == '.') {
                return false;
            }
            return true;
        }
    }

    /**
     * Only checks the ASCII ranges, so a letter such as 'é' returns false.
     */
    public static boolean isAsciiAlphanumeric(char c) {
        if (AndroidInstantRuntime.support($ipChange, "318967229")) {
            return ((Boolean) $ipChange.ipc$dispatch("318967229", new Object[]{Character.valueOf(c)})).booleanValue();
        }
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public interface Handler<T> {}
}
