package app.account.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.Time;

import java.util.Locale;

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
        context.getSharedPreferences("com.aliyun.calendar_preferences", Context.MODE_PRIVATE).edit()
                .putString("preferences_week_start_day", "1").commit();
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(Time.SUNDAY, TimeUtils.getWeekStartDay(context));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
