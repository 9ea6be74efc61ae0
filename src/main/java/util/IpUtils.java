package util;

import java.util.regex.Pattern;

/**
 * Tells IP literals from host names, so the DNS module answers them without a lookup.
 */
public final class IpUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:.]+$");

    private IpUtils() {
    }

    public static boolean isIpv4(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    /**
     * Hex groups with at least two colons (an embedded IPv4 tail is allowed), e.g. "::1" or
     * "2001:db8::8a2e:370:7334".
     */
    public static boolean isIpv6(String host) {
        if (host == null || !IPV6.matcher(host).matches()) {
            return false;
        }
        int colons = 0;
        for (int i = 0; i < host.length(); i++) {
            if (host.charAt(i) == ':') {
                colons++;
            }
        }
        return colons >= 2 && colons <= 7 && host.indexOf(":::") < 0;
    }
}
