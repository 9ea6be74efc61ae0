/*
 * Holds drawable ids for dialog backgrounds and file picker rows. The two dialog fields use
 * camelCase names for snake_case resources, and the other fields keep the resource name.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * Drawables of the app's dialogs and file picker.
 */
public final class DrawableIds {
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int dialogButtonBackground = R.drawable.dialog_button_background;
    public static final int file_item_selector = R.drawable.file_item_selector;
    public static final int ic_dir = R.drawable.ic_dir;
    public static final int ic_return = R.drawable.ic_return;

    private DrawableIds() {
    }
}
