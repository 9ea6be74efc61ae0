/*
 * Compares timestamps by local calendar day.
 */
package app.util6;

import java.util.TimeZone;

public class DayUtils {
    private static final long MILLI_PER_DAY = 86400000;

    public static boolean isSameDay(long a, long b) {
        long diff = a - b;
        // Timestamps a full day or more apart can never share a day.
        if(diff >= MILLI_PER_DAY || diff <= -MILLI_PER_DAY) {
            return false;
        }

        return dayNumber(a) == dayNumber(b);
    }

    /** 考虑时区，但是由于夏令时的偏差可能有一小时的误差 */
    public static long dayNumber(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / MILLI_PER_DAY;
    }
}
