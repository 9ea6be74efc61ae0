package resources;

import com.alibaba.cloudmail.R;

/** Default day backgrounds of the calendar month view. */
public final class DrawableIds {
    public static final int todayBackground = R.drawable.calendar_today_background;
    public static final int selectedBackground = R.drawable.calendar_selected_background;

    private DrawableIds() {
    }
}
