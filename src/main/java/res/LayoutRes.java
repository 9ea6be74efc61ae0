package res;

import com.alibaba.cloudmail.R;

/** Layouts of the note screens. */
public final class LayoutRes {
    public static final int activity_note = R.layout.note_activity_note;
    public static final int activity_folder_picker = R.layout.note_activity_folder_picker;
    public static final int noteListItem = R.layout.note_list_item;

    private LayoutRes() {
    }
}
