package res;

import com.alibaba.cloudmail.R;

/** Layouts of the calendar month cells. */
public final class LayoutIds {
    public static final int day_view = R.layout.calendar_day_view;

    private LayoutIds() {
    }
}
