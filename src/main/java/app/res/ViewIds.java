package app.res;

import com.alibaba.cloudmail.R;

/** View ids of the calendar week-day bar. */
public final class ViewIds {
    public static final int foregroundView = R.id.calendar_week_bar_foreground;

    private ViewIds() {
    }
}
