/*
 * Names layout ids for the note screens, plus two dialog layouts whose R names start with alilang.
 * Each field is an id for inflation, grouped as activities and list item, then fragments and rows,
 * then dialogs.
 */
package res;

import com.alibaba.cloudmail.R;

/** Layouts of the note screens. */
public final class LayoutRes {
    public static final int activity_note = R.layout.note_activity_note;
    public static final int activity_folder_picker = R.layout.note_activity_folder_picker;
    public static final int noteListItem = R.layout.note_list_item;

    public static final int fragment_note_list = R.layout.note_fragment_note_list;
    public static final int noteDetailFragment = R.layout.note_fragment_note_detail;
    public static final int noteDetailHeader = R.layout.note_detail_header;
    public static final int noteListRow = R.layout.note_list_row;

    public static final int alertDialog = R.layout.alilang_alert_dialog;
    public static final int loadingDialog = R.layout.alilang_loading_dialog;

    private LayoutRes() {
    }
}
