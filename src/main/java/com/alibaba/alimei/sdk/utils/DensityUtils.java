package com.alibaba.alimei.sdk.utils;

import android.content.res.Resources;

/**
 * Screen density of the middle version's views.
 */
public final class DensityUtils {

    /** Pixels per dp of the device's display. */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    private DensityUtils() {
    }
}
