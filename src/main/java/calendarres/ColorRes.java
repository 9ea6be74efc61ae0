package calendarres;

import com.alibaba.cloudmail.R;

/**
 * The event detail screen's colours, under the names its code uses.
 */
public final class ColorRes {
    public static final int tag_text_color = R.color.calendar_tag_text_color;

    private ColorRes() {
    }
}
