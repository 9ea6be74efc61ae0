/*
 * Gives the calendar views two attribute arrays and the index of each attribute inside them, for
 * use with obtainStyledAttributes and the TypedArray getters.
 */
package app.res;

import com.alibaba.cloudmail.R;

/** Attributes of the calendar week-day bar and round-corner chips. */
public final class StyleableResIds {
    /**
     * Holds R's array object itself, so its elements must not be changed.
     */
    public static final int[] WeekDayBar = R.styleable.WeekDayBar;
    public static final int backgroundColor = R.styleable.WeekDayBar_weekDayBarBackground;
    public static final int textColor = R.styleable.WeekDayBar_weekDayBarTextColor;
    public static final int textSize = R.styleable.WeekDayBar_weekDayBarTextSize;
    public static final int topPadding = R.styleable.WeekDayBar_weekDayBarTopPadding;
    public static final int bottomPadding = R.styleable.WeekDayBar_weekDayBarBottomPadding;
    public static final int[] RoundCorner = R.styleable.RoundCorner;
    /**
     * From here on the indexes belong to RoundCorner. Using one with a TypedArray obtained from
     * WeekDayBar reads the wrong attribute or none.
     */
    public static final int fillColor = R.styleable.RoundCorner_roundCornerFillColor;
    public static final int strokeWidth = R.styleable.RoundCorner_roundCornerStrokeWidth;
    public static final int strokeColor = R.styleable.RoundCorner_roundCornerStrokeColor;
    public static final int cornerRadius = R.styleable.RoundCorner_roundCornerRadius;

    private StyleableResIds() {
    }
}
