package resources;

import com.alibaba.cloudmail.R;

/** Texts of the calendar month view. */
public final class WeekdayResIds {
    public static final int dt_schedule_new = R.string.dt_schedule_new;

    private WeekdayResIds() {
    }
}
