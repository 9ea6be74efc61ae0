package dimens;

import com.alibaba.cloudmail.R;

/** Height of the image attachment preview's action bar. */
public final class DimenRes {
    public static final int action_bar_height = R.dimen.attachment_action_bar_height;

    private DimenRes() {
    }
}
