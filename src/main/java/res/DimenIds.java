/*
 * Re-exports five dimension resource ids for the calendar month cells under short names. Each
 * value is an id; the pixel size comes from a Resources lookup such as getDimensionPixelSize.
 */
package res;

import com.alibaba.cloudmail.R;

/** Sizes of the calendar month cells. */
public final class DimenIds {
    public static final int event_star_padding_top = R.dimen.calendar_event_star_padding_top;
    public static final int event_text_size = R.dimen.calendar_event_text_size;
    public static final int month_title_text_size = R.dimen.calendar_month_title_text_size;
    public static final int more_text_size = R.dimen.calendar_more_text_size;
    public static final int weather_icon_size = R.dimen.calendar_weather_icon_size;

    private DimenIds() {
    }
}
