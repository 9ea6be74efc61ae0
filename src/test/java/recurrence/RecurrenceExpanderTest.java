/*
 * Tests recurrence in two parts. EventRecurrence parses and prints RRULE text and rejects
 * malformed rules. RecurrenceExpander turns a start Time plus a RecurrenceRule into instance start
 * times within a range, with the EXDATE instances removed. Starts are built as
 * android.text.format.Time and expected instants with java.util.Calendar in the same zone, so
 * every expected value is worked out apart from the expander. A range end of -1 means no end.
 */
package recurrence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.text.format.Time;

import com.alibaba.alimei.sdk.calendar.common.DateException;
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.alibaba.alimei.sdk.calendar.common.RecurrenceRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/** Recurrence rules: reading and writing RRULEs, and expanding them into instances. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class RecurrenceExpanderTest {
    /**
     * A zone with daylight saving, so the daily series across the change of 28 March 2027 checks
     * that local wall time is kept.
     */
    private static final String ZONE = "Europe/Berlin";

    private static Time start(int year, int month, int day, int hour) {
        Time t = new Time(ZONE);
        // Time months are 0-based, so the 1-based month is lowered by one; seconds and minutes are
        // zero.
        t.set(0, 0, hour, day, month - 1, year);
        return t;
    }

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(ZONE));
        // clear() zeroes the milliseconds and the other fields, so the instant falls exactly on
        // the hour.
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private static long[] expand(Time start, String rrule, String exdate, long from, long to) throws DateException {
        // Builds a rule from the RRULE and EXDATE text, with the other two arguments null, and
        // expands it between from and to.
        return new RecurrenceExpander().expand(start, new RecurrenceRule(rrule, null, null, exdate), from, to);
    }

    @Test
    public void rulesRoundTripAndInvalidOnesAreRejected() {
        EventRecurrence r = new EventRecurrence();
        // -1FR is the last Friday of the month, 2TU the second Tuesday.
        r.parse("FREQ=MONTHLY;INTERVAL=2;BYDAY=-1FR,2TU;WKST=SU;UNTIL=20271231T000000Z");
        assertEquals(EventRecurrence.MONTHLY, r.freq);
        assertEquals(-1, r.bydayNum[0]);
        assertEquals(EventRecurrence.TU, r.byday[1]);
        // Printing puts the parts in a fixed order, FREQ, UNTIL, INTERVAL, WKST, BYDAY, not in
        // input order.
        assertEquals("FREQ=MONTHLY;UNTIL=20271231T000000Z;INTERVAL=2;WKST=SU;BYDAY=-1FR,2TU", r.toString());
        // In order: no FREQ, COUNT with UNTIL, an unknown day, a zero count, a repeated FREQ, a
        // month day above 31.
        for (String bad : new String[]{"INTERVAL=2", "FREQ=WEEKLY;COUNT=2;UNTIL=20270101", "FREQ=WEEKLY;BYDAY=XX",
                "FREQ=DAILY;COUNT=0", "FREQ=DAILY;FREQ=WEEKLY", "FREQ=MONTHLY;BYMONTHDAY=32"}) {
            try {
                new EventRecurrence().parse(bad);
                fail(bad);
            } catch (EventRecurrence.InvalidFormatException expected) {
                // rejected
            }
        }
    }

    @Test
    public void weeklyAndMonthlyRulesExpandToTheRightDays() throws DateException {
        // Monday 2026-12-14: every other week on Monday and Wednesday, four instances.
        long[] weekly = expand(start(2026, 12, 14, 9), "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=4", null, 0, -1);
        // INTERVAL=2 skips the week of 21 December: the 14th and 16th, then the 28th and 30th.
        assertArrayEquals(new long[]{at(2026, 12, 14, 9), at(2026, 12, 16, 9), at(2026, 12, 28, 9), at(2026, 12, 30, 9)}, weekly);

        // The last Friday of each month.
        long[] lastFriday = expand(start(2027, 1, 29, 10), "FREQ=MONTHLY;BYDAY=-1FR;COUNT=3", null, 0, -1);
        // The last Fridays fall on 29 January, 26 February and 26 March.
        assertArrayEquals(new long[]{at(2027, 1, 29, 10), at(2027, 2, 26, 10), at(2027, 3, 26, 10)}, lastFriday);

        // The 31st is skipped in months without one, not moved.
        long[] the31st = expand(start(2027, 1, 31, 8), "FREQ=MONTHLY;COUNT=3", null, 0, -1);
        // February and April have no 31st, so COUNT=3 gives January, March and May.
        assertArrayEquals(new long[]{at(2027, 1, 31, 8), at(2027, 3, 31, 8), at(2027, 5, 31, 8)}, the31st);
    }

    @Test
    public void countUntilExdateRangeAndDaylightSavingRules() throws DateException {
        Time start = start(2027, 3, 26, 9);
        // COUNT counts from the first instance even when the range starts later.
        long[] counted = expand(start, "FREQ=DAILY;COUNT=5", null, at(2027, 3, 29, 0), -1);
        // The five instances run from 26 to 30 March; from 29 March 00:00 only the fourth and
        // fifth are returned.
        assertArrayEquals(new long[]{at(2027, 3, 29, 9), at(2027, 3, 30, 9)}, counted);

        // UNTIL is inclusive; a dropped EXDATE instance is missing; 09:00 stays 09:00 local time
        // across the DST change on 2027-03-28.
        long[] daily = expand(start, "FREQ=DAILY;UNTIL=20270329T080000Z", "20270327T080000Z", 0, -1);
        // The EXDATE 08:00Z on 27 March is 09:00 winter time, so that day is dropped. The UNTIL
        // 08:00Z on 29 March is 10:00 summer time, after that day's 09:00 instance, which is kept.
        assertArrayEquals(new long[]{at(2027, 3, 26, 9), at(2027, 3, 28, 9), at(2027, 3, 29, 9)}, daily);

        // The range end is exclusive: instances before a cut, as a series is truncated.
        long[] beforeCut = expand(start, "FREQ=DAILY;COUNT=10", null, start.toMillis(false), at(2027, 3, 28, 9));
        // From the first start up to 28 March 09:00, exclusive: 26 and 27 March, so two instances.
        assertEquals(2, beforeCut.length);

        try {
            // FREQ=DAILY with neither COUNT nor UNTIL and no range end has no last instance, so a
            // DateException is expected.
            expand(start, "FREQ=DAILY", null, 0, -1);
            fail("endless rule without a range end");
        } catch (DateException expected) {
            // rejected
        }
    }
}
