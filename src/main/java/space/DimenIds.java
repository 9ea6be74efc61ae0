package space;

import com.alibaba.cloudmail.R;

/** Dimensions of the space home's usage footer. */
public final class DimenIds {
    public static final int usage_padding_horizontal = R.dimen.space_usage_padding_horizontal;
    public static final int usage_padding_vertical = R.dimen.space_usage_padding_vertical;

    private DimenIds() {
    }
}
