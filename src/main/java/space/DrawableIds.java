/*
 * Gives the cloud space screens short names for their icon resources, and several names share one
 * drawable.
 */
package space;

import com.alibaba.cloudmail.R;

/** Icons of the cloud space screens (plain placeholders). */
public final class DrawableIds {
    public static final int file_dir = R.drawable.space_file_dir;
    public static final int file_doc = R.drawable.space_file_doc;
    public static final int ic_add_normal = R.drawable.space_ic_add_normal;
    public static final int ic_add_pressed = R.drawable.space_ic_add_pressed;
    /**
     * ic_create_dir and ic_local_file reuse the folder and file icons, and the two menu states
     * reuse the two add icons, so replacing one of those drawables changes every name that points
     * at it.
     */
    public static final int ic_create_dir = R.drawable.space_file_dir;
    public static final int ic_local_file = R.drawable.space_file_doc;
    public static final int ic_picture = R.drawable.space_ic_picture;
    public static final int menuCollapsed = R.drawable.space_ic_add_normal;
    public static final int menuExpanded = R.drawable.space_ic_add_pressed;
    public static final int tab_normal = R.drawable.space_tab_normal;
    public static final int tab_selected = R.drawable.space_tab_selected;

    private DrawableIds() {
    }
}
