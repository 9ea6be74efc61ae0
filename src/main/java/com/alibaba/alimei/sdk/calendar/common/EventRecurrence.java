/*
 * Weekday flags are single bits shifted up from SU, so the static helpers convert between a flag,
 * its two-letter name and Calendar's day number by the bit's position. parse resets every field
 * first, so one instance can be reused for several rules, and any malformed input ends in
 * InvalidFormatException. Each BY* list keeps a count beside its array, and toString writes only
 * that many entries.
 */
package com.alibaba.alimei.sdk.calendar.common;

import android.text.TextUtils;

import java.util.Locale;

/**
 * One RFC 2445 recurrence rule (an RRULE value such as "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE"):
 * {@link #parse} reads it into the public fields, {@link #toString} writes them back. Weekdays
 * are the flags {@link #SU} ... {@link #SA}; a BYDAY entry may carry an ordinal in
 * {@link #bydayNum} (2TU is the second Tuesday, -1FR the last Friday, 0 is every one).
 */
public class EventRecurrence {
    /**
     * Frequency codes are indexes into FREQ_NAMES, so FREQ=DAILY parses to 4, and 0 marks a rule
     * with no frequency.
     */
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /**
     * Each day is one bit: SU shifted left by its index in DAY_NAMES. For example, TU is SU << 2 =
     * 0x040000.
     */
    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    /**
     * Index 0 is null because no frequency has code 0; parse starts its search at 1, and toString
     * checks the range before indexing.
     */
    private static final String[] FREQ_NAMES = {
            null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * A value of 0 in count, interval or wkst means the part was absent, and toString then omits
     * it.
     */
    public int freq;
    /**
     * Kept as the raw text after the '=', uppercased but not checked as a date.
     */
    public String until;
    public int count;
    public int interval;
    public int wkst;

    public int[] byday;
    /**
     * Parallel to byday, index by index. parseByDay allocates both arrays at the same length, and
     * toString treats a null bydayNum as having no ordinals.
     */
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] byyearday;
    public int byyeardayCount;
    public int[] byweekno;
    public int byweeknoCount;
    public int[] bymonth;
    public int bymonthCount;
    public int[] bysetpos;
    public int bysetposCount;

