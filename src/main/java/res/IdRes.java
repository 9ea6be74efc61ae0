package res;

import com.alibaba.cloudmail.R;

/** View ids of the note screens (the note activities' container, the folder picker list, the note row). */
public final class IdRes {
    public static final int fragment_container = R.id.note_fragment_container;
    public static final int folder_list = R.id.note_folder_list;
    public static final int firstView = R.id.note_row_first_view;
    public static final int secondView = R.id.note_row_second_view;

    private IdRes() {
    }
}
