package mail.datasource;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.sdk.db.calendar.CalendarConfigure;
import com.alibaba.alimei.sdk.model.EventDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The calendar's edit of a whole weekly series (which 3), opened from its second week: moving that
 * instance an hour later moves the series' own start an hour later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CalendarSeriesEditTest {

    @Test
    public void movingTheWholeSeriesKeepsTheNewTime() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), CalendarConfigure.getDatabaseConfigs());
        long hour = 3_600_000L;
        long seriesStart = 1_700_000_000_000L;
        long secondWeek = seriesStart + 7 * 24 * hour;
        EventDetailModel original = series(seriesStart, secondWeek);
        EventDetailModel edited = series(seriesStart, secondWeek + hour);
        ContentValues values = new ContentValues();
        values.put("dtstart", edited.startMillis);
        values.put("rrule", edited.rrule);

        new CalendarDatasourceImpl().applyRecurrenceChange(original, edited, values, 3);

        assertEquals(Long.valueOf(seriesStart + hour), values.getAsLong("dtstart"));
    }

    /** One instance of a weekly series, an hour long, as the event screen loads it. */
    private static EventDetailModel series(long seriesStart, long instanceStart) {
        EventDetailModel event = new EventDetailModel();
        event.rrule = "FREQ=WEEKLY";
        event.timezone = "UTC";
        event.dtStart = seriesStart;
        event.startMillis = instanceStart;
        event.endMillis = instanceStart + 3_600_000L;
        return event;
    }
}