    /** A rule that is not valid RFC 2445. */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String message) {
            super(message);
        }
    }

    /** "MO" gives {@link #MO}; anything else gives null. */
    public static Integer parseWeekday(String day) {
        if (day == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so "mo" gives null; parse uppercases the rule
        // before calling this.
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(day)) {
                return SU << i;
            }
        }
        return null;
    }

    /** {@link #MO} gives "MO". */
    public static String day2String(int day) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if ((SU << i) == day) {
                return DAY_NAMES[i];
            }
        }
        // Only a single-bit flag matches; a combined mask such as MO|TU, or 0, throws.
        throw new IllegalArgumentException("bad day argument: " + day);
    }

    /** A weekday flag as java.util.Calendar's DAY_OF_WEEK (SUNDAY = 1). */
    public static int day2CalendarDay(int day) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if ((SU << i) == day) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("bad day argument: " + day);
    }

    /** java.util.Calendar's DAY_OF_WEEK as a weekday flag. */
    public static int calendarDay2Day(int calendarDay) {
        if (calendarDay < 1 || calendarDay > 7) {
            throw new IllegalArgumentException("bad day argument: " + calendarDay);
        }
        return SU << (calendarDay - 1);
    }

    /**
     * Reads a rule; parts may come in any order, each at most once, and FREQ is required. UNTIL
     * and COUNT exclude each other.
     */
    public void parse(String recur) {
        // Fields are reset before any check. After an exception they hold the defaults plus
        // whatever parts were read before the bad one, never the previous rule's values.
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = 0;
        byday = null;
        bydayNum = null;
        bydayCount = 0;
        bymonthday = null;
        bymonthdayCount = 0;
        byyearday = null;
        byyeardayCount = 0;
        byweekno = null;
        byweeknoCount = 0;
        bymonth = null;
        bymonthCount = 0;
        bysetpos = null;
        bysetposCount = 0;
        if (TextUtils.isEmpty(recur)) {
            throw new InvalidFormatException("Empty recurrence rule");
        }
        // Locale.US keeps uppercasing independent of the device locale. Because the whole rule is
        // uppercased, "freq=weekly" parses the same as "FREQ=WEEKLY".
        String rule = recur.toUpperCase(Locale.US);
        if (rule.startsWith("RRULE:")) {
            rule = rule.substring(6);
        }
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Empty parts are skipped, so a trailing or doubled ';' is accepted.
        for (String part : rule.split(";")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            // A part with no '=' (eq is -1) is rejected, and so is one with '=' at its start or
            // end: "FREQ=" and "=DAILY" both throw.
            if (eq <= 0 || eq == part.length() - 1) {
                throw new InvalidFormatException("Missing LHS or RHS in " + part);
            }
            String name = part.substring(0, eq);
            String value = part.substring(eq + 1);
            // Checked before the switch, so even a repeated X- part of the same name throws.
            if (!seen.add(name)) {
                throw new InvalidFormatException("Part " + name + " was specified twice");
            }
            switch (name) {
                case "FREQ":
                    freq = 0;
                    // Compares the value with every name from index 1; no match leaves freq at 0,
                    // which throws.
                    for (int i = 1; i < FREQ_NAMES.length; i++) {
                        if (FREQ_NAMES[i].equals(value)) {
                            freq = i;
                        }
                    }
                    if (freq == 0) {
                        throw new InvalidFormatException("Invalid FREQ value: " + value);
                    }
                    break;
                case "UNTIL":
                    until = value;
                    break;
                case "COUNT":
                    count = parseInt(value, 1, Integer.MAX_VALUE, false);
                    break;
                case "INTERVAL":
                    interval = parseInt(value, 1, Integer.MAX_VALUE, false);
                    break;
                case "WKST":
                    Integer day = parseWeekday(value);
                    if (day == null) {
                        throw new InvalidFormatException("Invalid WKST value: " + value);
                    }
                    wkst = day;
                    break;
                case "BYDAY":
                    parseByDay(value);
                    break;
                case "BYMONTHDAY":
                    bymonthday = parseList(value, -31, 31, false);
                    bymonthdayCount = bymonthday.length;
                    break;
                case "BYYEARDAY":
                    byyearday = parseList(value, -366, 366, false);
                    byyeardayCount = byyearday.length;
                    break;
                case "BYWEEKNO":
                    byweekno = parseList(value, -53, 53, false);
                    byweeknoCount = byweekno.length;
                    break;
                case "BYMONTH":
                    bymonth = parseList(value, 1, 12, false);
                    bymonthCount = bymonth.length;
                    break;
                case "BYSETPOS":
                    bysetpos = parseList(value, -366, 366, false);
                    bysetposCount = bysetpos.length;
                    break;
                case "BYSECOND":
                case "BYMINUTE":
                case "BYHOUR":
                    // These values are checked against 0..59 with zero allowed, then discarded,
                    // since no field stores them.
                    parseList(value, 0, 59, true);
                    break;
                default:
                    // Extension parts (X-NAME) are allowed and ignored.
                    if (!name.startsWith("X-")) {
                        throw new InvalidFormatException("Unknown part " + name);
                    }
            }
        }
        // Checked after the loop because parts may come in any order. FREQ alone, as in
        // "FREQ=DAILY", is a complete rule.
        if (freq == 0) {
            throw new InvalidFormatException("Must specify a FREQ value");
        }
        // COUNT=0 cannot reach this point, since parseInt rejects it, so count > 0 means COUNT was
        // given.
        if (until != null && count > 0) {
            throw new InvalidFormatException("Must not specify both UNTIL and COUNT: " + recur);
        }
    }

    private void parseByDay(String value) {
        String[] days = value.split(",");
        byday = new int[days.length];
        bydayNum = new int[days.length];
        bydayCount = days.length;
        for (int i = 0; i < days.length; i++) {
            String token = days[i];
            // The last two characters are the day and anything before them is the ordinal. "-1FR"
            // has len 2, ordinal -1 and day FR; "MO" has len 0, no ordinal, and leaves bydayNum at
            // 0.
            int len = token.length() - 2;
            if (len > 0) {
                // Zero is refused here, so "0MO" throws, even though a stored 0 means every such
                // weekday.
                bydayNum[i] = parseInt(token.substring(0, len), -53, 53, false);
            }
            // A one-character token gives len -1 and is looked up whole, so "M" fails as an
            // invalid day.
            Integer day = parseWeekday(len >= 0 ? token.substring(Math.max(len, 0)) : token);
            if (day == null) {
                throw new InvalidFormatException("Invalid BYDAY value: " + token);
            }
            byday[i] = day;
        }
    }

    private static int[] parseList(String value, int min, int max, boolean zeroOk) {
        // String.split drops trailing empty strings, so "1,2," gives two values. An empty entry in
        // the middle, as in "1,,2", reaches parseInt and throws.
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parseInt(parts[i], min, max, zeroOk);
        }
        return result;
    }

    private static int parseInt(String str, int min, int max, boolean zeroOk) {
        try {
            // One leading '+' is dropped, so "+5" reads as 5; the message still shows the text as
            // given.
            String s = str.startsWith("+") ? str.substring(1) : str;
            int val = Integer.parseInt(s);
            // Zero is refused unless zeroOk, even inside the range: BYMONTHDAY=0 throws although
            // -31..31 includes it.
            if (val < min || val > max || (val == 0 && !zeroOk)) {
                throw new InvalidFormatException("Integer value out of range: " + str);
            }
            return val;
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer value: " + str);
        }
    }

    @Override
    public String toString() {
        // An unset or out-of-range freq writes "FREQ=" with nothing after it. The other parts
        // follow in a fixed order, so a parsed rule may print in a different order from its input.
        StringBuilder s = new StringBuilder("FREQ=").append(freq > 0 && freq < FREQ_NAMES.length ? FREQ_NAMES[freq] : "");
        if (!TextUtils.isEmpty(until)) {
            s.append(";UNTIL=").append(until);
        }
        if (count > 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval > 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != 0) {
            s.append(";WKST=").append(day2String(wkst));
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                // The ordinal goes in front of the day, sign included: -1 and FR give "-1FR".
                if (bydayNum != null && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(day2String(byday[i]));
            }
        }
        // Only the first count entries of each array are written, so a count below the array
        // length shortens the list.
        appendList(s, "BYMONTHDAY", bymonthday, bymonthdayCount);
        appendList(s, "BYYEARDAY", byyearday, byyeardayCount);
        appendList(s, "BYWEEKNO", byweekno, byweeknoCount);
        appendList(s, "BYMONTH", bymonth, bymonthCount);
        appendList(s, "BYSETPOS", bysetpos, bysetposCount);
        return s.toString();
    }

    private static void appendList(StringBuilder s, String name, int[] values, int count) {
        if (values == null || count <= 0) {
            return;
        }
        s.append(';').append(name).append('=');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(values[i]);
        }
    }
}
