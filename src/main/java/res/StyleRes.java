package res;

import com.alibaba.cloudmail.R;

/** Styles of the Alilang login dialogs. */
public final class StyleRes {
    public static final int dialogTheme = R.style.AlilangDialogTheme;

    private StyleRes() {
    }
}
