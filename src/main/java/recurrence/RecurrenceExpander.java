package recurrence;

import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.alimei.sdk.calendar.common.DateException;
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.alibaba.alimei.sdk.calendar.common.RecurrenceRule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Expands a recurring event into the start times of its instances. Occurrences are counted from
 * the event's start in its own time zone (so a daily 09:00 event stays at 09:00 across a DST
 * change), COUNT counts from the first instance even when the range starts later, UNTIL is
 * inclusive, and EXDATE times are dropped.
 */
public class RecurrenceExpander {
    /** Periods walked before giving up on a rule that yields nothing, e.g. BYMONTHDAY=31 in February only. */
    private static final int MAX_PERIODS = 100000;

    /**
     * The instance starts in [rangeStartMillis, rangeEndMillis), in order, of the event starting at
     * dtstart; a rangeEndMillis of -1 means no end (the rule must then end by COUNT or UNTIL).
     */
    public long[] expand(Time dtstart, RecurrenceRule rule, long rangeStartMillis, long rangeEndMillis)
            throws DateException {
        TimeZone zone = TimeZone.getTimeZone(TextUtils.isEmpty(dtstart.timezone) ? Time.getCurrentTimezone() : dtstart.timezone);
        long start = dtstart.toMillis(false);
        TreeSet<Long> result = new TreeSet<>();
        for (EventRecurrence recurrence : rule.rrules) {
            expandOne(recurrence, start, zone, rangeStartMillis, rangeEndMillis, result);
        }
        for (String exdate : rule.exdates) {
            result.remove(parseTime(exdate.trim(), zone, false));
        }
        long[] out = new long[result.size()];
        int i = 0;
        for (Long value : result) {
            out[i++] = value;
        }
        return out;
    }

    private void expandOne(EventRecurrence r, long start, TimeZone zone, long rangeStart, long rangeEnd,
                           TreeSet<Long> out) throws DateException {
        long until = TextUtils.isEmpty(r.until) ? Long.MAX_VALUE : parseTime(r.until, zone, true);
        if (rangeEnd < 0 && r.count <= 0 && until == Long.MAX_VALUE) {
            throw new DateException("No range end for an endless rule");
        }
        int interval = r.interval > 0 ? r.interval : 1;
        Calendar first = Calendar.getInstance(zone);
        first.setTimeInMillis(start);
        int made = 0;
        for (int period = 0; period < MAX_PERIODS; period++) {
            List<Calendar> candidates = occurrencesOfPeriod(r, first, period * interval);
            if (candidates == null) {
                throw new DateException("Unsupported FREQ " + r.freq);
            }
            long periodStart = candidates.isEmpty() ? Long.MIN_VALUE : candidates.get(0).getTimeInMillis();
            for (Calendar c : candidates) {
                long t = c.getTimeInMillis();
                if (t < start) {
                    continue;
                }
                if (t > until || (r.count > 0 && made >= r.count)) {
                    return;
                }
                made++;
                if (rangeEnd >= 0 && t >= rangeEnd) {
                    return;
                }
                if (t >= rangeStart) {
                    out.add(t);
                }
            }
            if (rangeEnd >= 0 && periodStart >= rangeEnd) {
                return;
            }
        }
    }

