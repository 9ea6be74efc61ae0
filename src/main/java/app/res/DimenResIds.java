package app.res;

import com.alibaba.cloudmail.R;

/** Sizes of the calendar round-corner chips. */
public final class DimenResIds {
    public static final int defaultCornerRadius = R.dimen.calendar_chip_corner_radius;

    private DimenResIds() {
    }
}
