/*
 * Gives the cloud space layouts short names for their view ids. Each name maps to the R id with
 * the same words and a space_ prefix, written in snake case or camel case, so editAction is
 * R.id.space_edit_action. Renaming an id in a layout means updating the matching line here.
 */
package space;

import com.alibaba.cloudmail.R;

/** View ids of the cloud space layouts. */
public final class ViewIds {
    public static final int move_button = R.id.space_move_button;
    public static final int action_panel = R.id.space_action_panel;
    public static final int alpha_view = R.id.space_alpha_view;
    /**
     * back, back_btn and back_button are three separate ids, as are title, title_text and
     * tv_title, and each must match the id used in its own layout.
     */
    public static final int back = R.id.space_back;
    public static final int back_btn = R.id.space_back_btn;
    public static final int back_button = R.id.space_back_button;
    public static final int btn_detail_more = R.id.space_btn_detail_more;
    public static final int btn_download = R.id.space_btn_download;
    public static final int btn_more = R.id.space_btn_more;
    public static final int btn_open_file = R.id.space_btn_open_file;
    public static final int btn_preview = R.id.space_btn_preview;
    public static final int btn_share = R.id.space_btn_share;
    public static final int btn_stop = R.id.space_btn_stop;
    public static final int cancel_tv = R.id.space_cancel_tv;
    /**
     * check is the selection box that FileListAdapter shows only in edit mode.
     */
    public static final int check = R.id.space_check;
    public static final int close_button = R.id.space_close_button;
    public static final int confirm = R.id.space_confirm;
    public static final int content_lv = R.id.space_content_lv;
    public static final int create_dir = R.id.space_create_dir;
    public static final int dir_list = R.id.space_dir_list;
    public static final int editAction = R.id.space_edit_action;
    public static final int editBack = R.id.space_edit_back;
    public static final int editHeader = R.id.space_edit_header;
    public static final int editTitle = R.id.space_edit_title;
    public static final int fragmentContainer = R.id.space_fragment_container;
    public static final int header_view = R.id.space_header_view;
    public static final int headText = R.id.space_head_text;
    public static final int indicator_view = R.id.space_indicator_view;
    /**
     * info_bottom holds a file's formatted size in FileListAdapter rows and is emptied for
     * folders.
     */
    public static final int info_bottom = R.id.space_info_bottom;
    public static final int info_top = R.id.space_info_top;
    public static final int item_title = R.id.space_item_title;
    /**
     * iv_icon shows the folder or file icon of a row.
     */
    public static final int iv_icon = R.id.space_iv_icon;
    public static final int sort_button = R.id.space_sort_button;
    public static final int sort_label = R.id.space_sort_label;
    public static final int normal_toolbar = R.id.space_normal_toolbar;
    /**
     * This list_view is R.id.space_list_view, not the R.id.list_view that settingres.ResId uses
     * for the settings list.
     */
    public static final int list_view = R.id.space_list_view;
    public static final int loading_progress = R.id.space_loading_progress;
    public static final int localfile_iv = R.id.space_localfile_iv;
    public static final int file_list = R.id.space_file_list;
    public static final int menu = R.id.space_menu;
    public static final int menu_button = R.id.space_menu_button;
    public static final int normalHeader = R.id.space_normal_header;
    public static final int operation_button = R.id.space_operation_button;
    public static final int panel_no_preview = R.id.space_panel_no_preview;
    public static final int progress_panel = R.id.space_progress_panel;
    public static final int progress_wheel = R.id.space_progress_wheel;
    public static final int edit_toolbar = R.id.space_edit_toolbar;
    public static final int delete_button = R.id.space_delete_button;
    /**
     * search, search_button, search_input, search_text and search_view are five distinct ids.
     */
    public static final int search = R.id.space_search;
    public static final int search_button = R.id.space_search_button;
    public static final int search_input = R.id.space_search_input;
    public static final int search_text = R.id.space_search_text;
    public static final int search_view = R.id.space_search_view;
    public static final int title = R.id.space_title;
    public static final int title_text = R.id.space_title_text;
    /**
     * tv_name carries the file name in each row.
     */
    public static final int tv_name = R.id.space_tv_name;
    public static final int tv_progress = R.id.space_tv_progress;
    public static final int tv_title = R.id.space_tv_title;
    public static final int view_pager = R.id.space_view_pager;
    public static final int wv_preview = R.id.space_wv_preview;

    /**
     * These later ids follow the same space_ rule; fileListView is R.id.space_file_list_view,
     * distinct from file_list and list.
     */
    public static final int home_list = R.id.space_home_list;
    public static final int item_name = R.id.space_item_name;
    public static final int list = R.id.space_list;
    public static final int fileListView = R.id.space_file_list_view;
    public static final int action_bar = R.id.space_action_bar;
    public static final int image = R.id.space_image;
    public static final int image_preview_pager = R.id.space_image_preview_pager;
    public static final int wheel = R.id.space_wheel;
    private ViewIds() {
    }
}
