package res;

import com.alibaba.cloudmail.R;

/** Colours of the notes list's swipe menu. */
public final class ColorRes {
    public static final int menu_restore_background = R.color.note_menu_restore_background;
    public static final int menu_delete_background = R.color.note_menu_delete_background;

    private ColorRes() {
    }
}
