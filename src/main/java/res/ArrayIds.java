package res;

import com.alibaba.cloudmail.R;

/**
 * String arrays of the compose editor.
 */
public final class ArrayIds {
    /**
     * The rich editor's font size names: small, medium, large (indexes 0 to 2).
     */
    public static final int resourceId = R.array.mailui_rich_edit_font_sizes;

    private ArrayIds() {
    }
}
