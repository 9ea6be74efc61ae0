/*
 * Converts strings and boxed values to primitives with fallbacks. The parse methods return a
 * caller's default, or zero, for null, empty or unparsable text. The to* methods unbox a wrapper
 * or return a default when it is null. toBooleanOrFalse and the OrZero variants pass a fixed
 * default (false or 0) to the matching OrDefault method.
 */
package app.util4;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ValueParser {
    private static transient IpChange $ipChange;

    public static int parseIntOrDefault(String str, int value) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1816303146")) {
            return ((Integer) $ipChange.ipc$dispatch("1816303146", new Object[]{str, value})).intValue();
        } else if (TextUtils.isEmpty(str)) {
            return value;
        } else {
            try {
                // Accepts base-10 text with an optional sign. "12" gives 12. "0x10", "3.5" and
                // "2147483648" (too large for int) all fall back to the default.
                return Integer.parseInt(str);
            } catch (Exception e) {
                // Each failed parse prints a stack trace before falling back, so repeated bad
                // input logs every time.
                e.printStackTrace();
                return value;
            }
        }
    }

    public static long parseLongOrDefault(String str, long value) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "43888625")) {
            return ((Long) $ipChange.ipc$dispatch("43888625", new Object[]{str, value})).longValue();
        } else if (TextUtils.isEmpty(str)) {
            return value;
        } else {
            try {
                // Long covers values up to 9,223,372,036,854,775,807, so "2147483648" parses here
                // even though parseIntOrDefault rejects it.
                return Long.parseLong(str);
            } catch (Exception e) {
                e.printStackTrace();
                return value;
            }
        }
    }

    public static boolean toBooleanOrFalse(Boolean value) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-922386190")) {
            return ((Boolean) $ipChange.ipc$dispatch("-922386190", new Object[]{value})).booleanValue();
        }
        // A null Boolean gives false.
        return toBooleanOrDefault(value, false);
    }

    public static boolean toBooleanOrDefault(Boolean value, boolean defaultValue) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1470844842")) {
            return ((Boolean) $ipChange.ipc$dispatch("1470844842", new Object[]{value, defaultValue})).booleanValue();
        } else if (value != null) {
            return value.booleanValue();
        } else {
            return defaultValue;
        }
    }

    public static int toIntOrDefault(Integer value, int defaultValue) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-144098296")) {
            return ((Integer) $ipChange.ipc$dispatch("-144098296", new Object[]{value, defaultValue})).intValue();
        } else if (value != null) {
            return value.intValue();
        } else {
            return defaultValue;
        }
    }

    public static long toLongOrZero(Long value) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1090662086")) {
            return ((Long) $ipChange.ipc$dispatch("-1090662086", new Object[]{value})).longValue();
        }
        // A null Long gives 0.
        return toLongOrDefault(value, 0);
    }

    public static long toLongOrDefault(Long value, long defaultValue) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "549244466")) {
            return ((Long) $ipChange.ipc$dispatch("549244466", new Object[]{value, defaultValue})).longValue();
        } else if (value != null) {
            // A null Long returns defaultValue; otherwise the value is unboxed.
            return value.longValue();
        } else {
            return defaultValue;
        }
    }

    public static int parseIntOrZero(String str) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1300027824")) {
            return ((Integer) $ipChange.ipc$dispatch("-1300027824", new Object[]{str})).intValue();
        }
        // "abc" and "0" both give 0, so callers cannot tell a failed parse from a real zero.
        return parseIntOrDefault(str, 0);
    }

    public static long parseLongOrZero(String str) {
        IpChange $ipChange = ValueParser.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1386888091")) {
            return ((Long) $ipChange.ipc$dispatch("1386888091", new Object[]{str})).longValue();
        }
        // Same fallback as parseIntOrZero but with long range. Null, empty or unparsable text
        // gives 0.
        return parseLongOrDefault(str, 0);
    }
}
