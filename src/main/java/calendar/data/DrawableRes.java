/*
 * Copies drawable resource ids into constants for the calendar code; the camelCase fields point to
 * snake_case resources, for example eventPattern to R.drawable.event_pattern, while tag_background
 * and the response_button_ entries keep the resource name.
 */
package calendar.data;

import com.alibaba.cloudmail.R;

/**
 * The calendar screens' drawables, under the names their code uses.
 */
public final class DrawableRes {
    public static final int eventPattern = R.drawable.event_pattern;
    public static final int menuListSelector = R.drawable.menu_list_selector;
    public static final int pendingEventPattern = R.drawable.pending_event_pattern;
    public static final int response_button_bg = R.drawable.response_button_bg;
    public static final int response_button_bg_selected = R.drawable.response_button_bg_selected;
    public static final int settingBackground = R.drawable.setting_background;
    public static final int settingDivider = R.drawable.setting_divider;
    public static final int tag_background = R.drawable.tag_background;

    private DrawableRes() {
    }
}
