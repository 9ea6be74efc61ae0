package com.alibaba.alimei.util;

/**
 * Resident identity numbers as the face check sends them: 18 characters, the last one the check
 * character (digit or upper-case X) computed from the first 17 digits.
 */
public final class IdNumberUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CHARS = "10X98765432";

    private IdNumberUtils() {
    }

    /**
     * Returns the 18-character form of an identity number (surrounding blanks dropped, a 15-digit
     * number widened to 18 with "19" before its birth year, a lower-case x raised), or null when it
     * is no identity number or its check character is wrong.
     */
    public static String normalize(String idNumber) {
        if (idNumber == null) {
            return null;
        }
        String id = idNumber.trim().toUpperCase();
        if (id.length() == 15 && allDigits(id, 15)) {
            String body = id.substring(0, 6) + "19" + id.substring(6);
            return body + checkChar(body);
        }
        if (id.length() != 18 || !allDigits(id, 17)) {
            return null;
        }
        return id.charAt(17) == checkChar(id) ? id : null;
    }

    private static boolean allDigits(String s, int count) {
        for (int i = 0; i < count; i++) {
            if (!Character.isDigit(s.charAt(i)) || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static char checkChar(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11);
    }
}
