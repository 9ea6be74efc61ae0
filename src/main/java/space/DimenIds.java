/*
 * Names the dimension resources for the usage footer's padding and the preview bar's size, text
 * and contour.
 */
package space;

import com.alibaba.cloudmail.R;

/** Dimensions of the space home's usage footer. */
public final class DimenIds {
    public static final int usage_padding_horizontal = R.dimen.space_usage_padding_horizontal;
    public static final int usage_padding_vertical = R.dimen.space_usage_padding_vertical;

    /**
     * Bar length and width, text size and contour size belong to the preview drawing.
     */
    public static final int bar_length = R.dimen.space_preview_bar_length;
    public static final int bar_width = R.dimen.space_preview_bar_width;
    public static final int text_size = R.dimen.space_preview_text_size;
    public static final int contour_size = R.dimen.space_preview_contour_size;
    private DimenIds() {
    }
}
