/*
 * Names eight colour resource ids from the generated R class for the calendar month pages and day
 * popup. Each field holds an id, not a colour, so the colour itself must still be read through the
 * app's Resources.
 */
package res;

import com.alibaba.cloudmail.R;

/** Colours of the calendar month pages and the day popup. */
public final class DefaultResIds {
    public static final int month_index_color = R.color.calendar_month_index;
    public static final int month_title_bg_color = R.color.calendar_month_title_bg;
    public static final int month_title_text_color = R.color.calendar_month_title_text;
    public static final int popupBackground = R.color.calendar_popup_background;
    public static final int popupShadow = R.color.calendar_popup_shadow;
    public static final int todayText = R.color.calendar_today_text;
    public static final int dayText = R.color.calendar_day_text;
    public static final int lunarText = R.color.calendar_lunar_text;

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private DefaultResIds() {
    }
}
