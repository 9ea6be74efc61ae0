package dc;

import com.alibaba.cloudmail.R;

/** Backgrounds of the H5 custom dialog's items. */
public final class ResDrawables {
    public static final int itemBackground = R.drawable.h5_dialog_item_bg;

    private ResDrawables() {
    }
}
