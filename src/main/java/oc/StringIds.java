package oc;

import com.alibaba.cloudmail.R;

/** Default button words of the rationale dialog. */
public final class StringIds {
    public static final int defaultPositiveText = R.string.permission_rationale_positive;
    public static final int defaultNegativeText = R.string.permission_rationale_negative;

    private StringIds() {
    }
}
