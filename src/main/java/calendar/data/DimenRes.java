/*
 * Copies dimension resource ids from the app's generated R class into constants for the calendar
 * code; every field shares its resource's name, and each holds an id that must be turned into a
 * size through Resources, for example with getDimensionPixelSize.
 */
package calendar.data;

import com.alibaba.cloudmail.R;

/**
 * The calendar screens' dimensions, under the names their code uses.
 */
public final class DimenRes {
    /**
     * dp1 and dp8 are resource ids like the others; the size each stands for is whatever the
     * resource defines, resolved for the device's density.
     */
    public static final int dp1 = R.dimen.dp1;
    public static final int dp8 = R.dimen.dp8;
    public static final int drawerMenuWidth = R.dimen.drawerMenuWidth;
    public static final int drawerMenuWidthLarge = R.dimen.drawerMenuWidthLarge;
    public static final int eventIconSize = R.dimen.eventIconSize;
    public static final int headerSmallTextSize = R.dimen.headerSmallTextSize;
    public static final int locationIconSize = R.dimen.locationIconSize;
    public static final int menuHorizontalPadding = R.dimen.menuHorizontalPadding;
    public static final int oneDayHeaderCornerRadius = R.dimen.oneDayHeaderCornerRadius;
    public static final int oneDayHeaderTextSize = R.dimen.oneDayHeaderTextSize;
    public static final int oneDayHolidayTextSize = R.dimen.oneDayHolidayTextSize;
    public static final int oneDayHolidayWidth = R.dimen.oneDayHolidayWidth;
    public static final int patternSize = R.dimen.patternSize;
    public static final int settingIconSize = R.dimen.settingIconSize;
    public static final int settingItemSize = R.dimen.settingItemSize;
    /**
     * The tag_ entries keep the snake_case spelling of their resource names, as all fields here
     * do.
     */
    public static final int tag_margin = R.dimen.tag_margin;
    public static final int tag_padding = R.dimen.tag_padding;
    public static final int tag_text_size = R.dimen.tag_text_size;
    public static final int threeDayHeaderCornerRadius = R.dimen.threeDayHeaderCornerRadius;
    public static final int threeDayHeaderTextSize = R.dimen.threeDayHeaderTextSize;
    public static final int threeDayLunarTextSize = R.dimen.threeDayLunarTextSize;

    private DimenRes() {
    }
}
