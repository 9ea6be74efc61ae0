/*
 * Maps string resource ids of the note screens, plus two alilang dialog button strings, to field
 * names. The fields hold ids, so the text comes from a Resources lookup in the current locale.
 * Several later fields are aliases that point at the same R entries as earlier ones, under
 * camelCase names.
 */
package res;

import com.alibaba.cloudmail.R;

/** Strings of the note screens (iconfont glyph strings are plain words here). */
public final class StringRes {
    public static final int default_notebook = R.string.note_default_notebook;
    public static final int delete = R.string.note_delete;
    public static final int discard = R.string.note_discard;
    public static final int edit = R.string.note_edit;
    public static final int icon_add = R.string.note_icon_add;
    public static final int icon_arrow_down = R.string.note_icon_arrow_down;
    public static final int icon_arrow_up = R.string.note_icon_arrow_up;
    public static final int icon_back = R.string.note_icon_back;
    public static final int icon_folder = R.string.note_icon_folder;
    public static final int icon_more = R.string.note_icon_more;
    public static final int icon_recycle = R.string.note_icon_recycle;
    public static final int load_folders_failed = R.string.note_load_folders_failed;
    public static final int load_notebooks_failed = R.string.note_load_notebooks_failed;
    public static final int note_detail = R.string.note_note_detail;
    public static final int picker_title = R.string.note_picker_title;
    public static final int picker_title_edit = R.string.note_picker_title_edit;
    public static final int recycle_bin = R.string.note_recycle_bin;
    public static final int save = R.string.note_save;
    public static final int save_changes_prompt = R.string.note_save_changes_prompt;
    public static final int select_folder_failed = R.string.note_select_folder_failed;

    public static final int menu_restore = R.string.note_menu_restore;
    public static final int menu_delete = R.string.note_menu_delete;
    public static final int toast_delete_success = R.string.note_toast_delete_success;
    public static final int toast_move_success = R.string.note_toast_move_success;
    public static final int toast_no_folder_selected = R.string.note_toast_no_folder_selected;
    public static final int note_list_empty = R.string.note_list_empty;
    /**
     * Alias of toast_delete_success: both fields hold the same id, so a text change in resources
     * affects both. Pointing one of them at another R entry leaves the other unchanged.
     */
    public static final int deleteSuccess = R.string.note_toast_delete_success;
    public static final int moveSuccess = R.string.note_toast_move_success;
    public static final int noFolderSelected = R.string.note_toast_no_folder_selected;
    /**
     * Unlike the aliases around them, deleteForeverSuccess and downloadFailed have no snake_case
     * twin in this class.
     */
    public static final int deleteForeverSuccess = R.string.note_delete_forever_success;
    public static final int downloadFailed = R.string.note_download_failed;
    /**
     * iconBack, iconMore and noteDetailTitle repeat icon_back, icon_more and note_detail, so a
     * lookup by either name yields the same text.
     */
    public static final int iconBack = R.string.note_icon_back;
    public static final int iconMore = R.string.note_icon_more;
    public static final int noteDetailTitle = R.string.note_note_detail;

    /**
     * Both button strings come from the alilang dialog resources, matching the dialog button view
     * ids kept in IdRes.
     */
    public static final int primaryButtonText = R.string.alilang_dialog_primary_button;
    public static final int secondaryButtonText = R.string.alilang_dialog_secondary_button;

    private StringRes() {
    }
}
