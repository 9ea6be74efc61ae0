package app.res;

import com.alibaba.cloudmail.R;

/** Default colours of the calendar week-day bar and round-corner chips. */
public final class DefaultResIds {
    public static final int backgroundColor = R.color.calendar_week_bar_background;
    public static final int fillColor = R.color.calendar_chip_fill;
    public static final int foregroundColor = R.color.calendar_week_bar_foreground;
    public static final int textColor = R.color.calendar_week_bar_text;

    private DefaultResIds() {
    }
}
