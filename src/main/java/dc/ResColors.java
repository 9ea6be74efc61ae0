package dc;

import com.alibaba.cloudmail.R;

/** Colours of the H5 custom dialog. */
public final class ResColors {
    public static final int itemText = R.color.h5_dialog_item_text;
    public static final int divider = R.color.h5_dialog_divider;

    private ResColors() {
    }
}
