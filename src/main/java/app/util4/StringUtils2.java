package app.util4;

import android.text.TextUtils;

import app.log3.StringConcat;

/**
 * String helpers: joining parts for log lines and keys, blank checks, the domain of an address.
 */
public class StringUtils2 {

    /** Joins the parts in order; a null part is written as "null". */
    public static String concat(String... parts) {
        return StringConcat.concat(parts);
    }

    public static String concatStrings(String... parts) {
        return StringConcat.concat(parts);
    }

    public static String getAppendString(String... parts) {
        return StringConcat.concat(parts);
    }

    /** Joins the parts' String.valueOf in order. */
    public static String concatObjects(Object... parts) {
        if (parts == null || parts.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Removes every whitespace character, keeping null as null. */
    public static String stripWhitespace(String value) {
        return value == null ? null : value.replaceAll("\\s", "");
    }

    /** The part after the last '@', or the value itself when it holds none. */
    public static String getAfterAt(String address) {
        if (address == null) {
            return null;
        }
        int at = address.lastIndexOf('@');
        return at >= 0 ? address.substring(at + 1) : address;
    }

    /** The leading number of a value such as "14px" or "1.5em"; 0 when it starts with none. */
    public static double parseNumber(String value) {
        if (value == null) {
            return 0;
        }
        int end = 0;
        String s = value.trim();
        while (end < s.length() && (Character.isDigit(s.charAt(end)) || s.charAt(end) == '.'
                || (end == 0 && (s.charAt(end) == '-' || s.charAt(end) == '+')))) {
            end++;
        }
        try {
            return Double.parseDouble(s.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
