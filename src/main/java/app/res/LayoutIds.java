package app.res;

import com.alibaba.cloudmail.R;

/**
 * View ids the pad window layouts look up among their children by default.
 */
public final class LayoutIds {

    public static final int leftContainer = R.id.auto_window_left_container;
    public static final int rightContainer = R.id.auto_window_right_container_layout;
    public static final int touchResizeLayout = R.id.magic_window_touch_resize_layout;
    public static final int dividerView = R.id.magic_window_divider;

    private LayoutIds() {
    }
}
