/*
 * parse reads the string once, gathering digits into number and, at each unit letter, adding
 * number times that unit's seconds to total. At the end it stores sign times total, in
 * milliseconds, in millis, which getMillis returns. A failed parse throws before that store, so
 * millis keeps its earlier value, which is 0 before any successful parse.
 */
package duration;

import com.alibaba.alimei.sdk.calendar.common.DateException;

/**
 * Reads an RFC 2445 duration such as "P1W", "P2DT3H", "PT45M", "-PT15M" or "P3600S" (the form
 * the calendar stores for recurring events) into milliseconds.
 */
public class DurationParser {
    private long millis;

    public void parse(String value) throws DateException {
        if (value == null || value.isEmpty()) {
            throw new DateException("Empty duration");
        }
        int i = 0;
        // An optional leading sign applies to the whole duration.
        int sign = 1;
        char first = value.charAt(0);
        if (first == '-' || first == '+') {
            sign = first == '-' ? -1 : 1;
            i++;
        }
        if (i >= value.length() || value.charAt(i) != 'P') {
            throw new DateException("Duration must start with P: " + value);
        }
        i++;
        long total = 0;
        // -1 means no digits were read since the last unit.
        long number = -1;
        for (; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                // For "45", number goes 4 and then 45.
                number = (number < 0 ? 0 : number * 10) + (c - '0');
                continue;
            }
            // T is skipped, so M always counts minutes wherever it appears; "P1M" is one minute.
            if (c == 'T') {
                continue;
            }
            if (number < 0) {
                throw new DateException("Missing number before " + c + " in " + value);
            }
            switch (c) {
                case 'W':
                    // One week is 7 * 24 * 3600 = 604800 seconds.
                    total += number * 7 * 24 * 3600;
                    break;
                case 'D':
                    total += number * 24 * 3600;
                    break;
                case 'H':
                    total += number * 3600;
                    break;
                case 'M':
                    total += number * 60;
                    break;
                case 'S':
                    total += number;
                    break;
                default:
                    throw new DateException("Bad duration unit " + c + " in " + value);
            }
            // The reset makes a unit letter with no new digits before it throw.
            number = -1;
        }
        // Trailing digits with no unit, as in "PT15", are rejected.
        if (number >= 0) {
            throw new DateException("Missing unit at the end of " + value);
        }
        // For "-PT15M": sign -1 and total 900 give -900000; "P2DT3H" gives 183600 s, or 183600000.
        millis = sign * total * 1000L;
    }

    public long getMillis() {
        return millis;
    }
}
