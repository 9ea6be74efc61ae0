package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The event editor's start-time picker on its wheels: the date wheel counts days from the
 * given day (item 20000 is that day, month ends roll over), the hour and minute wheels set the
 * time of that day, and every turn is resolved against the given time, not the last result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CalendarPickerDialogTest {

    @Test
    public void wheelsPickDayAndTimeFromTheGivenTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Time given = new Time(Time.getCurrentTimezone());
        given.set(0, 30, 9, 30, 0, 2026); // 30 January 2026, 09:30
        CalendarPickerDialog dialog = CalendarPickerDialog.create3(activity, given);
        assertEquals(20000, dialog.dateWheel.getCurrentItem());
        assertEquals(9, dialog.hourWheel.getCurrentItem());
        assertEquals(30, dialog.minuteWheel.getCurrentItem());

        dialog.dateWheel.setCurrentItem(20003);
        dialog.hourWheel.setCurrentItem(17);
        dialog.minuteWheel.setCurrentItem(5);
        Time picked = dialog.getTime();
        assertEquals(2026, picked.year);
        assertEquals(1, picked.month);
        assertEquals(2, picked.monthDay);
        assertEquals(17, picked.hour);
        assertEquals(5, picked.minute);

        dialog.dateWheel.setCurrentItem(19999);
        picked = dialog.getTime();
        assertEquals(0, picked.month);
        assertEquals(29, picked.monthDay);
        assertEquals(17, picked.hour);
    }
}
