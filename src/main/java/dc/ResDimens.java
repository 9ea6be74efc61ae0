package dc;

import com.alibaba.cloudmail.R;

/** Sizes of the H5 custom dialog's items. */
public final class ResDimens {
    public static final int itemHeight = R.dimen.h5_dialog_item_height;
    public static final int itemPadding = R.dimen.h5_dialog_item_padding;

    private ResDimens() {
    }
}
