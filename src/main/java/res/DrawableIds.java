/*
 * Names six drawable resource ids for the calendar month cells in two parallel groups, cell_bg and
 * day_bg, each with a default, an in-month and a selected variant.
 */
package res;

import com.alibaba.cloudmail.R;

/** Backgrounds of the calendar month cells. */
public final class DrawableIds {
    public static final int cell_bg_default = R.drawable.calendar_cell_bg_default;
    public static final int cell_bg_in_month = R.drawable.calendar_cell_bg_in_month;
    public static final int cell_bg_selected = R.drawable.calendar_cell_bg_selected;
    public static final int day_bg_default = R.drawable.calendar_day_bg_default;
    public static final int day_bg_in_month = R.drawable.calendar_day_bg_in_month;
    public static final int day_bg_selected = R.drawable.calendar_day_bg_selected;

    private DrawableIds() {
    }
}
