package dc;

import com.alibaba.cloudmail.R;

/** View ids of the H5 container's own views (custom dialog, tool bar, tool menu). */
public final class ResIds {
    public static final int title = R.id.h5_dialog_title;
    public static final int titleSeparator = R.id.h5_dialog_title_separator;
    public static final int itemLayout = R.id.h5_dialog_item_layout;
    public static final int leftButton = R.id.h5_dialog_left_button;
    public static final int rightButton = R.id.h5_dialog_right_button;
    public static final int buttonSeparator = R.id.h5_dialog_button_separator;
    public static final int buttonLayout = R.id.h5_dialog_button_layout;
    public static final int toolbar_back = R.id.h5_toolbar_back;
    public static final int toolbar_close = R.id.h5_toolbar_close;
    public static final int toolbar_menu = R.id.h5_toolbar_menu;
    public static final int toolbar_reload = R.id.h5_toolbar_reload;
    public static final int toolbar_reload_progress = R.id.h5_toolbar_reload_progress;
    public static final int menu_item_text = R.id.h5_menu_item_text;
    public static final int menu_item_icon = R.id.h5_menu_item_icon;

    private ResIds() {
    }
}
