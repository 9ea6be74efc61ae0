package oc;

import com.alibaba.cloudmail.R;

/** Style of the rationale dialog. */
public final class StyleIds {
    public static final int confirmDialog = R.style.AlilangDialogTheme;

    private StyleIds() {
    }
}
