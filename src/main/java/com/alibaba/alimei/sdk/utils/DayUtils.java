/*
 * Maps epoch milliseconds to local day numbers by adding the default time zone's offset and
 * dividing by a day's length; isSameDay compares two such numbers.
 */
package com.alibaba.alimei.sdk.utils;

import java.util.TimeZone;

public class DayUtils {

    private static final int SECONDS_IN_DAY = 60 * 60 * 24;
    private static final long MILLIS_IN_DAY = SECONDS_IN_DAY * 1000L;

    public static boolean isSameDay(long timea, long timeb) {
        long offseta = timea - timeb;
        return offseta < MILLIS_IN_DAY && offseta > -MILLIS_IN_DAY && toDay(timea) == toDay(timeb);
    }

    public static long toDay(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / MILLIS_IN_DAY;
    }
}
