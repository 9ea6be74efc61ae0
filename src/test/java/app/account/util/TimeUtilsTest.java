/*
 * Checks two account time helpers under Robolectric: the week start day taken from the stored
 * calendar preference rather than from the locale, and the label that an all-day range gets when
 * seen from a zone east of UTC. Each test changes a JVM-wide default, either the locale or the
 * time zone, and puts it back in a finally block so that later tests in the same JVM see the
 * original.
 */
package app.account.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class TimeUtilsTest {

    @Test
    public void sundayChosenInMondayFirstLocaleStartsWeekOnSunday() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is already stored when getWeekStartDay reads
        // the same preferences file.
        context.getSharedPreferences("com.aliyun.calendar_preferences", Context.MODE_PRIVATE).edit()
                .putString("preferences_week_start_day", "1").commit();
        Locale saved = Locale.getDefault();
        // The German locale starts weeks on Monday, so a Sunday result can only come from the
        // stored preference and not from the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(Time.SUNDAY, TimeUtils.getWeekStartDay(context));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void allDayEventOfTheLocalDayIsTodayEarlyInTheMorningEastOfUtc() {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // all-day events are stored at UTC midnight: 10 March 2024
            long start = 1710028800000L;
            // 07:00 on 10 March in Shanghai is still 9 March in UTC
            long now = start - DateUtils.HOUR_IN_MILLIS;
            // Shanghai is UTC+8 with no daylight saving. Read as a UTC date, now falls on the day
            // before start, so this expectation of today fails if both instants are turned into
            // UTC dates.
            assertEquals(context.getString(com.alibaba.cloudmail.R.string.today),
                    TimeUtils.formatTimeRange(start, start + DateUtils.DAY_IN_MILLIS, now, true, context));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
