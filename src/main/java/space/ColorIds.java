/*
 * Gives short names to the colour resources of the space tabs and the space usage display.
 */
package space;

import com.alibaba.cloudmail.R;

/** Colours of the space tabs. */
public final class ColorIds {
    public static final int tab_selected = R.color.tab_selected_color;
    public static final int tab_unselected = R.color.tab_normal_color;

    /**
     * The remaining colours style the usage text and the preview's bar, rim, text and contour.
     */
    public static final int usage_text = R.color.space_usage_text;
    public static final int bar_color = R.color.space_preview_bar;
    public static final int rim_color = R.color.space_preview_rim;
    public static final int text_color = R.color.space_preview_text;
    public static final int contour_color = R.color.space_preview_contour;
    private ColorIds() {
    }
}