    /**
     * The candidate times of the period [offset] units of FREQ after the first one, sorted, each
     * at the start's time of day; null for an unknown FREQ.
     */
    private List<Calendar> occurrencesOfPeriod(EventRecurrence r, Calendar first, int offset) {
        List<Calendar> list = new ArrayList<>();
        Calendar base = (Calendar) first.clone();
        switch (r.freq) {
            case EventRecurrence.SECONDLY:
                base.add(Calendar.SECOND, offset);
                list.add(base);
                return list;
            case EventRecurrence.MINUTELY:
                base.add(Calendar.MINUTE, offset);
                list.add(base);
                return list;
            case EventRecurrence.HOURLY:
                base.add(Calendar.HOUR_OF_DAY, offset);
                list.add(base);
                return list;
            case EventRecurrence.DAILY:
                base.add(Calendar.DATE, offset);
                if (matchesMonth(r, base) && matchesWeekday(r, base)) {
                    list.add(base);
                }
                return list;
            case EventRecurrence.WEEKLY: {
                int weekStart = r.wkst != 0 ? EventRecurrence.day2CalendarDay(r.wkst) : Calendar.MONDAY;
                base.add(Calendar.DATE, -((base.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
                base.add(Calendar.DATE, 7 * offset);
                for (int d = 0; d < 7; d++) {
                    Calendar day = (Calendar) base.clone();
                    day.add(Calendar.DATE, d);
                    boolean match = r.bydayCount > 0 ? matchesWeekday(r, day)
                            : day.get(Calendar.DAY_OF_WEEK) == first.get(Calendar.DAY_OF_WEEK);
                    if (match && matchesMonth(r, day)) {
                        list.add(day);
                    }
                }
                return list;
            }
            case EventRecurrence.MONTHLY:
                base.set(Calendar.DAY_OF_MONTH, 1);
                base.add(Calendar.MONTH, offset);
                if (matchesMonth(r, base)) {
                    addDaysOfMonth(r, first, base, list);
                }
                return list;
            case EventRecurrence.YEARLY:
                base.set(Calendar.DAY_OF_MONTH, 1);
                base.add(Calendar.YEAR, offset);
                for (int month = 0; month < 12; month++) {
                    boolean wanted = r.bymonthCount > 0 ? contains(r.bymonth, r.bymonthCount, month + 1)
                            : month == first.get(Calendar.MONTH);
                    if (wanted) {
                        Calendar m = (Calendar) base.clone();
                        m.set(Calendar.MONTH, month);
                        addDaysOfMonth(r, first, m, list);
                    }
                }
                return list;
            default:
                return null;
        }
    }

    /**
     * The days of one month: BYMONTHDAY (negative counts from the end), else BYDAY (with an
     * ordinal, the nth or nth-last such weekday of the month), else the start's day of month.
     * A day the month does not have (the 31st of April) is skipped, not moved.
     */
    private void addDaysOfMonth(EventRecurrence r, Calendar first, Calendar month, List<Calendar> list) {
        int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        TreeSet<Integer> days = new TreeSet<>();
        if (r.bymonthdayCount > 0) {
            for (int i = 0; i < r.bymonthdayCount; i++) {
                int d = r.bymonthday[i];
                int day = d > 0 ? d : length + d + 1;
                if (day >= 1 && day <= length) {
                    days.add(day);
                }
            }
        } else if (r.bydayCount > 0) {
            for (int i = 0; i < r.bydayCount; i++) {
                int weekday = EventRecurrence.day2CalendarDay(r.byday[i]);
                int nth = r.bydayNum == null ? 0 : r.bydayNum[i];
                List<Integer> matching = new ArrayList<>();
                for (int day = 1; day <= length; day++) {
                    Calendar c = (Calendar) month.clone();
                    c.set(Calendar.DAY_OF_MONTH, day);
                    if (c.get(Calendar.DAY_OF_WEEK) == weekday) {
                        matching.add(day);
                    }
                }
                if (nth == 0) {
                    days.addAll(matching);
                } else {
                    int index = nth > 0 ? nth - 1 : matching.size() + nth;
                    if (index >= 0 && index < matching.size()) {
                        days.add(matching.get(index));
                    }
                }
            }
        } else if (first.get(Calendar.DAY_OF_MONTH) <= length) {
            days.add(first.get(Calendar.DAY_OF_MONTH));
        }
        for (int day : days) {
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, day);
            list.add(c);
        }
    }

    private static boolean matchesWeekday(EventRecurrence r, Calendar day) {
        if (r.bydayCount <= 0) {
            return true;
        }
        return contains(r.byday, r.bydayCount, EventRecurrence.calendarDay2Day(day.get(Calendar.DAY_OF_WEEK)));
    }

    private static boolean matchesMonth(EventRecurrence r, Calendar day) {
        return r.bymonthCount <= 0 || contains(r.bymonth, r.bymonthCount, day.get(Calendar.MONTH) + 1);
    }

    private static boolean contains(int[] values, int count, int value) {
        for (int i = 0; i < count && i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * An RFC 2445 date ("20261215"), local time ("20261215T090000", in [zone]) or UTC time
     * ("20261215T090000Z"); a date is its start, or its last millisecond when [endOfDay] (an
     * UNTIL date includes that whole day).
     */
    static long parseTime(String value, TimeZone zone, boolean endOfDay) throws DateException {
        try {
            boolean utc = value.endsWith("Z");
            Calendar c = Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : zone);
            c.clear();
            c.set(Integer.parseInt(value.substring(0, 4)), Integer.parseInt(value.substring(4, 6)) - 1,
                    Integer.parseInt(value.substring(6, 8)));
            if (value.length() >= 15) {
                if (value.charAt(8) != 'T') {
                    throw new DateException("Bad time: " + value);
                }
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(9, 11)));
                c.set(Calendar.MINUTE, Integer.parseInt(value.substring(11, 13)));
                c.set(Calendar.SECOND, Integer.parseInt(value.substring(13, 15)));
            } else if (value.length() != 8) {
                throw new DateException("Bad date: " + value);
            } else if (endOfDay) {
                c.add(Calendar.DATE, 1);
                c.add(Calendar.MILLISECOND, -1);
            }
            return c.getTimeInMillis();
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new DateException("Bad time: " + value);
        }
    }
}
