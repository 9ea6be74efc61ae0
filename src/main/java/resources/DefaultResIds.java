/*
 * Holds seven colour resource ids for the calendar month view, its events, holiday markers and
 * cells. It shares its simple name with res.DefaultResIds, so the import chooses which set of ids
 * a caller gets.
 */
package resources;

import com.alibaba.cloudmail.R;

/** Default colours of the calendar month view and its events. */
public final class DefaultResIds {
    public static final int eventTextColor = R.color.calendar_event_text;
    public static final int eventIconColor = R.color.calendar_event_icon;
    public static final int holidayRestColor = R.color.calendar_holiday_rest;
    public static final int holidayWorkColor = R.color.calendar_holiday_work;
    public static final int primaryTextColor = R.color.calendar_primary_text;
    public static final int secondaryTextColor = R.color.calendar_secondary_text;
    public static final int cellBackgroundColor = R.color.calendar_cell_background;

    private DefaultResIds() {
    }
}
