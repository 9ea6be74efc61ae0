package dc;

import com.alibaba.cloudmail.R;

/** Theme of the H5 custom dialog. */
public final class ResStyles {
    public static final int customDialog = R.style.H5CustomDialog;

    private ResStyles() {
    }
}
