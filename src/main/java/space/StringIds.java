package space;

import com.alibaba.cloudmail.R;

/** Strings of the cloud space screens (one resource can stand under the names several screens use). */
public final class StringIds {
    public static final int a0 = R.string.space_upload;
    public static final int b0 = R.string.space_share;
    public static final int c0 = R.string.space_share_failed;
    public static final int copy = R.string.space_copy;
    public static final int copy_failed_format = R.string.space_copy_failed_format;
    public static final int copy_success = R.string.space_copy_success;
    public static final int create_dir = R.string.space_create_dir;
    public static final int create_dir_failed = R.string.space_create_dir_failed;
    public static final int create_dir_hint = R.string.space_create_dir_hint;
    public static final int create_dir_success = R.string.space_create_dir_success;
    public static final int create_dir_title = R.string.space_create_dir;
    public static final int d0 = R.string.space_share_success;
    public static final int H = R.string.space_move;
    public static final int h0 = R.string.space_sort_name;
    public static final int i = R.string.space_rename_failed;
    public static final int i0 = R.string.space_sort_time;
    public static final int iconNewFolder = R.string.space_icon_new_folder;
    public static final int iconUploadFile = R.string.space_icon_upload_file;
    public static final int iconUploadPhoto = R.string.space_icon_upload_photo;
    public static final int j = R.string.space_rename_success;
    public static final int l0 = R.string.space_delete_confirm;
    public static final int local_file = R.string.space_upload_file;
    public static final int move = R.string.space_move;
    public static final int move_failed_format = R.string.space_move_failed_format;
    public static final int move_success = R.string.space_move_success;
    public static final int newFolder = R.string.space_create_dir;
    public static final int newFolderFailed = R.string.space_create_dir_failed;
    public static final int newFolderHint = R.string.space_create_dir_hint;
    public static final int newFolderSuccess = R.string.space_create_dir_success;
    public static final int no_create_dir_permission = R.string.space_no_create_dir_permission;
    public static final int no_upload_permission = R.string.space_no_upload_permission;
    public static final int noNewFolderPermission = R.string.space_no_create_dir_permission;
    public static final int noUploadPermission = R.string.space_no_upload_permission;
    public static final int P = R.string.space_no_list_permission;
    public static final int picture = R.string.space_upload_photo;
    public static final int s = R.string.space_copy;
    public static final int search_hint = R.string.space_search_hint;
    public static final int selected = R.string.space_selected;
    public static final int selectedTitle = R.string.space_selected;
    public static final int space_cancel_share = R.string.space_cancel_share;
    public static final int space_cancel_share_failed = R.string.space_cancel_share_failed;
    public static final int space_cancel_share_success = R.string.space_cancel_share_success;
    public static final int space_delete_failed = R.string.space_delete_failed;
    public static final int space_delete_file_confirm_dialog_title = R.string.space_delete_confirm;
    public static final int space_delete_success = R.string.space_delete_success;
    public static final int space_model_share_failed = R.string.space_share_failed;
    public static final int space_model_share_success = R.string.space_share_success;
    public static final int space_module_action_panel_menu_copy = R.string.space_copy;
    public static final int space_module_action_panel_menu_delete = R.string.space_delete;
    public static final int space_module_action_panel_menu_move = R.string.space_move;
    public static final int space_module_action_panel_menu_rename = R.string.space_rename;
    public static final int space_module_delete_dirs_error = R.string.space_delete_dirs_error;
    public static final int space_module_folder_detail_action_continue_download = R.string.space_continue_download;
    public static final int space_module_folder_detail_action_restart_download = R.string.space_restart_download;
    public static final int space_module_input_dirs_hint = R.string.space_rename_hint;
    public static final int space_module_query_preview_url_failed = R.string.space_preview_failed;
    public static final int space_module_rename_failed = R.string.space_rename_failed;
    public static final int space_module_rename_success = R.string.space_rename_success;
    public static final int space_my_files = R.string.space_my_files;
    public static final int space_not_support_action = R.string.space_not_supported;
    public static final int space_progress_downloading = R.string.space_downloading;
    public static final int space_share = R.string.space_share;
    public static final int T = R.string.space_no_list_permission;
    public static final int uploadFile = R.string.space_upload_file;
    public static final int uploadPhoto = R.string.space_upload_photo;
    public static final int w = R.string.space_delete;
    public static final int x = R.string.space_delete_failed_format;
    public static final int X = R.string.space_refresh_failed;
    public static final int Y = R.string.space_rename;
    public static final int y = R.string.space_delete_success;
    public static final int Z = R.string.space_rename_hint;

    private StringIds() {
    }
}
