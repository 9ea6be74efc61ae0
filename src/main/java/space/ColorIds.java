package space;

import com.alibaba.cloudmail.R;

/** Colours of the space tabs. */
public final class ColorIds {
    public static final int tab_selected = R.color.tab_selected_color;
    public static final int tab_unselected = R.color.tab_normal_color;

    public static final int usage_text = R.color.space_usage_text;
    private ColorIds() {
    }
}
