package res;

import com.alibaba.cloudmail.R;

/** Icons of the notes list (swipe menu, empty list). */
public final class DrawableRes {
    public static final int ic_menu_restore = R.drawable.note_ic_menu_restore;
    public static final int ic_menu_delete = R.drawable.note_ic_menu_delete;
    public static final int ic_empty_note_list = R.drawable.note_ic_empty_note_list;

    private DrawableRes() {
    }
}
