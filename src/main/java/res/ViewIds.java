/*
 * Names fourteen view ids from R for the calendar month cells and pages. They cover a day cell's
 * background, its day, lunar and holiday texts, its icon and weather views and its overlays, plus
 * the page's month title and index.
 */
package res;

import com.alibaba.cloudmail.R;

/** View ids of the calendar month cells and pages. */
public final class ViewIds {
    public static final int day_background = R.id.calendar_day_background;
    public static final int day_text = R.id.calendar_day_text;
    /**
     * The three numbered ids, event_1 to event_3, are separate event slots in a cell; more_text
     * below is its own id.
     */
    public static final int event_1 = R.id.calendar_event_1;
    public static final int event_2 = R.id.calendar_event_2;
    public static final int event_3 = R.id.calendar_event_3;
    public static final int holiday_text = R.id.calendar_holiday_text;
    public static final int icon_text = R.id.calendar_icon_text;
    public static final int in_range_marker = R.id.calendar_in_range_marker;
    public static final int lunar_text = R.id.calendar_lunar_text;
    public static final int month_index = R.id.calendar_month_index;
    public static final int month_title = R.id.calendar_month_title;
    public static final int more_text = R.id.calendar_more_text;
    public static final int selected_mask = R.id.calendar_selected_mask;
    public static final int weather_icon = R.id.calendar_weather_icon;

    private ViewIds() {
    }
}
