/*
 * Gives the cloud space screens short names for their layout resources, each a space_-prefixed
 * file.
 */
package space;

import com.alibaba.cloudmail.R;

/** Layouts of the cloud space screens. */
public final class LayoutIds {
    public static final int activity_file_search = R.layout.space_activity_file_search;
    public static final int activity_home_page = R.layout.space_activity_home_page;
    public static final int activityNormalDir = R.layout.space_activity_normal_dir;
    public static final int dialog_menu = R.layout.space_dialog_menu;
    /**
     * file_item is the row FileListAdapter inflates.
     */
    public static final int file_item = R.layout.space_file_item;
    public static final int fragment_dir_select = R.layout.space_fragment_dir_select;
    public static final int fragment_file_detail_view = R.layout.space_fragment_file_detail;
    public static final int fragment_file_search = R.layout.space_fragment_file_search;
    public static final int item_menu = R.layout.space_dialog_menu_item;
    public static final int tab_item = R.layout.space_tab_item;
    /**
     * The u_ names map to differently named files: the menu pop-up and its items are
     * space_menu_pop and space_menu_pop_item, and the sort pop-up and its items are space_sort_pop
     * and space_sort_pop_item.
     */
    public static final int u_layout_item_local_file_menu = R.layout.space_menu_pop_item;
    public static final int u_layout_item_select_sort = R.layout.space_sort_pop_item;
    public static final int u_layout_menu_pop_dialog = R.layout.space_menu_pop;
    public static final int u_layout_sort_pop_window = R.layout.space_sort_pop;
    public static final int fragment_home_item = R.layout.space_fragment_home_item;

    /**
     * These names also differ from their files: activitySharedTo is space_activity_shared_to, and
     * the image preview pair use u_ prefixes for space_fragment_image_preview and
     * space_image_preview_item.
     */
    public static final int activity_space_home = R.layout.space_activity_space_home;
    public static final int activitySharedTo = R.layout.space_activity_shared_to;
    public static final int item_space_home = R.layout.space_item_space_home;
    public static final int fragmentFileSelect = R.layout.space_fragment_file_select;
    public static final int u_fragment_image_preview = R.layout.space_fragment_image_preview;
    public static final int u_fragement_image_preview_item = R.layout.space_image_preview_item;
    private LayoutIds() {
    }
}
