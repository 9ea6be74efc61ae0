package dc;

import com.alibaba.cloudmail.R;

/** Layouts of the H5 container's own views. */
public final class ResLayouts {
    public static final int customDialog = R.layout.h5_custom_dialog;
    public static final int toolbar = R.layout.h5_toolbar;
    public static final int menu_item = R.layout.h5_menu_item;

    private ResLayouts() {
    }
}
